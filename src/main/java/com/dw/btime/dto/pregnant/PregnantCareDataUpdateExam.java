/*
 * Bundles careDataId, bid and examTime for an exam-time update, all set at once by the only
 * constructor.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class PregnantCareDataUpdateExam extends BaseObject {
    public Long careDataId;
    public Long bid;
    public Date examTime;

    /**
     * Stores the arguments as given, with no null check.
     */
    public PregnantCareDataUpdateExam(Long careDataId, Long bid, Date examTime) {
        this.careDataId = careDataId;
        this.bid = bid;
        this.examTime = examTime;
    }


}
