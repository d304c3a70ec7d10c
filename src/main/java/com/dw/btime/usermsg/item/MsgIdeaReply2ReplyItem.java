/*
 * Builds a display item for a message in which someone replied to another reply under an answer's
 * comment. The constructor and update() read the comment id, question and answer, then call
 * fillReplyTo() for the reply being answered and fillReply() for the new reply. fillReplyTo()
 * records the earlier reply's author, the user that reply was aimed at (uidTo) and its text.
 * Answer images go into fileItemList, with the first one kept as answerPhoto. User names, the
 * level and the avatar come only from the optional MsgUserCacheHelper.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;
import com.dw.btime.dto.msg.idea.IdeaReply;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaReply2ReplyItem extends BaseItem {
    public long aid;
    public long nid;
    public long qid;
    /**
     * Uid from the question, or -1 when the question has none; it stays 0 if there is no question.
     */
    public long quid;
    public long commentId;
    public boolean isReplyDeleted;
    /**
     * Delete flag of the reply being answered, decided by MsgMgr in fillReplyTo.
     */
    public boolean isReplyToDeleted;
    public int answerStatus;
    public long rid;
    public long answerUid;
    public String answerContent;
    public long replyUid;
    public String replyUserName;
    public Date babyBirthday;
    public String answerUserName = "";
    public Date createTime;
    /**
     * Starts at 0 and changes only when the reply user is cached and has a level.
     */
    public long replyUserLevel;
    public int babyType = 0;
    public String questionTitle;
    public FileItem answerPhoto;
    public long replyToUid;
    public String replyToUserName;
    /**
     * Uid the replied-to reply was itself aimed at, taken from its uidTo.
     */
    public long replyToReplyToUid;
    public String replyToReplyToUserName;
    /**
     * Text of the replied-to reply: its type-0 parts joined with "\n".
     */
    public String replyToContent;
    public long replyToId;
    public String replyContent;

    /**
     * @param helper 可能为空
     */
    public MsgIdeaReply2ReplyItem(MsgIdeaReply2Reply reply, int itemType, long uid, MsgUserCacheHelper helper){
        super(itemType);
        // nid is the uid argument, not a value read from the message.
        nid = uid;
        if(null != reply){
            // The list is created only if BaseItem left it null and the message is non-null.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            IdeaComment c = reply.getComment();
            if (c != null) {
                // Only the comment's cid is read here; no comment text, author or images are kept
                // by this item.
                if (c.getCid() != null) {
                    commentId = c.getCid();
                }
            }
            MsgQuestion msgQuestion = reply.getQuestion();
            if(null != msgQuestion){
                questionTitle = msgQuestion.getTitle();
                if(null != msgQuestion.getQid()){
                    qid = msgQuestion.getQid();
                }
                // A missing question uid is stored as -1.
                quid = null == msgQuestion.getUid() ? -1 : msgQuestion.getUid();
            }

            IdeaAnswer answer = reply.getAnswer();
            if(null != answer){
                Long answerUidTmp = answer.getUid();
                if(null != answer.getStatus()){
                    answerStatus = answer.getStatus();
                }
                if(null != answerUidTmp){
                    answerUid = answerUidTmp;
                    MsgUser msgUser = null;
                    if (helper != null) {
                        msgUser = helper.getUserInCache(answerUidTmp);
                    }
                    // A missing helper or an uncached user leaves answerUserName at its ""
                    // default.
                    if (msgUser != null) {
                        answerUserName = msgUser.getDisplayName();
                    }
                }
                // aid is always overwritten from the answer, and becomes 0 when the answer has
                // none.
                aid = null == answer.getAid() ? 0 : answer.getAid();
                if(null != answer.getContentDatas()){
                    try {
                        List<ContentData> answerDatas = answer.getContentDatas();
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean isFirstText = true;
                        while (answerDatas != null && i < answerDatas.size()) {
                            ContentData data = answerDatas.get(i);
                            // Untyped entries are skipped, and the index still moves on.
                            if(null == data.getType()){
                                i++;
                                continue;
                            }
                            // Each image entry adds a FileItem to fileItemList; only the first
                            // becomes answerPhoto.
                            if (data.getType() == 1) {
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                fileItem.setData(data.getData());
                                fileItemList.add(fileItem);
                                if (null == answerPhoto) {
                                    answerPhoto = fileItem;
                                }
                            } else if (data.getType() != 2) {
                                // isFirstText is true only until the first text is appended. Every
                                // later text gets the "\n\n" prefix.
                                if(!isFirstText){
                                    if(null != data.getData()) {
                                        sb.append("\n\n");
                                        sb.append(data.getData());
                                    }
                                }else if(null != data.getData()){
                                    sb.append(data.getData());
                                    isFirstText = false;
                                }
                            }
                            i++;
                        }
                        // Example: [text "Q", image, text "R"] gives "Q\n\nR" and one list item;
                        // type-2 entries add nothing.
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        // On an exception answerContent stays unassigned, but images added earlier
                        // remain in the list.
                        e.printStackTrace();
                    }
                }
            }

            // The replied-to reply is filled before the new reply; the two write to separate
            // fields.
            fillReplyTo(reply.getReplyTo(), helper);
            fillReply(reply.getReply(), helper);
        }
    }

    /**
     * Refills the item from a newer message; a null message is ignored, and parts missing from the
     * new data keep their old values.
     */
    public void update(MsgIdeaReply2Reply reply, MsgUserCacheHelper helper){
        if(null == reply){
            return;
        }
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        } else {
            // The list is cleared so images from the previous data do not add up with the new
            // ones.
            fileItemList.clear();
        }
        IdeaComment c = reply.getComment();
        if (c != null) {
            if (c.getCid() != null) {
                commentId = c.getCid();
            }
        }
        MsgQuestion msgQuestion = reply.getQuestion();
        if(null != msgQuestion){
            questionTitle = msgQuestion.getTitle();
            if(null != msgQuestion.getQid()){
                qid = msgQuestion.getQid();
            }
            quid = null == msgQuestion.getUid() ? -1 : msgQuestion.getUid();
        }
        IdeaAnswer answer = reply.getAnswer();
        // answerPhoto is reset so that it can only point at an item of the rebuilt list; without
        // an answer it stays null.
        answerPhoto = null;
        if(null != answer){
            Long answerUidTmp = answer.getUid();
            if(null != answer.getStatus()){
                answerStatus = answer.getStatus();
            }
            if(null != answerUidTmp){
                answerUid = answerUidTmp;
                MsgUser msgUser = null;
                if (helper != null) {
                    msgUser = helper.getUserInCache(answerUidTmp);
                }
                if (msgUser != null) {
                    answerUserName = msgUser.getDisplayName();
                }
            }
            // Unlike the comment item, update always replaces aid with the new answer's aid, or 0.
            aid = null == answer.getAid() ? 0 : answer.getAid();
            if(null != answer.getContentDatas()){
                try {
                    List<ContentData> answerDatas = answer.getContentDatas();
                    StringBuilder sb = new StringBuilder("");
                    int i = 0;
                    boolean isFirstText = true;
                    while (answerDatas != null && i < answerDatas.size()) {
                        ContentData data = answerDatas.get(i);
                        if(null == data.getType()){
                            i++;
                            continue;
                        }
                        if (data.getType() == 1) {
                            FileItem fileItem = new FileItem(itemType, 0, 2, key);
                            fileItem.setData(data.getData());
                            fileItemList.add(fileItem);
                            if (null == answerPhoto) {
                                answerPhoto = fileItem;
                            }
                        } else if (data.getType() != 2) {
                            if(!isFirstText){
                                if(null != data.getData()) {
                                    sb.append("\n\n");
                                    sb.append(data.getData());
                                }
                            }else if(null != data.getData()){
                                sb.append(data.getData());
                                isFirstText = false;
                            }
                        }
                        i++;
                    }
                    answerContent = sb.toString();
                } catch (Exception e1) {
                    // On failure answerContent keeps the value from the previous fill.
                    e1.printStackTrace();
                }
            }
        }
        // Both helpers run on every update, and each does nothing when its reply is null.
        fillReplyTo(reply.getReplyTo(), helper);
        fillReply(reply.getReply(), helper);
    }

    /**
     * Copies the new reply's tracking info, baby data, delete flag, time, id, text and author; a
     * null reply changes nothing.
     */
    private void fillReply(IdeaReply reply, MsgUserCacheHelper helper){
        if(null != reply){
            logTrackInfoV2 = reply.getLogTrackInfo();
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                babyType = reply.getBabyType();
            }
            isReplyDeleted = MsgMgr.isReplyDeleted(reply);
            createTime = reply.getCreateTime();
            if(null != reply.getRid()){
                rid = reply.getRid();
            }
            String replyData = reply.getData();
            if(!TextUtils.isEmpty(replyData)){
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type1 = new TypeToken<List<ContentData>>(){}.getType();
                    // The reply body is JSON for a list of ContentData; only type-0 text is kept,
                    // joined with "\n", so "A" and "B" give "A\nB".
                    List<ContentData> datas = gson.fromJson(replyData, type1);
                    StringBuilder sb = new StringBuilder("");
                    int i = 0;
                    boolean isFirstText = true;
                    while(datas != null && i < datas.size()){
                        ContentData data = datas.get(i);
                        if (data.getType() != null && data.getType() == 0) {
                            if(!isFirstText){
                                if(null != data.getData()) {
                                    sb.append("\n");
                                    sb.append(data.getData());
                                }
                            }else if(null != data.getData()){
                                sb.append(data.getData());
                                isFirstText = false;
                            }
                        }
                        i++;
                    }
                    // A parse failure leaves replyContent at its earlier value.
                    replyContent = sb.toString();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Long userId = reply.getUid();
            if(null != userId){
                replyUid = userId;
                MsgUser msgUser = null;
                if (helper != null) {
                    msgUser = helper.getUserInCache(userId);
                }
                // Name, level and avatar are filled only for a user found in the cache.
                if (msgUser != null) {
                    if (msgUser.getLevel() != null){
                        replyUserLevel = msgUser.getLevel();
                    }
                    replyUserName = msgUser.getDisplayName();
                    // A new avatar FileItem is built on each fill, sharing this item's key.
                    avatarItem = new FileItem(itemType, 170, 2, key);
                    String url = msgUser.getAvatar();
                    avatarItem.setData(url);
                    avatarItem.isAvatar = true;
                }
            }
        }
    }

    /**
     * Fills the fields of the reply being answered: its delete flag, id, author, target user and
     * text. A null replyTo leaves them unchanged.
     */
    private void fillReplyTo(IdeaReply replyTo, MsgUserCacheHelper helper){
        if(null != replyTo){
            isReplyToDeleted = MsgMgr.isReplyDeleted(replyTo);
            if(null != replyTo.getRid()){
                replyToId = replyTo.getRid();
            }
            Long replyToUserId = replyTo.getUid();
            // uidTo names the user the earlier reply was aimed at, so the UI can show both ends of
            // that exchange.
            Long replyToReplyToUserId = replyTo.getUidTo();
            if(null != replyToUserId){
                replyToUid = replyToUserId;
                MsgUser msgUser = null;
                if (helper != null) {
                    msgUser = helper.getUserInCache(replyToUserId);
                }
                if (msgUser != null) {
                    replyToUserName = msgUser.getDisplayName();
                }
            }
            // The target user is looked up on its own; a missing uidTo or an uncached user leaves
            // replyToReplyToUserName unset.
            if(null != replyToReplyToUserId){
                replyToReplyToUid = replyToReplyToUserId;
                MsgUser msgUser = null;
                if (helper != null) {
                    msgUser = helper.getUserInCache(replyToReplyToUserId);
                }
                if (msgUser != null) {
                    replyToReplyToUserName = msgUser.getDisplayName();
                }
            }
            String replyData = replyTo.getData();
            if(!TextUtils.isEmpty(replyData)){
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type1 = new TypeToken<List<ContentData>>(){}.getType();
                    // Same parsing as the reply text: only type-0 entries with data, and each text
                    // after the first is prefixed with "\n".
                    List<ContentData> datas = gson.fromJson(replyData, type1);
                    StringBuilder sb = new StringBuilder("");
                    int i = 0;
                    boolean isFirstText = true;
                    while(datas != null && i < datas.size()){
                        ContentData data = datas.get(i);
                        if (data.getType() != null && data.getType() == 0) {
                            if(!isFirstText){
                                if(null != data.getData()) {
                                    sb.append("\n");
                                    sb.append(data.getData());
                                }
                            }else if(null != data.getData()){
                                sb.append(data.getData());
                                isFirstText = false;
                            }
                        }
                        i++;
                    }
                    replyToContent = sb.toString();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> ret = super.getAllFileList();
        if (answerPhoto != null) {
            ret.add(answerPhoto);
        }
        return ret;
    }
}
