/*
 * Records one entry as a Serializable bean of bid, rid, startTime, an excretion code and a
 * free-text mark, each nullable.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class DiaperAction implements Serializable {
    private Long bid;
    private Integer excretion;
    private String mark;
    private Long rid;
    /**
     * The Date is stored and returned by reference, so calling setTime on the returned object also
     * changes this entry.
     */
    private Date startTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getExcretion() {
        return excretion;
    }

    public void setExcretion(Integer excretion) {
        this.excretion = excretion;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
