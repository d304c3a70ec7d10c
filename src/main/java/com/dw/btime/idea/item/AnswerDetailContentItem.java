/*
 * Flattens one Answer into display fields for an answer detail view. The constructor walks the
 * answer's content blocks and collects photo and video-cover file items into the inherited
 * fileItemList in content order, plus plain text. It then fills author fields from the user cache
 * and copies the answer's metadata. All work happens once in the constructor, and the public
 * fields are only read afterwards.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerDetailContentItem extends BaseItem {
    public Answer answer;
    public boolean isVideo;
    public FileItem videoItem;
    public List<ContentData> contentList;
    public long uid;
    public String username;
    public long level;
    public String userDesc;
    public String articleInfo;
    public Date createTimeDate;
    public Date babyBirthday;
    public int babyType;
    public String contentDes;
    public FileItem answerPhoto;
    public boolean isTop;
    public int status;
    public long aId;
    public boolean needMinHeight;
    /**
     * Counts photo blocks plus decoded video covers, so it matches the number of entries this
     * constructor adds to fileItemList.
     */
    public int imgNum = 0;

    public AnswerDetailContentItem(int type, Answer answer, IdeaUserCacheHelper ideaUserCacheHelper) {
        super(type);
        // A null answer leaves every field at its default, including answer itself.
        if (answer == null) {
            return;
        }
        babyType = V.toInt(answer.getBabyType(), 0);
        if (answer.getContentDatas() != null) {
            try {
                contentList = answer.getContentDatas();
                StringBuilder desc = new StringBuilder("");
                // Block types: 1 adds a photo item, 2 decodes video JSON into a cover item and a
                // playable videoItem, and any other type with data is appended as text with no
                // separator; blocks with a null type are skipped. Example: [text "Hi", photo, text
                // " there"] gives contentDes "Hi there", imgNum 1 and answerPhoto set to the
                // photo.
                for (int i = 0; i < (contentList != null ? contentList.size() : 0); i ++) {
                    ContentData contentData = contentList.get(i);
                    if (contentData.getType() != null) {
                        if (contentData.getType() == 1) {
                            FileItem photoItem = new FileItem(type, 0, 2, key);
                            photoItem.setData(contentData.getData());
                            if (answerPhoto == null) {
                                // answerPhoto keeps the first photo or video cover seen, whichever
                                // comes first.
                                answerPhoto = photoItem;
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(photoItem);
                            imgNum ++;
                        } else if (contentData.getType() == 2) {
                            // isVideo is set before decoding, so it stays true even when decoding
                            // returns null and no cover or videoItem is added.
                            isVideo = true;
                            VideoModule videoModule;
                            videoModule = GsonUtil.convertJsonToObj(contentData.getData(), VideoModule.class);
                            if (videoModule != null) {
                                FileItem videoCoverItem = new FileItem(type, 0, 2, key);
                                videoCoverItem.setData(videoModule.getVideoCover());
                                videoCoverItem.isVideo = true;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                if (contentData.getLocal() != null) {
                                    videoCoverItem.local = IdeaUtils.isLocal(contentData.getLocal());
                                }
                                fileItemList.add(videoCoverItem);
                                if (answerPhoto == null) {
                                    answerPhoto = videoCoverItem;
                                }
                                imgNum ++;
                                // videoItem holds the video URL and is replaced by each later
                                // decoded video block, so the last one wins.
                                videoItem = new FileItem(type, 0, key);
                                videoItem.setData(videoModule.getVideoUrl());
                            }
                        } else {
                            if (contentData.getData() != null) {
                                desc.append(contentData.getData());
                            }
                        }
                    }
                }
                contentDes = desc.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uid = V.toLong(answer.getUid(), -1L);
        // Author fields are filled only when the resolved uid is non-negative and the cache holds
        // that user; otherwise username, level, userDesc and avatarItem are left unset by this
        // constructor.
        if(uid >= 0){
            IdeaUser tmp = null;
            if(ideaUserCacheHelper != null){
                tmp = ideaUserCacheHelper.getUserInCache(uid);
            }
            if(tmp != null){
                level = V.toLong(tmp.getLevel());
                username = tmp.getDisplayName();
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.setData(tmp.getAvatar());
                // userDesc falls back to an empty string, never null, once a cached user is found.
                userDesc = tmp.getUserDesc() != null ? tmp.getUserDesc() : "";
            }
        }
        articleInfo = answer.getArticleInfo();
        createTimeDate = answer.getCreateTime();
        babyBirthday = answer.getBabyBirthday();
        isTop = V.toInt(answer.getTop()) == 1;
        status = V.toInt(answer.getStatus(), 11);
        aId = V.toLong(answer.getAid());
        this.answer = answer;
    }
}
