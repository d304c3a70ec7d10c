/*
 * Callback that records whether the task planned at a given time is done.
 */
package com.dw.btime.parent.interfaces;

public interface UpdateCalendarRecordCallback {
    void updateCalendarRecord(long planTime, boolean hasDone);
}
