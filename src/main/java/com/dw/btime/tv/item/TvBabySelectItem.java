/*
 * Flattens a BabyData record into public fields for one selection row, replacing missing boxed
 * numbers with zero. It builds an avatar file item only when the baby has a non-empty own or
 * default avatar string.
 */
package com.dw.btime.tv.item;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.Date;

public class TvBabySelectItem extends BaseItem {

    public long babyId;
    public int order;
    public Date birthday;
    public int right;
    public String avatar;
    public String nickName;
    public long creator;
    public int relationship;

    public BabyData babyData;

    /**
     * With null babyData every field keeps its Java default, and neither key nor avatarItem is
     * assigned here.
     */
    public TvBabySelectItem(BabyData babyData, int itemType) {
        super(itemType);

        if (babyData != null) {
            this.babyData = babyData;
            this.logTrackInfoV2 = babyData.getLogTrackInfo();
            if (babyData.getBabyOrder() != null) {
                order = babyData.getBabyOrder();
            } else {
                order = 0;
            }
            if (babyData.getBID() != null) {
                babyId = babyData.getBID();
            } else {
                babyId = 0;
            }
            // The key is built after the zero fallback, so every baby without an id gets the key
            // for id 0.
            this.key = createKey(babyId);
            birthday = babyData.getBirthday();
            right = BabyDataUtils.getBabyRight(babyData);
            avatar = babyData.getAvatar();
            // An empty own avatar falls back to the default avatar. If both are empty, avatarItem
            // is left unassigned.
            if (TextUtils.isEmpty(avatar))
                avatar = babyData.getDefAvatar();

            if (!TextUtils.isEmpty(avatar)) {
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                this.avatarItem.setData(avatar);
            }

            this.nickName = babyData.getNickName();
            // creator has no else branch, but a null creator still leaves it at zero through the
            // field default.
            if (babyData.getCreator() != null) {
                creator = babyData.getCreator();
            }
            if (babyData.getRelationship() != null) {
                this.relationship = babyData.getRelationship();
            } else {
                relationship = 0;
            }
        }
    }
}
