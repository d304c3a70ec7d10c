/*
 * One day cell of the task calendar strip, holding its display date and the flags that
 * NewParentTaskCalendarItem sets through the setters. The constructor clears hasTask, isToday and
 * isSelected. isDone, hasCheckPlan and time keep Java defaults until set.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewParentTaskCalendarSubItem extends BaseItem {

    /**
     * Equals the item type 0 that NewParentTaskCalendarItem passes for every cell.
     */
    public static final int TYPE = 0;
    /**
     * Set by the calendar item as 0 for Sunday through 6 for Saturday; month is 1 to 12 there.
     */
    public int week;
    public int day;
    public int month;
    public boolean hasCheckPlan;
    public long time;
    public boolean hasTask;
    public boolean isToday;
    public boolean isDone;
    public boolean isSelected;
    public NewParentTaskCalendarSubItem(int itemType, int week, int day, int month) {
        super(itemType);

        this.week = week;
        this.day = day;
        this.month = month;
        hasTask = false;
        isToday = false;
        isSelected = false;
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }

    public void setIsToday(boolean isToday) {
        this.isToday = isToday;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setHasCheckPlan(boolean hasCheckPlan) {
        this.hasCheckPlan = hasCheckPlan;
    }

    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }
}
