/*
 * Wraps a user record for display, copying its profile fields and, when an avatar URL is present,
 * building a FileItem marked as an avatar that shares the item's key. The constructor fills
 * everything once. update refreshes the fields from a newer record and rebuilds the avatar entry
 * only when the URL changes. updateKey keeps the avatar entry's key in step with the item's key.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.uc.dto.UserData;

import java.util.Date;

public class LibUserItem extends BaseItem {
    public long             uid;
    public Date             babyBirth;
    public int              babyType;
    public long             level;
    public String           screenName;
    public String           local;
    public String           gender;
    public String           avatar;
    public String           userDesc;
    public LibUserItem(int itemType, UserData userData) {
        super(itemType);
        if(userData != null) {
            // Boxed numbers are copied only when non-null, so a missing value leaves the primitive
            // default, e.g. uid stays 0.
            if(userData.getUID() != null)
                uid = userData.getUID();
            // The key is built after uid is assigned so that it reflects the record's id, and the
            // avatar FileItem below reuses it.
            key = createKey(uid);
            if(userData.getBabyBirthday() != null)
                babyBirth = userData.getBabyBirthday();
            if(userData.getBabyType() != null)
                babyType = userData.getBabyType();
            if(userData.getLevel() != null)
                level = userData.getLevel();
            screenName = userData.getScreenName();
            local = userData.getLocation();
            gender = userData.getGender();
            avatar = userData.getAvatar();
            userDesc = userData.getUserDesc();
            if(!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    public void update(UserData ud) {
        if(ud != null) {
            if(ud.getUID() != null)
                uid = ud.getUID();
            if(ud.getBabyBirthday() != null)
                babyBirth = ud.getBabyBirthday();
            if(ud.getBabyType() != null)
                babyType = ud.getBabyType();
            if(ud.getLevel() != null)
                level = ud.getLevel();
            screenName = ud.getScreenName();
            local = ud.getLocation();
            gender = ud.getGender();
            userDesc = ud.getUserDesc();
            // An empty avatar in the new record keeps the old URL and its FileItem, while a
            // different non-empty URL replaces both: "a" to "b" rebuilds the entry, "a" to "" does
            // not.
            if(!TextUtils.isEmpty(ud.getAvatar())
                    && !TextUtils.equals(avatar ,ud.getAvatar())) {
                avatar = ud.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        // The avatar entry holds its own copy of the key, so without this assignment it would keep
        // the old one.
        if(avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
