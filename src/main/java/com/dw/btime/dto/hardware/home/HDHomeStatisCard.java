/*
 * Card extending HDHomeBaseCard with two play durations, one for last week and one for yesterday,
 * as boxed Longs that stay null until set.
 */
package com.dw.btime.dto.hardware.home;

public class HDHomeStatisCard extends HDHomeBaseCard{
    private static final long serialVersionUID = 3318669248548168146L;

    private Long lastWeekPlayDuration;

    /**
     * Spelled yestoday here but yesterdayPlayDuration in HDHomeStatisInfo, so copying between the
     * two classes by property name would skip this field.
     */
    private Long yestodayPlayDuration;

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
