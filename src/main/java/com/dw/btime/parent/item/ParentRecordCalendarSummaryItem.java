/*
 * Holds the day summary shown above a record calendar's list: baby info text, the date, the action
 * summaries and the baby id.
 */
package com.dw.btime.parent.item;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ActionSummary;
import com.dw.btime.parent.utils.ParentUtils;

import java.util.Date;
import java.util.List;

public class ParentRecordCalendarSummaryItem extends BaseItem {
    public String babyInfo;
    public Date date;
    public List<ActionSummary> summaries;
    public long bid;
    public BabyData babyData;

    public ParentRecordCalendarSummaryItem(int itemType, String babyInfo, Date date, List<ActionSummary> summaries, long bid) {
        super(itemType);
        this.babyInfo = babyInfo;
        this.date = date;
        this.summaries = summaries;
        this.bid = bid;
        // babyData is looked up by bid only once, here in the constructor; this class never
        // refreshes it afterwards.
        this.babyData = ParentUtils.getBaby(bid);
    }


}
