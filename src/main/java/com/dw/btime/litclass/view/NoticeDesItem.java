/*
 * Holds the description header of a class notice or homework, built either from a LitActivityItem
 * or from a HomeWorkSubmitData. Both constructors copy the owner name, times and description. When
 * they find a non-empty avatar string, they wrap it in an avatar FileItem bound to this item's
 * key. update refreshes the fields from a newer LitActivityItem and rebuilds the avatar FileItem
 * only when the avatar string changed, so an unchanged avatar keeps its existing FileItem.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.engine.BTEngine;

public class NoticeDesItem extends BaseItem {
    public long time;
    public long createTime;
    public long endTime;
    public String avatar;
    public String des;
    public String ownerName;
    public boolean needEndTime;//只有作业需要显示到期时间
    /**
     * Set to true only by the HomeWorkSubmitData constructor.
     */
    public boolean isHomework;

    public NoticeDesItem(int type, LitActivityItem item) {
        super(type);
        // A null item leaves every field at its default.
        if (item != null) {
            ownerName = item.ownerName;
            time = item.actTime;
            createTime = item.createTime;
            endTime = item.endTime;
            if (!TextUtils.isEmpty(item.des)) {
                // The description is stored with toString, so des holds a String snapshot.
                des = item.des.toString();
            }

            // The presence of homework data picks the avatar source: workOwnerAvatar for homework,
            // notiOwnerAvatar otherwise. An empty value leaves avatar null and no FileItem is
            // made.
            if (item.homeWorkData != null) {
                needEndTime = true;//是作业，显示完成时间
                if (!TextUtils.isEmpty(item.workOwnerAvatar)) {
                    avatar = item.workOwnerAvatar;
                }
            } else {
                needEndTime = false;//普通发布，不显示完成时间
                if (!TextUtils.isEmpty(item.notiOwnerAvatar)) {
                    avatar = item.notiOwnerAvatar;
                }
            }

            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    public NoticeDesItem(Context context, int type, HomeWorkSubmitData data) {
        super(type);
        isHomework = true;
        if (data != null) {
            // getOwner is checked for null before the comparison. When the owner is the signed-in
            // user, the localized "me" string replaces the owner name.
            if (data.getOwner() != null && data.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                ownerName = context.getResources().getString(R.string.me);
            } else if (!TextUtils.isEmpty(data.getOwnerName())) {
                ownerName = data.getOwnerName();
            }
            // Here createTime takes the update time and time takes the creation time; each stays 0
            // when its Date is null.
            if (data.getUpdateTime() != null) {
                createTime = data.getUpdateTime().getTime();
            }
            if (data.getCreateTime() != null) {
                time = data.getCreateTime().getTime();
            }
            if (!TextUtils.isEmpty(data.getDes())) {
                des = data.getDes();
            }

            if (!TextUtils.isEmpty(data.getOwnerAvatar())) {
                avatar = data.getOwnerAvatar();
            }

            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * needEndTime and isHomework are not recomputed. An empty new description keeps the old des.
     */
    public void update(LitActivityItem item) {
        if (item != null) {
            ownerName = item.ownerName;
            time = item.actTime;
            createTime = item.createTime;
            endTime = item.endTime;
            if (!TextUtils.isEmpty(item.des)) {
                des = item.des.toString();
            }
            String avatarString = null;

            if (item.homeWorkData != null) {
                if (!TextUtils.isEmpty(item.workOwnerAvatar)) {
                    avatarString = item.workOwnerAvatar;
                }
            } else {
                if (!TextUtils.isEmpty(item.notiOwnerAvatar)) {
                    avatarString = item.notiOwnerAvatar;
                }
            }
            // The avatar FileItem is replaced only for a non-empty string that differs from the
            // stored one. An empty new avatar keeps the old one.
            if (!TextUtils.isEmpty(avatarString) && !TextUtils.equals(avatarString, avatar)) {
                avatar = avatarString;
                // itemType is the type this item was constructed with.
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }
}
