/*
 * Adds one PtInteractionTaskPlan to the CommonRes fields; getPlan returns null until setPlan is
 * called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtInteractionTaskPlanRes extends CommonRes {

    private PtInteractionTaskPlan plan;

    public PtInteractionTaskPlan getPlan() {
        return plan;
    }

    public void setPlan(PtInteractionTaskPlan plan) {
        this.plan = plan;
    }
}
