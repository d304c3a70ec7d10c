/*
 * One calendar cell that stores the week, day and time given by the caller; isSelected, isToday
 * and hasRecord start false because the constructor does not set them.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class PTParentRecordCalendarItem extends BaseItem {
    public int week;
    public int day;
    public long time;
    
    public boolean isSelected;

    public boolean isToday;

    public boolean hasRecord;

    public PTParentRecordCalendarItem(int itemType, int week, int day, long time) {
        super(itemType);
        this.week = week;
        this.day = day;
        this.time = time;
    }
}
