/*
 * List item for a community follow message, built from a MsgCommunityFollow plus a user looked up
 * in MsgUserCacheHelper. The constructor derives the key from nid and fills the follow fields.
 * update later refreshes the same fields while keeping nid and key. The follower's avatar is the
 * only file offered for image loading.
 */
package com.dw.btime.usermsg.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgCommunityFollow;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.message.helper.MsgUserCacheHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityFollowItem extends BaseItem {
    public long nid;
    public boolean first;

    public MsgCommunityUserItem userItem;
    public Date followBabyBirthDay;
    public int followBabyType;
    public long followUid;
    public Date createTime;

    public CommunityFollowItem(int itemType, MsgCommunityFollow info,
                               long nid, MsgUserCacheHelper userCacheHelper) {
        super(itemType);
        this.nid = nid;
        // The key depends on nid alone, and the user item is created with this key.
        key = createKey(this.nid);
        if (info != null) {
            followBabyBirthDay = info.getBabyBirthday();
            // A null baby type leaves followBabyType unchanged: 0 in a new item, or the previous
            // value in update.
            if (info.getBabyType() != null) {
                followBabyType = info.getBabyType();
            }

            // A null follow uid becomes 0, and the cache is then queried with 0.
            if (info.getFollowUid() != null) {
                followUid = info.getFollowUid();
            } else {
                followUid = 0;
            }

            if (info.getFollowTime() != null) {
                createTime = info.getFollowTime();
            }

            if (userCacheHelper != null) {
                // userItem stays null when the helper is null or the user is not cached.
                MsgUser user = userCacheHelper.getUserInCache(followUid);
                if (user != null) {
                    userItem = new MsgCommunityUserItem(itemType, user, key);
                }
            }
        }
    }

    public void update(MsgCommunityFollow info, MsgUserCacheHelper userCacheHelper) {
        if (info != null) {
            followBabyBirthDay = info.getBabyBirthday();
            if (info.getBabyType() != null) {
                followBabyType = info.getBabyType();
            }

            if (info.getFollowUid() != null) {
                followUid = info.getFollowUid();
            } else {
                followUid = 0;
            }

            if (info.getFollowTime() != null) {
                createTime = info.getFollowTime();
            }

            if (userCacheHelper != null) {
                MsgUser user = userCacheHelper.getUserInCache(followUid);
                if (user != null) {
                    // An existing user item is refreshed in place rather than replaced, so it
                    // keeps its key.
                    if (userItem == null) {
                        userItem = new MsgCommunityUserItem(itemType, user, key);
                    } else {
                        userItem.update(user);
                    }
                }
            }
        }
    }


    @Override
    public List<FileItem> getAllFileList() {
        // Returns a new list that holds only the follower's avatar, or an empty list when there is
        // none.
        List<FileItem> fileItemList = new ArrayList<>();
        if (userItem != null && userItem.avatarItem != null) {
            fileItemList.add(userItem.avatarItem);
        }
        return fileItemList;
    }
}
