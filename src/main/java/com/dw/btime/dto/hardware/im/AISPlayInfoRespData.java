/*
 * Holds a playback status reply that extends AISBaseRespData. It carries the current item and
 * album ids, title, play status, mode and sub-mode, progress and duration, plus battery, link
 * state and theme style. Fields are boxed and start as null, and the accessors only store and
 * return them.
 */
package com.dw.btime.dto.hardware.im;

/**
 * 机器播放状态回应
 */
public class AISPlayInfoRespData extends AISBaseRespData {
    private Integer aId;
    /**
     * albumId is an Integer here, while AISDeviceStatusRespData holds it as a Long; a Long album
     * id above 2147483647 cannot be copied into this field without losing its value.
     */
    private Integer albumId;
    private Integer battery;
    private Boolean onLine;
    private String sercet;
    private Long duration;
    /**
     * progress and duration are both Long, and no relation between them is enforced.
     */
    private Long progress;
    /**
     * playstatus accepts any Integer; the codes in IAIStory.MusicStatusType are not checked here.
     */
    private Integer playstatus;
    /**
     * subMode and playMode are stored independently, so nothing stops a sub-mode being set without
     * a mode, or the reverse.
     */
    private Integer subMode;
    private Integer playMode;

    private String title;
    private Integer themeStyle;

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Integer getSubMode() {
        return subMode;
    }

    public void setSubMode(Integer subMode) {
        this.subMode = subMode;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public Integer getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public Integer getThemeStyle() {
        return themeStyle;
    }

    public void setThemeStyle(Integer themeStyle) {
        this.themeStyle = themeStyle;
    }

    public String getSercet() {
        return sercet;
    }

    public void setSercet(String sercet) {
        this.sercet = sercet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(Integer playstatus) {
        this.playstatus = playstatus;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Boolean getOnLine() {
        return onLine;
    }

    public void setOnLine(Boolean onLine) {
        this.onLine = onLine;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
