/*
 * Turns one community answer into list-item state. That state covers like and comment counts, the
 * answerer's name, level, avatar and baby details read from the user cache, the text parts joined
 * into one string, and FileItems for picture and video parts. The constructor and update walk the
 * same path. update first clears the file items, the first-picture reference and the video state,
 * so nothing from the previous answer survives a rebuild. addVideoPart serves both for video
 * parts, and updateAnswerLikeStatus adjusts the like count locally without a new answer.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.idea.CommunityAnswer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityIdeaAnswerItem extends BaseItem {
    public long aid;
    /**
     * Reset to 0 whenever the item is built or updated.
     */
    public long lastLogTime;
    public long uid;
    public long userLevel;
    public int commentNum;
    public int zanNum;
    /**
     * Baby type taken from the answer itself; mAnswerUserBabyType comes from the cached answerer
     * instead.
     */
    public int mAnswerBabyType;
    public int mAnswerUserBabyType;
    public String content;
    public String screenName;
    public String avatar;

    public String gender;
    public String answererDesc;
    public boolean isVideo;
    public boolean isLiked = false;
    public FileItem videoItem;

    /**
     * The first picture or video cover among the content parts, in content order, or null when
     * there is none.
     */
    public FileItem answerPhoto;
    public Date mCreateTime;
    public Date mAnswerBabyBirthday;
    public Date mAnswerUserBabyBirthday;
    /**
     * Stored as passed, even when null.
     */
    public CommunityAnswer mAnswer;
    public String contentListStr;

    /**
     * A null answer returns right after being stored, leaving content null, key unset and no file
     * items.
     */
    public CommunityIdeaAnswerItem(int type, CommunityAnswer answer, CommunityUserCacheHelper userCacheHelper) {
        super(type);

        mAnswer = answer;
        lastLogTime = 0;

        if (answer == null) {
            return;
        }
        mCreateTime = answer.getCreateTime();
        logTrackInfoV2 = answer.getLogTrackInfo();
        adTrackApiListV2 = answer.getTrackApiList();

        aid = V.tl(answer.getAid());
        commentNum = V.ti(answer.getCmntNum());
        zanNum = V.ti(answer.getLikeNum());
        isLiked = V.tb(answer.getLiked());
        key = createKey(aid);
        mAnswerBabyBirthday = answer.getBabyBirthday();
        mAnswerBabyType = V.ti(answer.getBabyType());

        // Answerer details come only from the cache helper. If the helper is null or the user is
        // not cached, name, avatar and level stay unset and screenName remains null.
        if (answer.getUid() != null) {
            uid = answer.getUid();
            User mUser = null;
            if (userCacheHelper != null) {
                mUser = userCacheHelper.getUserInCache(uid);
            }
            if (mUser != null) {
                if (mUser.getLevel() != null) {
                    userLevel = mUser.getLevel();
                }

                mAnswerUserBabyBirthday = mUser.getBabyBirth();
                mAnswerUserBabyType = V.ti(mUser.getBabyType());
                gender = mUser.getGender();
                answererDesc = mUser.getUserDesc();
                // An empty display name becomes an empty string rather than null.
                if (!TextUtils.isEmpty(mUser.getDisplayName())) {
                    screenName = mUser.getDisplayName();
                } else {
                    screenName = "";
                }
                if (!TextUtils.isEmpty(mUser.getAvatar())) {
                    avatar = mUser.getAvatar();
                    // The avatar item is built with the type passed in, index 0 and this item's
                    // key.
                    FileItem avatarItem = new FileItem(type, 0, key);
                    avatarItem.setData(mUser.getAvatar());
                    this.avatarItem = avatarItem;
                }
            }
        } else {
            uid = 0;
        }

        // content types: 0 text, 1 picture, 2 video
        if (answer.getContentDatas() != null) {
            List<ContentData> contentDatas = answer.getContentDatas();
            // An empty or missing parts list yields an empty content string, whereas a null answer
            // leaves content null.
            if (contentDatas != null && contentDatas.size() > 0) {
                StringBuilder contentBuilder = new StringBuilder("");
                // text parts after the first are separated by a blank line
                boolean firstPart = true;
                // Parts with a null type, or with a type other than 0, 1 or 2, are skipped.
                for (int i = 0; i < contentDatas.size(); i++) {
                    ContentData contentData = contentDatas.get(i);
                    if (contentData.getType() != null) {
                        if (contentData.getType() == 1) {
                            FileItem fileItem = new FileItem(type, 0, 2, key);
                            fileItem.setData(contentData.getData());
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            if (contentData.getLocal() != null) {
                                fileItem.local = CommunityMgr.isLocal(contentData.getLocal());
                            }
                            fileItemList.add(fileItem);
                            // Only the first picture or video cover becomes answerPhoto; later
                            // ones are only listed.
                            if (answerPhoto == null) {
                                answerPhoto = fileItem;
                            }
                        } else if (contentData.getType() == 0) {
                            if (contentData.getData() != null) {
                                // The separator goes only before a non-null text part that follows
                                // an earlier one. Parts ["a", null, "b"] give a, a blank line,
                                // then b, and a picture between two texts adds nothing to the
                                // string.
                                if (!firstPart) {
                                    contentBuilder.append("\n\n");
                                    contentBuilder.append(contentData.getData());
                                } else {
                                    contentBuilder.append(contentData.getData());
                                    firstPart = false;
                                }
                            }
                        } else if (contentData.getType() == 2) {
                            addVideoPart(type, contentData);
                        }
                    }
                }
                content = contentBuilder.toString();
            } else {
                content = "";
            }
        } else {
            content = "";
        }
    }

    /**
     * Rebuilds the item from a newer answer. File items and answerPhoto are cleared before the
     * null check, so a null answer empties the files but keeps every other field.
     */
    public void update(int type, CommunityAnswer answer, CommunityUserCacheHelper userCacheHelper) {
        mAnswer = answer;
        lastLogTime = 0;

        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<>();
        }
        answerPhoto = null;

        if (answer == null) {
            return;
        }
        mCreateTime = answer.getCreateTime();
        logTrackInfoV2 = answer.getLogTrackInfo();
        adTrackApiListV2 = answer.getTrackApiList();

        aid = V.tl(answer.getAid(), aid);
        commentNum = V.ti(answer.getCmntNum(), commentNum);
        zanNum = V.ti(answer.getLikeNum(), zanNum);
        isLiked = V.tb(answer.getLiked(), isLiked);
        mAnswerBabyBirthday = answer.getBabyBirthday();
        mAnswerBabyType = V.ti(answer.getBabyType(), mAnswerBabyType);
        // key is recomputed after aid, so file items built below use the new id's key.
        key = createKey(aid);

        if (answer.getUid() != null) {
            uid = answer.getUid();
            User mUser = null;
            if (userCacheHelper != null) {
                mUser = userCacheHelper.getUserInCache(uid);
            }

            // The constructor leaves the name and avatar untouched for an uncached user, but here
            // an uncached user blanks screenName and drops the avatar item.
            if (mUser != null) {
                userLevel = V.tl(mUser.getLevel(), userLevel);
                mAnswerUserBabyBirthday = mUser.getBabyBirth();
                mAnswerUserBabyType = V.ti(mUser.getBabyType(), mAnswerUserBabyType);
                gender = mUser.getGender();
                answererDesc = mUser.getUserDesc();
                if (!TextUtils.isEmpty(mUser.getDisplayName())) {
                    screenName = mUser.getDisplayName();
                } else {
                    screenName = "";
                }
                // The avatar item is rebuilt only when the URL differs from the avatar field,
                // which follows each rebuild, or when no avatar item exists.
                if (!TextUtils.isEmpty(mUser.getAvatar())
                        && (!TextUtils.equals(mUser.getAvatar(), avatar) || avatarItem == null)) {
                    avatar = mUser.getAvatar();
                    FileItem avatarItem = new FileItem(type, 0, key);
                    avatarItem.setData(mUser.getAvatar());
                    this.avatarItem = avatarItem;
                }
            } else {
                screenName = "";
                avatarItem = null;
            }
        } else {
            uid = 0;
        }

        // Cleared before parsing because addVideoPart only ever sets them; without this, an answer
        // whose video was removed would keep the old video state.
        isVideo = false;
        videoItem = null;
        if (answer.getContentDatas() != null) {
            List<ContentData> contentDatas = answer.getContentDatas();
            if (contentDatas != null && contentDatas.size() > 0) {
                StringBuilder contentBuilder = new StringBuilder("");
                boolean firstPart = true;
                for (int i = 0; i < contentDatas.size(); i++) {
                    ContentData contentData = contentDatas.get(i);
                    if (contentData.getType() != null) {
                        if (contentData.getType() == 1) {
                            FileItem fileItem = new FileItem(type, 0, 2, key);
                            fileItem.setData(contentData.getData());
                            if (contentData.getLocal() != null) {
                                fileItem.local = CommunityMgr.isLocal(contentData.getLocal());
                            }
                            // fileItemList was created or cleared above, so pictures are added
                            // without the null check the constructor needs.
                            fileItemList.add(fileItem);
                            if (answerPhoto == null) {
                                answerPhoto = fileItem;
                            }
                        } else if (contentData.getType() == 0) {
                            if (contentData.getData() != null) {
                                if (!firstPart) {
                                    contentBuilder.append("\n\n");
                                    contentBuilder.append(contentData.getData());
                                } else {
                                    contentBuilder.append(contentData.getData());
                                    firstPart = false;
                                }
                            }
                        } else if (contentData.getType() == 2) {
                            addVideoPart(type, contentData);
                        }
                    }
                }
                content = contentBuilder.toString();
            } else {
                content = "";
            }
        } else {
            content = "";
        }
    }

    /**
     * A video part: isVideo is set even when no VideoModule is obtained from the data.
     */
    private void addVideoPart(int type, ContentData contentData) {
        isVideo = true;
        VideoModule videoModule = GsonUtil.convertJsonToObj(contentData.getData(),
                VideoModule.class);
        // The part's data is parsed as JSON into a VideoModule. Its cover goes into fileItemList
        // flagged as video and can become answerPhoto, while its url becomes videoItem.
        if (videoModule != null) {
            FileItem fileItem = new FileItem(type, 0, 2, key);
            fileItem.setData(videoModule.getVideoCover());
            fileItem.isVideo = true;
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            if (contentData.getLocal() != null) {
                fileItem.local = CommunityMgr.isLocal(contentData.getLocal());
            }
            fileItemList.add(fileItem);
            if (answerPhoto == null) {
                answerPhoto = fileItem;
            }
            // With several video parts, videoItem ends up with the last one's url, while
            // answerPhoto keeps the earliest picture or cover.
            videoItem = new FileItem(type, 0, key);
            videoItem.setData(videoModule.getVideoUrl());
        }
    }

    /**
     * like 0 unlikes, 1 likes, and any other value changes nothing. The count moves only when the
     * state flips, so repeating a call is harmless: with zanNum 5 and already liked, like 1 keeps
     * 5 and like 0 gives 4.
     */
    public void updateAnswerLikeStatus(int like) {
        if (like == 0) {
            if (isLiked) {
                // Never drops below 0.
                zanNum = zanNum <= 0 ? 0 : zanNum - 1;
            }
            isLiked = false;
        } else if (like == 1) {
            if (!isLiked) {
                // A zero or negative count becomes 1 on a like, so a count of -2 gives 1, not -1.
                zanNum = zanNum <= 0 ? 1 : zanNum + 1;
            }
            isLiked = true;
        }
    }
}
