package com.dw.btime.config.utils;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

/**
 * Solar (Gregorian) to lunar (Chinese calendar) dates, through ICU's Chinese calendar.
 */
public class LunarSolarUtils {

    public static class Solar {
        public int solarYear;
        /** 1..12 */
        public int solarMonth;
        public int solarDay;

        public Solar(int year, int month, int day) {
            solarYear = year;
            solarMonth = month;
            solarDay = day;
        }
    }

    public static class Lunar {
        /** The Gregorian year in which the lunar year starts, e.g. 2024 for the year starting Feb 10, 2024. */
        public int lunarYear;
        /** 1..12; a leap month has the number of the month it follows. */
        public int lunarMonth;
        public int lunarDay;
    }

    /** null for a null date. */
    public static Lunar SolarToLunar(Solar solar) {
        if (solar == null) {
            return null;
        }
        GregorianCalendar gregorian = new GregorianCalendar(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
        ChineseCalendar chinese = new ChineseCalendar(gregorian.getTime());
        Lunar lunar = new Lunar();
        // ICU counts the extended year from 2637 BC
        lunar.lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
        lunar.lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        return lunar;
    }
}
