/*
 * Plain holder linking an audio id to a theme id, with an order value and a month range. It has no
 * base class, and the setters store any value, null included, without checking that startMonth is
 * not after endMonth.
 */
package com.dw.btime.dto.hardware.audio;

public class HDThemeAudio {
    private Long audioId;
    private Long themeId;
    private Integer order;
    private Integer startMonth;     //起始月龄
    private Integer endMonth;   //结束月龄

    public Long getAudioId() {
        return audioId;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }
}
