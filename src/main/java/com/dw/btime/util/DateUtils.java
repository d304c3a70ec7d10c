/*
 * Date helpers that need Android resources, on top of an inherited date toolkit. One group reads a
 * packed per-month table and the sexagenary and zodiac name tables to produce traditional Chinese
 * calendar labels, looking up display strings through a Context. The rest are Calendar-based
 * checks for same month, year or weekend, plus month-boundary timestamps, where 0 means "no
 * result" and the ForLong variants turn that into null. A few methods only forward to inherited
 * overloads or to BPDateUtils. The only shared mutable state is the lazily filled mLunar24Day
 * string array.
 */
package com.dw.btime.util;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.module.baopai.utils.BPDateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 有一些工具代码是使用了Android 相关SDK的，这类放在这里
 *
 */
public class DateUtils extends ConfigDateUtils {
    /**
     * One packed entry per month for 1901 to 2050, indexed as (year - 1901) * 12 + month - 1.
     * getLunarSpecialDate reads each entry as two four-bit fields: the high field is subtracted
     * from 15 and the low field is added to 15. Entries must stay in year-then-month order, or
     * every later lookup shifts.
     */
    private static final int lunarYearInfo[] = {150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164, 150, 150, 151,
            135, 121, 121, 121, 105, 120, 120, 150, 165, 135, 150, 135, 135, 121, 105, 105, 105, 120, 120, 134, 165,
            150, 165, 150, 151, 136, 120, 120, 121, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120,
            119, 150, 164, 150, 150, 151, 151, 121, 121, 121, 105, 120, 120, 150, 165, 135, 150, 135, 135, 121, 105,
            105, 105, 120, 120, 134, 165, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151,
            151, 120, 121, 121, 105, 120, 119, 150, 164, 150, 150, 151, 151, 121, 121, 121, 105, 120, 120, 150, 165,
            135, 150, 135, 135, 121, 105, 105, 105, 120, 120, 134, 165, 150, 165, 150, 151, 136, 120, 120, 105, 120,
            135, 149, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 180, 150, 166, 151, 151, 121, 121,
            121, 105, 120, 120, 150, 165, 151, 150, 151, 135, 121, 121, 105, 105, 120, 120, 150, 165, 150, 165, 150,
            151, 136, 120, 120, 121, 119, 135, 149, 180, 150, 166, 150, 151, 120, 121, 120, 105, 120, 135, 150, 180,
            150, 166, 151, 151, 121, 121, 121, 105, 120, 119, 150, 165, 151, 150, 151, 135, 121, 121, 105, 105, 120,
            120, 150, 165, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180, 150, 165, 150, 151, 120, 121,
            120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 121, 121, 121, 105, 120, 119, 150, 164, 150, 150, 151,
            135, 121, 121, 105, 105, 120, 120, 150, 165, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180,
            150, 165, 150, 151, 120, 121, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120,
            119, 150, 164, 150, 150, 151, 135, 121, 121, 121, 105, 120, 120, 150, 165, 150, 165, 150, 150, 136, 120,
            120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 150, 180, 150, 166, 151,
            151, 120, 121, 121, 105, 120, 119, 150, 164, 150, 150, 151, 135, 121, 121, 121, 105, 120, 120, 150, 165,
            150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120,
            135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164, 150, 150, 151, 151, 121, 121,
            121, 105, 120, 120, 150, 165, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150,
            151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164,
            150, 150, 151, 151, 121, 121, 121, 105, 120, 120, 150, 165, 150, 165, 150, 150, 136, 120, 120, 120, 135,
            135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121,
            121, 105, 120, 119, 150, 164, 150, 150, 151, 151, 121, 121, 121, 105, 120, 120, 150, 165, 150, 165, 166,
            150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180,
            150, 166, 151, 151, 120, 121, 120, 105, 120, 119, 150, 180, 150, 166, 151, 151, 121, 121, 121, 105, 120,
            120, 150, 165, 166, 165, 166, 150, 136, 136, 120, 120, 135, 135, 165, 180, 150, 165, 150, 151, 136, 121,
            120, 121, 119, 135, 149, 180, 150, 165, 150, 151, 120, 121, 120, 105, 120, 119, 150, 180, 150, 166, 151,
            151, 121, 121, 121, 105, 120, 120, 150, 165, 166, 165, 166, 150, 136, 136, 120, 120, 135, 135, 165, 180,
            150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180, 150, 165, 150, 151, 120, 121, 120, 104, 120,
            135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 165, 165, 165, 166, 150, 136, 136,
            120, 120, 135, 135, 165, 180, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180, 150, 165, 150,
            151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164,
            165, 165, 166, 150, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135,
            135, 150, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121,
            121, 105, 120, 119, 150, 164, 165, 165, 166, 150, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150,
            150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180,
            150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164, 165, 165, 166, 166, 136, 136, 136, 120, 135,
            135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120,
            120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 121, 105, 120, 119, 150, 164, 165, 165, 166,
            166, 136, 136, 136, 120, 135, 135, 165, 181, 150, 165, 166, 150, 136, 120, 120, 120, 135, 135, 149, 180,
            150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 150, 166, 151, 151, 120, 121, 120, 105, 120,
            119, 150, 164, 165, 181, 166, 166, 136, 137, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 136,
            120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 120, 135, 150, 180, 150, 166, 150,
            151, 120, 121, 120, 105, 120, 119, 150, 164, 165, 181, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180,
            150, 165, 166, 150, 136, 136, 120, 120, 119, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 119,
            135, 149, 180, 150, 165, 150, 151, 120, 121, 120, 105, 120, 119, 150, 180, 165, 181, 166, 166, 135, 136,
            136, 120, 135, 135, 165, 180, 166, 165, 166, 150, 136, 136, 120, 120, 135, 135, 165, 180, 150, 165, 150,
            151, 136, 120, 120, 121, 119, 135, 149, 180, 150, 165, 150, 151, 136, 121, 120, 105, 120, 135, 150, 180,
            165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 180, 165, 165, 166, 150, 136, 136, 136, 120, 135,
            135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 121, 119, 135, 149, 180, 150, 165, 134, 151, 136, 120,
            120, 105, 120, 135, 150, 180, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166,
            150, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180,
            150, 165, 150, 151, 136, 118, 120, 105, 120, 135, 150, 180, 165, 181, 166, 166, 135, 136, 136, 120, 135,
            134, 165, 179, 165, 165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120,
            120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120, 135, 150, 180, 165, 181, 166,
            166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180,
            150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 105, 120,
            135, 150, 180, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136,
            136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 150, 165, 150,
            151, 136, 120, 120, 105, 120, 135, 150, 180, 165, 181, 166, 166, 135, 136, 135, 120, 135, 134, 165, 179,
            165, 181, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135,
            135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 120, 135, 150, 180, 165, 181, 165, 166, 135, 136,
            135, 120, 135, 134, 165, 179, 165, 181, 166, 166, 135, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166,
            150, 136, 136, 120, 120, 135, 135, 149, 180, 150, 165, 150, 151, 136, 120, 120, 121, 119, 135, 149, 180,
            165, 180, 165, 166, 135, 136, 135, 120, 135, 134, 165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135,
            135, 165, 180, 166, 165, 166, 150, 136, 136, 120, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120,
            120, 121, 119, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 134, 165, 195, 165, 181, 166,
            166, 135, 136, 136, 120, 135, 134, 165, 180, 165, 165, 166, 150, 136, 136, 136, 120, 135, 135, 165, 180,
            150, 165, 150, 150, 136, 120, 120, 121, 119, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135,
            150, 165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136,
            136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135, 135, 149, 180, 165, 180, 165,
            166, 151, 135, 135, 120, 135, 150, 165, 195, 165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179,
            165, 165, 166, 166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 150, 150, 136, 120, 120, 120, 135,
            135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 150, 165, 195, 165, 181, 166, 166, 136, 136,
            136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 120, 136, 120, 135, 135, 165, 180, 150, 165, 166,
            150, 136, 136, 120, 120, 135, 135, 149, 180, 165, 180, 165, 166, 151, 135, 135, 120, 135, 150, 165, 195,
            165, 181, 166, 166, 135, 136, 136, 120, 135, 134, 165, 179, 165, 165, 166, 166, 136, 136, 136, 120, 135,
            135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180, 165, 180, 165, 166, 151, 135,
            135, 120, 135, 150, 165, 195, 165, 181, 165, 166, 135, 136, 135, 120, 135, 134, 165, 179, 165, 181, 166,
            166, 136, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136, 120, 120, 135, 135, 149, 180,
            165, 180, 165, 166, 151, 135, 135, 136, 135, 150, 165, 195, 165, 180, 165, 166, 135, 136, 135, 120, 135,
            134, 165, 179, 165, 181, 166, 166, 135, 136, 136, 120, 135, 135, 165, 180, 150, 165, 166, 150, 136, 136,
            120, 120, 135, 135, 149, 180, 165, 180, 165, 165, 151, 135, 135, 136, 134, 150, 164, 195, 165, 165, 165,
            166, 151, 135, 135, 120, 135, 134, 165, 195, 165, 181, 166, 166, 135, 136, 120, 120, 135, 135};

    /**
     * Ten stems and twelve branches, in cycle order, so that getSexagenaryName can pick each one
     * by remainder.
     */
    private static final String[] heavenlyStems = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /**
     * Same order as earthlyBranches, so index 0 of both tables starts the twelve-year cycle.
     */
    private static final String[] zodiacAnimals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /**
     * Returns a resource string only when day equals the day computed from that month's table
     * entry, and null otherwise or outside 1901 to 2050.
     */
    public static String getLunarSpecialDate(Context context, int year, int month, int day) {
        if (year >= 1901 && year <= 2050) {
            try {
                // Assumes a 1-based month from 1 to 12; any exception in the lookup is caught
                // below and the method returns null.
                int temp = lunarYearInfo[(year - 1901) * 12 + month - 1];

                int day_;
                // Days 1 to 14 are checked against the first-half field and days 15 and up against
                // the second-half field. With a high field of 9, for example, only day 6 can match
                // in the first half.
                if (day < 15) {
                    day_ = 15 - (temp >> 4 & 15);
                } else {
                    day_ = 15 + (temp & 15);

                }
                int index = -1;
                if (day_ == day) {
                    // Two slots per month: month 3 matched on day 20 gives (3 - 1) * 2 + 1 = 5.
                    // Day 15 goes to the second-half branch above but gets slot offset 0 here,
                    // because the test is day <= 15.
                    index = (month - 1) * 2 + (day <= 15 ? 0 : 1);
                }
                // Loaded once into the shared static array and reused afterwards, so context must
                // be non-null only while the cache is still empty.
                if (mLunar24Day == null) {
                    mLunar24Day = context.getResources().getStringArray(R.array.lunar_24_day);
                }
                // The bounds check keeps a short resource array from throwing, and such an index
                // falls through to null.
                if (index >= 0 && index < mLunar24Day.length)
                    return mLunar24Day[index];
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 传入 offset 传回干支, 0=甲子
     */
    private static String getSexagenaryName(int num) {
        // Because 60 is the least common multiple of 10 and 12, each offset from 0 to 59 maps to a
        // distinct pair and the names repeat every 60.
        return heavenlyStems[num % 10] + earthlyBranches[num % 12];
    }

    public static String cyclical(int year) {
        // Offset 36 ties year 1900 into the cycle. For 1984 the offset is 84 + 36 = 120, which is
        // 0 modulo both 10 and 12, giving 甲子. Years before 1864 make the offset negative, and
        // Java's % then gives a negative array index.
        return getSexagenaryName(year - 1900 + 36);
    }

    public static String AnimalsYear(int Year) {
        // (Year - 4) % 12 makes 4, 16, …, 2020 map to index 0, 鼠. Years below 4 give a negative
        // remainder, so the array index is not valid.
        return zodiacAnimals[(Year - 4) % 12];
    }


    /**
     * Splits the Date into year, a 1-based month (Calendar.MONTH is 0-based) and day of month,
     * then passes them to the inherited integer overload.
     */
    public static long[] calLunarDate(final Date date) {
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return calLunarDate(year, calendar.get(Calendar.MONTH) + 1, day);
    }

    /**
     * Same 1-based month conversion as calLunarDate, applied to a Calendar the caller already
     * holds.
     */
    public static String getLunarFestival(Context context, final Calendar c) {
        return getLunarFestival(context, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static String getLunarFestival(Context context, final int year, final int month,
                                          final int day) {
        // A null conversion result ends the lookup with null, so the festival overload that takes
        // the array never sees null.
        long[] lunarDate = calLunarDate(year, month, day);
        if (lunarDate == null) {
            return null;
        }
        return DateUtils.getLunarFestival(context, lunarDate);
    }

    public static String getChuxi(Context context) {
        // Guards the resource access, so a null context yields null rather than an exception.
        if (context == null) return null;
        return getChuxi(context.getResources());
    }

    /**
     * 比较时间参数是否位于相同的月中
     */
    public static boolean isTheSameMonth(long date1, long date2) {
        // Uses the default Calendar instance, not calendarInstance() as the other comparisons do.
        // One calendar is reused: the year and month of date1 are read before it is reset to
        // date2. The year is compared as well because MONTH alone repeats every year.
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTimeInMillis(date1);
        int year1 = firstCal.get(Calendar.YEAR);
        int month1 = firstCal.get(Calendar.MONTH);
        firstCal.setTimeInMillis(date2);
        int year2 = firstCal.get(Calendar.YEAR);
        int month2 = firstCal.get(Calendar.MONTH);

        return (year1 == year2 && month1 == month2);
    }

    /**
     * 判断给定日期是否和当前日期不在同一年
     */
    public static boolean isDifferentYear(Date date) {
        // A null date returns false. Otherwise the year is compared with the current system time,
        // so the result depends on when it is called.
        return date != null && !isSameYear(date.getTime());

    }

    public static boolean isSameYear(long date) {
        return isSameYear(date, System.currentTimeMillis());
    }

    /**
     * 判断两个日期是否在同一年
     */
    public static boolean isSameYear(long date1, long date2) {
        // One calendar is reused, and the first year is read before the second instant replaces
        // its time.
        Calendar calendar = calendarInstance();
        calendar.setTimeInMillis(date1);
        int d1Year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(date2);
        int d2Year = calendar.get(Calendar.YEAR);
        return d1Year == d2Year;
    }

    /**
     * 判断两个时间是否在同一年同一月
     */
    public static boolean isSameYearAndMonth(long dateTime, long dateMonth) {
        // Wraps the millisecond value in a Date so that it shares the Date-based comparison below.
        Date date = new Date(dateTime);
        return isSameYearAndMonth(date, dateMonth);
    }

    /**
     * 判断这个日期的年月与dateMonth表示的日期的年月是否同一个
     */
    public static boolean isSameYearAndMonth(Date date, long dateMonth) {
        // The year and month of date are captured before the calendar is moved to dateMonth,
        // because setTimeInMillis overwrites them.
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        calendar.setTimeInMillis(dateMonth);
        int yearDate2 = calendar.get(Calendar.YEAR);
        int monthDate2 = calendar.get(Calendar.MONTH);
        return year == yearDate2 && month == monthDate2;
    }

    /**
     * 判断这个两个日期的年月是否为同一个
     */
    public static boolean isSameYearAndMonth(Date date, Date date2) {
        // Same as the overload above, but the second value is also a Date.
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        calendar.setTime(date2);
        int yearDate2 = calendar.get(Calendar.YEAR);
        int monthDate2 = calendar.get(Calendar.MONTH);
        return year == yearDate2 && month == monthDate2;
    }

    public static boolean isSaturday(Date date) {
        // DAY_OF_WEEK is read in the default time zone, so the same instant can fall on a
        // different weekday on another device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    public static boolean isWeekend(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // Saturday or Sunday counts as weekend.
        return day_of_week == Calendar.SATURDAY || day_of_week == Calendar.SUNDAY;
    }

    public static Long getMonthEndTimeForLong(int year, int month) {
        // 0 from getMonthEndTime means "no result" and is returned as null, so callers can tell it
        // from a real timestamp.
        long tmp = getMonthEndTime(year, month);
        if (tmp == 0)
            return null;

        return tmp;
    }

    public static long getMonthEndTime(int year, int month) {
        // A zero year or month is the "unset" input and returns 0 without touching Calendar.
        if (year == 0 || month == 0)
            return 0;

        long time = 0;
        // Moves to the first day of the following month, with December rolling into January of the
        // next year. For (2023, 12) the method asks for the start of 2024-01 and subtracts 1 ms,
        // giving 2023-12-31 23:59:59.999 local time.
        if (month == 12) {
            year++;
            month = 1;
        } else {
            month++;
        }

        try {
            time = getMonthStartTime(year, month) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static Long getMonthStartTimeForLong(int year, int month) {
        // Like getMonthEndTimeForLong, this turns the 0 sentinel from a zero year or month into
        // null.
        long tmp = getMonthStartTime(year, month);
        if (tmp == 0)
            return null;

        return tmp;
    }

    /**
     * Returns midnight on the first day of the date's month in the default time zone. Any
     * exception is printed and the result stays 0.
     */
    public static long getMonthStartTime(Date date) {
        long time = 0;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Every field below the month is set, so no day, hour or millisecond from the input
            // leaks into the result.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            time = c.getTime().getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long getMonthStartTime(int year, int month) {
        // A zero year or month returns the 0 sentinel, which the ForLong wrapper turns into null.
        if (year == 0 || month == 0)
            return 0;

        long time = 0;
        // Starts from the current time, so every field below the year is overwritten to clear the
        // current moment. (2024, 3) gives 2024-03-01 00:00:00.000 in the default time zone.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Calendar months are 0-based, hence month - 1.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        try {
            time = c.getTime().getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getFullMonths(Context context, Date startDate, Date endDate) {
        // A negative count from the inherited overload means "not a whole-month span" and returns
        // null. Otherwise the count is formatted into the resource string.
        int months = getFullMonths(startDate, endDate);
        if (months < 0) return null;

        return context.getResources().getString(R.string.str_timelinestatis_months, months);
    }

    /**
     * Counts months only when both dates fall on the same day of the month; otherwise it returns
     * -1.
     */
    public static int getFullMonthsNoLimit(Date startDate, Date endDate) {
        Calendar calendar1 = calendarInstance();
        calendar1.setTime(startDate);
        int year1 = calendar1.get(Calendar.YEAR);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
        int month1 = calendar1.get(Calendar.MONTH) + 1;
        Calendar calendar2 = calendarInstance();
        calendar2.setTime(endDate);
        int year2 = calendar2.get(Calendar.YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        int month2 = calendar2.get(Calendar.MONTH) + 1;

        // Same year: Jan 15 to Mar 15 returns 2, but Jan 15 to Feb 15 gives 1, which is not above
        // 1, so it returns -1. Different years: 2023-11-10 to 2024-02-10 gives 1 * 12 + 2 - 11 =
        // 3. An end year before the start year returns -1.
        if (day1 == day2) {
            if (year1 == year2) {
                int months = month2 - month1;
                if (months > 1) {
                    return months;
                }
            } else {
                int years = year2 - year1;
                if (years > 0) {
                    return ((years * 12) + month2 - month1);
                }
            }
        }

        return -1;
    }

    /**
     * Each month has one cutoff day: a date on or after it returns the next sign, and an earlier
     * date returns the previous one. For example, month 7 with date 23 gives Leo and date 22 gives
     * Cancer. date is not checked against the month's length.
     */
    public static String getConstellation(Context context, int month, int date) {
        switch (month) {
            case 1:
                if (date >= 20)
                    return context.getResources().getString(R.string.Kons_Aquarius);
                else
                    return context.getResources().getString(R.string.Kons_Capricorn);
            case 2:
                if (date >= 19)
                    return context.getResources().getString(R.string.Kons_Pisces);
                else
                    return context.getResources().getString(R.string.Kons_Aquarius);
            case 3:
                if (date >= 21)
                    return context.getResources().getString(R.string.Kons_Aries);
                else
                    return context.getResources().getString(R.string.Kons_Pisces);
            case 4:
                if (date >= 20)
                    return context.getResources().getString(R.string.Kons_Taurus);
                else
                    return context.getResources().getString(R.string.Kons_Aries);
            case 5:
                if (date >= 21)
                    return context.getResources().getString(R.string.Kons_Gemini);
                else
                    return context.getResources().getString(R.string.Kons_Taurus);
            case 6:
                if (date >= 22)
                    return context.getResources().getString(R.string.Kons_Cancer);
                else
                    return context.getResources().getString(R.string.Kons_Gemini);
            case 7:
                if (date >= 23)
                    return context.getResources().getString(R.string.Kons_Leo);
                else
                    return context.getResources().getString(R.string.Kons_Cancer);
            case 8:
                if (date >= 23)
                    return context.getResources().getString(R.string.Kons_Virgo);
                else
                    return context.getResources().getString(R.string.Kons_Leo);
            case 9:
                if (date >= 23)
                    return context.getResources().getString(R.string.Kons_Libra);
                else
                    return context.getResources().getString(R.string.Kons_Virgo);
            case 10:
                if (date >= 24)
                    return context.getResources().getString(R.string.Kons_Scorpio);
                else
                    return context.getResources().getString(R.string.Kons_Libra);
            case 11:
                if (date >= 23)
                    return context.getResources().getString(R.string.Kons_Sagittarius);
                else
                    return context.getResources().getString(R.string.Kons_Scorpio);
            case 12:
                if (date >= 22)
                    return context.getResources().getString(R.string.Kons_Capricorn);
                else
                    return context.getResources().getString(R.string.Kons_Sagittarius);
        }

        // Reached only for months outside 1 to 12.
        return null;
    }

    public static String replaceAMPM(String src, Context context) {
        // Null or empty input is returned unchanged, so context is not touched in that case.
        if (TextUtils.isEmpty(src))
            return src;

        // The replacement is case-sensitive and covers every occurrence of the exact text "AM",
        // then "PM", wherever it appears in the string, not only in a time suffix.
        src = src.replace("AM", context.getResources().getString(R.string.str_time_am));
        src = src.replace("PM", context.getResources().getString(R.string.str_time_pm));

        return src;
    }

    public static boolean isUTCTime(String t) {
        // This method and the four that follow only forward to the matching BPDateUtils method,
        // with the same argument and result.
        return BPDateUtils.isUTCTime(t);
    }

    public static long getUTCTime(String t) {
        return BPDateUtils.getUTCTime(t);
    }

    public static String transferUTC2GMT(String s) {
        return BPDateUtils.transferUTC2GMT(s);
    }

    public static long transferUTC2GMC(long utcSeconds) {
        return BPDateUtils.transferUTC2GMC(utcSeconds);
    }

    public static long transferGMC2UTC(long gmcSeconds) {
        return BPDateUtils.transferGMC2UTC(gmcSeconds);
    }

    public static long getCustomTimeInMillis(Date date) {
        // A null date returns 0 without calling the inherited overload. Otherwise it calls that
        // overload with the four extra arguments set to 0.
        if (date != null) {
            return DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
        }
        return 0;
    }
}
