/*
 * Public-field data holder with no behavior, grouping times, a day count, codes, types, names and
 * flags.
 */
package com.dw.btime.engine;

public class AlarmItem {
    public long bid;
    public long time;
    public long oriTime;
    public float days;
    public int requestCode;
    public int type;
    public String vaccName;
    public boolean isBabyClose;
    public String babyName;
    public long intentType;
}
