/*
 * Groups four values, a bid, a planId, a recordId and a String taskId, into one Serializable
 * object with plain accessors.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PtInteractionTaskDoneParam implements Serializable {
    private Long bid;
    private Long planId;
    private Long recordId;
    /**
     * taskId is a String while the three other fields are Long, matching the String taskId on
     * PtInteractionTaskComment.
     */
    private String taskId;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
