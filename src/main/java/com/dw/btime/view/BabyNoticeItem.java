/*
 * Holds what a notice-settings row needs for either a baby or a class, filled from BabyData or
 * LitClass by matching constructors and refreshed by matching update methods. Each path sets key
 * from its id and, when an avatar string exists, builds an avatar FileItem with that key.
 * isLitClass tells the view which id applies. No method here assigns acceptNotice, so it stays
 * false until a caller sets it.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.core.utils.V;

public class BabyNoticeItem extends BaseItem {
    public long babyId;
    public long cid;
    public boolean isLitClass;

    public String avatar;
    public String gender;
    public String nickName;
    public long creator;
    public int relationship;
    public int order;
    public int right;

    public boolean acceptNotice;

    public BabyNoticeItem(int itemType, BabyData data) {
        super(itemType);
        if (data != null) {
            avatar = data.getAvatar();
            // Falls back to the default avatar when the baby has none; avatarItem is created only
            // if one of the two is non-empty.
            if (TextUtils.isEmpty(avatar)) {
                avatar = data.getDefAvatar();
            }
            // A missing or unparseable id becomes 0; the key is derived once from it here and
            // reused by update.
            babyId = V.toLong(data.getBID(), 0L);
            key = createKey(babyId);
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(this.itemType, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            gender = data.getGender();
            right = BabyDataUtils.getBabyRight(data);
            nickName = data.getNickName();
            // Nullable creator and relationship are copied only when present; otherwise they keep
            // 0.
            if (data.getCreator() != null) {
                creator = data.getCreator();
            }
            if (data.getRelationship() != null) {
                relationship = data.getRelationship();
            }
            order = V.toInt(data.getBabyOrder(), 0);
        }
    }

    /**
     * Refreshes the fields in place. The avatar item is replaced only by a non-empty avatar that
     * differs, so an empty incoming avatar keeps the old image. The key is not recomputed even
     * though babyId is reassigned.
     */
    public void update(BabyData data) {
        if (data != null) {
            String avatarStr = data.getAvatar();
            if (TextUtils.isEmpty(avatarStr)) {
                avatarStr = data.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatarStr)) {
                if (!TextUtils.equals(avatar, avatarStr)) {
                    avatar = avatarStr;
                    this.avatarItem = new FileItem(this.itemType, 0,
                            2, key);
                    this.avatarItem.isAvatar = true;
                    this.avatarItem.setData(avatar);
                }
            }
            babyId = V.toLong(data.getBID(), 0L);
            gender = data.getGender();
            right = BabyDataUtils.getBabyRight(data);
            nickName = data.getNickName();
            if (data.getCreator() != null) {
                creator = data.getCreator();
            }
            if (data.getRelationship() != null) {
                relationship = data.getRelationship();
            }
            order = V.toInt(data.getBabyOrder(), 0);
        }
    }

    /**
     * The class path has no default-avatar fallback, and a missing relationship or right becomes
     * -1 rather than 0.
     */
    public BabyNoticeItem(int itemType, LitClass litClass) {
        super(itemType);
        if (litClass != null) {
            avatar = litClass.getAvatar();
            isLitClass = true;
            cid = V.toLong(litClass.getCid(), 0L);
            key = createKey(cid);
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(this.itemType, 0,
                        2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            nickName = litClass.getName();
            if (litClass.getCreator() != null) {
                creator = litClass.getCreator();
            }
            order = V.toInt(litClass.getOrder(), 0);
            relationship = V.toInt(litClass.getRelShipWithClass(), -1);
            right = V.toInt(litClass.getRight(), -1);
        }
    }

    /**
     * Follows the same avatar and null rules as the baby update; isLitClass is forced to true, so
     * a call here moves the item onto the class path.
     */
    public void update(LitClass litClass) {
        if (litClass != null) {
            String avatarStr = litClass.getAvatar();
            if (!TextUtils.isEmpty(avatarStr)) {
                if (!TextUtils.equals(avatar, avatarStr)) {
                    avatar = avatarStr;
                    this.avatarItem = new FileItem(this.itemType, 0,
                            2, key);
                    this.avatarItem.isAvatar = true;
                    this.avatarItem.setData(avatar);
                }
            }
            isLitClass = true;
            cid = V.toLong(litClass.getCid(), 0L);
            nickName = litClass.getName();
            if (litClass.getCreator() != null) {
                creator = litClass.getCreator();
            }
            order = V.toInt(litClass.getOrder(), 0);
            relationship = V.toInt(litClass.getRelShipWithClass(), -1);
            right = V.toInt(litClass.getRight(), -1);
        }
    }
}
