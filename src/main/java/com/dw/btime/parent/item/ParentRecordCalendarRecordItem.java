/*
 * Holds one feeding record for the calendar's record list: its rid, action, start time, detail
 * text and link. time comes from the caller and is set even when the record is null.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.FeedingRecordItem;

public class ParentRecordCalendarRecordItem extends BaseItem {
    public boolean isTop;
    public long rid;
    public int action;
    public long startTime;
    public String url;
    public long time;

    public String detail;

    public boolean showTime;

    public ParentRecordCalendarRecordItem(int itemType, FeedingRecordItem recordItem, long time) {
        super(itemType);
        this.time = time;
        if (recordItem != null) {
            this.logTrackInfoV2 = recordItem.getLogTrackInfo();
            // Each null field of the record leaves the matching value at 0; startTime is stored as
            // epoch milliseconds.
            if (recordItem.getRid() != null) {
                this.rid = recordItem.getRid();
            }
            if (recordItem.getAction() != null) {
                this.action = recordItem.getAction();
            }
            if (recordItem.getStartTime() != null) {
                this.startTime = recordItem.getStartTime().getTime();
            }
            this.detail = recordItem.getData();
            this.url = recordItem.getUrl();
        }
    }
}
