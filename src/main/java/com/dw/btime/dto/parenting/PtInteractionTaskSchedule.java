/*
 * Carries a list of PtInteractionTaskScheduleDate entries together with a start Date and an end
 * Date. The setters keep the list and Date references they are given, so if a caller later mutates
 * them, this object changes too. Nothing here checks that endTime falls after startTime.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PtInteractionTaskSchedule implements Serializable {
    private List<PtInteractionTaskScheduleDate> dates;
    private Date endTime;
    private Date startTime;

    public List<PtInteractionTaskScheduleDate> getDates() {
        return dates;
    }

    public void setDates(List<PtInteractionTaskScheduleDate> dates) {
        this.dates = dates;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
