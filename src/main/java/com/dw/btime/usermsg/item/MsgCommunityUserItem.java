/*
 * Holds the display state of one community user row in the message screens, copied from a MsgUser.
 * The constructors fill every field once, update later refreshes the same item from a newer
 * MsgUser, and updateKey keeps the optional avatar FileItem on the item's own key. Boxed values
 * are copied only when present, so absent ones keep the Java default or the earlier value.
 * isFollowed is derived from relation at the end of both paths.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgUser;

import java.util.Date;

public class MsgCommunityUserItem extends BaseItem {
    public boolean isSelected;
    public boolean isFollowed;
    public boolean isBottom;
    public long uid;
    public int babyType;
    public Date babyBirth;
    public int postNum;
    public int fansNum;
    public int collectNum;
    public int followNum;
    public int relation;
    public long level;
    public String avatar;
    public String displayName;
    public String levelName;
    public String gender;
    public String location;
    public String userDesc;

    /**
     * Same as the four-argument constructor with no forced selection, so isSelected comes only
     * from the user's own flag.
     */
    public MsgCommunityUserItem(int itemType, MsgUser user, String key) {
        this(itemType, user, key, false);
    }

    /**
     * A null user leaves every field at its default and creates no avatar item, though the key is
     * still stored.
     */
    public MsgCommunityUserItem(int itemType, MsgUser user, String key, boolean selected) {
        super(itemType);
        this.key = key;
        if (user != null) {
            logTrackInfoV2 = user.getLogTrackInfo();
            if (user.getUid() != null) {
                this.uid = user.getUid();
            }
            if (user.getBabyType() != null) {
                this.babyType = user.getBabyType();
            }
            if (user.getBabyBirth() != null) {
                this.babyBirth = user.getBabyBirth();
            }
            if (user.getPostNum() != null) {
                this.postNum = user.getPostNum();
            }
            // The user's flag is read first, with null meaning false, and the selected argument
            // can then only switch it on: user flag false with selected true gives true, while
            // selected false never clears a true flag.
            if (user.getSelected() != null) {
                this.isSelected = user.getSelected();
            } else {
                this.isSelected = false;
            }
            if (selected) {
                this.isSelected = true;
            }
            if (user.getFansNum() != null) {
                this.fansNum = user.getFansNum();
            }
            if (user.getCollectNum() != null) {
                this.collectNum = user.getCollectNum();
            }
            if (user.getFollowNum() != null) {
                this.followNum = user.getFollowNum();
            }
            if (user.getRelation() != null) {
                this.relation = user.getRelation();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            this.avatar = user.getAvatar();
            this.displayName = user.getDisplayName();
            this.levelName = user.getLevelName();
            this.gender = user.getGender();
            // An empty or null location is stored as an empty string, unlike the other text
            // fields, which are copied as they come.
            this.location = TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation();
            this.userDesc = user.getUserDesc();
            // The avatar FileItem is created only for a non-empty avatar; otherwise avatarItem
            // stays as BaseItem left it.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // Computed after relation is copied so it reflects the new value: relation 1 or 2
            // counts as followed, and any other value, including the default 0, does not.
            isFollowed = (this.relation == 2
                    || this.relation == 1);
        }
    }

    /**
     * Refreshes this item in place, and a null user changes nothing. There is no forced selection
     * here, so a flag set by the constructor's selected argument is lost when the new user's flag
     * is null or false. Location is never refreshed by this method.
     */
    public void update(MsgUser user) {
        if (user != null) {
            logTrackInfoV2 = user.getLogTrackInfo();
            if (user.getUid() != null) {
                this.uid = user.getUid();
            }
            if (user.getBabyType() != null) {
                this.babyType = user.getBabyType();
            }
            if (user.getBabyBirth() != null) {
                this.babyBirth = user.getBabyBirth();
            }
            if (user.getPostNum() != null) {
                this.postNum = user.getPostNum();
            }
            if (user.getFansNum() != null) {
                this.fansNum = user.getFansNum();
            }
            if (user.getCollectNum() != null) {
                this.collectNum = user.getCollectNum();
            }
            if (user.getSelected() != null) {
                this.isSelected = user.getSelected();
            } else {
                this.isSelected = false;
            }
            if (user.getFollowNum() != null) {
                this.followNum = user.getFollowNum();
            }
            if (user.getRelation() != null) {
                this.relation = user.getRelation();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            this.displayName = user.getDisplayName();
            this.levelName = user.getLevelName();
            this.gender = user.getGender();
            this.userDesc = user.getUserDesc();
            // The avatar item is rebuilt only when the new avatar is non-empty and differs from
            // the current one, so an empty incoming avatar keeps the old picture. avatar is
            // assigned before setData so that the new URL is the one passed in.
            if (!TextUtils.isEmpty(user.getAvatar()) && !TextUtils.equals(avatar, user.getAvatar())) {
                this.avatar = user.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            isFollowed = (this.relation == 2
                    || this.relation == 1);
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
