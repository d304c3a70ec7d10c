/*
 * Groups a list of activities with counters, a cid and timestamps in one serializable value; no
 * method derives the counters from the list.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ActivityStatis implements Serializable {
    /**
     * Stored by reference; count, photoNum and videoNum are not recomputed when this list or its
     * contents change, so callers must set both.
     */
    private List<Activity> actList;
    private Long cid;
    private Integer count;
    /**
     * An Integer, not a Date like updateTime; this class puts no format or range on it.
     */
    private Integer date;
    private Integer photoNum;
    private Date updateTime;
    /**
     * Like every other field here, null until its setter is called.
     */
    private Integer videoNum;

    public List<Activity> getActList() {
        return actList;
    }

    public void setActList(List<Activity> actList) {
        this.actList = actList;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(Integer videoNum) {
        this.videoNum = videoNum;
    }
}
