/*
 * Holds a message sender's profile taken from a MsgUser: uid, display name, location, gender,
 * level, baby info and description. The key is derived from uid, and a non-empty avatar URL
 * becomes an avatar FileItem created with that key. update refreshes the profile in place and
 * rebuilds the avatar item whenever the URL differs. updateKey keeps the avatar item's key equal
 * to the row's.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgUser;

import java.util.Date;

public class LibMsgUserItem extends BaseItem {
    public long uid;
    public String avatar;
    public String screenName;
    public String gender;
    public long level;
    public Date babyBirth;
    public int babyType;
    public String local;
    public String userDesc;

    public LibMsgUserItem(int type, MsgUser msgUser) {
        super(type);
        if (msgUser != null) {
            if (msgUser.getUid() != null) {
                this.uid = msgUser.getUid();
            }
            // Derived after uid is copied; a missing uid yields createKey(0).
            key = createKey(uid);
            if (msgUser.getBabyBirth() != null) {
                babyBirth = msgUser.getBabyBirth();
            }
            if (msgUser.getBabyType() != null) {
                babyType = msgUser.getBabyType();
            }
            if (msgUser.getLevel() != null) {
                level = msgUser.getLevel();
            }
            // String fields are copied as is and may be null.
            screenName = msgUser.getDisplayName();
            local = msgUser.getLocation();
            gender = msgUser.getGender();
            avatar = msgUser.getAvatar();
            userDesc = msgUser.getUserDesc();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * The key is not recomputed here, even if uid changes.
     */
    public void update(MsgUser msgUser) {
        if (msgUser != null) {
            if (msgUser.getUid() != null) {
                this.uid = msgUser.getUid();
            }
            if (msgUser.getBabyBirth() != null) {
                babyBirth = msgUser.getBabyBirth();
            }
            if (msgUser.getBabyType() != null) {
                babyType = msgUser.getBabyType();
            }
            if (msgUser.getLevel() != null) {
                level = msgUser.getLevel();
            }
            screenName = msgUser.getDisplayName();
            local = msgUser.getLocation();
            gender = msgUser.getGender();
            userDesc = msgUser.getUserDesc();
            // Any change of URL rebuilds the avatar item under the current key. Unlike in the
            // constructor, a change to an empty or null URL also gets a new item.
            if (!TextUtils.equals(avatar, msgUser.getAvatar())) {
                avatar = msgUser.getAvatar();
                avatarItem = new FileItem(itemType, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    @Override
    public void updateKey(String key) {
        // Copies the new key to the avatar item so it keeps matching the row.
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
