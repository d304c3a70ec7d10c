/*
 * Holds a device status report that extends AISBaseRespData. It carries the item id, battery, link
 * state, playback progress, status, mode and title. It also holds device settings: maximum voice,
 * light and night-light levels, light and child-lock switches, sleep-aid light and time values,
 * and a pose switch. Fields are boxed, start as null, and can be set in any order.
 */
package com.dw.btime.dto.hardware.im;

public class AISStatusData extends AISBaseRespData {
    private Integer aId;
    private Integer battery;
    private Boolean onLine;
    private String sercet;
    /**
     * progress is an Integer here but a Long in AISDeviceStatusRespData and AISPlayInfoRespData,
     * so moving a value into this class narrows it, and a long narrowed to int keeps only its low
     * 32 bits.
     */
    private Integer progress;
    private Integer playstatus;
    private Integer playMode;
    private String title;
    /**
     * maxVoice, maxLight and maxNightLight have no bounds checks; any Integer, including a
     * negative value or null, is stored.
     */
    private Integer maxVoice;
    private Integer maxLight;
    private Integer maxNightLight;
    /**
     * lightEnable and childLock are three-state Booleans, and null means no value was given.
     */
    private Boolean lightEnable;
    private Boolean childLock;
    private Integer coaxSleepLight;
    private Integer coaxSleepTime;
    /**
     * Only an on or off switch is held here; no field in this class carries the pose codes of
     * IAIStory.AISPoseStatus.
     */
    private Boolean poseEn;

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public String getSercet() {
        return sercet;
    }

    public void setSercet(String sercet) {
        this.sercet = sercet;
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

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Integer getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(Integer playstatus) {
        this.playstatus = playstatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getMaxVoice() {
        return maxVoice;
    }

    public void setMaxVoice(Integer maxVoice) {
        this.maxVoice = maxVoice;
    }

    public Integer getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(Integer maxLight) {
        this.maxLight = maxLight;
    }

    public Integer getMaxNightLight() {
        return maxNightLight;
    }

    public void setMaxNightLight(Integer maxNightLight) {
        this.maxNightLight = maxNightLight;
    }

    public Boolean getLightEnable() {
        return lightEnable;
    }

    public void setLightEnable(Boolean lightEnable) {
        this.lightEnable = lightEnable;
    }

    public Boolean getChildLock() {
        return childLock;
    }

    public void setChildLock(Boolean childLock) {
        this.childLock = childLock;
    }

    public Integer getCoaxSleepLight() {
        return coaxSleepLight;
    }

    public void setCoaxSleepLight(Integer coaxSleepLight) {
        this.coaxSleepLight = coaxSleepLight;
    }

    public Integer getCoaxSleepTime() {
        return coaxSleepTime;
    }

    public void setCoaxSleepTime(Integer coaxSleepTime) {
        this.coaxSleepTime = coaxSleepTime;
    }

    public Boolean getPoseEn() {
        return poseEn;
    }

    public void setPoseEn(Boolean poseEn) {
        this.poseEn = poseEn;
    }

}
