/*
 * Holds the total count and tracking string for an aggregate row, both taken as given; cardIndex
 * starts at 0.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class PTParentAggregateMoreItem extends BaseItem {
    public int totalCount;
    public int cardIndex;

    public PTParentAggregateMoreItem(int type, int totalCount, String logTrack) {
        super(type);
        this.totalCount = totalCount;
        logTrackInfoV2 = logTrack;
    }
}
