/*
 * Carries the common fields of an ad item on top of BaseObject: ids, a time window as two Dates,
 * size, type, status, title and a list of tracking entries. Every field is a nullable reference.
 * The getters hand back the stored objects themselves, so a caller that mutates a returned Date or
 * list changes this item.
 */
package com.dw.btime.dto.ad;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdBaseItem extends BaseObject {
    private static final long serialVersionUID = 5344490961561760266L;

    private Long aid;
    /**
     * Date is mutable and stored as given; nothing checks that startTime comes before endTime or
     * that either one is set.
     */
    private Date endTime;
    private Integer height;
    private Long pid;
    private Integer planType;
    private Date startTime;
    private Integer status;
    private String title;
    /**
     * Each AdTrackApi entry holds a click string and a view string; the list may be null or empty,
     * so iterate only after a null check.
     */
    private List<AdTrackApi> trackApiList;
    private Integer type;
    private Integer width;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
