/*
 * Maps a searched brand account to a row model. It holds a follow flag derived from the relation
 * code and file items for the background and avatar images, created only when their URLs are
 * non-empty. updateShip later applies a follow change to the item whose uid matches.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.SearchBrandUser;

public class PTBrandUserItem extends BaseItem {
    public boolean isFollowed, focusByClick;
    public long uid;
    public int brand;
    public int relation;
    public FileItem backgroundItem;
    public String background, avatar, displayName, introduction;

    public PTBrandUserItem(int viewType, SearchBrandUser searchBrandUser) {
        super(viewType);
        if (searchBrandUser != null) {
            if (searchBrandUser.getUid() != null) {
                uid = searchBrandUser.getUid();
            }
            logTrackInfoV2 = searchBrandUser.getLogTrackInfo();
            displayName = searchBrandUser.getDisplayName();
            if (searchBrandUser.getBrand() != null) {
                brand = searchBrandUser.getBrand();
            }
            avatar = searchBrandUser.getAvatar();
            background = searchBrandUser.getBackground();
            introduction = searchBrandUser.getIntroduction();
            if (searchBrandUser.getRelation() != null) {
                relation = searchBrandUser.getRelation();
            }
            // Relations 1 and 2 both count as followed. Any other value, including 0 when the DTO
            // has no relation, does not.
            isFollowed = (relation == 2 || relation == 1);

            if (!TextUtils.isEmpty(background)) {
                backgroundItem = new FileItem(viewType, 0, 2, key);
                // Both image items share the same constructor arguments, and only isAvatar tells
                // the background apart from the avatar.
                backgroundItem.isAvatar = false;
                backgroundItem.setData(background);
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(viewType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * Events for other users are ignored, so the same follow result can be passed to every item in
     * a list.
     */
    public void updateShip(long followUserId, int relation) {
        if (this.uid == followUserId) {
            this.relation = relation;
            this.isFollowed = (2 == relation || 1 == relation);
        }
    }
}
