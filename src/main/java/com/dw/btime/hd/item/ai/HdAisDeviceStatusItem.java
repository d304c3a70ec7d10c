/*
 * Holds the last reported playback and device status, copied from an AISDeviceStatusRespData by
 * update. The constructors call update, and it can be called again for each new report. Missing
 * values become fixed fallbacks, and several ids and modes become -1. The rest of the class is
 * plain accessors over the copied fields.
 */
package com.dw.btime.hd.item.ai;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;

public class HdAisDeviceStatusItem extends BaseItem {
    private int playMode;
    private int subMode;
    private int aId;
    private long albumId;
    private int status;
    private long progress;
    private int battery;
    private boolean onLine;

    private int playstatus;
    private String title;
    private String secret;

    //讲故事开关，默认打开
    private boolean bedtimeStoryEn;
    //讲故事开关的时间
    private int bedtimeStoryTime;
    //讲故事的开关状态
    private boolean bedtimeStorySwitch;
    //主题风格
    private int themeStyle;
    //夜灯时间开关，默认是关闭的
    private boolean nightLightTimeEn;
    //夜灯时间，默认是2200
    private int lightLightTime;

    /**
     * Uses item type 0.
     */
    public HdAisDeviceStatusItem(AISDeviceStatusRespData data) {
        this(0, data);
    }
    public HdAisDeviceStatusItem(int itemType, AISDeviceStatusRespData data) {
            super(itemType);
        update(data);
    }
    public void update(AISDeviceStatusRespData data){
            // On null data only playMode and onLine are reset, to -1 and false, and every other
            // field keeps its earlier value.
            if(data == null){
                 playMode = -1;
                 onLine = false;
                return;
            }
            // A response without playMode gives 8, not the -1 used for null data, so the two cases
            // stay distinct.
            playMode = data.getPlayMode() == null ? 8 : (data.getPlayMode());
            subMode = data.getSubMode() == null ? -1 : (data.getSubMode());
            aId = data.getaId() == null ? -1 : (data.getaId());
            // albumId is a long, so the -1 fallback widens to -1L.
            albumId = data.getAlbumId() == null ? -1 : (data.getAlbumId());
            status = data.getStatus() == null ? 0 : (data.getStatus());
            progress = data.getProgress() == null ? 0 : (data.getProgress());
            battery = data.getBattery() == null ? 0 : (data.getBattery());
            onLine = data.getOnLine() == null ? false : (data.getOnLine());
            // A missing playstatus falls back to 3, a raw code this class does not interpret.
            playstatus = data.getPlaystatus() == null ? 3 : (data.getPlaystatus());
            title = data.getTitle();
            // Read from getSercet, which is spelled differently from this item's getSecret.
            secret = data.getSercet();

            themeStyle = data.getThemeStyle() == null ? -1 : data.getThemeStyle();

            // Unlike HdAisConfigItem, a missing bedtimeStoryEn defaults to true here, and a
            // missing bedtimeStoryTime defaults to 2030 instead of 0.
            bedtimeStoryEn = data.getBedtimeStoryEn() == null ? true : data.getBedtimeStoryEn();
            bedtimeStoryTime = data.getBedtimeStoryTime() == null ? 2030 : data.getBedtimeStoryTime();
            bedtimeStorySwitch = data.getBedtimeStorySwitch() == null ? false : data.getBedtimeStorySwitch();

            nightLightTimeEn =data.getNightLightTimeEn() == null ? false : (data.getNightLightTimeEn());
            // lightLightTime is read from the response getter of the same name. It falls back to
            // 2200, the same fallback HdAisConfigItem uses for nightLightTime.
            lightLightTime =data.getLightLightTime() == null ? 2200 : (data.getLightLightTime());
    }
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public int getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(int playstatus) {
        this.playstatus = playstatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean isBedtimeStoryEn() {
        return bedtimeStoryEn;
    }

    public void setBedtimeStoryEn(boolean bedtimeStoryEn) {
        this.bedtimeStoryEn = bedtimeStoryEn;
    }

    public int getBedtimeStoryTime() {
        return bedtimeStoryTime;
    }

    public void setBedtimeStoryTime(int bedtimeStoryTime) {
        this.bedtimeStoryTime = bedtimeStoryTime;
    }

    public boolean isBedtimeStorySwitch() {
        return bedtimeStorySwitch;
    }

    public void setBedtimeStorySwitch(boolean bedtimeStorySwitch) {
        this.bedtimeStorySwitch = bedtimeStorySwitch;
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
    }

    public boolean isNightLightTimeEn() {
        return nightLightTimeEn;
    }

    public void setNightLightTimeEn(boolean nightLightTimeEn) {
        this.nightLightTimeEn = nightLightTimeEn;
    }

    public int getLightLightTime() {
        return lightLightTime;
    }

    public void setLightLightTime(int lightLightTime) {
        this.lightLightTime = lightLightTime;
    }
}
