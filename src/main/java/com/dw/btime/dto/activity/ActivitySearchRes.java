package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;
import java.util.List;

/**
 * Response data of the ActivitySearch request.
 * Fields the server leaves out stay null.
 */
public class ActivitySearchRes extends CommonRes {
    private static final long serialVersionUID = 2401696291993507497L;

    private List<Object> dateList;
    private Date firstActivityTime;
    private List<Activity> list;
    private Long start;

    public List<Object> getDateList() {
        return dateList;
    }

    public void setDateList(List<Object> dateList) {
        this.dateList = dateList;
    }

    public Date getFirstActivityTime() {
        return firstActivityTime;
    }

    public void setFirstActivityTime(Date firstActivityTime) {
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
