/*
 * Copies an ActivityTag DTO into list-item fields, leaving the defaults when the tag is null. The
 * boxed type and count go through V.ti and V.tl. A non-empty thumbnail becomes the only entry in
 * fileItemList, which TagTypeHolder reads as the cover.
 */
package com.dw.btime.timelinetag.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.core.utils.V;

import java.util.ArrayList;

public class ActivityTagItem extends BaseItem {
    public long tagId;
    public String tagName;
    public String qbb6Url;
    public int activityType;
    public long itemNum;


    public ActivityTagItem(int type, ActivityTag tag) {
        super(type);
        if (tag != null) {
            this.logTrackInfoV2 = tag.getLogTrackInfo();
            this.tagId = tag.getTagId();
            this.tagName = tag.getTagName();
            this.qbb6Url = tag.getQbb6Url();
            this.activityType = V.ti(tag.getActivityType());
            this.itemNum = V.tl(tag.getItemNum());

            // Clears any entries fileItemList already holds, so a missing thumbnail leaves the
            // list empty.
            if (fileItemList != null) {
                fileItemList.clear();
            }
            String thumb = tag.getActivityThumb();
            if (!TextUtils.isEmpty(thumb)) {
                // The file item is tied to this item's key.
                FileItem item = new FileItem(type, 0, 2, this.key);
                item.setData(thumb);

                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(item);
            }
        }
    }
}
