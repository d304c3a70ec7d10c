/*
 * Groups the item types for a relatives list. One holds two relatives with no other fields set,
 * and the other holds one relative with its uid, id and avatar.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.uc.dto.UserData;

public class RelaListItem {
    public static class RelaListNullItem extends BaseItem {
        public RelaListNullItem(int itemType) {
            super(itemType);
        }

        public Relative relative1;
        public Relative relative2;
    }

    public static class RelaListRelItem extends BaseItem {
        public String avatar;
        public long uid;
        public boolean transfer = false;
        public int state;
        public Relative relative;
        public boolean isSelected = false;
        public long relativeId;

        /**
         * A null relative leaves every field at its default, including an unset key.
         */
        public RelaListRelItem(int itemType, Relative rel) {
            super(itemType);
            if (rel != null) {
                relative = rel;
                if (rel.getUID() != null) {
                    uid = rel.getUID();
                }
                key = createKey(uid);
                // For the signed-in user, the avatar comes from the user's own data rather than
                // from the relative record.
                if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                    UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                    if (userData != null) {
                        avatar = userData.getAvatar();
                    }
                } else {
                    avatar = rel.getAvatar();
                }
                // An avatar file item is created only when an avatar string exists. It shares the
                // item's key, which is built from the uid.
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(avatar);
                }
                if(rel.getID() != null){
                    relativeId = rel.getID();
                }
            }
        }
    }
}
