/*
 * Turns an Answer into a list row model. Counts, like state and baby info come from the answer,
 * author details and avatar come from the user cache, and buildContent splits the content blocks
 * into joined text plus photo and video-cover file items. The key is derived from the answer id
 * before any FileItem is created, so they all share it. After construction, updateAnswerLikeStatus
 * is the only method here that changes state, adjusting zanNum and isLiked together.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 答案
 */
public class IdeaAnswerItem extends BaseItem {
    public String avatar;
    public String screenName;
    public Date mCreateTime;
    /**
     * Text blocks joined with a blank line between them; an empty string when the answer has no
     * content list, and null only when the answer itself is null.
     */
    public String content;
    public String gender;
    public String answererDesc;
    public Date mAnswerBabyBirthday;
    public int mAnswerBabyType;
    public String contentListStr;
    public long lastLogTime;
    public Answer mAnswer;
    public Date mAnswerUserBabyBirthday;
    public int mAnswerUserBabyType;
    public long uid;
    public long aid;
    public int commentNum;
    public int zanNum;
    public boolean isLiked = false;
    /**
     * First photo or video cover in content order.
     */
    public FileItem answerPhoto;
    /**
     * Set by any type 2 block, even one whose JSON decodes to null.
     */
    public boolean isVideo;
    public long userLevel;

    public IdeaAnswerItem(int type, Answer answer, IdeaUserCacheHelper ideaUserCacheHelper) {
        super(type);
        mAnswer = answer;
        lastLogTime = 0;
        if (answer != null) {
            mCreateTime = answer.getCreateTime();
            this.logTrackInfoV2 = answer.getLogTrackInfo();
            this.adTrackApiListV2 = answer.getTrackApiList();
            aid = V.tl(answer.getAid());
            commentNum = V.ti(answer.getCmntNum());
            zanNum = V.ti(answer.getLikeNum());
            isLiked = V.tb(answer.getLiked());
            // The key is derived here, before the avatar and buildContent create FileItems that
            // copy it.
            key = createKey(aid);
            mAnswerBabyBirthday = answer.getBabyBirthday();
            mAnswerBabyType = V.ti(answer.getBabyType());
            // A null uid sets uid to 0 and skips the cache, leaving every author field unset.
            if (answer.getUid() != null) {
                uid = answer.getUid();
                IdeaUser tmp = null;
                if (ideaUserCacheHelper != null) {
                    tmp = ideaUserCacheHelper.getUserInCache(uid);
                }
                if (tmp != null) {
                    userLevel = V.tl(tmp.getLevel());
                    mAnswerUserBabyBirthday = tmp.getBabyBirth();
                    mAnswerUserBabyType = V.ti(tmp.getBabyType());
                    gender = tmp.getGender();
                    answererDesc = tmp.getUserDesc();
                    // screenName is never left null once a cached user is found; it falls back to
                    // an empty string.
                    if (!TextUtils.isEmpty(tmp.getDisplayName())) {
                        screenName = tmp.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    // avatar and avatarItem are set only for a non-empty avatar string.
                    if (!TextUtils.isEmpty(tmp.getAvatar())) {
                        avatar = tmp.getAvatar();
                        FileItem avatarItem = new FileItem(type, 0, key);
                        avatarItem.setData(tmp.getAvatar());
                        this.avatarItem = avatarItem;
                    }
                }
            } else {
                uid = 0;
            }
            buildContent(answer);
        }
    }

    /**
     * Walks the content blocks once, in order. Type 1 adds a photo FileItem, type 0 adds text,
     * type 2 decodes video JSON into a cover FileItem, and other or null types are skipped; local
     * flags are copied only when present. Example: [text "A", photo, text "B"] gives content "A",
     * two newlines, then "B", and one photo that also becomes answerPhoto.
     */
    private void buildContent(Answer answer) {
        if (answer == null || answer.getContentDatas() == null) {
            content = "";
            return;
        }

        List<ContentData> contentDatas = answer.getContentDatas();
        // An empty block list also yields an empty content string rather than null.
        if (!ArrayUtils.isNotEmpty(contentDatas)) {
            content = "";
            return;
        }
        StringBuilder contentBuilder = new StringBuilder();
        boolean isFirstText = true;
        for (int i = 0; i < contentDatas.size(); i++) {
            ContentData contentData = contentDatas.get(i);
            // The null check is needed because the comparisons below unbox the Integer type.
            if (contentData.getType() == null) {
                continue;
            }
            if (contentData.getType() == 1) {
                FileItem photoItem = new FileItem(itemType, 0, 2, key);
                photoItem.setData(contentData.getData());
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                if (contentData.getLocal() != null) {
                    photoItem.local = IdeaUtils.isLocal(contentData.getLocal());
                }
                fileItemList.add(photoItem);
                if(answerPhoto == null){
                    answerPhoto = photoItem;
                }
            } else if (contentData.getType() == 0) {
                if (contentData.getData() != null) {
                    // Blocks with null data are skipped and do not use up the first-text slot, so
                    // the text never starts with a separator.
                    if(!isFirstText){
                        contentBuilder.append("\n\n");
                        contentBuilder.append(contentData.getData());
                    }else {
                        contentBuilder.append(contentData.getData());
                        isFirstText = false;
                    }
                }
            } else if (contentData.getType() == 2) {
                isVideo = true;
                VideoModule videoModule = GsonUtil.convertJsonToObj(contentData.getData(), VideoModule.class);
                if(videoModule != null) {
                    FileItem videoCoverItem = new FileItem(itemType, 0, 2, key);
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
                }
            }
        }
        content = contentBuilder.toString();
    }

    /**
     * like 0 unlikes and 1 likes; any other value changes nothing. The count moves only when the
     * state actually flips, so repeated calls are idempotent, and it is clamped: unliking at 0
     * stays 0, and liking from a negative count jumps to 1. Example: zanNum 3 and liked, like 0
     * gives 2 and not liked; like 0 again keeps 2.
     */
    public void updateAnswerLikeStatus(int like) {
        if (like == 0) {
            if (isLiked) {
                zanNum--;
                if (zanNum <= 0) {
                    zanNum = 0;
                }
            }
            isLiked = false;
        } else if (like == 1) {
            if (!isLiked) {
                zanNum++;
                if (zanNum <= 0) {
                    zanNum = 1;
                }
            }
            isLiked = true;
        }
    }
}
