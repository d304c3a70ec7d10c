/*
 * Extends CommonRes with planId and the next start time. Both are nullable wrappers that stay null
 * until their setters are called, and the Date is stored by reference rather than copied.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;

public class PtInteractionTaskSinglePlanRes extends CommonRes {
    private Date nextStartTime;
    private Long planId;

    public Date getNextStartTime() {
        return nextStartTime;
    }

    public void setNextStartTime(Date nextStartTime) {
        this.nextStartTime = nextStartTime;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
