/*
 * Holds one vlog tip as plain mutable data: display text, a thumbnail, a start and end time, the
 * vlog id and type, a nested resource payload, a display priority, a share-window title, activity
 * tags and a duration. Every field is an object type, so null means "not set". Each setter stores
 * its argument exactly as given, with no validation or copying.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class AuthoringVlogTip extends BaseObject {

    private String title;
    private String thumb;
    private String buttonTitle;
    /**
     * startTime and endTime are set independently, and nothing here checks that the start comes
     * before the end.
     */
    private Date startTime;
    private Date endTime;
    private Long vlogId;

    private TipResourceData resourceData;

    /**
     * This is an Integer rather than an int, so an unset priority stays null and must be handled
     * before unboxing or comparing.
     */
    private Integer displayPriority;
    private Integer vlogType;

    private String shareWindowsTitle;

    private List<String> activityTags;

    /**
     * The unit of this duration is not fixed anywhere in this class.
     */
    private Long tipInternalDuration;

    public void setTipInternalDuration(Long tipInternalDuration) {
        this.tipInternalDuration = tipInternalDuration;
    }

    public Long getTipInternalDuration() {
        return this.tipInternalDuration;
    }

    public TipResourceData getResourceData() {
        return resourceData;
    }

    public void setResourceData(TipResourceData resourceData) {
        this.resourceData = resourceData;
    }

    public Long getVlogId() {
        return vlogId;
    }

    public void setVlogId(Long vlogId) {
        this.vlogId = vlogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getDisplayPriority() {
        return displayPriority;
    }

    public void setDisplayPriority(Integer displayPriority) {
        this.displayPriority = displayPriority;
    }

    public Integer getVlogType() {
        return vlogType;
    }

    public void setVlogType(Integer vlogType) {
        this.vlogType = vlogType;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getShareWindowsTitle() {
        return shareWindowsTitle;
    }

    public void setShareWindowsTitle(String shareWindowsTitle) {
        this.shareWindowsTitle = shareWindowsTitle;
    }

    /**
     * The accessor pair is named activityTag (singular) while the field is activityTags.
     * Accessor-based tools see the property under a different name than field-based ones do.
     */
    public List<String> getActivityTag() {
        return activityTags;
    }

    /**
     * The list reference itself is stored, so later changes the caller makes to that list show
     * through this getter.
     */
    public void setActivityTag(List<String> activityTags) {
        this.activityTags = activityTags;
    }

}
