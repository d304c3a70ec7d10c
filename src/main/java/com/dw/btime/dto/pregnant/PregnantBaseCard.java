/*
 * Base class for pregnancy cards, holding the fields shared by subclasses such as
 * PregnantDailyNewsCard, PregnantIdeaCard, ParentingPregTipCard and ParentingPregCareCard, which
 * add their own content on top. The shared fields cover type, title, timeline flag, update time,
 * several ids, status, a more link, participating relatives and an exposure marker. Every field is
 * a boxed or object type, so each one reads null until its setter runs.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class PregnantBaseCard extends BaseObject {
    private Integer type;
    private String title;
    /**
     * Boolean wrapper with three states: true, false and null when unset; using it directly in an
     * if statement throws NullPointerException on null.
     */
    private Boolean showTimeline;
    /**
     * The Date is stored by reference, so changing the object passed to setUpdateTime afterwards
     * also changes this card's time.
     */
    private Date updateTime;
    private Long puId;
    private Long bid;
    private Long planId;
    private Integer status;
    private String moreUrl;
    private List<Relative> participators;
    /**
     * An Integer rather than a Boolean, and no allowed values are defined here, so do not assume
     * only 0 and 1.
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
}
