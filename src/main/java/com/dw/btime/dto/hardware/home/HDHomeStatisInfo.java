/*
 * Serializable holder of last-week and yesterday play durations, used as the type of
 * HDHomePageRes.statisInfo. Both are boxed Longs, so null means not set, and unboxing a null value
 * throws.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeStatisInfo implements Serializable {
    private Long lastWeekPlayDuration;

    private Long yesterdayPlayDuration;

    public Long getLastWeekPlayDuration() {
        return lastWeekPlayDuration;
    }

    public void setLastWeekPlayDuration(Long lastWeekPlayDuration) {
        this.lastWeekPlayDuration = lastWeekPlayDuration;
    }

    public Long getYesterdayPlayDuration() {
        return yesterdayPlayDuration;
    }

    public void setYesterdayPlayDuration(Long yesterdayPlayDuration) {
        this.yesterdayPlayDuration = yesterdayPlayDuration;
    }
}
