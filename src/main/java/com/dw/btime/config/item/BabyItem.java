/*
 * Wraps one BabyData record as a list item, copying its fields into public fields that views read
 * directly and keeping the source object in babyData. Both full constructors fill the same fields
 * in the same order. The key is made from the baby id first, and the avatar FileItem is then built
 * with that key, using the default avatar when the baby has none. update() later refreshes the
 * fields in place from a newer BabyData without touching the key, and it rebuilds the avatar item
 * only when the avatar string changes.
 */
package com.dw.btime.config.item;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.core.utils.V;

import java.util.Date;

public class BabyItem extends BaseItem {
    public long babyId;
    public String secret;

    public String gender;
    public float height;

    public String avatar;

    public String nickName;
    public int relativeNum;
    public Date birthday;
    public Date regTime;
    public int right;

    public int order;
    public int relationship;
    public int actiNum;
    public float weight;
    public Date edcTime;
    public boolean isBabySelected; // 当前Baby
    public int applyState;

    /**
     * Source record for the copies below; replaced on each non-null update.
     */
    public BabyData babyData;
    public boolean isSelected;
    public boolean isMultiSelectMode;
    public int completedCount;
    public String forceContent;
    public boolean showCompletedCount;
    public int taskCount;
    public boolean isParent;
    public String qbburl;
    public long creator;
    public int babyType;
    public boolean isNew;
    /**
     * True when BabyDataUtils.getRelativeship reports zero or less for the baby; update recomputes
     * it.
     */
    public boolean isRelationshipUnfinished;

    /**
     * Shorthand with taskCount 0 and isParent false, so completedCount stays 0 and forceContent
     * stays null.
     */
    public BabyItem(BabyData baby, int type) {
        this(baby, type, 0, false);
    }

    /**
     * With a null baby only super(type) runs, so every field keeps its Java default and key is not
     * set here.
     */
    public BabyItem(BabyData baby, int type, int taskCount, boolean isParent) {
        super(type);
        if (baby != null) {
            babyData = baby;
            logTrackInfoV2 = baby.getLogTrackInfo();
            order = V.ti(baby.getBabyOrder());
            babyId = V.tl(baby.getBID());
            // The key must be set before the avatar FileItem below, which is constructed with it.
            key = createKey(babyId);
            birthday = baby.getBirthday();
            secret = baby.getSecret();
            gender = baby.getGender();
            right = BabyDataUtils.getBabyRight(baby);
            height = V.ti(baby.getHeight());

            avatar = baby.getAvatar();
            // Falls back to the default avatar, so avatar ends up empty only when both getters
            // give an empty value.
            if (TextUtils.isEmpty(avatar)) {
                avatar = baby.getDefAvatar();
            }
            // With no avatar at all, avatarItem is left as it was.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            nickName = baby.getNickName();
            // This constructor reads these four counts through V.toInt, while the other
            // constructor and update use V.ti.
            relativeNum = V.toInt(baby.getRelativesNum());
            regTime = baby.getRegTime();
            relationship = V.toInt(baby.getRelationship());
            actiNum = V.toInt(baby.getActiNum());
            weight = V.toInt(baby.getWeight());
            // A null edc time leaves the field as it is, which is null in a new item.
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime();
            }
            this.taskCount = taskCount;
            this.isParent = isParent;
            creator = V.tl(baby.getCreator());
            babyType = V.ti(baby.getBabyType());
            isRelationshipUnfinished = BabyDataUtils.getRelativeship(baby) <= 0;
        }
    }

    /**
     * completedCount and forceContent are stored before the null check, so they are kept even when
     * baby is null; a null completedCount leaves the count at 0.
     */
    public BabyItem(BabyData baby, int type, int taskCount, boolean isParent, Integer completedCount, String forceContent) {
        super(type);
        this.forceContent = forceContent;
        if (completedCount != null) {
            this.completedCount = completedCount;
        }
        if (baby != null) {
            babyData = baby;
            logTrackInfoV2 = baby.getLogTrackInfo();
            order = V.ti(baby.getBabyOrder());
            babyId = V.tl(baby.getBID());
            key = createKey(babyId);
            birthday = baby.getBirthday();
            secret = baby.getSecret();
            gender = baby.getGender();
            right = BabyDataUtils.getBabyRight(baby);
            height = V.ti(baby.getHeight());

            avatar = baby.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = baby.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            nickName = baby.getNickName();
            relativeNum = V.ti(baby.getRelativesNum());
            regTime = baby.getRegTime();
            relationship = V.ti(baby.getRelationship());
            actiNum = V.ti(baby.getActiNum());
            weight = V.ti(baby.getWeight());
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime();
            }
            this.taskCount = taskCount;
            this.isParent = isParent;
            creator = V.tl(baby.getCreator());
            babyType = V.ti(baby.getBabyType());
            isRelationshipUnfinished = BabyDataUtils.getRelativeship(baby) <= 0;
        }
    }

    /**
     * Null input changes nothing. babyId is refreshed but key is not recomputed, so the key still
     * comes from the id given at construction.
     */
    public void update(BabyData baby) {
        if (baby != null) {
            babyData = baby;
            logTrackInfoV2 = baby.getLogTrackInfo();
            order = V.ti(baby.getBabyOrder());
            babyId = V.tl(baby.getBID());
            birthday = baby.getBirthday();
            gender = baby.getGender();
            height = V.ti(baby.getHeight());

            String curAvatar = baby.getAvatar();
            if (TextUtils.isEmpty(curAvatar)) {
                curAvatar = baby.getDefAvatar();
            }

            // A new FileItem is made only for a non-empty avatar that differs from the stored one.
            // An unchanged avatar keeps the existing avatarItem, and an empty one clears both
            // avatar and avatarItem.
            if (!TextUtils.isEmpty(curAvatar) && !TextUtils.equals(avatar, curAvatar)) {
                avatar = curAvatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            } else if (TextUtils.isEmpty(curAvatar)) {
                avatar = curAvatar;
                avatarItem = null;
            }
            nickName = baby.getNickName();
            relativeNum = V.ti(baby.getRelativesNum());
            regTime = baby.getRegTime();
            relationship = V.ti(baby.getRelationship());
            actiNum = V.ti(baby.getActiNum());
            weight = V.ti(baby.getWeight());
            // As in the constructors, a null edc time keeps the previous value instead of clearing
            // it.
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime();
            }
            secret = baby.getSecret();
            right = BabyDataUtils.getBabyRight(baby);
            // Unlike the constructors, creator and babyType pass their current field value as a
            // second argument to V.tl and V.ti.
            creator = V.tl(baby.getCreator(), creator);
            babyType = V.ti(baby.getBabyType(), babyType);

            isRelationshipUnfinished = BabyDataUtils.getRelativeship(baby) <= 0;
        }
    }

    /**
     * Only stores the flag; no method in this class reads it.
     */
    public void setShowCompletedCount(boolean showCompletedCount) {
        this.showCompletedCount = showCompletedCount;
    }
}
