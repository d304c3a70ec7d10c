/*
 * Response of an activity search: the CommonRes fields plus a list of Activity, a list of dates as
 * Long, the first activity time and start.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the ActivitySearch request.
 * Fields the server leaves out stay null.
 */
public class ActivitySearchRes extends CommonRes {
    /**
     * Version id used if this object is serialized; changing it stops copies written earlier from
     * being read back.
     */
    private static final long serialVersionUID = 2401696291993507497L;

    /**
     * The list is returned and stored by reference, so changes made through getDateList alter this
     * response.
     */
    private List<Long> dateList;
    private Long firstActivityTime;
    private List<Activity> list;
    /**
     * Long, so check for null before unboxing.
     */
    private Long start;

    public List<Long> getDateList() {
        return dateList;
    }

    public void setDateList(List<Long> dateList) {
        this.dateList = dateList;
    }

    public Long getFirstActivityTime() {
        return firstActivityTime;
    }

    public void setFirstActivityTime(Long firstActivityTime) {
        this.firstActivityTime = firstActivityTime;
    }

    public List<Activity> getList() {
        return list;
    }

    public void setList(List<Activity> list) {
        this.list = list;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }
}
