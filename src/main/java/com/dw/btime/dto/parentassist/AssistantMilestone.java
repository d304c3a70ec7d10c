/*
 * One milestone entry, as held in AssistantEvaluationResult.milestoneList: an id, title and detail
 * text, a completion Date, integer codes for the date kind and whether it may be edited, and a
 * Boolean bornMilestone flag.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class AssistantMilestone extends BaseObject {
    private Integer msId;
    private String title;
    private String detail;
    /**
     * Date is mutable and stored by reference, so changing the object returned by the getter also
     * changes this milestone.
     */
    private Date completedTime;
    /**
     * IParentAssist.MilestoneDateType defines NORMAL 0, UNKNOWN 1 and UNSET 2.
     */
    private Integer dateType;
    /**
     * An Integer rather than a Boolean: IParentAssist.MilestoneCompletedTimeEditable uses 0 for
     * EDITABLE and 1 for READONLY, so 0 here does not mean false.
     */
    private Integer editable;
    private Boolean bornMilestone;

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Date getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Date completedTime) {
        this.completedTime = completedTime;
    }

    public Integer getDateType() {
        return dateType;
    }

    public void setDateType(Integer dateType) {
        this.dateType = dateType;
    }

    public Integer getEditable() {
        return editable;
    }

    public void setEditable(Integer editable) {
        this.editable = editable;
    }

    public Boolean getBornMilestone() {
        return bornMilestone;
    }

    public void setBornMilestone(Boolean bornMilestone) {
        this.bornMilestone = bornMilestone;
    }
}
