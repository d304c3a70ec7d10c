/*
 * Builds a user row from a ParentingUser. Each boxed count or flag is copied only when present, so
 * missing values stay 0 or false. Strings are copied as they are, except location, which becomes
 * empty instead of null. The avatar file item is keyed by the caller's postKey instead of this
 * item's key, and PTPostItem passes its own key there. isFollowed treats relations 1 and 2 as
 * following.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingUser;

import java.util.Date;

public class PTPostUserItem extends BaseItem {
    public boolean isFollowed, isSelected;//是否选中
    public long uid;
    public int babyType;
    public Date babyBirth;
    public int postNum;
    public int fansNum, collectNum, followNum;
    public int relation;
    public long level;
    public String avatar, displayName, levelName, gender, location, userDesc;
    public boolean isBottom;//列表中，代表这个user是不是列表里的最后一项。

    public PTPostUserItem(int viewType, ParentingUser user,String postKey) {
        super(viewType);
        if (user != null) {
            logTrackInfoV2 = user.getLogTrackInfo();
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getPostNum() != null) {
                postNum = user.getPostNum();
            }
            // The explicit false keeps a missing selection flag from carrying any other value.
            if (user.getSelected() != null) {
                isSelected = user.getSelected();
            }else{
                isSelected =false;
            }
            if (user.getFansNum() != null) {
                fansNum = user.getFansNum();
            }
            if (user.getCollectNum() != null) {
                collectNum = user.getCollectNum();
            }
            if (user.getFollowNum() != null) {
                followNum = user.getFollowNum();
            }
            if (user.getRelation() != null) {
                relation = user.getRelation();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            levelName = user.getLevelName();
            gender = user.getGender();
            location = TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation();
            userDesc = user.getUserDesc();
            if (!TextUtils.isEmpty(avatar)) {
                // postKey, not this item's key, is used so the avatar item is grouped with the
                // post that created this user item.
                avatarItem = new FileItem(itemType, 0, 2, postKey);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            isFollowed = (relation == 2 || relation == 1);
        }
    }
}
