/*
 * Wraps one PtInteractionTaskSchedule in a CommonRes response; getSchedule returns null until
 * setSchedule is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtInteractionTaskScheduleRes extends CommonRes {

    private PtInteractionTaskSchedule schedule;

    public PtInteractionTaskSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(PtInteractionTaskSchedule schedule) {
        this.schedule = schedule;
    }

}
