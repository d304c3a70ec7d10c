/*
 * Stores a preterm stage code together with separate year, month, week and day Integers, each set
 * and read independently.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingPretermModule implements Serializable {
    /**
     * No method combines or normalises these parts, so values such as a day of 40 or a null month
     * are kept as given.
     */
    private Integer day;
    private Integer month;
    private Integer pretermStage;
    private Integer year;
    private Integer week;

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getPretermStage() {
        return pretermStage;
    }

    public void setPretermStage(Integer pretermStage) {
        this.pretermStage = pretermStage;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }
}
