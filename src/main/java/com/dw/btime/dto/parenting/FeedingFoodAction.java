/*
 * Records one food entry: foodName and mark as text, startTime as a Date, and the ids bid and rid,
 * each null until set.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class FeedingFoodAction implements Serializable {
    private Long bid;
    private String foodName;
    private String mark;
    private Long rid;
    /**
     * The getter hands out the stored Date itself, so a caller that mutates it alters this entry.
     */
    private Date startTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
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
