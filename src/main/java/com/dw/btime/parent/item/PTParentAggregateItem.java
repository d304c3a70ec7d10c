/*
 * Turns one item of an aggregate parenting card into a row with its id, title, icon, link, status
 * and list of shown descriptions. It builds an icon loader when the icon is non-empty. cardIndex
 * and showBottom are left at 0 and false.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingAggregateItem;
import com.dw.btime.dto.parenting.ParentingAggregateItemShowDes;

import java.util.List;

public class PTParentAggregateItem extends BaseItem {
    public long itemId;
    public String title;
    public String icon;
    public FileItem iconFileItem;
    public int status;
    public String qbb6Url;
    public List<ParentingAggregateItemShowDes> itemContent;
    public int cardIndex;
    public boolean showBottom;

    public PTParentAggregateItem(int type, ParentingAggregateItem item) {
        super(type);
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            // A missing item id or status leaves the field at 0 instead of failing on unboxing.
            if (item.getItemId() != null) {
                itemId = item.getItemId();
            }
            title = item.getTitle();
            icon = item.getIcon();
            qbb6Url = item.getUrl();
            if (item.getStatus() != null) {
                status = item.getStatus();
            }
            itemContent = item.getItemContent();
            if (!TextUtils.isEmpty(icon)) {
                // The icon key is the current time in milliseconds as a string, so icons of rows
                // built in the same millisecond share a key.
                iconFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                iconFileItem.fitType = 1;
                iconFileItem.setData(icon);
            }
        }
    }
}
