/*
 * Settings payload of fourteen optional fields, covering voice, light and night-light limits,
 * child lock, coaxSleepLight and coaxSleepTime, poseEn, bedtime-story settings, the night-light
 * timer and silenceStartUp. Every field is a boxed wrapper, so null can mean "not included".
 * isEmpty reports whether all of them are null.
 */
package com.dw.btime.dto.hardware.im;

public class AISConfigPushRespData {
    private Integer maxVoice;
    private Integer maxLight;
    private Boolean lightEnable;
    private Boolean childLock;
    private Integer coaxSleepLight;
    private Integer coaxSleepTime;
    private Integer maxNightLight;
    private Boolean poseEn;

    /**
     * The bedtime-story switch, time and enable flag are stored separately. This class does not
     * tie them together, so each one must be set on its own.
     */
    private Boolean bedtimeStorySwitch;
    private Integer bedtimeStoryTime;
    private Boolean bedtimeStoryEn;

    /**
     * nightLightTimeEn and nightLightTime are independent: a time can be present while the flag is
     * null, and isEmpty treats either one alone as content.
     */
    private Boolean nightLightTimeEn;
    private Integer nightLightTime;

    /**
     * silenceStartUp is an Integer rather than a Boolean, so this class does not limit it to two
     * values.
     */
    private Integer silenceStartUp;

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

    public Integer getMaxNightLight() {
        return maxNightLight;
    }

    public void setMaxNightLight(Integer maxNightLight) {
        this.maxNightLight = maxNightLight;
    }

    public Boolean getPoseEn() {
        return poseEn;
    }

    public void setPoseEn(Boolean poseEn) {
        this.poseEn = poseEn;
    }

    public Boolean getBedtimeStorySwitch() {
        return bedtimeStorySwitch;
    }

    public void setBedtimeStorySwitch(Boolean bedtimeStorySwitch) {
        this.bedtimeStorySwitch = bedtimeStorySwitch;
    }

    public Integer getBedtimeStoryTime() {
        return bedtimeStoryTime;
    }

    public void setBedtimeStoryTime(Integer bedtimeStoryTime) {
        this.bedtimeStoryTime = bedtimeStoryTime;
    }

    public Boolean getBedtimeStoryEn() {
        return bedtimeStoryEn;
    }

    public void setBedtimeStoryEn(Boolean bedtimeStoryEn) {
        this.bedtimeStoryEn = bedtimeStoryEn;
    }

    public Integer getNightLightTime() {
        return nightLightTime;
    }

    public void setNightLightTime(Integer nightLightTime) {
        this.nightLightTime = nightLightTime;
    }

    public Boolean getNightLightTimeEn() {
        return nightLightTimeEn;
    }

    public void setNightLightTimeEn(Boolean nightLightTimeEn) {
        this.nightLightTimeEn = nightLightTimeEn;
    }

    public Integer getSilenceStartUp() {
        return silenceStartUp;
    }

    public void setSilenceStartUp(Integer silenceStartUp) {
        this.silenceStartUp = silenceStartUp;
    }

    /**
     * Returns true only when all fourteen fields are null. A Boolean false or an Integer 0 counts
     * as set, so a payload holding just childLock = false is not empty. A new field must be added
     * to this chain, or a payload holding only that field would report empty.
     */
    public boolean isEmpty() {
        return maxVoice == null
                && maxLight == null
                && maxNightLight == null
                && lightEnable == null
                && childLock == null
                && coaxSleepLight == null
                && coaxSleepTime == null
                && poseEn == null
                && bedtimeStoryEn == null
                && bedtimeStoryTime == null
                && bedtimeStorySwitch == null
                && nightLightTimeEn == null
                && nightLightTime == null
                && silenceStartUp == null;
    }
}
