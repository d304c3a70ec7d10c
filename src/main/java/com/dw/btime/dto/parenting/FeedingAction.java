/*
 * Records one feeding entry with start and end times, a type code, a volume, a mark and the ids
 * bid and rid. All fields are nullable and set through plain setters.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class FeedingAction implements Serializable {
    private Long bid;
    /**
     * No rule here links endTime to startTime, so an end before the start, or a missing end, is
     * accepted as is.
     */
    private Date endTime;
    /**
     * Unlike the two times, expireTime is a Long rather than a Date, so whatever number it holds
     * passes through without conversion.
     */
    private Long expireTime;
    private String mark;
    private Long rid;
    private Date startTime;
    private Integer type;
    private Integer volume;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }
}
