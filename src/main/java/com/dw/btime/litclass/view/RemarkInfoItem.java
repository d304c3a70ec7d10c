/*
 * Builds a display-ready homework remark from HomeWorkRemarkData: owner name, avatar FileItem,
 * rate, rate description, content and times. Empty strings in the data leave the matching fields
 * null, and a null remarkData leaves every field at its default.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.engine.BTEngine;

import java.util.Date;

public class RemarkInfoItem extends BaseItem {
    public String ownerName;
    public String avatar;
    public String content;
    public int rate;
    public String rateDes;
    public Date createTime;
    public Date updateTime;

    public RemarkInfoItem(Context context, int type, HomeWorkRemarkData remarkData) {
        super(type);
        if(remarkData != null) {
            // When the remark's owner equals the current user's UID, the shown name is the
            // localized "me" string instead of the stored owner name.
            if(remarkData.getOwner() != null && remarkData.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                ownerName = context.getResources().getString(R.string.me);
            } else if(!TextUtils.isEmpty(remarkData.getOwnerName())) {
                ownerName = remarkData.getOwnerName();
            }

            if(!TextUtils.isEmpty(remarkData.getOwnerAvatar())) {
                avatar = remarkData.getOwnerAvatar();
            }
            // avatarItem is built only for a non-empty avatar, and it uses the key inherited from
            // BaseItem.
            if(!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            if(!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // A missing rate becomes 0, and RemarkInfoView passes this value straight to the
            // rating bar.
            rate = remarkData.getRate() == null ? 0 : remarkData.getRate();
            if(!TextUtils.isEmpty(remarkData.getRateDes())) {
                rateDes = remarkData.getRateDes();
            }
            if(!TextUtils.isEmpty(remarkData.getContent())) {
                content = remarkData.getContent();
            }
            createTime = remarkData.getCreateTime();
            updateTime = remarkData.getUpdateTime();
        }
    }
}
