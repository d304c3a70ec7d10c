/*
 * Holds one week's weight range as lowWeight and highWeight. The setters accept any values, so
 * nothing here ensures that lowWeight is at most highWeight or that week is set.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PregnantWeightSuggestRange implements Serializable {
    private Integer highWeight;
    private Integer lowWeight;
    private Integer week;

    public Integer getHighWeight() {
        return highWeight;
    }

    public void setHighWeight(Integer highWeight) {
        this.highWeight = highWeight;
    }

    public Integer getLowWeight() {
        return lowWeight;
    }

    public void setLowWeight(Integer lowWeight) {
        this.lowWeight = lowWeight;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }
}
