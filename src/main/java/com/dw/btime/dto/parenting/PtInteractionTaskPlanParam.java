/*
 * Serializable parameter object carrying bid, taskId, groupType, a start and end Date, countDay,
 * weekDay and planId. Every field is a Serializable type, so default Java serialization covers the
 * whole object; no accessor checks or relates the values.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class PtInteractionTaskPlanParam implements Serializable{

    private Long bid;
    private String taskId;
    private Integer groupType;

    /**
     * startDate and endDate are independent mutable Dates held by reference; nothing here checks
     * that startDate comes before endDate.
     */
    private Date startDate;

    private Date endDate;

    private Integer countDay;

    /**
     * weekDay is an unchecked Integer with no enforced range, and countDay and weekDay can both be
     * set at once.
     */
    private Integer weekDay;

    private Long planId;


    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getCountDay() {
        return countDay;
    }

    public void setCountDay(Integer countDay) {
        this.countDay = countDay;
    }

    public Integer getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(Integer weekDay) {
        this.weekDay = weekDay;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }
}
