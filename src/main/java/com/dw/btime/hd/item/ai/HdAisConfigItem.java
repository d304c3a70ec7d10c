/*
 * Holds a device's settings for display and editing, filled from an AISConfigPushRespData by
 * update, which both constructors call. Each field read from the response falls back to a fixed
 * default when its getter returns null. A null response applies those defaults in one go. After
 * construction, the setters change the fields directly, and nothing here validates the values.
 */
package com.dw.btime.hd.item.ai;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;

public class HdAisConfigItem extends BaseItem {
    /**
     * These are the defaults update uses when the response, or one field of it, is missing.
     */
    public static final int S_DEFAULT_MAX_VOICE                     = 100;
    public static final int S_DEFAULT_MAX_LIGHT                     = 100;
    public static final int S_DEFAULT_MAX_COAX_SLEEP_LIGHT          = 100;
    /**
     * 30 is both the fallback for coaxSleepTime and one of the listed time choices,
     * S_DEFAULT_COAX_SLEEP_TIME_10 to _60.
     */
    public static final int S_DEFAULT_MAX_COAX_SLEEP_TIME           = 30;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_10            = 10;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_15            = 15;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_20            = 20;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_30            = 30;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_60            = 60;

    private int maxVoice;
    private int maxLight;
    private int maxNightLight;
    private boolean lightEnable;
    private boolean childLock;
    private int coaxSleepLight;
    private int coaxSleepTime;
    //姿态开关，默认关闭
    private boolean poseEn;

    //讲故事开关，默认关闭
    private boolean bedtimeStoryEn;
    //讲故事开关的时间
    private int bedtimeStoryTime;
    //讲故事的开关状态
    private boolean bedtimeStorySwitch;
    //夜灯时间开关，默认是关闭的
    private boolean nightLightTimeEn;
    //夜灯时间，默认是2200
    private int nightLightTime;
    //开机静音
    private int silentBoot;

    /**
     * Uses item type 0 for callers that do not pass a list type.
     */
    public HdAisConfigItem(AISConfigPushRespData data) {
       this(0, data);
    }
    public HdAisConfigItem(int itemType, AISConfigPushRespData data) {
            super(itemType);
        update(data);
    }

    public void update(AISConfigPushRespData data){
            // The null branch gives each field it sets the same value the non-null path uses when
            // that field is missing.
            if(data == null){
                maxVoice = S_DEFAULT_MAX_VOICE;
                maxLight = S_DEFAULT_MAX_LIGHT;
                lightEnable = false;
                childLock = false;
                maxNightLight = 100;
                coaxSleepLight = S_DEFAULT_MAX_COAX_SLEEP_LIGHT;
                coaxSleepTime = S_DEFAULT_MAX_COAX_SLEEP_TIME;
                bedtimeStoryEn = false;
                bedtimeStorySwitch = false;
                bedtimeStoryTime = 0;
                nightLightTimeEn = false;
                nightLightTime = 2200;
                // 165 is a raw fallback for silentBoot, which this class stores as a plain int and
                // does not interpret.
                silentBoot = 165;
                return;
            }
            this.maxVoice = data.getMaxVoice() == null ? S_DEFAULT_MAX_VOICE : data.getMaxVoice();
            this.maxLight = data.getMaxLight() == null ? S_DEFAULT_MAX_LIGHT : data.getMaxLight();
            // maxNightLight uses a literal 100 instead of a named constant, matching the null
            // branch.
            this.maxNightLight = data.getMaxNightLight() == null ? 100 : data.getMaxNightLight();
            // Boolean fields fall back to false when missing, so an absent flag reads as off.
            this.lightEnable = data.getLightEnable() == null ? false : data.getLightEnable();
            this.childLock = data.getChildLock() == null ? false : data.getChildLock();
            this.coaxSleepLight = data.getCoaxSleepLight() == null ? S_DEFAULT_MAX_COAX_SLEEP_LIGHT : (data.getCoaxSleepLight());
            // coaxSleepTime is stored as given; nothing here checks it against the listed choices.
            this.coaxSleepTime =data.getCoaxSleepTime() == null ? S_DEFAULT_MAX_COAX_SLEEP_TIME : (data.getCoaxSleepTime());
            this.poseEn = data.getPoseEn() == null ? false : data.getPoseEn();
            this.bedtimeStoryEn = data.getBedtimeStoryEn() == null ? false : data.getBedtimeStoryEn();
            this.bedtimeStoryTime = data.getBedtimeStoryTime() == null ? 0 : data.getBedtimeStoryTime();
            this.bedtimeStorySwitch = data.getBedtimeStorySwitch() == null ? false : data.getBedtimeStorySwitch();
            this.nightLightTimeEn = data.getNightLightTimeEn() == null ? false : data.getNightLightTimeEn();
            this.nightLightTime =data.getNightLightTime() == null ? 2200 : (data.getNightLightTime());
            // silentBoot is filled from getSilenceStartUp, which has a different name on the
            // response than on this item.
            this.silentBoot = data.getSilenceStartUp() == null ? 165 : (data.getSilenceStartUp());
    }

    public int getMaxVoice() {
        return maxVoice;
    }

    public void setMaxVoice(int maxVoice) {
        this.maxVoice = maxVoice;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        this.maxLight = maxLight;
    }

    public int getMaxNightLight() {
        return maxNightLight;
    }

    public void setMaxNightLight(int maxNightLight) {
        this.maxNightLight = maxNightLight;
    }

    public boolean isLightEnable() {
        return lightEnable;
    }

    public void setLightEnable(boolean lightEnable) {
        this.lightEnable = lightEnable;
    }

    public boolean isChildLock() {
        return childLock;
    }

    public void setChildLock(boolean childLock) {
        this.childLock = childLock;
    }

    public int getCoaxSleepLight() {
        return coaxSleepLight;
    }

    public void setCoaxSleepLight(int coaxSleepLight) {
        this.coaxSleepLight = coaxSleepLight;
    }

    public int getCoaxSleepTime() {
        return coaxSleepTime;
    }

    public void setCoaxSleepTime(int coaxSleepTime) {
        this.coaxSleepTime = coaxSleepTime;
    }

    public boolean isPoseEn() {
        return poseEn;
    }

    public void setPoseEn(boolean poseEn) {
        this.poseEn = poseEn;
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

    /**
     * These nightlight accessors use boxed types over primitive fields. The getters never return
     * null, and passing null to either setter throws NullPointerException on unboxing.
     */
    public Boolean getNightLightTimeEn() {
        return nightLightTimeEn;
    }

    public void setNightLightTimeEn(Boolean nightLightTimeEn) {
        this.nightLightTimeEn = nightLightTimeEn;
    }

    public Integer getNightLightTime() {
        return nightLightTime;
    }

    public void setNightLightTime(Integer nightLightTime) {
        this.nightLightTime = nightLightTime;
    }

    public int getSilentBoot() {
        return silentBoot;
    }

    public void setSilentBoot(int silentBoot) {
        this.silentBoot = silentBoot;
    }
}
