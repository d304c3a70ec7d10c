/*
 * Builds a display item for a message in which someone replied to a comment on an answer,
 * flattening the message's question, answer, comment and reply into public fields for the list UI.
 * The constructor and update() parse the same parts in the same order: question, then answer, then
 * comment, then fillReply(). Answer images and the first comment image go into the shared
 * fileItemList, and answerPhoto and commentPhoto point at entries of that list. User names, the
 * reply user's level and the avatar come only from the optional MsgUserCacheHelper, so they stay
 * at earlier values when the helper or the cached user is missing.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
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

public class MsgIdeaReply2CommentItem extends BaseItem {
    public long aid;
    public long nid;
    public long qid;
    /**
     * Uid taken from the question, or -1 when the question carries no uid; it stays 0 if the
     * message has no question at all.
     */
    public long quid;
    public long commentId;
    public String commentContent;
    public String replyContent;
    public boolean isCommentDeleted;
    public boolean isReplyDeleted;
    public int answerStatus;
    public long rid;
    public long answerUid;
    public String answerContent;
    public long replyUid;
    public String replyUserName;
    public Date babyBirthday;
    public String answerUserName;
    public Date createTime;
    /**
     * Stays -1 unless fillReply finds the reply user in the cache and that user has a level.
     */
    public long replyUserLevel = -1;
    public int babyType;
    public String questionTitle;
    public String commentUserName;
    public long commentUid;
    /**
     * The first image of the answer; the same FileItem object is also held in fileItemList.
     */
    public FileItem answerPhoto;
    /**
     * The single image kept from the comment; it is also added to fileItemList.
     */
    public FileItem commentPhoto;

    /**
     * @param helper 可能为空
     */
    public MsgIdeaReply2CommentItem(MsgIdeaReply2Comment comment, int type, long uid, MsgUserCacheHelper helper){
        super(type);
        babyType = 0;
        answerUserName = "";
        // nid is the uid passed in, not a value read from the message.
        nid = uid;
        if(comment != null){
            // The list is created only when the message is non-null, so a null message leaves
            // fileItemList as BaseItem set it.
            fileItemList = new ArrayList<>();
            MsgQuestion msgQuestion = comment.getQuestion();
            if(null != msgQuestion){
                questionTitle = msgQuestion.getTitle();
                if(null != msgQuestion.getQid()){
                    qid = msgQuestion.getQid();
                }
                // A missing question uid becomes -1, which keeps "unknown" apart from a real uid.
                quid = null == msgQuestion.getUid() ? -1 : msgQuestion.getUid();
            }

            IdeaAnswer answer = comment.getAnswer();
            if(null != answer){
                Long answerUidTmp = answer.getUid();
                if(null != answer.getStatus()){
                    answerStatus = answer.getStatus();
                }
                if(null != answerUidTmp){
                    answerUid = answerUidTmp;
                    if (helper != null) {
                        MsgUser msgUser = helper.getUserInCache(answerUidTmp);
                        if (msgUser != null) {
                            answerUserName = msgUser.getDisplayName();
                        }
                    }
                }
                // At construction aid is still 0 here, so this branch always runs and takes the
                // answer's aid, or 0 when it has none.
                if (aid == 0) {
                    aid = null == answer.getAid() ? 0 : answer.getAid();
                }
                if(null != answer.getContentDatas()){
                    // If anything in the loop throws, answerContent is never assigned and stays
                    // null, while file items added before the exception stay in fileItemList.
                    try {
                        List<ContentData> answerDatas = answer.getContentDatas();
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        boolean isFirstText = true;
                        while (answerDatas != null && i < answerDatas.size()) {
                            ContentData data = answerDatas.get(i);
                            // Entries without a type are skipped, and the index still advances.
                            if(null == data.getType()){
                                i++;
                                continue;
                            }
                            // Every type-1 entry becomes an image FileItem in fileItemList, but
                            // only the first one is kept as answerPhoto.
                            if (data.getType() == 1) {
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                fileItem.setData(data.getData());
                                fileItemList.add(fileItem);
                                if (null == answerPhoto) {
                                    answerPhoto = fileItem;
                                }
                            } else if (data.getType() != 2) {
                                // isFirstText marks that no text has been
                                // appended yet. Every text after the first is prefixed with
                                // "\n\n".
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
                        // Example: the entries [text "A", image, type 2, text "B"] give
                        // answerContent "A\n\nB", one FileItem in the list, and answerPhoto set to
                        // that item.
                        answerContent = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 吐槽
            IdeaComment c = comment.getComment();
            if (c != null) {
                // The deleted flag is decided by MsgMgr from the comment object, not read from a
                // field here.
                isCommentDeleted = MsgMgr.isCommentDeleted(c);
                if (c.getCid() != null) {
                    commentId = c.getCid();
                }
                Long userId = c.getUid();
                if (null != userId) {
                    commentUid = userId;
                    if (helper != null) {
                        MsgUser msgUser = helper.getUserInCache(userId);
                        if (msgUser != null) {
                            commentUserName = msgUser.getDisplayName();
                        }
                    }
                }
                // The comment body is a JSON string that Gson parses into a list of ContentData;
                // an empty or null string skips the parse, and commentContent keeps its earlier
                // value.
                String commentData = c.getData();
                if (!TextUtils.isEmpty(commentData)) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        Type type1 = new TypeToken<List<ContentData>>() {
                        }.getType();
                        List<ContentData> data = gson.fromJson(commentData, type1);
                        if (data != null) {
                            StringBuilder sb = new StringBuilder("");
                            int i = 0;
                            for (ContentData item : data) {
                                // Entries that are null, untyped or carry empty data are ignored
                                // before the type is checked.
                                if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) continue;
                                if (item.getType() == 0) {
                                    // Text entries are joined with no separator, so "Hi" and
                                    // "there" become "Hithere", unlike the answer and reply text.
                                    sb.append(item.getData());
                                } else if (item.getType() == 1) {
                                    // i counts the images accepted so far, so only the first image
                                    // is used and each later one is skipped.
                                    if (i > 0) continue;
                                    commentPhoto = new FileItem(type, i, key);
                                    // fitType 2 is set on the comment image after construction,
                                    // while the answer images pass 2 through the FileItem
                                    // constructor.
                                    commentPhoto.fitType = 2;
                                    commentPhoto.setData(item.getData());
                                    fileItemList.add(commentPhoto);
                                    i++;
                                }
                            }
                            commentContent = sb.toString();
                        }
                    } catch (Exception e) {
                        // A parse failure leaves commentContent and commentPhoto unset; the error
                        // is only printed.
                        e.printStackTrace();
                    }
                }
            }
            // The reply is filled last, so its logTrackInfoV2, baby fields and avatar are written
            // after all other parts.
            fillReply(comment.getReply(), helper);
        }
    }

    /**
     * Refills the item in place from a newer message; a null message changes nothing, and any part
     * missing from the new message leaves its old field values untouched.
     */
    public void update(MsgIdeaReply2Comment comment, MsgUserCacheHelper helper){
        if(null == comment){
            return;
        }
        if (fileItemList != null) {
            // Clearing the list first keeps images from the previous data from adding up with the
            // new ones.
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }
        MsgQuestion msgQuestion = comment.getQuestion();
        if(null != msgQuestion){
            questionTitle = msgQuestion.getTitle();
            if(null != msgQuestion.getQid()){
                qid = msgQuestion.getQid();
            }
            quid = null == msgQuestion.getUid() ? -1 : msgQuestion.getUid();
        }
        IdeaAnswer answer = comment.getAnswer();
        // answerPhoto and commentPhoto are reset so they can only point at entries of the rebuilt list.
        answerPhoto = null;
        commentPhoto = null;
        if(null != answer){
            Long answerUidTmp = answer.getUid();
            if(null != answer.getStatus()){
                answerStatus = answer.getStatus();
            }
            if(null != answerUidTmp){
                answerUid = answerUidTmp;
                if (helper != null) {
                    MsgUser msgUser = helper.getUserInCache(answerUidTmp);
                    if (msgUser != null) {
                        answerUserName = msgUser.getDisplayName();
                    }
                }
            }
            // Unlike at construction, aid may already be set here, so a nonzero aid from an
            // earlier fill is kept and the new answer's aid is ignored.
            if (aid == 0) {
                aid = null == answer.getAid() ? 0 : answer.getAid();
            }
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
                    e1.printStackTrace();
                }
            }
        }
        // 吐槽
        IdeaComment c = comment.getComment();
        if (c != null) {
            isCommentDeleted = MsgMgr.isCommentDeleted(c);
            if (c.getCid() != null) {
                // commentId changes only when the new comment has a cid; otherwise the old id
                // stays.
                commentId = c.getCid();
            }
            Long userId = c.getUid();
            if (null != userId) {
                commentUid = userId;
                if (helper != null) {
                    MsgUser msgUser = helper.getUserInCache(userId);
                    if (msgUser != null) {
                        commentUserName = msgUser.getDisplayName();
                    }
                }
            }
            String commentData = c.getData();
            if (!TextUtils.isEmpty(commentData)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type1 = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> data = gson.fromJson(commentData, type1);
                    if (data != null) {
                        StringBuilder sb = new StringBuilder("");
                        int i = 0;
                        for (ContentData item : data) {
                            if (item == null || item.getType() == null || TextUtils.isEmpty(item.getData())) continue;
                            if (item.getType() == 0) {
                                sb.append(item.getData());
                            } else if (item.getType() == 1) {
                                if (i > 0) continue;
                                commentPhoto = new FileItem(itemType, i, key);
                                commentPhoto.fitType = 2;
                                commentPhoto.setData(item.getData());
                                fileItemList.add(commentPhoto);
                                i++;
                            }
                        }
                        // commentContent is replaced only when the JSON parses to a non-null list.
                        commentContent = sb.toString();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // fillReply is shared with the constructor so both paths fill the reply fields the same
        // way.
        fillReply(comment.getReply(), helper);
    }

    /**
     * Copies the reply's tracking info, baby data, delete flag, time, id, text and author into
     * fields; a null reply leaves every field as it was.
     */
    private void fillReply(IdeaReply reply, MsgUserCacheHelper helper){
        if(null != reply){
            logTrackInfoV2 = reply.getLogTrackInfo();
            babyBirthday = reply.getBabyBirthday();
            if (reply.getBabyType() != null) {
                // babyType changes only when the reply has one; otherwise it keeps 0 or the
                // earlier value.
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
                    // The reply body is JSON for a list of ContentData, and only type-0 text is
                    // kept.
                    List<ContentData> datas = gson.fromJson(replyData, type1);
                    StringBuilder sb = new StringBuilder("");
                    int i = 0;
                    boolean isFirstText = true;
                    while(datas != null && i < datas.size()){
                        ContentData data = datas.get(i);
                        if (data.getType() != null && data.getType() == 0) {
                            if(!isFirstText){
                                if(null != data.getData()) {
                                    // Reply texts are joined with a single newline: "A" and "B"
                                    // give "A\nB", while the answer text uses a blank line.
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
                    // On a parse failure replyContent is not assigned and keeps its earlier value.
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
                // Name, level and avatar are set only when the reply user is in the cache;
                // otherwise avatarItem keeps whatever it held before.
                if (msgUser != null) {
                    if (msgUser.getLevel() != null){
                        replyUserLevel = msgUser.getLevel();
                    }
                    replyUserName = msgUser.getDisplayName();
                    // A fresh avatar FileItem is built on each fill with the item's key, marked as
                    // an avatar, and fed the cached user's avatar string.
                    avatarItem = new FileItem(itemType, 170, 2, key);
                    String url = msgUser.getAvatar();
                    avatarItem.setData(url);
                    avatarItem.isAvatar = true;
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
        if (commentPhoto != null) {
            ret.add(commentPhoto);
        }
        return ret;
    }
}
