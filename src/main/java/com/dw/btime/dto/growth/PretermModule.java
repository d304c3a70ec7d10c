/*
 * Holds a date as separate year, month and day Integers plus a pretermStage code. The parts are
 * stored unchecked, so a combination such as month 2 with day 31 is accepted, and whether month
 * counts from 0 or 1 is not fixed here. Callers building a Date must check both.
 */
package com.dw.btime.dto.growth;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PretermModule implements Serializable {
    private static final long serialVersionUID = 1134602787319494740L;

    private Integer day;
    private Integer month;
    private Integer pretermStage;
    private Integer year;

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
}
