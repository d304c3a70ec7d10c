/*
 * Holds the display settings of one overlay ad on top of what AdBaseOverlay carries: skip text,
 * display-frequency limits, counters, screen, material and logo types, and an optional native
 * landing page. Every number is a boxed Integer, so a value that was never set reads back as null
 * and callers must check it before unboxing.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.overlay.AdBaseOverlay;

public class AdOverlay  extends AdBaseOverlay {

    private String skipText;                        //(UI)跳过广告的文本
    private Integer maxCount;                       //主页最大次数
    private Integer showInterval;                   //天数间隔
    private Integer enterCount;                     //进应用次数
    private Integer skipCount;                      //跳过次数
    private Integer screenType;                     //屏幕类型
    private Integer materialType;                   //图片类型
    private Integer totalShowCount;                 //总曝光量
    private Integer logoType;                       //logo类型
    /**
     * Stored as the same reference that is passed to the setter and handed back by the getter, so
     * changes made through that object are seen here.
     */
    private AdOverlayNativeLandingPage nativeLandingPage; //广告的原生落地页

    public String getSkipText() {
        return skipText;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    /**
     * Returns null when the source omitted the value; assigning that result straight to an int
     * throws NullPointerException. The same holds for every Integer getter in this class.
     */
    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(Integer showInterval) {
        this.showInterval = showInterval;
    }

    public Integer getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public Integer getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(Integer enterCount) {
        this.enterCount = enterCount;
    }

    public Integer getScreenType() {
        return screenType;
    }

    public void setScreenType(Integer screenType) {
        this.screenType = screenType;
    }

    public Integer getMaterialType() {
        return materialType;
    }

    public void setMaterialType(Integer materialType) {
        this.materialType = materialType;
    }

    public Integer getTotalShowCount() {
        return totalShowCount;
    }

    public void setTotalShowCount(Integer totalShowCount) {
        this.totalShowCount = totalShowCount;
    }

    public Integer getLogoType() {
        return logoType;
    }

    public void setLogoType(Integer logoType) {
        this.logoType = logoType;
    }

    public AdOverlayNativeLandingPage getNativeLandingPage() {
        return nativeLandingPage;
    }

    public void setNativeLandingPage(AdOverlayNativeLandingPage nativeLandingPage) {
        this.nativeLandingPage = nativeLandingPage;
    }
}
