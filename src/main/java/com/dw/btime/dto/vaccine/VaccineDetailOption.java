/*
 * Holds one alternative schedule entry for a vaccine, the element type of VaccineDetail's option
 * list. It carries a vaccine id, a start and end value, an option type, dose counters and a string
 * form of the start. All fields are boxed and may be null, and the accessors store and return
 * values unchanged.
 */
package com.dw.btime.dto.vaccine;

import com.dw.btime.dto.base.BaseObject;

public class VaccineDetailOption extends BaseObject {
    private Integer vaccId;
    private Integer startTime;
    private Integer endTime;
    private Integer optionType;
    private Integer times;
    private Integer allTimes;
    /**
     * startTimeStr is set independently of startTime, and no accessor derives one from the other,
     * so both must be set together to stay consistent.
     */
    private String startTimeStr;

    public Integer getVaccId() {
        return vaccId;
    }

    public void setVaccId(Integer vaccId) {
        this.vaccId = vaccId;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getOptionType() {
        return optionType;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getAllTimes() {
        return allTimes;
    }

    public void setAllTimes(Integer allTimes) {
        this.allTimes = allTimes;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }
}
