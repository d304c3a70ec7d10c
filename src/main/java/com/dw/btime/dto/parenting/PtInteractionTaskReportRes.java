/*
 * Adds one PtInteractionTaskReport to the fields of CommonRes; the report is null until setReport
 * stores one.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtInteractionTaskReportRes extends CommonRes {
    private PtInteractionTaskReport report;

    public PtInteractionTaskReport getReport() {
        return report;
    }

    public void setReport(PtInteractionTaskReport report) {
        this.report = report;
    }
}
