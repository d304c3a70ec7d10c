/*
 * Holds an author's profile for display in community lists. The constructor copies a PregnantUser,
 * skipping null boxed numbers so they keep their defaults, derives isFollowed from relation and
 * builds an avatar FileItem that shares the item's key. update refreshes the same fields from a
 * newer user, replacing the avatar FileItem only when the URL changes. updateKey keeps the
 * avatar's key matched with the item's.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.pregnant.PregnantUser;

import java.util.Date;

public class PgntCommunityUserItem extends BaseItem {
    public long uid;
    public int babyType;
    public Date babyBirth;
    public int postNum;
    public int fansNum;
    public int collectNum;
    public int followNum;
    public boolean isFollowed;
    public int relation;
    public long level;
    public String levelName;
    public String avatar;
    public String displayName;
    public String gender;
    public String location;
    public String userDesc;
    public boolean isSelected;
    public boolean isBottom;

    public PgntCommunityUserItem(int type, PregnantUser user, String key) {
        this(type, user, key, false);
    }

    public PgntCommunityUserItem(int type, PregnantUser user, String key, boolean selected) {
        super(type);
        // The key is stored before the null check, so even an empty item can be matched by key.
        this.key = key;
        if (user == null) {
            return;
        }

        this.logTrackInfoV2 = user.getLogTrackInfo();

        if (user.getUid() != null) this.uid = user.getUid();
        if (user.getBabyType() != null) this.babyType = user.getBabyType();
        if (user.getBabyBirth() != null) this.babyBirth = user.getBabyBirth();
        if (user.getPostNum() != null) this.postNum = user.getPostNum();
        // Selection comes from the user and is false when absent; the selected argument can only
        // force it on, never off.
        if (user.getSelected() != null) this.isSelected = user.getSelected();
        else this.isSelected = false;
        if (selected) this.isSelected = true;
        if (user.getFansNum() != null) this.fansNum = user.getFansNum();
        if (user.getCollectNum() != null) this.collectNum = user.getCollectNum();
        if (user.getFollowNum() != null) this.followNum = user.getFollowNum();
        if (user.getRelation() != null) this.relation = user.getRelation();
        if (user.getLevel() != null) this.level = user.getLevel();
        this.avatar = user.getAvatar();
        this.displayName = user.getDisplayName();
        this.levelName = user.getLevelName();
        this.gender = user.getGender();
        // Location is never null; an empty or missing value becomes an empty string.
        this.location = TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation();
        this.userDesc = user.getUserDesc();

        // No avatar FileItem is made for an empty URL, so avatarItem stays null and callers that
        // read it get null.
        if (!TextUtils.isEmpty(this.avatar)) {
            this.avatarItem = new FileItem(itemType, 0, 2, key);
            this.avatarItem.isAvatar = true;
            this.avatarItem.setData(this.avatar);
        }

        // Relation 1 or 2 counts as followed; any other value, including the default 0 when none
        // was given, does not.
        this.isFollowed = relation == 2 || relation == 1;
    }

    /**
     * Unlike the constructor, location is not refreshed here and there is no selected override.
     */
    public void update(PregnantUser user) {
        if (user == null)
            return;
        
        this.logTrackInfoV2 = user.getLogTrackInfo();

        if (user.getUid() != null) this.uid = user.getUid();
        if (user.getBabyType() != null) this.babyType = user.getBabyType();
        if (user.getBabyBirth() != null) this.babyBirth = user.getBabyBirth();
        if (user.getPostNum() != null) this.postNum = user.getPostNum();
        if (user.getFansNum() != null) this.fansNum = user.getFansNum();
        if (user.getCollectNum() != null) this.collectNum = user.getCollectNum();
        if (user.getSelected() != null) this.isSelected = user.getSelected();
        else this.isSelected = false;
        if (user.getFollowNum() != null) this.followNum = user.getFollowNum();
        if (user.getRelation() != null) this.relation = user.getRelation();
        if (user.getLevel() != null) this.level = user.getLevel();
        this.displayName = user.getDisplayName();
        this.levelName = user.getLevelName();
        this.gender = user.getGender();
        this.userDesc = user.getUserDesc();

        // An empty new URL keeps the old avatar; a different non-empty URL replaces it with a new
        // FileItem, and the same URL keeps the existing one.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            if (!TextUtils.equals(this.avatar, user.getAvatar())) {
                this.avatar = user.getAvatar();
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                this.avatarItem.setData(this.avatar);
            }
        }

        this.isFollowed = relation == 2 || relation == 1;
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
