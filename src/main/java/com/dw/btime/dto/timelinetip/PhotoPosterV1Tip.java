/*
 * Carries one photo-poster tip as the server sends it: titles, button, activity and share texts,
 * tags, a time window, a display priority, an id, an interval value and a list of thumb items,
 * each holding a photo and a title. Fields are plain getters and setters with no checks, so any of
 * them can be null.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PhotoPosterV1Tip extends BaseObject {
    private static final long serialVersionUID = 261116171429213531L;

    /**
     * May be null; the getter returns the stored list, not a copy.
     */
    private List<String> activityTags;
    private String activityText;
    private String buttonTitle;
    private Integer displayPriority;
    /**
     * endTime and startTime are not compared, and the getters hand out the stored Date objects
     * themselves.
     */
    private Date endTime;
    /**
     * Boxed; null when the server leaves it out.
     */
    private Long pptId;
    private String shareTitle;
    private Date startTime;
    /**
     * Each PhotoPosterThumbItem holds a photo and a title string; the list and its entries may be
     * null.
     */
    private List<PhotoPosterThumbItem> thumbItemList;
    private Long tipInternalDuration;
    private String title;

    public List<String> getActivityTags() {
        return activityTags;
    }

    public void setActivityTags(List<String> activityTags) {
        this.activityTags = activityTags;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public Integer getDisplayPriority() {
        return displayPriority;
    }

    public void setDisplayPriority(Integer displayPriority) {
        this.displayPriority = displayPriority;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getPptId() {
        return pptId;
    }

    public void setPptId(Long pptId) {
        this.pptId = pptId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public List<PhotoPosterThumbItem> getThumbItemList() {
        return thumbItemList;
    }

    public void setThumbItemList(List<PhotoPosterThumbItem> thumbItemList) {
        this.thumbItemList = thumbItemList;
    }

    public Long getTipInternalDuration() {
        return tipInternalDuration;
    }

    public void setTipInternalDuration(Long tipInternalDuration) {
        this.tipInternalDuration = tipInternalDuration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
