/*
 * Plain holder linking an audio id to an ad start time and an ad end time. It has no base class,
 * and the setters store any value, null included, without checking that the start comes before the
 * end.
 */
package com.dw.btime.dto.hardware.audio;

public class HDAudioAds {
    private Long audioId;
    private Integer adsStartTime;
    private Integer adsEndTime;

    public Long getAudioId() {
        return audioId;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public Integer getAdsStartTime() {
        return adsStartTime;
    }

    public void setAdsStartTime(Integer adsStartTime) {
        this.adsStartTime = adsStartTime;
    }

    public Integer getAdsEndTime() {
        return adsEndTime;
    }

    public void setAdsEndTime(Integer adsEndTime) {
        this.adsEndTime = adsEndTime;
    }
}
