/*
 * Holds one device status snapshot as plain mutable data, on top of the fields inherited from
 * AISBaseRespData. It covers playback state, the current item and album, battery, link state,
 * volume, theme, a version string, and bedtime-story and night-light settings. Every field is a
 * boxed type with no initial value, so each getter returns null until its setter runs. Callers
 * must check for null before unboxing, because unboxing a null Integer, Long or Boolean throws
 * NullPointerException. The accessors only store and return values, so they can be called in any
 * order.
 */
package com.dw.btime.dto.hardware.im;

public class AISDeviceStatusRespData extends AISBaseRespData {
    private Integer aId;
    private Integer battery;
    private Boolean onLine;
    private String sercet;
    /**
     * duration and progress are both Long, and nothing here keeps progress within 0 to duration;
     * any such check belongs to the code that fills or reads these fields.
     */
    private Long duration;
    private Long progress;
    /**
     * IAIStory.MusicStatusType defines the integer codes 1 to 6 for playback actions, but this
     * setter accepts any Integer, including null.
     */
    private Integer playstatus;
    /**
     * IAIStory.AISPlayMode lists the codes 1 to 8 and 13 to 17; the field is not checked against
     * them, so an undefined value such as 10 is stored as given.
     */
    private Integer playMode;
    private Integer volume;
    private String title;
    private Integer themeStyle;
    /**
     * versioncode is kept as text, not parsed, so two versions can only be compared as strings
     * here.
     */
    private String  versioncode;
    /**
     * IAIStory.AISSubMode defines the codes 1 to 6 and 100; no check ties this field to them.
     */
    private Integer subMode;
    /**
     * In IAIStory.AIS_Play_Loop_Mode, 0 is itself a valid code (SEQUENTIAL), so only null, not 0,
     * shows that this value was never set.
     */
    private Integer playloopmode;
    private String  albumTitle;
    /**
     * albumId is a Long here and in AISPlayModePushData, but an Integer in AISPlayInfoRespData, so
     * copying between those classes needs a conversion.
     */
    private Long albumId;
    /**
     * Each Boolean setting here has three states (null, true or false), and code that reads it as
     * a plain boolean must decide what null means.
     */
    private Boolean bedtimeStorySwitch;
    private Integer bedtimeStoryTime;
    private Boolean bedtimeStoryEn;
    private Integer lightLightTime;
    private Boolean nightLightTimeEn;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Integer getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(Integer playstatus) {
        this.playstatus = playstatus;
    }

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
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

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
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

    public Integer getLightLightTime() {
        return lightLightTime;
    }

    public void setLightLightTime(Integer lightLightTime) {
        this.lightLightTime = lightLightTime;
    }

    public Boolean getNightLightTimeEn() {
        return nightLightTimeEn;
    }

    public void setNightLightTimeEn(Boolean nightLightTimeEn) {
        this.nightLightTimeEn = nightLightTimeEn;
    }

    public Integer getPlayloopmode() {
        return playloopmode;
    }

    public void setPlayloopmode(Integer playloopmode) {
        this.playloopmode = playloopmode;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public Integer getSubMode() {
        return subMode;
    }

    public void setSubMode(Integer subMode) {
        this.subMode = subMode;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
