/*
 * Response wrapper that adds a single trial report to the common response fields.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;

public class TrialReportRes extends CommonRes {

    private TrialReport trialReport;

    public TrialReport getTrialReport() {
        return trialReport;
    }

    public void setTrialReport(TrialReport trialReport) {
        this.trialReport = trialReport;
    }
}
