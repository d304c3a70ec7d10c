/*
 * Plain data object for one plan entry: a plan Date, a list of PtPlanTaskSimple items, a done
 * flag, a schedule status code and a content string, each with an unchecked getter and setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class PtInteractionTaskPlan extends BaseObject {

    private Date planTime;
    private List<PtPlanTaskSimple> tasks;
    /**
     * A Boolean wrapper that may be null; it is set on its own and is not derived from the status
     * of the items in tasks.
     */
    private Boolean hasDone;
    private Integer scheduleStatus;
    private String content;


    public Date getPlanTime() {
        return planTime;
    }

    public void setPlanTime(Date planTime) {
        this.planTime = planTime;
    }

    public List<PtPlanTaskSimple> getTasks() {
        return tasks;
    }

    public void setTasks(List<PtPlanTaskSimple> tasks) {
        this.tasks = tasks;
    }

    public Boolean getHasDone() {
        return hasDone;
    }

    public void setHasDone(Boolean hasDone) {
        this.hasDone = hasDone;
    }

    public Integer getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(Integer scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
