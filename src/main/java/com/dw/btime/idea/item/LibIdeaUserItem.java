/*
 * Copies an IdeaUser's profile fields into a user row model and wraps a non-empty avatar string in
 * a FileItem flagged as an avatar. update refreshes the same item from a newer IdeaUser and
 * rebuilds the avatar only when its string changes. updateKey lets an owner such as CommentItem
 * make the avatar share the owner's key.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.idea.IdeaUser;

import java.util.Date;

public class LibIdeaUserItem extends BaseItem {
    public long uid;
    public Date babyBirth;
    public int babyType;
    public long level;
    public String screenName;
    public String local;
    public String userDesc;
    public String gender;
    public String avatar;

    public LibIdeaUserItem(int type, IdeaUser user) {
        super(type);
        if (user != null) {
            if (user.getUid() != null) {
                this.uid = user.getUid();
            }
            // The key is derived after uid is set and before the avatar FileItem that copies it;
            // with a null uid it is derived from 0.
            this.key = createKey(uid);
            if (user.getBabyBirth() != null) {
                this.babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                this.babyType = user.getBabyType();
            }
            if (user.getLevel() != null) {
                this.level = user.getLevel();
            }
            this.screenName = user.getDisplayName();
            this.local = user.getLocation();
            this.gender = user.getGender();
            this.avatar = user.getAvatar();
            this.userDesc = user.getUserDesc();

            if (!TextUtils.isEmpty(avatar)) {
                FileItem fItem = new FileItem(type, 0, 2, key);
                fItem.isAvatar = true;
                fItem.setData(avatar);
                avatarItem = fItem;
            }
        }
    }

    /**
     * Boxed fields change only when the new value is non-null, while name, location, gender and
     * description are overwritten even with null. The key is not recomputed here, even if uid
     * changes.
     */
    public void update(IdeaUser user) {
        if (user != null) {
            if (user.getUid() != null) {
                this.uid = user.getUid();
            }
            if (user.getBabyBirth() != null) {
                this.babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                this.babyType = user.getBabyType();
            }
            if (user.getLevel() != null) {
                this.level = user.getLevel();
            }
            this.screenName = user.getDisplayName();
            this.local = user.getLocation();
            this.gender = user.getGender();
            this.userDesc = user.getUserDesc();
            // The avatar item is rebuilt only when the avatar string changes, and a new empty
            // avatar sets avatarItem to null; the new item takes the current key.
            if (!TextUtils.equals(this.avatar, user.getAvatar())) {
                this.avatar = user.getAvatar();
                FileItem fItem = new FileItem(itemType, 0, 2, key);
                fItem.isAvatar = true;
                fItem.setData(avatar);
                avatarItem = TextUtils.isEmpty(avatar) ? null : fItem;
            }
        }
    }

    @Override
    public void updateKey(String key) {
        // Keeps the avatar FileItem on the same key as this item.
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
