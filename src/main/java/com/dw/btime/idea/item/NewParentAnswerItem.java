/*
 * Builds the list-row model for one parenting answer from an Answer DTO. It copies counts, like
 * state, tracking data and baby info, then fills the answerer's name, level, description and
 * avatar from a user cache keyed by uid. parseContentDatas turns the answer's content pieces into
 * one joined text body plus image and video-cover file items, and the first of those items is kept
 * as answerPhoto. update runs the same mapping again on an existing item and resets the per-answer
 * collections first, so nothing is appended twice. updateAnswerLikeStatus adjusts the like count
 * locally.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewParentAnswerItem extends BaseItem {
    public String content;
    public int zanNum;
    public int commentNum;
    public long aid;
    public long uid;
    /**
     * Baby data from the answerer's cached profile, as opposed to mAnswerBabyBirthday and
     * mAnswerBabyType, which come from the answer itself.
     */
    public Date mAnswerUserBabyBirthday;
    public int mAnswerUserBabyType;
    public boolean isLiked = false;
    public FileItem answerPhoto;
    public Answer mAnswer;//建议本身
    public long userLevel;//用户的级别
    public String screenName;//显示用的用户名
    public String avatar;//头像
    public String gender;
    public long lastLogTime;
    public CharSequence contentListStr;
    public boolean isVideo;
    public Date mCreateTime;
    public Date mAnswerBabyBirthday;//回答时宝宝的生日
    public int mAnswerBabyType;
    public String answererDesc;//回答人的一些介绍

    public NewParentAnswerItem(int index, Answer mAnswer, ParentUserCacheHelper cacheHelper) {
        super(index);
        this.mAnswer = mAnswer;
        lastLogTime = 0;
        if (mAnswer != null) {
            mCreateTime = mAnswer.getCreateTime();
            logTrackInfoV2 = mAnswer.getLogTrackInfo();
            adTrackApiListV2 = mAnswer.getTrackApiList();
            // The counters and flags below pass their own current values as the second argument,
            // while aid does not. In update the previous aid is passed instead.
            aid = V.toLong(mAnswer.getAid());
            commentNum = V.toInt(mAnswer.getCmntNum(), commentNum);
            zanNum = V.toInt(mAnswer.getLikeNum(), zanNum);
            isLiked = V.toBool(mAnswer.getLiked(), isLiked);
            // key must be set before the avatar item and parseContentDatas run, because every
            // FileItem built for this row is created with it.
            key = createKey(aid);
            mAnswerBabyBirthday = mAnswer.getBabyBirthday();
            mAnswerBabyType = V.toInt(mAnswer.getBabyType(), mAnswerBabyType);
            // With no uid the profile fields stay unset, and the row has no name or avatar.
            if (mAnswer.getUid() != null) {
                uid = mAnswer.getUid();
                ParentingUser user = null;
                if (cacheHelper != null) {
                    user = cacheHelper.getUserInCache(uid);
                }
                if (user != null) {
                    userLevel = V.toLong(user.getLevel(), userLevel);
                    mAnswerUserBabyBirthday = user.getBabyBirth();
                    mAnswerUserBabyType = V.toInt(user.getBabyType(), mAnswerUserBabyType);
                    gender = user.getGender();
                    answererDesc = user.getUserDesc();
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        screenName = user.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        avatar = user.getAvatar();
                        // The avatar item is built from the row index, while content items in
                        // parseContentDatas use itemType.
                        FileItem item = new FileItem(index, 0, key);
                        item.setData(user.getAvatar());
                        avatarItem = item;
                    }
                }
            } else {
                uid = 0;
            }
            parseContentDatas(mAnswer);
        }
    }

    /**
     * Walks the pieces in order. Type 0 is text, type 1 is an image URL, type 2 is video JSON
     * whose cover becomes a file item, and any other type or a null type is skipped. Items are
     * appended to fileItemList, so the caller must clear it before a re-parse.
     */
    private void parseContentDatas(Answer answer) {
        if (answer != null && answer.getContentDatas() != null) {
            List<ContentData> list = answer.getContentDatas();
            if (ArrayUtils.isNotEmpty(list)) {
                StringBuilder sb = new StringBuilder("");
                boolean initContent = true;
                for (int i = 0; i < list.size(); i++) {
                    ContentData data = list.get(i);
                    // Testing for null first keeps the Integer comparisons below from unboxing
                    // null.
                    if (data.getType() != null) {
                        if (data.getType() == 1) {
                            FileItem item = new FileItem(itemType, 0, 2, key);
                            item.setData(data.getData());
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            if (data.getLocal() != null) {
                                item.local = IdeaUtils.isLocal(data.getLocal().intValue());
                            }
                            fileItemList.add(item);
                            // Only the first image or video cover becomes answerPhoto, because
                            // later items see it already set.
                            if (answerPhoto == null) {
                                answerPhoto = item;
                            }
                        } else if (data.getType() == 0) {
                            if (data.getData() != null) {
                                // Text pieces are separated by a blank line, and null pieces add
                                // no separator. For example, "A", null, "B" gives "A\n\nB".
                                if (initContent) {
                                    initContent = false;
                                    sb.append(data.getData());
                                } else {
                                    sb.append("\n\n");
                                    sb.append(data.getData());
                                }
                            }

                        } else if (data.getType() == 2) {
                            // isVideo is set as soon as a type 2 piece appears, even if its JSON
                            // does not parse into a VideoModule and no cover item is added.
                            isVideo = true;
                            VideoModule module = GsonUtil.convertJsonToObj(data.getData(), VideoModule.class);
                            if (module != null) {
                                FileItem item = new FileItem(itemType, 0, 2, key);
                                item.setData(module.getVideoCover());
                                item.isVideo = true;
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                if (data.getLocal() != null) {
                                    item.local = IdeaUtils.isLocal(data.getLocal().intValue());
                                }
                                fileItemList.add(item);
                                if (answerPhoto == null) {
                                    answerPhoto = item;
                                }
                            }
                        }
                    }
                }
                // An answer with no text pieces still ends with an empty string, never null, as do
                // the two branches below.
                this.content = sb.toString();
            } else {
                this.content = "";
            }
        } else {
            this.content = "";
        }
    }

    //更新回答的内容及对应的用户信息
    public void update(int index, Answer answer, ParentUserCacheHelper cacheHelper) {
        // Resetting the file list, answerPhoto and isVideo here is required because
        // parseContentDatas only appends and only fills answerPhoto when it is null.
        mAnswer = answer;
        lastLogTime = 0;
        if (fileItemList != null) {
            fileItemList.clear();
        } else {
            fileItemList = new ArrayList<FileItem>();
        }
        answerPhoto = null;
        isVideo = false;
        if (answer != null) {
            mCreateTime = answer.getCreateTime();
            logTrackInfoV2 = answer.getLogTrackInfo();
            adTrackApiListV2 = answer.getTrackApiList();
            aid = V.toLong(answer.getAid(), aid);
            commentNum = V.toInt(answer.getCmntNum(), commentNum);
            zanNum = V.toInt(answer.getLikeNum(), zanNum);
            isLiked = V.toBool(answer.getLiked(), isLiked);
            mAnswerBabyBirthday = answer.getBabyBirthday();
            mAnswerBabyType = V.toInt(answer.getBabyType(), mAnswerBabyType);
            key = createKey(aid);
            if (answer.getUid() != null) {
                uid = answer.getUid();
                ParentingUser user = null;
                if (cacheHelper != null) {
                    user = cacheHelper.getUserInCache(uid);
                }
                if (user != null) {
                    userLevel = V.toLong(user.getLevel(), userLevel);
                    mAnswerUserBabyBirthday = user.getBabyBirth();
                    mAnswerUserBabyType = V.toInt(user.getBabyType(), mAnswerUserBabyType);
                    gender = user.getGender();
                    answererDesc = user.getUserDesc();
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        screenName = user.getDisplayName();
                    } else {
                        screenName = "";
                    }
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        // The avatar item is rebuilt when the URL differs from this.avatar or no
                        // avatar item exists. this.avatar follows each rebuild, so the comparison
                        // is with the URL of the current avatar item.
                        if (!TextUtils.equals(user.getAvatar(), this.avatar) || avatarItem == null) {
                            this.avatar = user.getAvatar();
                            FileItem item = new FileItem(index, 0, key);
                            item.setData(user.getAvatar());
                            avatarItem = item;
                        }
                    }
                } else {
                    screenName = "";
                    avatarItem = null;
                }
            } else {
                uid = 0;
            }
            parseContentDatas(answer);
        }
    }

    /**
     * A likeStatus of 0 means unlike and 1 means like, and other values are ignored. The count
     * moves only when the state flips, so repeat calls do not count twice. For example, 5 liked
     * then 0 gives 4; 0 again keeps 4. A count of -2 not liked then 1 gives 1, and unlike never
     * drops below 0.
     */
    public void updateAnswerLikeStatus(int likeStatus) {
        if (likeStatus == 0) {
            if (this.isLiked) {
                this.zanNum = zanNum <= 0 ? 0 : (zanNum - 1);
            }
            this.isLiked = false;
        } else if (likeStatus == 1) {
            if (!this.isLiked) {
                this.zanNum = zanNum <= 0 ? 1 : (zanNum + 1);
            }
            this.isLiked = true;
        }
    }

}
