/*
 * Interaction-task card that extends ParentingBaseCard with a text field, a task schedule object,
 * the selected plan, an Integer schedule value and a String named emptyString. The accessors only
 * store and return values, and nothing here links the Integer schedule to the taskSchedule object.
 */
package com.dw.btime.dto.parenting;

public class PtInteractionTaskCard extends ParentingBaseCard {
    private String improveCase;
    private PtInteractionTaskSchedule taskSchedule;
    private PtInteractionTaskPlan selectPlan;
    private Integer schedule;
    private String emptyString;

    public String getImproveCase() {
        return improveCase;
    }

    public void setImproveCase(String improveCase) {
        this.improveCase = improveCase;
    }

    public PtInteractionTaskPlan getSelectPlan() {
        return selectPlan;
    }

    public void setSelectPlan(PtInteractionTaskPlan selectPlan) {
        this.selectPlan = selectPlan;
    }

    public PtInteractionTaskSchedule getTaskSchedule() {
        return taskSchedule;
    }

    public void setTaskSchedule(PtInteractionTaskSchedule taskSchedule) {
        this.taskSchedule = taskSchedule;
    }

    public Integer getSchedule() {
        return schedule;
    }

    public void setSchedule(Integer schedule) {
        this.schedule = schedule;
    }

    public String getEmptyString() {
        return emptyString;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }
}
