/*
 * Carries one story tip as the server sends it: a title, texts, a thumb, a link, button and share
 * texts, tags, type and template codes, and several times and durations. It is a flat set of
 * fields behind getters and setters. Nothing converts, compares or validates the values, so
 * callers must handle every field being null.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class BBStoryTip extends BaseObject {
    private static final long serialVersionUID = 4592589762525327087L;

    /**
     * May be null; the getter returns the stored list itself, not a copy.
     */
    private List<String> activityTags;
    /**
     * Boxed, so it is null when absent; comparing it with == compares Long objects, not their
     * values.
     */
    private Long bid;
    private String desc;
    private Integer displayPriority;
    /**
     * duration and durationType come as a pair of Integers; no unit is fixed or applied here.
     */
    private Integer duration;
    private Integer durationType;
    /**
     * endTime and startTime are independent Date fields; their order is not checked, and the
     * getters return the stored, mutable Date objects.
     */
    private Date endTime;
    /**
     * Kept as plain text and not parsed or checked as a URL.
     */
    private String qbb6url;
    private Date startTime;
    /**
     * storyType and templateVersion are numeric codes stored unchanged; callers decide what each
     * value means.
     */
    private Integer storyType;
    private Integer templateVersion;
    private String thumb;
    private String tipButtonText;
    /**
     * A Date like the start and end times; it can be null when absent.
     */
    private Date tipClickDisTime;
    /**
     * Boxed Long; unboxing a missing value into a long throws NullPointerException.
     */
    private Long tipId;
    /**
     * A Long kept separate from duration; no relation between the two is enforced here.
     */
    private Long tipInternalDuration;
    private String tipShareText;
    private String title;
    /**
     * Taken as sent; nothing here enforces that it is unique.
     */
    private String uniqueKey;

    public List<String> getActivityTags() {
        return activityTags;
    }

    public void setActivityTags(List<String> activityTags) {
        this.activityTags = activityTags;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getDisplayPriority() {
        return displayPriority;
    }

    public void setDisplayPriority(Integer displayPriority) {
        this.displayPriority = displayPriority;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDurationType() {
        return durationType;
    }

    public void setDurationType(Integer durationType) {
        this.durationType = durationType;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getQbb6url() {
        return qbb6url;
    }

    public void setQbb6url(String qbb6url) {
        this.qbb6url = qbb6url;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Integer getStoryType() {
        return storyType;
    }

    public void setStoryType(Integer storyType) {
        this.storyType = storyType;
    }

    public Integer getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(Integer templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTipButtonText() {
        return tipButtonText;
    }

    public void setTipButtonText(String tipButtonText) {
        this.tipButtonText = tipButtonText;
    }

    public Date getTipClickDisTime() {
        return tipClickDisTime;
    }

    public void setTipClickDisTime(Date tipClickDisTime) {
        this.tipClickDisTime = tipClickDisTime;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public Long getTipInternalDuration() {
        return tipInternalDuration;
    }

    public void setTipInternalDuration(Long tipInternalDuration) {
        this.tipInternalDuration = tipInternalDuration;
    }

    public String getTipShareText() {
        return tipShareText;
    }

    public void setTipShareText(String tipShareText) {
        this.tipShareText = tipShareText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
