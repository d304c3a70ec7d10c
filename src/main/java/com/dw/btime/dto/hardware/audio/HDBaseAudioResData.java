/*
 * Base holder for a list of HDAudioFull items plus a week number; HDDailyListenData and
 * HDEdifyData extend it and each adds a theme.
 */
package com.dw.btime.dto.hardware.audio;

import java.util.List;

public class HDBaseAudioResData {
    private List<HDAudioFull> audioFullList;
    private Integer week;

    public List<HDAudioFull> getAudioFullList() {
        return audioFullList;
    }

    public void setAudioFullList(List<HDAudioFull> audioFullList) {
        this.audioFullList = audioFullList;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }
}
