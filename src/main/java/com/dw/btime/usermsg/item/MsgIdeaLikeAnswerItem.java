/*
 * Turns a liked-answer message into display fields. These cover the liker's id plus the name,
 * level and avatar taken from the user cache, the question, and the liked answer's status, author
 * name, text and images. The constructor and update share one sequence that ends in bindAnswer,
 * which overwrites aid and adds each answer image to fileItemList. getAllFileList adds the
 * answer's first image to the base list.
 */
package com.dw.btime.usermsg.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaLikeAnswerItem extends BaseItem {
    public long aid;
    public String answerContent;
    public FileItem answerPhoto;
    public String answerUserName;
    public int answerStatus;
    public Date createTime;
    public long likeAnswerUserId;
    public String likeAnswerUserName;
    /**
     * Stays -1 unless the liker is cached with a level.
     */
    public long likeAnswerUserLevel = -1;
    public long qid;
    public long quid;
    /**
     * Whenever a question is present, this default is replaced by its title, which may be null.
     */
    public String questionTitle = "";
    public Date babyBirthday;
    public long nid;
    public int babyType = 0;
    public boolean first = false;

    /**
     * answerUserName is set to "" first so it is non-null when the answer's author is not cached.
     */
    public MsgIdeaLikeAnswerItem(MsgIdeaLikeAnswer msgIdeaLikeAnswer, int itemType, long nid,MsgUserCacheHelper msgUserCacheHelper) {
        super(itemType);
        this.answerUserName = "";
        this.nid = nid;
        if (msgIdeaLikeAnswer != null) {
            this.babyBirthday = msgIdeaLikeAnswer.getBabyBirthday();
            if(msgIdeaLikeAnswer.getBabyType() != null){
                this.babyType = msgIdeaLikeAnswer.getBabyType();
            }
            // A new list is made only if BaseItem has not already supplied one.
            if(this.fileItemList == null){
                this.fileItemList = new ArrayList<>();
            }
            // This value is provisional: whenever an answer is present, bindAnswer overwrites it
            // with the answer's aid, or 0.
            if (msgIdeaLikeAnswer.getAnswerLikeId() != null) {
                this.aid = msgIdeaLikeAnswer.getAnswerLikeId();
            }
            if(msgIdeaLikeAnswer.getLikeUid() != null){
                this.likeAnswerUserId = msgIdeaLikeAnswer.getLikeUid();
            }
            this.createTime = msgIdeaLikeAnswer.getLikeTime();
            MsgQuestion question = msgIdeaLikeAnswer.getQuestion();
            IdeaAnswer ideaAnswer = msgIdeaLikeAnswer.getAnswer();
            if (question != null) {
                // qid falls back to 0 and quid to -1 when the question lacks them.
                this.qid = question.getQid() != null ? question.getQid() : 0;
                this.quid = question.getUid() != null ? question.getUid() : -1;
                this.questionTitle = question.getTitle();
            }
            // When the message has no like uid, or it is 0, the answer author's uid is used as the
            // liker.
            if(likeAnswerUserId == 0){
                if(ideaAnswer != null && ideaAnswer.getUid() != null){
                    this.likeAnswerUserId = ideaAnswer.getUid();
                }
            }
            if(msgUserCacheHelper != null) {
                // The lookup runs even if likeAnswerUserId is still 0. Unlike the two comment
                // items, the avatar item is built for any cached user, even one with an empty
                // avatar string.
                MsgUser userInCache = msgUserCacheHelper.getUserInCache(likeAnswerUserId);
                if (userInCache != null) {
                    if(userInCache.getLevel() != null){
                        likeAnswerUserLevel = userInCache.getLevel();
                    }
                    this.likeAnswerUserName = userInCache.getDisplayName();
                    this.avatarItem = new FileItem(itemType, 170, 2, key);
                    String avatar = userInCache.getAvatar();
                    this.avatarItem.setData(avatar);
                    this.avatarItem.isAvatar = true;
                }
            }
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Refreshes the item in place; the file list is emptied and answerPhoto reset. Fields the new
     * message leaves null keep earlier values, likeAnswerUserId included, so the fallback to the
     * answer's author runs only if no liker id was ever set.
     */
    public void update(MsgIdeaLikeAnswer msgIdeaLikeAnswer, MsgUserCacheHelper msgUserCacheHelper) {
        if (msgIdeaLikeAnswer != null) {
            this.babyBirthday = msgIdeaLikeAnswer.getBabyBirthday();
            if(msgIdeaLikeAnswer.getBabyType() != null){
                this.babyType = msgIdeaLikeAnswer.getBabyType();
            }
            if(this.fileItemList != null) {
                this.fileItemList.clear();
            }else{
                this.fileItemList = new ArrayList<>();
            }
            if (msgIdeaLikeAnswer.getAnswerLikeId() != null) {
                this.aid = msgIdeaLikeAnswer.getAnswerLikeId();
            }
            if(msgIdeaLikeAnswer.getLikeUid() != null){
                this.likeAnswerUserId = msgIdeaLikeAnswer.getLikeUid();
            }
            this.createTime = msgIdeaLikeAnswer.getLikeTime();
            MsgQuestion question = msgIdeaLikeAnswer.getQuestion();
            IdeaAnswer ideaAnswer = msgIdeaLikeAnswer.getAnswer();
            if (question != null) {
                this.qid = question.getQid() != null ? question.getQid() : 0;
                this.quid = question.getUid() != null ? question.getUid() : -1;
                this.questionTitle = question.getTitle();
            }
            if(likeAnswerUserId == 0){
                if(ideaAnswer != null && ideaAnswer.getUid() != null) {
                    this.likeAnswerUserId = ideaAnswer.getUid();
                }
            }
            if(msgUserCacheHelper != null) {
                MsgUser userInCache = msgUserCacheHelper.getUserInCache(likeAnswerUserId);
                if (userInCache != null) {
                    if(userInCache.getLevel() != null){
                        likeAnswerUserLevel = userInCache.getLevel();
                    }
                    this.likeAnswerUserName = userInCache.getDisplayName();
                    this.avatarItem = new FileItem(itemType, 170, 2, key);
                    String avatar = userInCache.getAvatar();
                    this.avatarItem.setData(avatar);
                    this.avatarItem.isAvatar = true;
                }
            }
            // Cleared because bindAnswer assigns answerPhoto only while it is null; without this
            // the old first image would stay.
            this.answerPhoto = null;
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Fills the answer fields. Only the author's display name is kept here, not its uid, and the
     * name is looked up only when both the uid and the cache helper exist.
     */
    private void bindAnswer(IdeaAnswer ideaAnswer, MsgUserCacheHelper msgUserCacheHelper) {
        if(ideaAnswer != null) {
            if (ideaAnswer.getStatus() != null) {
                this.answerStatus = ideaAnswer.getStatus();
            }
            Long answerUserId = ideaAnswer.getUid();
            if (answerUserId != null && msgUserCacheHelper != null) {
                MsgUser user = msgUserCacheHelper.getUserInCache(answerUserId);
                if (user != null) {
                    this.answerUserName = user.getDisplayName();
                }
            }
            // Replaces the like id set earlier; it is 0 when the answer has no aid.
            this.aid = ideaAnswer.getAid() != null ? ideaAnswer.getAid() : 0;
            if (ideaAnswer.getContentDatas() != null) {
                try {
                    List<ContentData> contentDatas = ideaAnswer.getContentDatas();
                    StringBuilder tempContent = new StringBuilder("");
                    boolean header = true;
                    for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                        ContentData contentData = contentDatas.get(i);
                        if (contentData.getType() != null) {
                            // Each image entry adds a FileItem to fileItemList, and only the first
                            // one becomes answerPhoto.
                            if (contentData.getType() == 1) {
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                fileItem.setData(contentData.getData());
                                this.fileItemList.add(fileItem);
                                if (this.answerPhoto == null) {
                                    this.answerPhoto = fileItem;
                                }
                            } else if (contentData.getType() != 2) {
                                // Text pieces after the first non-null one get a blank line before
                                // them, so "x", "y" becomes "x\n\ny". Type 2 entries never reach
                                // this branch.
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
                    // Empty when the answer has no text entries.
                    this.answerContent = tempContent.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds answerPhoto, when set, to the list from BaseItem; this item has no comment photo.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFiles = super.getAllFileList();
        if (answerPhoto != null) {
            allFiles.add(answerPhoto);
        }
        return allFiles;
    }
}
