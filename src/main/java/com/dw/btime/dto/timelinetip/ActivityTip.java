/*
 * Carries one activity tip as the server sends it: its texts, thumb, url, display codes, duration
 * values, begin and end times, and a list of tracking entries. Each field is a plain value behind
 * a getter and setter. Nothing is checked, converted or derived here, so every rule about the
 * values lies with the code that reads them.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ActivityTip extends BaseObject {
    private static final long serialVersionUID = 1274609752772240031L;

    /**
     * Boxed, so it is null when the server leaves it out; unboxing it straight into an int then
     * throws NullPointerException.
     */
    private Integer allowClose;
    /**
     * The class does not check that beginTime comes before endTime, and getBeginTime and
     * getEndTime return the stored Date objects themselves, so a caller who changes one changes
     * the tip.
     */
    private Date beginTime;
    private String btnTitle;
    private String des;
    /**
     * displayPriority and displayStyle are numeric codes, kept as they arrive, with no range
     * check.
     */
    private Integer displayPriority;
    private Integer displayStyle;
    /**
     * duration and durationType are kept as two separate values; no unit is applied or converted
     * here.
     */
    private Integer duration;
    private Integer durationType;
    private Date endTime;
    private String extraTitle;
    private Long id;
    private String subDes;
    private String thumb;
    /**
     * A Long, boxed like the other numbers, so it can be null as well as zero.
     */
    private Long tipInternalDuration;
    /**
     * Kept by reference and may be null; the getter hands out this same list, so changes made
     * through it show in the tip.
     */
    private List<AdTrackApi> trackApiList;
    /**
     * Stored as the server sends it; nothing here checks that it is unique among tips.
     */
    private String uniqueKey;
    private String url;

    public Integer getAllowClose() {
        return allowClose;
    }

    public void setAllowClose(Integer allowClose) {
        this.allowClose = allowClose;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getDisplayPriority() {
        return displayPriority;
    }

    public void setDisplayPriority(Integer displayPriority) {
        this.displayPriority = displayPriority;
    }

    public Integer getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(Integer displayStyle) {
        this.displayStyle = displayStyle;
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

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubDes() {
        return subDes;
    }

    public void setSubDes(String subDes) {
        this.subDes = subDes;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Long getTipInternalDuration() {
        return tipInternalDuration;
    }

    public void setTipInternalDuration(Long tipInternalDuration) {
        this.tipInternalDuration = tipInternalDuration;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
