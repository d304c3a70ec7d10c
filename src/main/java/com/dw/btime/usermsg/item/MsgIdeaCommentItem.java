/*
 * Turns a comment-on-answer message into display fields for one list row. The message carries the
 * comment, its question and the answer being replied to. The constructor and update run the same
 * sequence: they read the comment and its author from the user cache, parse the comment's JSON
 * body into text and at most one photo, and copy the question. They then pass the answer to
 * bindAnswer, which adds the answer's images and joined text. Both photos and every answer image
 * go into fileItemList, and getAllFileList adds the two photos to the base list.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaComment;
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

public class MsgIdeaCommentItem extends BaseItem {
    public long cid;
    public String commentContent;
    public FileItem commentPhoto;
    public long commentUserId;
    public String commentUserName;
    /**
     * Stays -1 when the author is not in the cache or the cached user has no level.
     */
    public long commentUserLevel = -1;
    public Date createTime;
    public boolean isDelete = false;
    public long aid;
    public String answerContent;
    public FileItem answerPhoto;
    /**
     * These defaults remain when the answer, its uid or its cached user is missing.
     */
    public String answerUserName = "";
    public long answerUid = 0;
    public int answerStatus;
    public long quid;
    public long qid;
    public String questionTitle;
    public Date babyBirthday;
    public int babyType;
    public long nid;
    public boolean first = false;

    /**
     * nid is stored even when msgIdeaComment is null; in that case every other field keeps its
     * declared default.
     */
    public MsgIdeaCommentItem(MsgIdeaComment msgIdeaComment, int itemType, long nid, MsgUserCacheHelper msgUserCacheHelper) {
        super(itemType);
        this.nid = nid;
        if (msgIdeaComment != null) {
            // Created before any parsing because the comment photo and all of bindAnswer's answer
            // images are added to this one list.
            this.fileItemList = new ArrayList<>();
            IdeaComment comment = msgIdeaComment.getComment();
            if(comment != null) {
                this.logTrackInfoV2 = comment.getLogTrackInfo();
                this.cid = V.tl(comment.getCid());
                // isDelete stays false unless the comment carries a status.
                if (comment.getStatus() != null) {
                    this.isDelete = MsgMgr.isCommentDeleted(comment);
                }
                this.babyBirthday = comment.getBabyBirthday();
                this.babyType = V.ti(comment.getBabyType());
                this.createTime = comment.getCreateTime();
                Long uid = comment.getUid();
                if (uid != null) {
                    this.commentUserId = uid;
                    if(msgUserCacheHelper != null) {
                        MsgUser msgUser = msgUserCacheHelper.getUserInCache(uid);
                        if (msgUser != null) {
                            String convert = msgUser.getAvatar();
                            if (!TextUtils.isEmpty(convert)) {
                                // The avatar item is built only for a non-empty avatar string;
                                // otherwise avatarItem keeps whatever BaseItem gave it.
                                this.avatarItem = new FileItem(itemType, 170, 2, this.key);
                                this.avatarItem.setData(convert);
                                this.avatarItem.isAvatar = true;
                            }
                            if(msgUser.getLevel() != null){
                                commentUserLevel = msgUser.getLevel();
                            }
                            this.commentUserName = msgUser.getDisplayName();
                        }
                    }
                }
                // The body is a JSON array of ContentData. A malformed string throws inside the
                // try and is printed. commentContent and commentPhoto then stay unset, while the
                // fields filled above keep their values.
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
                                // Entries with no type or empty data are dropped, so an image
                                // entry with an empty path never becomes the photo.
                                if(contentData != null && contentData.getType() != null && !TextUtils.isEmpty(contentData.getData())){
                                    int dataType = contentData.getType();
                                    // Type 0 pieces are joined with no separator. For example,
                                    // [{0,"Hi "},{1,img},{0,"there"}] gives "Hi there" plus one
                                    // photo. Types other than 0 and 1 are ignored.
                                    if(dataType == 0){
                                        tempContent.append(contentData.getData());
                                    }else if(dataType == 1){
                                        // Only the first image is kept. imageCount is still 0
                                        // here, so that FileItem is built with 0, and every later
                                        // image fails this test.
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
                            // Assigned after the loop, so a list with no text entries yields an
                            // empty string rather than null.
                            this.commentContent = tempContent.toString();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The question and answer are read even when the comment itself is null.
            MsgQuestion question = msgIdeaComment.getQuestion();
            if(question != null) {
                this.questionTitle = question.getTitle();
                this.qid = V.tl(question.getQid());
                this.quid = V.tl(question.getUid(), -1L);
            }
            IdeaAnswer ideaAnswer = msgIdeaComment.getAnswer();
            // Runs last, so answer images land after the comment photo in fileItemList.
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Rebuilds this item in place from a newer message. fileItemList, commentPhoto and answerPhoto
     * are reset. Other fields change only when the new message supplies them, so commentContent
     * keeps its old text if the new body is empty or fails to parse.
     */
    public void update(MsgIdeaComment msgIdeaComment, MsgUserCacheHelper msgUserCacheHelper) {
        if (msgIdeaComment != null) {
            this.fileItemList = new ArrayList<>();
            IdeaComment comment = msgIdeaComment.getComment();
            if(comment != null) {
                this.logTrackInfoV2 = comment.getLogTrackInfo();
                if (comment.getStatus() != null) {
                    this.isDelete = MsgMgr.isCommentDeleted(comment);
                }
                this.cid = V.tl(comment.getCid());
                // Cleared before parsing so that a new body without an image no longer shows the
                // previous photo.
                this.commentPhoto = null;
                this.createTime = comment.getCreateTime();
                this.babyBirthday = comment.getBabyBirthday();
                this.babyType = V.ti(comment.getBabyType());
                Long uid = comment.getUid();
                if (uid != null) {
                    this.commentUserId = uid;
                    if(msgUserCacheHelper != null) {
                        MsgUser msgUser = msgUserCacheHelper.getUserInCache(uid);
                        if (msgUser != null) {
                            String convert = msgUser.getAvatar();
                            if (!TextUtils.isEmpty(convert)) {
                                this.avatarItem = new FileItem(this.itemType, 170, 2, this.key);
                                this.avatarItem.setData(convert);
                                this.avatarItem.isAvatar = true;
                            }
                            if(msgUser.getLevel() != null){
                                commentUserLevel = msgUser.getLevel();
                            }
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
            MsgQuestion question = msgIdeaComment.getQuestion();
            if(question != null) {
                this.questionTitle = question.getTitle();
                // Unlike the constructor, qid keeps its previous value when the new question has
                // no id.
                if (question.getQid() != null) {
                    this.qid = question.getQid();
                }
                this.quid = V.tl(question.getUid(), -1L);
            }
            IdeaAnswer ideaAnswer = msgIdeaComment.getAnswer();
            // Must be cleared before bindAnswer, which fills answerPhoto only while it is null;
            // otherwise the old answer's first image would remain.
            this.answerPhoto = null;
            bindAnswer(ideaAnswer, msgUserCacheHelper);
        }
    }

    /**
     * Fills the answer fields from the answer DTO. aid, answerStatus and answerUid are written
     * only when present, so missing ones keep their earlier or default values. A null answer
     * changes nothing.
     */
    private void bindAnswer(IdeaAnswer answer, MsgUserCacheHelper msgUserCacheHelper){
        if(answer != null) {
            if (answer.getAid() != null) {
                this.aid = answer.getAid();
            }
            if (answer.getStatus() != null) {
                this.answerStatus = answer.getStatus();
            }

            Long answerUid = answer.getUid();
            if(answerUid != null){
                this.answerUid = answerUid;
                if(msgUserCacheHelper != null){
                    MsgUser msgUser = msgUserCacheHelper.getUserInCache(answerUid);
                    if (msgUser != null)
                        this.answerUserName = msgUser.getDisplayName();
                }
            }
            // The answer's entries arrive already parsed on the DTO, unlike the comment's JSON
            // string.
            if (answer.getContentDatas() != null) {
                try {
                    List<ContentData> contentDatas = answer.getContentDatas();
                    StringBuilder tempContent = new StringBuilder("");
                    boolean header = true;
                    for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                        ContentData contentData = contentDatas.get(i);
                        if (contentData.getType() != null) {
                            // Every type 1 entry becomes a FileItem in fileItemList, but
                            // answerPhoto takes only the first: three images add three files and
                            // point answerPhoto at the first.
                            if (contentData.getType() == 1) {
                                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                                fileItem.setData(contentData.getData());
                                this.fileItemList.add(fileItem);
                                if (this.answerPhoto == null) {
                                    this.answerPhoto = fileItem;
                                }
                            } else if (contentData.getType() != 2) {
                                // header stays true until the first non-null text piece, so the
                                // blank line goes only between pieces. For example, "a", null, "b"
                                // gives "a\n\nb".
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
                    // An answer holding only images or type 2 entries ends with an empty
                    // answerContent.
                    this.answerContent = tempContent.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes BaseItem's list and appends answerPhoto, then commentPhoto, skipping whichever is
     * null.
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
