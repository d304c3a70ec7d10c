/*
 * Flattens an EventPost into a list item. Ids, counts and flags are copied, with boxed nulls
 * turned into 0 or false. The topic title and author data are looked up through EventMgr. The
 * post's media entries are split into one audio object, one video FileItem and a list of picture
 * FileItems. The constructor fills everything once and derives key from pid; update re-runs the
 * same mapping on an existing item after resetting the media fields, but keeps the key from
 * construction. getAllFileList then gathers the avatar, video and pictures into one list.
 */
package com.dw.btime.event.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventPostListItem extends BaseItem {

    /**
     * Taken from the constructor argument rather than from the post, and update leaves it
     * unchanged.
     */
    public int topicType;

    public long pid;

    public long uid;

    public long tid;

    public String des;

    public String topicTitle;

    public String shareUrl;

    public String secret;

    public UserData userData;

    public String avatar;

    /**
     * FileItem for the last video entry in the post's item list, or null when the list has none.
     */
    public FileItem video;

    public String innerUrl;//路由地址

    /**
     * Holds whatever FileDataUtils returns for the first audio entry that has data, or null when
     * there is no such entry.
     */
    public Object audioData;

    public int audioProgress;//在ViewHolder中当recycleView重复利用时记录语音播放进度
    /**
     * Result of EventMgr.isLocal for the chosen audio entry; it decides between
     * createLocalFileData and createFileData when audioData is built.
     */
    public boolean localAudio;
    public boolean isEllipsized = false;

    public Date createTime;
    public Date updateTime; //编辑贴子时间

    public int likeNum;
    public int visitNum;
    public int shareNum;

    public int hot;//是否精华

    public int status;//贴子所属专栏状态（0删除，1正常，2封禁）

    public int postState;//贴子状态(个人版：0正常，1审核中，2审核不通过) (新版：010000用户本地, 02审核 10000 正常 30002 专栏删除 30003 屏蔽)

    public int rankCode; // 排名 从1开始。 值大于0时有排名
    public String rankTag; // 当加精时，显示此tag
    public boolean liked; // 当前用户是否已点赞
    public Date postBabyBirthDay;
    /**
     * Only overwritten when the post carries a baby type, so a null keeps the previous value (0 on
     * a new item).
     */
    public int postBabyType;

    public int postType = 4096;//4096为分享到生命记忆馆（1为传统帖子）

    /**
     * index goes to BaseItem. A null eventPost leaves every field at its default, including key,
     * and creates no file items.
     */
    public EventPostListItem(EventPost eventPost, int topicType, int index) {
        super(index);
        this.topicType = topicType;
        if (eventPost != null) {
            postBabyBirthDay = eventPost.getBabyBirthday();
            if (eventPost.getBabyType() != null) {
                postBabyType = eventPost.getBabyType();
            }
            logTrackInfoV2 = eventPost.getLogTrackInfo();
            // audioData must be null before the item loop, because the loop keeps only the first
            // audio entry by testing audioData == null.
            audioData = null;
            if (eventPost.getPid() != null) {
                this.pid = eventPost.getPid();
            } else {
                this.pid = 0;
            }

            if (eventPost.getUid() != null) {
                this.uid = eventPost.getUid();
            } else {
                this.uid = 0;
            }

            if (eventPost.getTid() != null) {
                this.tid = eventPost.getTid();
            } else {
                this.tid = 0;
            }
            // key is built from pid after pid is resolved (0 when missing). The avatar and media
            // FileItems below are all tied to this key, so this line must stay ahead of them.
            key = createKey(pid);
            createTime = eventPost.getCreateTime();
            updateTime = eventPost.getUpdateTime();
            des = eventPost.getDes();

            // Falls back to an empty string, not null, when EventMgr has no cached topic for tid,
            // for example when tid is 0.
            topicTitle = "";
            EventMgr eventMgr = EventMgr.getInstance();
            EventTopic eventTopic = eventMgr.getEventTopic(tid);
            if (eventTopic != null) {
                topicTitle = eventTopic.getTitle();
            }

            shareUrl = eventPost.getShareUrl();
            secret = eventPost.getSecret();
            // For a post by the signed-in user, the UserData from UserDataMgr is used, and its
            // baby birthday and type are overwritten with the values EventMgr has cached for this
            // uid. For other authors, or when UserDataMgr has no current user, the UserData cached
            // in EventMgr is used as is.
            UserData tempUserData = eventMgr.getEventUserData(uid);
            if (uid == UserDataMgr.getInstance().getUID()) {
                userData = UserDataMgr.getInstance().getUser();
                if (userData != null) {
                    long userLastBirthday = 0;
                    if (userData.getBabyBirthday() != null) {
                        userLastBirthday = userData.getBabyBirthday().getTime();
                    }
                    if (tempUserData != null) {
                        long localBirthday = 0;
                        if (tempUserData.getBabyBirthday() != null) {
                            localBirthday = tempUserData.getBabyBirthday().getTime();
                        }
                        // A missing cached baby type becomes 0 and is always written. The birthday
                        // is written only when the millisecond values differ, with null counted as
                        // 0. Example: a current birthday of 1000 against a cached null gives 1000
                        // != 0, so setBabyBirthday(null) is called.
                        int local_type = 0;
                        if (tempUserData.getBabyType() != null) {
                            local_type = tempUserData.getBabyType();
                        }
                        if (userLastBirthday != localBirthday) {
                            userData.setBabyBirthday(tempUserData.getBabyBirthday());
                        }
                        userData.setBabyType(local_type);
                    }
                } else {
                    userData = tempUserData;
                }
            } else {
                userData = tempUserData;
            }
            // avatar is assigned only when some UserData was found; otherwise the field keeps its
            // current value.
            if (userData != null) {
                avatar = userData.getAvatar();
            }
            innerUrl = eventPost.getInnerUrl();
            if (!TextUtils.isEmpty(avatar)) {
                // The avatar FileItem is made only for a non-empty avatar, and it shares the
                // post's key with the media items.
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }

            if (eventPost.getLikeNum() != null) {
                likeNum = eventPost.getLikeNum();
            } else {
                likeNum = 0;
            }
            if (eventPost.getVisitNum() != null) {
                visitNum = eventPost.getVisitNum();
            } else {
                visitNum = 0;
            }
            if (eventPost.getShareNum() != null) {
                shareNum = eventPost.getShareNum();
            } else {
                shareNum = 0;
            }
            if (eventPost.getHot() != null) {
                hot = eventPost.getHot();
            } else {
                hot = 0;
            }

            // status and rankCode have no else branch, so a null from the post keeps whatever
            // value the field already had.
            if (eventPost.getStatus() != null) {
                status = eventPost.getStatus();
            }
            // postState is read from the post's local value and is 0 when that value is absent.
            if (eventPost.getLocal() != null) {
                postState = eventPost.getLocal();
            } else {
                postState = 0;
            }
            if (eventPost.getRankCode() != null) {
                rankCode = eventPost.getRankCode();
            }
            if (eventPost.getLiked() != null) {
                liked = eventPost.getLiked();
            } else {
                liked = false;
            }
            this.rankTag = eventPost.getRankTag();
            List<EventPostItem> eventPostItemList = eventPost.getItemList();
            if (eventPostItemList != null) {
                for (int i = 0; i < eventPostItemList.size(); i++) {
                    EventPostItem eventPostItem = eventPostItemList.get(i);
                    if (eventPostItem != null) {
                        // A null type counts as 0, so untyped entries are treated as pictures.
                        // Types other than 0, 1 and 2 fall through every branch and are skipped.
                        int type = 0;
                        if (eventPostItem.getType() != null) {
                            type = eventPostItem.getType();
                        }
                        // 2: audio, 0: picture, 1: video
                        if (type == 2) {
                            // Only the first audio entry with non-null data is used; any later one
                            // fails the audioData == null test.
                            if (audioData == null && eventPostItem.getData() != null) {
                                String data = eventPostItem.getData();
                                localAudio = EventMgr.isLocal(eventPostItem);
                                if (localAudio) {
                                    audioData = FileDataUtils.createLocalFileData(data);
                                } else {
                                    audioData = FileDataUtils.createFileData(data);
                                }
                            }
                        } else if (type == 0) {
                            // i is the entry's position in the whole item list, so picture indexes
                            // can have gaps where audio or video entries sit. Local pictures keep
                            // their raw string in gsonData, while remote ones are passed through
                            // setData.
                            FileItem fileItem = new FileItem(type, i, key);
                            fileItem.local = EventMgr.isLocal(eventPostItem);
                            if (fileItem.local) {
                                fileItem.gsonData = eventPostItem.getData();
                            } else {
                                fileItem.setData(eventPostItem.getData());
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        } else if (type == 1) {
                            // Each video entry replaces the previous one, so the last one wins,
                            // and postType switches from 4096 to 1.
                            video = new FileItem(type, i, key);
                            video.isVideo = true;
                            video.local = EventMgr.isLocal(eventPostItem);
                            video.gsonData = eventPostItem.getData();
                            postType = 1;
                        }
                    }
                }
            }

        }
    }

    /**
     * Re-maps an existing item from a newer EventPost; a null eventPost changes nothing. key is
     * not recomputed, so even if pid changes, the FileItems built here use the key from
     * construction.
     */
    public void update(EventPost eventPost) {
        if (eventPost != null) {
            postBabyBirthDay = eventPost.getBabyBirthday();
            if (eventPost.getBabyType() != null) {
                postBabyType = eventPost.getBabyType();
            }
            logTrackInfoV2 = eventPost.getLogTrackInfo();
            // These resets let the loop below rebuild media from scratch. Without them, a new
            // audio entry would be ignored because audioData is already set, a removed video would
            // linger, and pictures would be added a second time.
            audioData = null;
            video = null;
            postType = 4096;
            // The list is cleared in place. When it is still null, the loop creates it on the
            // first picture.
            if (fileItemList != null) {
                fileItemList.clear();
            }
            if (eventPost.getPid() != null) {
                this.pid = eventPost.getPid();
            } else {
                this.pid = 0;
            }

            if (eventPost.getUid() != null) {
                this.uid = eventPost.getUid();
            } else {
                this.uid = 0;
            }

            if (eventPost.getTid() != null) {
                this.tid = eventPost.getTid();
            } else {
                this.tid = 0;
            }
            createTime = eventPost.getCreateTime();
            updateTime = eventPost.getUpdateTime();
            des = eventPost.getDes();

            topicTitle = "";
            EventMgr eventMgr = EventMgr.getInstance();
            EventTopic eventTopic = eventMgr.getEventTopic(tid);
            if (eventTopic != null) {
                topicTitle = eventTopic.getTitle();
            }

            innerUrl = eventPost.getInnerUrl();
            shareUrl = eventPost.getShareUrl();
            secret = eventPost.getSecret();

            // Same author lookup and baby-data merge as in the constructor; the two blocks need to
            // stay in step.
            UserData loacalUserData = eventMgr.getEventUserData(uid);
            if (uid == UserDataMgr.getInstance().getUID()) {
                userData = UserDataMgr.getInstance().getUser();
                if (userData != null) {
                    long userLastBirthday = 0;
                    if (userData.getBabyBirthday() != null) {
                        userLastBirthday = userData.getBabyBirthday().getTime();
                    }
                    if (loacalUserData != null) {
                        long localBirthday = 0;
                        if (loacalUserData.getBabyBirthday() != null) {
                            localBirthday = loacalUserData.getBabyBirthday().getTime();
                        }
                        int local_type = 0;
                        if (loacalUserData.getBabyType() != null) {
                            local_type = loacalUserData.getBabyType();
                        }
                        if (userLastBirthday != localBirthday) {
                            userData.setBabyBirthday(loacalUserData.getBabyBirthday());
                        }
                        userData.setBabyType(local_type);
                    }
                } else {
                    userData = loacalUserData;
                }
            } else {
                userData = loacalUserData;
            }
            // With no UserData, avatar and avatarItem keep their earlier values, because
            // avatarItem is only ever replaced here and never set to null.
            if (userData != null) {
                avatar = userData.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }

            if (eventPost.getLikeNum() != null) {
                likeNum = eventPost.getLikeNum();
            } else {
                likeNum = 0;
            }
            if (eventPost.getVisitNum() != null) {
                visitNum = eventPost.getVisitNum();
            } else {
                visitNum = 0;
            }
            if (eventPost.getShareNum() != null) {
                shareNum = eventPost.getShareNum();
            } else {
                shareNum = 0;
            }
            if (eventPost.getHot() != null) {
                hot = eventPost.getHot();
            } else {
                hot = 0;
            }

            if (eventPost.getStatus() != null) {
                status = eventPost.getStatus();
            }
            if (eventPost.getLocal() != null) {
                postState = eventPost.getLocal();
            } else {
                postState = 0;
            }
            if (eventPost.getRankCode() != null) {
                rankCode = eventPost.getRankCode();
            }
            if (eventPost.getLiked() != null) {
                liked = eventPost.getLiked();
            } else {
                liked = false;
            }
            this.rankTag = eventPost.getRankTag();

            List<EventPostItem> eventPostItemList = eventPost.getItemList();
            GsonUtil.createGson();
            if (eventPostItemList != null) {
                for (int i = 0; i < eventPostItemList.size(); i++) {
                    EventPostItem eventPostItem = eventPostItemList.get(i);
                    if (eventPostItem != null) {
                        int type = 0;
                        if (eventPostItem.getType() != null) {
                            type = eventPostItem.getType();
                        }
                        // 2: audio, 0: picture, 1: video
                        if (type == 2) {
                            if (audioData == null && eventPostItem.getData() != null) {
                                String data = eventPostItem.getData();
                                localAudio = EventMgr.isLocal(eventPostItem);
                                if (localAudio) {
                                    audioData = FileDataUtils.createLocalFileData(data);
                                } else {
                                    audioData = FileDataUtils.createFileData(data);
                                }
                            }
                        } else if (type == 0) {
                            FileItem fileItem = new FileItem(type, i, key);
                            fileItem.local = EventMgr.isLocal(eventPostItem);
                            if (fileItem.local) {
                                fileItem.gsonData = eventPostItem.getData();
                            } else {
                                fileItem.setData(eventPostItem.getData());
                            }
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(fileItem);
                        } else if (type == 1) {
                            video = new FileItem(type, i, key);
                            video.isVideo = true;
                            video.local = EventMgr.isLocal(eventPostItem);
                            video.gsonData = eventPostItem.getData();
                            postType = 1;
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds a new list on each call, in the order avatar, video, pictures. audioData is not a
     * FileItem and is never included. Example: an avatar, a video and two pictures give four
     * entries.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = new ArrayList<>();
        if (avatarItem != null) {
            allFileList.add(avatarItem);
        }
        if (video != null) {
            allFileList.add(video);
        }
        if (fileItemList != null) {
            allFileList.addAll(fileItemList);
        }
        return allFileList;
    }
}
