package com.dw.btime.fragment.search;

/**
 * One day cell. prev and next mark filler days from the neighbouring months.
 */
public class SearchDateItem {
    public long time;
    public int day;
    public boolean selected;
    public boolean hasData;
    public boolean prev;//prev month date
    public boolean next;//next month date
    public long timeWithOutHMS;
}
