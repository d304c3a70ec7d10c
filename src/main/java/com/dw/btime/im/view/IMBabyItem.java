/*
 * A list item copied from a BabyData record: id, name, avatar string, gender and birth date, plus
 * UI state for expansion and a relative count. The constructor derives the key from the id and
 * builds an avatar FileItem when the avatar is non-empty. update refreshes the same fields in
 * place but keeps the existing key.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.Date;

public class IMBabyItem extends BaseItem{
    public String name;
    public String avatar;
    public String gender;
    public Date babyBirth;
    public long bid;
    public boolean expanded = false;
    public int relativeNum;

    public IMBabyItem(int itemType, BabyData baby) {
        super(itemType);
        if (baby != null) {
            // A null BID becomes 0, and the key is then created from that id.
            if (baby.getBID() != null) {
                bid = baby.getBID();
            } else {
                bid = 0;
            }
            key = createKey(bid);
            name = baby.getNickName();
            avatar = baby.getAvatar();
            gender = baby.getGender();
            if (!TextUtils.isEmpty(avatar)) {
                // The FileItem is flagged as an avatar and given the avatar string as its data,
                // tied to this item's key.
                avatarItem = new FileItem(itemType, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            if (baby.getBirthday() != null) {
                babyBirth = baby.getBirthday();
            }
        }
    }

    /**
     * The key is not recomputed even if bid changes. A new avatar FileItem is built only for a
     * non-empty avatar that differs from the current one, and a null birthday keeps the old date.
     */
    public void update(BabyData baby) {
        if (baby != null) {
            if (baby.getBID() != null) {
                bid = baby.getBID();
            } else {
                bid = 0;
            }
            gender = baby.getGender();
            name = baby.getNickName();
            if (!TextUtils.isEmpty(baby.getAvatar())
                    && !TextUtils.equals(avatar, baby.getAvatar())) {
                avatar = baby.getAvatar();
                avatarItem = new FileItem(itemType, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            if (baby.getBirthday() != null) {
                babyBirth = baby.getBirthday();
            }
        }
    }
}
