/*
 * Pairs an actId and a bid with an actTime and an opaque data string for one recommendation entry.
 * It has no base class and no serialVersionUID, and every field starts as null.
 */
package com.dw.btime.dto.activity;

import java.util.Date;

public class ActivityWorkRecommend {
    private Long actId;
    private Long bid;
    private Date actTime;
    private String data;

    public Long getActId() {
        return actId;
    }

    public void setActId(Long actId) {
        this.actId = actId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getActTime() {
        return actTime;
    }

    public void setActTime(Date actTime) {
        this.actTime = actTime;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
