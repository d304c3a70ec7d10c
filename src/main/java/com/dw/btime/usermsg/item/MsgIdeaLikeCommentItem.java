/*
 * Turns a liked-comment message into display fields. The message carries the liker, the comment
 * that was liked, its question and the answer the comment belongs to. The constructor and update
 * run the same steps: resolve the liker through the user cache, then the comment's author,
 * deletion flag and JSON body (text plus at most one photo). They then copy the question and call
 * bindAnswer for the answer's author, text and images. Comment photo and answer images share
 * fileItemList, and getAllFileList adds both photos to the base list.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaLikeCommentItem extends BaseItem {
    public long likeUid;
    public String likeUserName;
    /**
     * Stays -1 when the liker is not cached.
     */
    public long likeUserLevel = -1;
    public Date createTime;
    public long cid;
    public String commentContent;
    public long answerUid;
    public String answerUserName;
    public int answerStatus;
    public long quid;
    public long qid;
    public String questionTitle;

    public FileItem answerPhoto;
    /**
     * Holds whatever MsgMgr.isCommentDeleted reports for the comment; false when there is no
     * comment.
     */
    public boolean isCommentDeleted = false;
    public String answerContent;
    public long commentUid;
    public String commentUserName;
    public Date babyBirthday;
    public int babyType = 0;
    public long aid;
    public long nid;
    public FileItem commentPhoto;

    /**
     * answerUserName is preset to "" and nid is always stored; a null message leaves everything
     * else at defaults.
     */
    public MsgIdeaLikeCommentItem(MsgIdeaLikeComment msgIdeaLikeComment, int itemType, long nid, MsgUserCacheHelper msgUserCacheHelper) {
        super(itemType);
        this.answerUserName = "";
        this.nid = nid;
        if (msgIdeaLikeComment != null) {
            this.babyBirthday = msgIdeaLikeComment.getBabyBirthday();
            this.babyType = V.ti(msgIdeaLikeComment.getBabyType());
            this.createTime = msgIdeaLikeComment.getLikeTime();
            // Created before parsing because both the comment photo and bindAnswer's images are
            // appended here.
            this.fileItemList = new ArrayList<>();
            Long uid = msgIdeaLikeComment.getLikeUid();
            if (uid != null) {
                this.likeUid = uid;
                if(msgUserCacheHelper != null) {
                    MsgUser msgUser = msgUserCacheHelper.getUserInCache(uid);
                    if (msgUser != null) {
                        String convert = msgUser.getAvatar();
                        // The avatar item is built only when the cached avatar string is
                        // non-empty.
                        if (!TextUtils.isEmpty(convert)) {
                            this.avatarItem = new FileItem(itemType, 170, 2, this.key);
                            this.avatarItem.setData(convert);
                            this.avatarItem.isAvatar = true;
                        }
                        this.likeUserLevel = V.tl(msgUser.getLevel(), -1L);
                        this.likeUserName = msgUser.getDisplayName();
                    }
                }
            }
            // The comment's author name is resolved separately from the liker, so the row can show
            // both.
            IdeaComment comment = msgIdeaLikeComment.getComment();
            if(comment != null){
                // Called for any non-null comment, without the status check that
                // MsgIdeaCommentItem applies first.
                this.isCommentDeleted = MsgMgr.isCommentDeleted(comment);
                Long commentUid = comment.getUid();
                if(commentUid != null){
                    this.commentUid = commentUid;
                    if(msgUserCacheHelper != null){
                        MsgUser msgUser = msgUserCacheHelper.getUserInCache(commentUid);
                        if(msgUser != null){
                            this.commentUserName = msgUser.getDisplayName();
                        }
                    }
                }
                String commentContent = comment.getData();
                // cid is set before parsing, so it survives a malformed body.
                this.cid = V.tl(comment.getCid());
                // A JSON parse failure is caught and printed, leaving commentContent and
                // commentPhoto unset.
                if(!TextUtils.isEmpty(commentContent)){
                    try {
                        Type type = new TypeToken<List<ContentData>>() {}.getType();
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> contentDataList = gson.fromJson(commentContent,type);
                        if(contentDataList != null){
                            StringBuilder tempContent = new StringBuilder("");
                            int imageCount = 0;
                            for(ContentData contentData : contentDataList){
                                // Entries lacking a type or data are skipped entirely.
                                if(contentData != null && contentData.getType() != null && !TextUtils.isEmpty(contentData.getData())){
                                    int dataType = contentData.getType();
                                    // Text entries are concatenated directly. For example, "ab"
                                    // and "cd" become "abcd", with no separator, unlike the answer
                                    // text.
                                    if(dataType == 0){
                                        tempContent.append(contentData.getData());
                                    }else if(dataType == 1){
                                        // Only the first image survives; later type 1 entries are
                                        // ignored once imageCount reaches 1.
                                        if(imageCount <= 0) {
                                            this.commentPhoto = new FileItem(itemType, imageCount, key);
                                            commentPhoto.fitType = 2;
                                            this.commentPhoto.setData(contentData.getData());
                                            this.fileItemList.add(this.commentPhoto);
                                            imageCount ++;
                                        }
                                    }
                                }
                            }
                            // Empty rather than null when the body has no text entries.
                            this.commentContent = tempContent.toString();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            MsgQuestion question = msgIdeaLikeComment.getQuestion();
            if(question != null){
                this.questionTitle = question.getTitle();
                this.qid = V.tl(question.getQid());
                // The fallback argument is 0L here, whereas MsgIdeaCommentItem passes -1L for
                // quid.
                this.quid = V.tl(question.getUid(), 0L);
            }
            IdeaAnswer ideaAnswer = msgIdeaLikeComment.getAnswer();
            // Called last, so answer images follow the comment photo in fileItemList.
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Rebuilds the item from a newer message. The file list and both photos are reset; other
     * fields are overwritten only where the new message provides data. For example, commentContent
     * keeps its old text if the new body is empty.
     */
    public void update(MsgIdeaLikeComment msgIdeaLikeComment, MsgUserCacheHelper msgUserCacheHelper) {
        if (msgIdeaLikeComment != null) {
            this.babyBirthday = msgIdeaLikeComment.getBabyBirthday();
            this.babyType = V.ti(msgIdeaLikeComment.getBabyType());
            this.fileItemList = new ArrayList<>();
            // Cleared so a new comment without an image does not keep showing the old photo.
            this.commentPhoto = null;
            this.createTime = msgIdeaLikeComment.getLikeTime();
            Long uid = msgIdeaLikeComment.getLikeUid();
            if (uid != null) {
                this.likeUid = uid;
                if(msgUserCacheHelper != null) {
                    MsgUser msgUser = msgUserCacheHelper.getUserInCache(uid);
                    if (msgUser != null) {
                        String convert = msgUser.getAvatar();
                        if (!TextUtils.isEmpty(convert)) {
                            this.avatarItem = new FileItem(this.itemType, 170, 2, this.key);
                            this.avatarItem.setData(convert);
                            this.avatarItem.isAvatar = true;
                        }
                        this.likeUserLevel = V.tl(msgUser.getLevel(), -1L);
                        this.likeUserName = msgUser.getDisplayName();
                    }
                }
            }
            IdeaComment comment = msgIdeaLikeComment.getComment();
            if(comment != null){
                this.cid = V.tl(comment.getCid());
                // Re-evaluated on every update, so a comment deleted since the first bind is now
                // flagged.
                this.isCommentDeleted = MsgMgr.isCommentDeleted(comment);
                Long commentUid = comment.getUid();
                if(commentUid != null){
                    this.commentUid = commentUid;
                    if(msgUserCacheHelper != null) {
                        MsgUser msgUser = msgUserCacheHelper.getUserInCache(commentUid);
                        if (msgUser != null) {
                            this.commentUserName = msgUser.getDisplayName();
                        }
                    }
                }
                String commentContent = comment.getData();
                if(!TextUtils.isEmpty(commentContent)){
                    try {
                        Type type = new TypeToken<List<ContentData>>() {}.getType();
                        Gson gson = GsonUtil.createGson();
                        List<ContentData> contentDataList = gson.fromJson(commentContent,type);
                        if(contentDataList != null){
                            StringBuilder tempContent = new StringBuilder("");
                            int imageCount = 0;
                            for(ContentData contentData : contentDataList){
                                if(contentData != null && contentData.getType() != null && !TextUtils.isEmpty(contentData.getData())){
                                    int dataType = contentData.getType();
                                    if(dataType == 0){
                                        tempContent.append(contentData.getData());
                                    }else if(dataType == 1){
                                        if(imageCount <= 0) {
                                            this.commentPhoto = new FileItem(itemType, imageCount, key);
                                            commentPhoto.fitType = 2;
                                            this.commentPhoto.setData(contentData.getData());
                                            this.fileItemList.add(this.commentPhoto);
                                            imageCount ++;
                                        }
                                    }
                                }
                            }
                            this.commentContent = tempContent.toString();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            MsgQuestion question = msgIdeaLikeComment.getQuestion();
            if(question != null){
                this.questionTitle = question.getTitle();
                // Unlike MsgIdeaCommentItem.update, qid is reassigned even when the new question
                // has no id.
                this.qid = V.tl(question.getQid());
                this.quid = V.tl(question.getUid(), 0L);
            }
            // Must precede bindAnswer, which assigns answerPhoto only while it is null.
            this.answerPhoto = null;
            IdeaAnswer ideaAnswer = msgIdeaLikeComment.getAnswer();
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Fills answerUid, answerStatus, answerUserName, aid and answerContent from the answer and
     * adds its images to fileItemList. Nothing changes when the answer is null.
     */
    private void bindAnswer(IdeaAnswer ideaAnswer, MsgUserCacheHelper msgUserCacheHelper){
        if(ideaAnswer != null) {
            Long answerUid = ideaAnswer.getUid();
            if(ideaAnswer.getStatus() != null) {
                this.answerStatus = ideaAnswer.getStatus();
            }
            if(answerUid != null){
                this.answerUid = answerUid;
                if(msgUserCacheHelper != null){
                    MsgUser user = msgUserCacheHelper.getUserInCache(answerUid);
                    if(user != null){
                        this.answerUserName = user.getDisplayName();
                    }
                }
            }
            // 0 when the answer has no aid.
            this.aid = ideaAnswer.getAid() != null ? ideaAnswer.getAid() : 0;
            if (ideaAnswer.getContentDatas() != null) {
                try {
                    List<ContentData> contentDatas = ideaAnswer.getContentDatas();
                    StringBuilder tempContent = new StringBuilder("");
                    boolean header = true;
                    for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                        ContentData contentData = contentDatas.get(i);
                        if (contentData.getType() != null) {
                            // Each image adds a file, and answerPhoto points at the first: two
                            // images give two list entries and one answerPhoto.
                            if (contentData.getType() == 1) {
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                fileItem.setData(contentData.getData());
                                this.fileItemList.add(fileItem);
                                if (this.answerPhoto == null) {
                                    this.answerPhoto = fileItem;
                                }
                            } else if (contentData.getType() != 2) {
                                // After the first non-null text piece, each further piece is
                                // preceded by "\n\n"; null pieces add nothing, not even the
                                // separator.
                                if (!header) {
                                    //两个回答间隔两个换行符
                                    if (contentData.getData() != null) {
                                        tempContent.append("\n\n");
                                        tempContent.append(contentData.getData());
                                    }
                                } else {
                                    if (contentData.getData() != null) {
                                        tempContent.append(contentData.getData());
                                        header = false;
                                    }
                                }
                            }
                        }
                    }
                    // An answer with only images or type 2 entries leaves this empty.
                    this.answerContent = tempContent.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends answerPhoto and commentPhoto, each only when set, to the list BaseItem returns.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFiles = super.getAllFileList();
        if (answerPhoto != null) {
            allFiles.add(answerPhoto);
        }
        if(commentPhoto != null){
            allFiles.add(commentPhoto);
        }
        return allFiles;
    }
}
