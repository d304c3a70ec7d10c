package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the ActivityViewRange request.
 * Fields the server leaves out stay null.
 */
public class ActivityViewRangeRes extends CommonRes {
    private static final long serialVersionUID = 6301753387626630752L;

    private ActivityViewRange range;

    public ActivityViewRange getRange() {
        return range;
    }

    public void setRange(ActivityViewRange range) {
        this.range = range;
    }
}
