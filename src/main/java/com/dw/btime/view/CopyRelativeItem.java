/*
 * List item that wraps a RelativeInfo with a selection flag. When the relative has a non-empty
 * avatar, it also builds an avatar FileItem from it, so info must not be null.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.baby.RelativeInfo;

public class CopyRelativeItem extends BaseItem {
    public RelativeInfo relativeInfo;
    public boolean isSelected;
    public CopyRelativeItem(RelativeInfo info) {
        super(0);
        relativeInfo = info;
        String avatar = relativeInfo.getAvatar();
        if(!TextUtils.isEmpty(avatar)){
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }
    }
}
