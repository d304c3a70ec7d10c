/*
 * Shared base for the parenting card types, on top of BaseObject. It holds the fields every card
 * subclass inherits, such as title, type, status, update time and participant list. All fields are
 * plain properties with no validation, so any of them may be null until its setter is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class ParentingBaseCard extends BaseObject {
    private Long bid;

    /**
     * Boxed Boolean fields here can be null as well as true or false when never set. Code that
     * unboxes getOffAllow() or getShowTimeline() into a boolean must check for null first, or it
     * throws NullPointerException.
     */
    private Boolean offAllow;
    private String title;
    private Boolean showTimeline;
    private Long puId;
    private Long planId;
    private String moreUrl;
    private Integer type;
    private Date updateTime;
    private Integer status;
    private List<Relative> participators;

    /**
     * Stored as Integer here, while ParentingCourse keeps a field of the same name as Long, so
     * values cannot be copied between the two without conversion.
     */
    private Integer hasExposure;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getShowTimeline() {
        return showTimeline;
    }

    public void setShowTimeline(Boolean showTimeline) {
        this.showTimeline = showTimeline;
    }

    public Long getPuId() {
        return puId;
    }

    public void setPuId(Long puId) {
        this.puId = puId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the same list object that was set, so changes made through it show up in this card.
     */
    public List<Relative> getParticipators() {
        return participators;
    }

    public void setParticipators(List<Relative> participators) {
        this.participators = participators;
    }

    public Integer getHasExposure() {
        return hasExposure;
    }

    public void setHasExposure(Integer hasExposure) {
        this.hasExposure = hasExposure;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Boolean getOffAllow() {
        return offAllow;
    }

    public void setOffAllow(Boolean offAllow) {
        this.offAllow = offAllow;
    }
}
