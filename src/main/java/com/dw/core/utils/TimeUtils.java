/*
 * Computes day boundaries, custom times of day, same-day checks, formatted dates and
 * year-month-day differences. Each goes through a new Calendar from calendarInstance in the
 * default zone, and the day-boundary helpers delegate to the time-of-day form of
 * getCustomTimeInMillis.
 */
package com.dw.core.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具，使用设备默认时区
 */
public class TimeUtils {

    public static Calendar calendarInstance() {
        // Returns a new Calendar each call, so a caller can change it without affecting anyone
        // else.
        return Calendar.getInstance();
    }

    /**
     * 把 date 当天的时分秒毫秒设为给定值；date 为 null 返回 0
     */
    public static long getCustomTimeInMillis(Date date, int hour, int minute, int second, int millisecond) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so out-of-range values roll over: hour 24 gives 00:00 of
        // the next day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * 以 date 为基础，年月日时分秒毫秒全部设为给定值（month 从 0 开始）；date 为 null 返回 0
     */
    public static long getCustomTimeInMillis(Date date, int year, int month, int day, int hour, int minute, int second, int millisecond) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        // This setter does not touch milliseconds, which would keep those from date without the
        // separate set below.
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * time 所在那天 00:00:00.000
     */
    public static long getCurrentStartTime(long time) {
        return getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
    }

    /**
     * time 所在那天 23:59:59.999
     */
    public static long getCurrentEndTime(long time) {
        return getCustomTimeInMillis(new Date(time), 23, 59, 59, 999);
    }

    public static boolean isTheSameDay(long time1, long time2) {
        Calendar c1 = calendarInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = calendarInstance();
        c2.setTimeInMillis(time2);
        // Compares local year and day of year, so two instants a minute apart on either side of
        // midnight are different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDateFormat(Date date, String pattern) {
        if (date == null || pattern == null) {
            return "";
        }
        // A new SimpleDateFormat per call means no formatter is shared between threads; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDateFormat(long time, String pattern) {
        return getDateFormat(new Date(time), pattern);
    }

    /**
     * 两个日期相差的年、月、天（下标 0、1、2）；target 不早于 current 时为 0,0,0；任一为 null 返回 null
     */
    public static ArrayList<Integer> calendarInterval(Date current, Date target) {
        if (current == null || target == null) {
            return null;
        }
        Calendar cur = calendarInstance();
        cur.setTime(current);
        Calendar tar = calendarInstance();
        tar.setTime(target);
        int dayDiff = 0;
        int monthDiff = 0;
        int yearDiff = 0;
        // Only a strictly later current is measured; an equal or later target leaves all three at
        // 0.
        if (cur.getTimeInMillis() > tar.getTimeInMillis()) {
            dayDiff = cur.get(Calendar.DATE) - tar.get(Calendar.DATE);
            monthDiff = cur.get(Calendar.MONTH) - tar.get(Calendar.MONTH);
            yearDiff = cur.get(Calendar.YEAR) - tar.get(Calendar.YEAR);
            // Borrowing a month: current Mar 5 and target Jan 20 give day −15 and month 2; cur
            // moves to Feb, and with 28 days dayDiff becomes 28 − 20 + 5 = 13 and monthDiff 1.
            if (dayDiff < 0) {
                monthDiff--;
                cur.add(Calendar.MONTH, -1);
                if (cur.getActualMaximum(Calendar.DAY_OF_MONTH) > tar.get(Calendar.DAY_OF_MONTH)) {
                    dayDiff = cur.getActualMaximum(Calendar.DAY_OF_MONTH) - tar.get(Calendar.DAY_OF_MONTH)
                            + cur.get(Calendar.DAY_OF_MONTH);
                } else {
                    // When the previous month is no longer than target's day, for example target
                    // on the 31st and a 30-day previous month, only current's day of month is
                    // counted.
                    dayDiff = cur.get(Calendar.DAY_OF_MONTH);
                }
            }
            if (monthDiff < 0) {
                // For current Feb 2024 and target Nov 2023, month 1 − 10 = −9 becomes 3 and year 1
                // becomes 0.
                monthDiff += 12;
                yearDiff--;
            }
        }
        ArrayList<Integer> ret = new ArrayList<>();
        ret.add(yearDiff);
        ret.add(monthDiff);
        ret.add(dayDiff);
        return ret;
    }
}
