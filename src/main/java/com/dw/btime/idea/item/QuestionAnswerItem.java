/*
 * Turns an Answer into a row for one answer under a question: ids, counts, like state, tracking
 * data and the answer's content. The author is looked up in an IdeaUserCacheHelper; if it is not
 * there and the author's uid equals UserDataMgr's UID, the author comes from UserDataMgr instead.
 * parseContent walks the ContentData list to fill fileItemList, set answerPhoto, hold a video URL
 * in videoItem and join the text entries into contentDes. update reloads most of these fields from
 * a newer Answer, and updateAnswerLikeStatus changes the like flag and count locally.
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
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionAnswerItem extends BaseItem {
    public long aid;
    public long qid;
    /**
     * Author level, set only by the constructor, and only when the author is found in the cache.
     */
    public long level;
    public long uid;
    public String userName;
    public String userDesc;
    public Date mCreateTime;
    public int mBabyType;
    public Date mBabyBirthday;
    public int commentNum;
    public int praiseNum;
    public boolean isLiked;
    public List<ContentData> contentList;
    /**
     * The text of all non-media entries joined with no separator; it stays empty when contentList
     * is null, because parseContent then does nothing.
     */
    public String contentDes = "";
    /**
     * The first type 1 or type 2 entry in content order; it is set only while null, so a later
     * parseContent call never replaces it.
     */
    public FileItem answerPhoto;
    /**
     * Holds the URL of the last type 2 entry that parsed, because each such entry overwrites it.
     */
    public FileItem videoItem;
    public boolean isTop;
    public int status;
    public int answerLocalStatus;

    public QuestionAnswerItem(int type, Answer answer, IdeaUserCacheHelper helper) {
        super(type);

        if (answer != null) {
            logTrackInfoV2 = V.getText(answer.getLogTrackInfo());
            adTrackApiListV2 = answer.getTrackApiList() == null ? new ArrayList<>() : answer.getTrackApiList();
            aid = V.toLong(answer.getAid());
            qid = V.toLong(answer.getQid());
            // A missing create time becomes the moment the item is built, so mCreateTime is never
            // null once a non-null answer has been read.
            mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
            mBabyBirthday = answer.getBabyBirthday();
            mBabyType = V.toInt(answer.getBabyType(), 0);
            commentNum = V.toInt(answer.getCmntNum());
            praiseNum = V.toInt(answer.getLikeNum());
            isLiked = V.toBool(answer.getLiked());
            answerLocalStatus = V.toInt(answer.getLocal());
            contentList = answer.getContentDatas();
            parseContent();


            uid = V.toLong(answer.getUid(), -1L);
            // The author lookup runs only for a non-negative uid.
            if (uid >= 0L) {
                IdeaUser user = null;
                if (helper != null){
                    user = helper.getUserInCache(uid);
                }
                // A cache hit supplies level, name, description and avatar; the avatar FileItem is
                // created even when the avatar string is null.
                if (user != null) {
                    level = V.toLong(user.getLevel());
                    avatarItem = new FileItem(type, 0, 2, key);
                    String avatar = user.getAvatar();
                    avatarItem.setData(avatar);
                    userName = V.getText(user.getDisplayName());
                    userDesc = V.getText(user.getUserDesc());
                } else {
                    // On a cache miss, the author is filled in only when the uid equals
                    // UserDataMgr's UID; that path supplies avatar and screen name, but no level
                    // or description.
                    if (UserDataMgr.getInstance().getUID() == uid) {
                        UserData userData = UserDataMgr.getInstance().getUser();
                        if (userData != null) {
                            avatarItem = new FileItem(type, 0, 2, key);
                            String avatar = userData.getAvatar();
                            avatarItem.setData(avatar);
                            userName = V.getText(userData.getScreenName());
                        }
                    }
                }
            }

            // isTop is true only when the top value is exactly 1.
            isTop = V.toInt(answer.getTop()) == 1;
            status = V.toInt(answer.getStatus(), 2);
        }
    }

    /**
     * Reloads the row from a newer Answer. Unlike the constructor, it leaves qid, level, isTop and
     * status unchanged, runs the author lookup for any non-null uid, and turns a missing baby
     * birthday into the current time where the constructor keeps null.
     */
    public void update(Answer answer, IdeaUserCacheHelper helper) {
        if (answer != null) {
            logTrackInfoV2 = V.getText(answer.getLogTrackInfo());
            adTrackApiListV2 = answer.getTrackApiList() == null ? new ArrayList<>() : answer.getTrackApiList();
            aid = V.toLong(answer.getAid());
            mCreateTime = answer.getCreateTime() == null ? new Date() : answer.getCreateTime();
            mBabyBirthday = answer.getBabyBirthday() == null ? new Date() : answer.getBabyBirthday();
            mBabyType = V.toInt(answer.getBabyType(), 0);
            commentNum = V.toInt(answer.getCmntNum());
            praiseNum = V.toInt(answer.getLikeNum());
            isLiked = V.toBool(answer.getLiked());
            answerLocalStatus = V.toInt(answer.getLocal());
            contentList = answer.getContentDatas();
            parseContent();

            Long lUid = answer.getUid();
            if (lUid != null) {
                IdeaUser user = null;
                if (helper != null){
                    user = helper.getUserInCache(lUid);
                }
                if (user != null) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    String avatar = user.getAvatar();
                    avatarItem.setData(avatar);
                    userName = V.getText(user.getDisplayName());
                    userDesc = V.getText(user.getUserDesc());
                } else {
                    // lUid is a Long, so it is unboxed before being compared with the long UID.
                    if (UserDataMgr.getInstance().getUID() == lUid) {
                        UserData userData = UserDataMgr.getInstance().getUser();
                        if (userData != null) {
                            avatarItem = new FileItem(itemType, 0, 2, key);
                            String avatar = userData.getAvatar();
                            avatarItem.setData(avatar);
                            userName = V.getText(userData.getScreenName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds fileItemList on every call. For example, entries [text "Hi", type 1 "x", text "
     * there", type 2 video] give contentDes "Hi there", fileItemList [x, video cover] and
     * answerPhoto x.
     */
    private void parseContent() {
        if (contentList != null) {
            // Any exception is printed and swallowed; contentDes then keeps its previous value,
            // and fileItemList holds whatever was added before the failure.
            try {
                StringBuilder contentDesBuilder = new StringBuilder("");
                fileItemList = new ArrayList<>();
                for (int i = 0; i < contentList.size(); i++) {
                    ContentData contentData = contentList.get(i);
                    // Entries with no type are skipped, even when they carry data.
                    if (contentData.getType() == null) {
                        continue;
                    }
                    if (contentData.getType() == 1) {
                        FileItem fileItem = new FileItem(itemType, 0, 2, key);
                        fileItem.setData(contentData.getData());
                        // The local flag is always assigned for type 1 entries, with a missing
                        // value first passed through the same conversion as a present one.
                        fileItem.local = IdeaUtils.isLocal(V.toInt(contentData.getLocal()));
                        fileItemList.add(fileItem);
                        if (answerPhoto == null) {
                            answerPhoto = fileItem;
                        }
                    } else if (contentData.getType() == 2) {
                        //视频
                        VideoModule vm = GsonUtil.convertJsonToObj(contentData.getData(), VideoModule.class);
                        if (vm != null) {
                            FileItem fileItem = new FileItem(itemType, 0, 2, key);
                            fileItem.setData(vm.getVideoCover());
                            fileItem.isVideo = true;
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            // Unlike type 1, the local flag is set only when present; otherwise it
                            // keeps FileItem's default.
                            if (contentData.getLocal() != null) {
                                fileItem.local = IdeaUtils.isLocal(contentData.getLocal());
                            }
                            fileItemList.add(fileItem);
                            if (answerPhoto == null) {
                                answerPhoto = fileItem;
                            }
                            videoItem = new FileItem(itemType, 0, key);
                            videoItem.setData(vm.getVideoUrl());
                        }
                    } else if (contentData.getData() != null) {
                        contentDesBuilder.append(contentData.getData());
                    }
                }
                contentDes = contentDesBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * likeNum is a target state, not a count: 0 unlikes, 1 likes and any other value is ignored.
     * The count changes only when the state flips and is clamped at the low end. Liked with
     * praiseNum 5 and likeNum 0 gives 4, unliked; unliked with praiseNum 0 or -3 and likeNum 1
     * gives 1, liked.
     */
    public void updateAnswerLikeStatus(int likeNum) {
        if (likeNum == 0) {
            if (isLiked) {
                praiseNum = praiseNum <= 0 ? 0 : --praiseNum;
            }
            isLiked = false;
        } else if (likeNum == 1) {
            if (!isLiked) {
                praiseNum = praiseNum <= 0 ? 1 : ++praiseNum;
            }
            isLiked = true;
        }
    }
}
