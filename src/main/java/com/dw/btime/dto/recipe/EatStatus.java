/*
 * Describes one eating stage for a food: a period number, its display name and an eat type code.
 * LibFood holds a list of these, and all three fields are stored and returned without checks.
 */
package com.dw.btime.dto.recipe;

import java.io.Serializable;

public class EatStatus implements Serializable {
    private Integer period;
    private Integer eatType;
    private String periodName;

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getEatType() {
        return eatType;
    }

    public void setEatType(Integer eatType) {
        this.eatType = eatType;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }
}
