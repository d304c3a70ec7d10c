package com.dw.btime.dto.growth;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PretermModule implements Serializable {
    private static final long serialVersionUID = 1134602787319494740L;

    private String day;
    private Integer month;
    private String pretermStage;
    private String year;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public String getPretermStage() {
        return pretermStage;
    }

    public void setPretermStage(String pretermStage) {
        this.pretermStage = pretermStage;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
