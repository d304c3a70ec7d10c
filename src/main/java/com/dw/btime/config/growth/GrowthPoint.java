/*
 * Holds one measured float value with its time and an optional record time; the two-argument
 * constructor leaves recordTime at 0, and toString prints only value and time.
 */
package com.dw.btime.config.growth;

public class GrowthPoint {
    public float value;
    public long time;
    public long recordTime;
    public boolean red;

    public GrowthPoint(float value, long time, long record) {
        this.value = value;
        this.time = time;
        this.recordTime = record;
    }

    public GrowthPoint(float value, long time) {
        this.value = value;
        this.time = time;
        this.recordTime = 0;
    }

    @Override
    public java.lang.String toString() {
        return value + ", " + time;
    }
}
