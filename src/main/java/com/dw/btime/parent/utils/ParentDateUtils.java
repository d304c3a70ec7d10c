/*
 * Computes pregnancy day offsets from an expected due date. calculatePregDate yields the
 * calendar-day gap between two dates. calculatePregIndex turns that gap into a position in the day
 * list built by calculatePregDates, and isPregnant28Weeks and getPreDate build on the same kind of
 * gap. Times are first passed through the inherited getCustomTimeInMillis with zero time fields,
 * so only the calendar day counts. The 280-day term used throughout is the length of the window up
 * to and including the due date.
 */
package com.dw.btime.parent.utils;

import android.content.Context;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 孕期相关 时间差的计算
 */

public class ParentDateUtils extends ConfigDateUtils {
    public static final int PGNT_WEEKS_NUMBER = 42;
    /**
     * 28 weeks times 7 days; isOlderThanOneDay compares elapsed pregnancy days against it.
     */
    public static final int _28WEEKS = 196;
    /**
     * 35 weeks times 7 days.
     */
    public static final int _35WEEKS = 245;

    /**
     * 根据过去的某个时刻的时间戳和当前时间
     * 返回两个时间戳的天数间隔
     */
    public static int calculatePregDate(long millisecondsOJanuary1Of1970ofThen, Date nowDate) {
        // Both dates are zeroed to the day before comparing. The result is positive when the first
        // argument's day falls after the second's: day 5 of a year against day 364 of a preceding
        // 365-day year gives 365 + 5 - 364 = 6.
        long now = getCustomTimeInMillis(new Date(millisecondsOJanuary1Of1970ofThen), 0, 0, 0, 0);
        long then = getCustomTimeInMillis(nowDate, 0, 0, 0, 0);
        int day = 0;
        int year = 0;
        int monthDay = 0;
        int maxDay = 0;
        int yearTh = 0;
        int monthDayTh = 0;
        int maxDayTh = 0;
        Calendar nDate = Calendar.getInstance();
        nDate.setTimeInMillis(now);
        year = nDate.get(Calendar.YEAR);
        monthDay = nDate.get(Calendar.DAY_OF_YEAR);
        maxDay = nDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        Calendar nDateTh = Calendar.getInstance();
        nDateTh.setTimeInMillis(then);
        yearTh = nDateTh.get(Calendar.YEAR);
        monthDayTh = nDateTh.get(Calendar.DAY_OF_YEAR);
        maxDayTh = nDateTh.getActualMaximum(Calendar.DAY_OF_YEAR);
        // Across a year boundary the gap adds the days remaining in the earlier date's year to the
        // later date's day-of-year, negated when the first date is the earlier one.
        if (year == yearTh) {
            day = monthDay - monthDayTh;
        } else if (year < yearTh) {
            day = -((maxDay - monthDay) + monthDayTh);
        } else {
            day = (maxDayTh + monthDay) - monthDayTh;
        }
        return day;
    }

    /* 计算出来的是 dayMillis 日期全局数组中对应的日期的索引 index */
    public static int calculatePregIndex(long pregBirthDayMillis, Date date, int preDays) {
        // With the due date first, calculatePregDate gives the days left until it. For preDays 0,
        // a date 10 days before the due date maps to 280 - 10 - 1 = 269 and the due date itself to
        // 279. These match the positions in calculatePregDates when preDays is not negative.
        return (280 + preDays) - calculatePregDate(pregBirthDayMillis, date) - 1;
    }

    /**
     * Returns 0 when no baby is stored for id; otherwise delegates to the inherited calculateBorn
     * with the due date.
     */
    public static int calculateDay(long id, Date date) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(id);
        if (baby != null)
            return calculateBorn(baby.getEdcTime(), date);
        return 0;
    }

    /* 从开始怀孕到今天的时间统一调整此方法 统一调用 */
    public static String getPreDate(Context context, Date dateStamp) {
        // Whole days from today to dateStamp: negative means the date is past, zero means today,
        // positive means still ahead. The magnitude is fed to the plural resource.
        int spanDate = (int) ((getCustomTimeInMillis(dateStamp, 0, 0, 0, 0) -
                getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        String preDate = "";
        if (spanDate < 0) {
            spanDate = -spanDate;
            preDate = context.getResources().getString(R.string.str_pgnt_after_preg) +
                    context.getResources().getQuantityString(R.plurals.str_pgnt_format3, spanDate, spanDate);
        } else if (spanDate == 0) {
            preDate = context.getResources().getString(R.string.str_pgnt_preg);
        } else {
            preDate = context.getResources().getString(R.string.str_pgnt_preg_day_lenght) +
                    context.getResources().getQuantityString(R.plurals.str_pgnt_format3, spanDate, spanDate);
        }
        return preDate;
    }

    private static boolean isOlderThanOneDay(long timestamp) {
        int index = calculatePregIndex(timestamp, new Date(), getBeforeDays(timestamp));
        // index + 1 - beforeDays reduces to 280 minus the days left until the due date, so the
        // beforeDays terms cancel. With 84 days left it is 196 and the check passes; with 85 left
        // it fails.
        return (index + 1 - getBeforeDays(timestamp)) >= _28WEEKS;
    }

    // 孕期是否大于28周
    public static boolean isPregnant28Weeks(BabyData baby) {
        // A missing baby or due date counts as not past 28 weeks.
        if (baby == null || baby.getEdcTime() == null) {
            return false;
        }
        return isOlderThanOneDay(baby.getEdcTime().getTime());
    }

    public static List<Long> calculatePregDates(long pregBirthDayMillis, int preDays) {
        List<Long> dayMillis = new ArrayList<>();

        // A non-positive due-date timestamp yields an empty list, not null.
        if (pregBirthDayMillis <= 0) {
            return dayMillis;
        }

        Date edcTime = new Date(pregBirthDayMillis);

        // 预产期当天零点
        long edcTimeMillis = getCustomTimeInMillis(edcTime, 0, 0, 0, 0);
        // 计算中心数
        int preDayCount = 280;
        // 计算向后端取的可选数
        int afterDayCount = 0;
        // A positive preDays widens the window before the due date, and a negative one becomes
        // days after it. At least 14 days always follow the due date.
        if (preDays != 0) {
            if (preDays > 0) {
                preDayCount += preDays;
            } else {
                afterDayCount = -preDays;
            }
        }
        if (afterDayCount <= 14) {
            afterDayCount = 14;
        }

        // Entries are ascending day starts. preDays 0 gives 279 days back to the due date (indices
        // 0 to 279) plus 14 after, 294 in all; preDays -20 gives 280 plus 20.
        for (int i = preDayCount - 1; i >= 0; i--) {
            long time = edcTimeMillis - (86400000L * i);
            dayMillis.add(time);
        }
        for (int i = 1; i <= afterDayCount; i++) {
            long time = edcTimeMillis + (86400000L * i);
            dayMillis.add(time);
        }
        return dayMillis;
    }

    /**
     * Convenience overloads that zero the time fields of a raw timestamp or Date.
     */
    public static long getCustomTimeInMillis(long rawCountTime) {
        return getCustomTimeInMillis(new Date(rawCountTime));
    }

    public static long getCustomTimeInMillis(Date rawCountTime) {
        return getCustomTimeInMillis(rawCountTime, 0, 0, 0, 0);
    }
}
