/*
 * Holds a start and an end duration as nullable Integers. Nothing checks that durationStart is at
 * most durationEnd, so a reversed or half-filled range is stored as given.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class CourseDurationBean implements Serializable {
    private Integer durationEnd;
    private Integer durationStart;

    public Integer getDurationEnd() {
        return durationEnd;
    }

    public void setDurationEnd(Integer durationEnd) {
        this.durationEnd = durationEnd;
    }

    public Integer getDurationStart() {
        return durationStart;
    }

    public void setDurationStart(Integer durationStart) {
        this.durationStart = durationStart;
    }
}
