/*
 * Keeps the record link, history link and tracking info of a feeding card for one row. A null card
 * leaves all three null.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ParentingFeedingCard;

public class PTParentFeedingMoreItem extends BaseItem {
    public String recordUrl;
    public String historyUrl;

    public PTParentFeedingMoreItem(int type, ParentingFeedingCard card) {
        super(type);
        if (card != null) {
            logTrackInfoV2 = card.getLogTrackInfo();
            historyUrl = card.getHistoryUrl();
            recordUrl = card.getRecordUrl();
        }
    }
}
