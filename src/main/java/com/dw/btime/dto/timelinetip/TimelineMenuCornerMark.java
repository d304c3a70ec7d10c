/*
 * Carries one menu corner mark as the server sends it: an id, a title, a type code and a start and
 * end time. Nothing checks that the times are ordered or that the type is known.
 */
package com.dw.btime.dto.timelinetip;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class TimelineMenuCornerMark implements Serializable {
    private static final long serialVersionUID = 7976521574193513256L;

    private Long cornerMarkId;
    /**
     * The getters return the stored Date objects, so a caller who changes one changes the mark.
     */
    private Date endTime;
    private Date startTime;
    private String title;
    private Integer type;

    public Long getCornerMarkId() {
        return cornerMarkId;
    }

    public void setCornerMarkId(Long cornerMarkId) {
        this.cornerMarkId = cornerMarkId;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
