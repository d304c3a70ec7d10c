/*
 * Turns an event tip record into a list item with its icon, description, link and tracking info.
 * It puts the icon in fileItemList as the item's only file item.
 */
package com.dw.btime.mall.item;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.MallItemEventTip;

import java.util.ArrayList;

public class MallEventTipItem extends BaseItem {
    public String icon;
    public String des;
    public String url;

    public MallEventTipItem(int itemType, MallItemEventTip itemEventTip) {
        super(itemType);
        if (itemEventTip != null) {
            icon = itemEventTip.getIcon();
            des = itemEventTip.getDes();
            url = itemEventTip.getUrl();
            logTrackInfoV2 = itemEventTip.getLogTrackInfo();
            if (!TextUtils.isEmpty(icon)) {
                // The list is sized for one entry and is created only when an icon exists, so
                // fileItemList is left alone for tips without an icon. The elapsed-realtime value
                // is passed as the FileItem's string argument.
                fileItemList = new ArrayList<>(1);
                FileItem fileItem = new FileItem(this.itemType, 0, String.valueOf(SystemClock.elapsedRealtime()));
                fileItem.setData(icon);
                fileItemList.add(fileItem);
            }
        }
    }
}
