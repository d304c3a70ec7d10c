/*
 * Flattens a BrandUser and its nested User into public fields for one list item. Boxed numbers are
 * copied only when non-null, so missing values stay 0, while strings are copied as they are. When
 * the background or avatar URL is non-empty, a FileItem is built for it under the item's current
 * key. Follow state is derived from relation, and updateShip keeps relation and isFollowed in step
 * when the relation for this item's uid changes.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.User;

import java.util.Date;

public class BrandUserItem extends BaseItem {

    public String background;
    public String introduction;
    public int brand;
    public int readNum;
    public int interactionNum;

    public User user;

    public long uid;
    public int babyType;
    public Date babyBirth;
    public int fansNum;
    public String gender;
    public String avatar;
    public String displayName;
    public int relation;
    public String userDesc;

    public FileItem backgroundItem;

    public boolean isFollowed;
    public boolean focusByClick;
    public BrandUserItem(int type, BrandUser brandUser) {
        super(type);
        // With a null brandUser, only the base item state from super(type) is set and every other
        // field keeps its default.
        if (brandUser == null) return;

        background = brandUser.getBackground();
        if (!TextUtils.isEmpty(background)) {
            // The background image shares the item's key and is flagged as not an avatar, unlike
            // avatarItem below.
            backgroundItem = new FileItem(type, 0, 2, key);
            backgroundItem.isAvatar = false;
            backgroundItem.setData(background);
        }

        logTrackInfoV2 = brandUser.getLogTrackInfo();
        introduction = brandUser.getIntroduction();
        if (brandUser.getBrand() != null) {
            brand = brandUser.getBrand();
        }
        if (brandUser.getReadNum() != null) {
            readNum = brandUser.getReadNum();
        }
        if (brandUser.getInteractionNum() != null) {
            interactionNum = brandUser.getInteractionNum();
        }
        // Every user-derived field, including the avatar and isFollowed, is filled only when a
        // nested User exists; otherwise uid stays 0.
        if (brandUser.getUser() != null) {
            user = brandUser.getUser();
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getFansNum() != null) {
                fansNum = user.getFansNum();
            }
            if (user.getRelation() != null) {
                relation = user.getRelation();
            }
            gender = user.getGender();
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            userDesc = user.getUserDesc();

            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // Relation 1 or 2 counts as followed; for example, relation 0 gives isFollowed false.
            isFollowed = relation == 2 || relation == 1;
        }
    }

    public void updateShip(long uid, int relation) {
        // Calls for another uid are ignored, so the same change can be sent to every item in a
        // list and only the matching ones are updated.
        if (this.uid == uid) {
            this.relation = relation;
            this.isFollowed = 2 == relation || 1 == relation;
        }
    }
}
