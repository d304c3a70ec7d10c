/*
 * Response that adds one FeedingRecordSchedule to the CommonRes fields. schedule stays null until
 * setSchedule is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class FeedingRecordScheduleRes extends CommonRes {
    private FeedingRecordSchedule schedule;

    public FeedingRecordSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(FeedingRecordSchedule schedule) {
        this.schedule = schedule;
    }
}
