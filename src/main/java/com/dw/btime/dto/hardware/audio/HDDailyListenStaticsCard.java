/*
 * Card object based on BaseObject that holds two play durations as boxed Long values. Neither
 * field has a default, so a duration that was never set reads as null rather than zero, and
 * callers doing arithmetic must check for that.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.base.BaseObject;

public class HDDailyListenStaticsCard extends BaseObject {
    private Long yestodayPlayDuration;
    private Long lastWeekPlayDuration;

    public Long getLastWeekPlayDuration() {
        return lastWeekPlayDuration;
    }

    public void setLastWeekPlayDuration(Long lastWeekPlayDuration) {
        this.lastWeekPlayDuration = lastWeekPlayDuration;
    }

    public Long getYestodayPlayDuration() {
        return yestodayPlayDuration;
    }

    public void setYestodayPlayDuration(Long yestodayPlayDuration) {
        this.yestodayPlayDuration = yestodayPlayDuration;
    }
}
