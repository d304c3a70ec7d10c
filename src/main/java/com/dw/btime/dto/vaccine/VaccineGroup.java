package com.dw.btime.dto.vaccine;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class VaccineGroup implements Serializable {
    private static final long serialVersionUID = 5273073884898404618L;

    /** the baby's age in months that the group's vaccines are due at (VaccineFragment adds months to the birthday) */
    private Integer time;
    private String title;
    private List<VaccineDetail> vaccineList;

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<VaccineDetail> getVaccineList() {
        return vaccineList;
    }

    public void setVaccineList(List<VaccineDetail> vaccineList) {
        this.vaccineList = vaccineList;
    }
}
