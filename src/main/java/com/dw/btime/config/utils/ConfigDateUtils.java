/*
 * Formats timestamps, baby ages and pregnancy progress as localized display strings, and answers
 * calendar questions such as yesterday, same week, holidays and lunar dates. Most methods reduce
 * both dates with the inherited getCustomTimeInMillis(…, 0, 0, 0, 0), divide the difference into
 * whole days, then pick a resource string or plural by range. Pregnancy text is measured against
 * the 280-day DUE_DATE_DAY span, and getBabyAge switches to getDueDateString when the birth date
 * lies after the end date. Festival names and lunar day or month labels come from resource arrays
 * and are cached in static fields on first use. clearFestivalMap empties those caches so the next
 * lookup reloads them.
 */
package com.dw.btime.config.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.R;
import com.dw.btime.data.LanguageConfig;
import com.dw.core.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static. Unqualified calls such as getCustomTimeInMillis, isTheSameDay and
 * calendarInstance resolve to the inherited TimeUtils members.
 */
public class ConfigDateUtils extends TimeUtils {
    /**
     * Full pregnancy span in days (40 weeks × 7 = 280). getWeek, getDueDateString, calculateBorn,
     * getPregBabyAge and getDueDate all measure against it, and getDateOffset uses the same 280 as
     * a literal.
     */
    public final static int DUE_DATE_DAY = 40 * 7;
    public final static int DUE_DATE_WEEK = 40;
    /**
     * Week count as a plain constant. Nothing in this class reads it.
     */
    public final static int DUE_DATE_WEEK_TURN_POSITIVE = 35;
    /**
     * Threshold in getBabyAge. Below 100 inclusive days, the age is a plain day count; from 100
     * on, it is split into years, months and days.
     */
    public final static int HUNDRED_DAYS = 100;
    /**
     * Lazily built lookup tables keyed by zero-padded month-and-day strings such as "0501". They
     * are filled on first use by the festival getters and set back to null by clearFestivalMap.
     */
    protected static HashMap<String, String> mSolarFestivalMap;
    protected static HashMap<String, String> mLunarFestivalMap;
    /**
     * Label arrays loaded from resources on first call. They are indexed by a 1-based lunar month
     * or day minus one.
     */
    protected static String[] mLunarMonth;
    protected static String[] mLunarDay;
    /**
     * Public cache that is only reset here, inside clearFestivalMap.
     */
    public static String[] mLunar24Day;
    /**
     * Thirty days plus one, i.e. 31.
     */
    public final static int FULL_MONTH = 30 + 1;

    /**
     * Checks whether the time falls on the calendar day before today in the default time zone.
     * Year, month and day are compared rather than a millisecond distance, so 00:05 today and
     * 23:55 yesterday still differ by day.
     */
    public static boolean isYesterday(final long time) {
        boolean ret = false;
        final Calendar inputCal = Calendar.getInstance();
        inputCal.setTimeInMillis(time);
        int inputYear = inputCal.get(Calendar.YEAR);
        int inputMonth = inputCal.get(Calendar.MONTH);
        int inputDay = inputCal.get(Calendar.DAY_OF_MONTH);

        Calendar sysCal = Calendar.getInstance();
        sysCal.setTime(new Date());
        // step back one day so month and year boundaries are handled
        sysCal.add(Calendar.DAY_OF_MONTH, -1);
        int year = sysCal.get(Calendar.YEAR);
        int month = sysCal.get(Calendar.MONTH);
        int day = sysCal.get(Calendar.DAY_OF_MONTH);

        // All three fields must match. For example, when today is March 1 the stepped-back
        // calendar reads February 28 or 29, and only inputs on that date return true.
        if (inputYear == year && inputMonth == month && inputDay == day) {
            ret = true;
        }
        return ret;
    }

    /**
     * Relative age for feeds. Under a minute, or any time later than now, gives the "moment"
     * string. Spans under an hour, a day and a week are truncated to whole minutes, hours or days
     * and passed as the plural quantity. Anything older is shown as a date.
     */
    public static String getTimeSpan3(Context context, long time) {
        String result;
        Date now = new Date();
        long span = now.getTime() - time;
        if (span < 0)
            result = context.getString(R.string.str_new_time_moment);
        else if (span < 60 * 1000) {    //1 minute
            result = context.getString(R.string.str_new_time_moment);
        } else if (span < 60 * 60 * 1000) {    //1 hour
            // Integer division truncates. A span of 119 seconds gives t = 1, so "1 minute" is
            // shown, and 3,599,999 ms still gives 59 minutes.
            int t = (int) (span / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_minute, t, t);
        } else if (span < 24 * 60 * 60 * 1000) {
            int t = (int) (span / 60 / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_hour, t, t);
        } else if (span < 7 * 24 * 60 * 60 * 1000) {
            int t = (int) (span / 24 / 60 / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_day, t, t);
        } else {
            SimpleDateFormat format;
            Date date = new Date(time);
            // Date.getYear returns the year minus 1900 in the default zone. Only equality matters
            // here, so the month-day pattern is used for any date in the current year.
            if (date.getYear() == now.getYear())
                format = new SimpleDateFormat("MM-dd", Locale.getDefault());
            else
                format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            result = format.format(date);
        }
        return result;
    }

    /**
     * Same ranges and plurals as getTimeSpan3, but returns an empty string once the span reaches a
     * week. Callers get "" instead of a formatted date and must handle it.
     */
    public static String getTimeSpan4(Context context, long time) {
        String result;
        Date now = new Date();
        long span = now.getTime() - time;
        if (span < 0)
            result = context.getString(R.string.str_new_time_moment);
        else if (span < 60 * 1000) {    //1 minute
            result = context.getString(R.string.str_new_time_moment);
        } else if (span < 60 * 60 * 1000) {    //1 hour
            int t = (int) (span / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_minute, t, t);
        } else if (span < 24 * 60 * 60 * 1000) {
            int t = (int) (span / 60 / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_hour, t, t);
        } else if (span < 7 * 24 * 60 * 60 * 1000) {
            int t = (int) (span / 24 / 60 / 60 / 1000);
            result = context.getResources().getQuantityString(R.plurals.str_new_time_day, t, t);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Chooses among four formats by how recent the time is, checked in this order: today,
     * yesterday, same week as now, anything else. Each branch honours the system 24-hour setting,
     * using data_format_10 or data_format_16 for 24-hour output and data_format_14 plus an AM or
     * PM label for 12-hour output. The label is placed before the time.
     */
    public static String getTimeSpan(Context context, long time) {
        //判断是否是同一天
        if (isTheSameDay(time, System.currentTimeMillis())) {
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                return sdf.format(new Date(time));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                // Calendar.AM_PM is 0 for AM and 1 for PM, so any other value takes the PM label.
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    return context.getResources().getString(R.string.str_time_am) + sdf.format(new Date(time));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    return context.getResources().getString(R.string.str_time_pm) + sdf.format(new Date(time));
                }
            }
        } else if (isYesterday(time)) {
            String yesterday = context.getResources().getString(R.string.str_yestoday);
            // The midnight hour is tested before the 24-hour setting. Any time from 00:00 to 00:59
            // yesterday gets the early-morning label with the data_format_10 pattern, whatever the
            // user's clock preference.
            if (isEarlyMorning(time)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                yesterday = yesterday + " " + context.getResources().getString(R.string.str_early_morning) + sdf.format(new Date(time));
            } else {
                if (DateFormat.is24HourFormat(context)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_10), Locale.getDefault());
                    yesterday = yesterday + sdf.format(new Date(time));
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    int ap = cal.get(Calendar.AM_PM);
                    if (ap == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                                .getString(R.string.data_format_14), Locale.getDefault());
                        yesterday = yesterday + " " + context.getResources().getString(R.string.str_time_am)
                                + sdf.format(new Date(time));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                                .getString(R.string.data_format_14), Locale.getDefault());
                        yesterday = yesterday + " " + context.getResources().getString(R.string.str_time_pm)
                                + sdf.format(new Date(time));
                    }
                }
            }
            return yesterday;
        } else if (isTheSameWeek(time, System.currentTimeMillis())) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            int idx = cal.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Calendar.SUNDAY = 1 to SATURDAY = 7, so the index handed over
            // runs 0 to 6 with Sunday as 0.
            String week = ConfigCommonUtils.toLocalWeek(context, idx - 1);
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                week = week + sdf.format(new Date(time));
            } else {
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    week = week + " " + context.getResources().getString(R.string.str_time_am)
                            + sdf.format(new Date(time));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    week = week + " " + context.getResources().getString(R.string.str_time_pm)
                            + sdf.format(new Date(time));
                }
            }
            return week;
        } else {
            // Older times use a full date pattern. In 12-hour mode, the date from data_format_1 is
            // followed by the AM or PM label and the time from data_format_14.
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_16), Locale.getDefault());
                return sdf.format(new Date(time));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_1), Locale.getDefault());
                String data = sdf.format(new Date(time));
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat s = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    data = data + " " + context.getResources().getString(R.string.str_time_am)
                            + s.format(new Date(time));
                } else {
                    SimpleDateFormat s = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    data = data + " " + context.getResources().getString(R.string.str_time_pm)
                            + s.format(new Date(time));
                }
                return data;
            }
        }
    }

    /**
     * Same branch order and patterns as getTimeSpan. The AM or PM label comes after the time
     * instead of before it, and the 24-hour yesterday branch inserts a space between the label and
     * the time.
     */
    public static String getEnglishTimeSpan(Context context, long time) {
        //判断是否是同一天
        if (isTheSameDay(time, System.currentTimeMillis())) {
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                return sdf.format(new Date(time));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    return sdf.format(new Date(time)) + context.getResources().getString(R.string.str_time_am);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    return sdf.format(new Date(time)) + context.getResources().getString(R.string.str_time_pm);
                }
            }
        } else if (isYesterday(time)) {
            String yesterday = context.getResources().getString(R.string.str_yestoday);
            // Early-morning handling is identical to getTimeSpan. The label precedes a 24-hour
            // time, so no AM or PM suffix is added here.
            if (isEarlyMorning(time)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                yesterday = yesterday + " " + context.getResources().getString(R.string.str_early_morning) + sdf.format(new Date(time));
            } else {
                if (DateFormat.is24HourFormat(context)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_10), Locale.getDefault());
                    yesterday = yesterday + " " + sdf.format(new Date(time));
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    int ap = cal.get(Calendar.AM_PM);
                    if (ap == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                                .getString(R.string.data_format_14), Locale.getDefault());
                        yesterday = yesterday + " " + sdf.format(new Date(time))
                                + context.getResources().getString(R.string.str_time_am);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                                .getString(R.string.data_format_14), Locale.getDefault());
                        yesterday = yesterday + " " + sdf.format(new Date(time))
                                + context.getResources().getString(R.string.str_time_pm);
                    }
                }
            }
            return yesterday;
        } else if (isTheSameWeek(time, System.currentTimeMillis())) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            int idx = cal.get(Calendar.DAY_OF_WEEK);
            String week = ConfigCommonUtils.toLocalWeek(context, idx - 1);
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                week = week + sdf.format(new Date(time));
            } else {
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    week = week + " " + sdf.format(new Date(time))
                            + context.getResources().getString(R.string.str_time_am);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    week = week + " " + sdf.format(new Date(time))
                            + context.getResources().getString(R.string.str_time_pm);
                }
            }
            return week;
        } else {
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_16), Locale.getDefault());
                return sdf.format(new Date(time));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_1), Locale.getDefault());
                String data = sdf.format(new Date(time));
                int ap = cal.get(Calendar.AM_PM);
                if (ap == 0) {
                    SimpleDateFormat s = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    data = data + " " + s.format(new Date(time))
                            + context.getResources().getString(R.string.str_time_am);
                } else {
                    SimpleDateFormat s = new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault());
                    data = data + " " + s.format(new Date(time))
                            + context.getResources().getString(R.string.str_time_pm);
                }
                return data;
            }
        }
    }

    /**
     * True only when the hour of day is 0, that is from 00:00 through 00:59 local time.
     */
    public static boolean isEarlyMorning(final long time) {
        boolean ret = false;
        final Calendar inputCal = Calendar.getInstance();
        inputCal.setTimeInMillis(time);
        int hour = inputCal.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Both times must have the same YEAR and WEEK_OF_YEAR as read by a default-locale calendar,
     * and must also lie less than 8 days apart.
     */
    public static boolean isTheSameWeek(final long time1, final long time2) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1);
        int year1 = cal.get(Calendar.YEAR);
        int week1 = cal.get(Calendar.WEEK_OF_YEAR);
        cal.setTimeInMillis(time2);
        int year2 = cal.get(Calendar.YEAR);
        int week2 = cal.get(Calendar.WEEK_OF_YEAR);
        // WEEK_OF_YEAR can report week 1 for a late-December date while YEAR still reads the old
        // year. That date would then match an early-January date of the same year with the same
        // week number. The 8-day distance rejects such pairs.
        return year1 == year2 && week1 == week2 && Math.abs(time1 - time2) < 8L * 24 * 60 * 60 * 1000;
    }

    /**
     * Turns a day count into "weeks and days left" text by subtracting it from 280. For example,
     * days = 276 leaves 4 days, giving totalWeeks 0 and the type_4 string with 4. Days = -3 leaves
     * 283, giving 40 weeks and 3 days with type_2.
     */
    public static String getWeek(Context context, int days) {
        String week = null;
        int totalWeeks = (DUE_DATE_DAY - days) / 7;
        int leftDays = (DUE_DATE_DAY - days) % 7;
        if (totalWeeks > 0) {
            if (leftDays == 0) {
                week = context.getResources().getString(R.string.str_baby_due_time_type_1, totalWeeks);
            } else {
                week = context.getResources().getString(R.string.str_baby_due_time_type_2, totalWeeks, leftDays);
            }
        } else {
            // Reached only when 280 - days is below 7, that is when days exceeds 273. leftDays is
            // then the whole remainder.
            week = context.getResources().getString(R.string.str_baby_due_time_type_4, leftDays);
        }
        return week;
    }

    /**
     * need baby has the pregnating date
     */
    public static String getDueDateString(Context context, Date lmpDate, Date birthday, boolean countDays, boolean onlyCountDays) {
        // Returns "" with no LMP date. Otherwise n is the whole-day difference from now, or from
        // the birthday when given, forward to lmpDate. At 280 or more, or below -14, the plain
        // due-time string is returned. From -14 to -1, getWeek formats it. From 0 to 279, the
        // remainder 280 - n is split into weeks and days, optionally followed by an n-day count.
        if (lmpDate == null) {
            return "";
        }
        int n = 0;
        Calendar dateLmp = Calendar.getInstance();
        dateLmp.setTime(lmpDate);
        dateLmp = Calendar.getInstance();
        if (birthday == null) {
            dateLmp.setTime(new Date());
        } else {
            dateLmp.setTime(birthday);
        }
        String desc = "";
        // A positive n means lmpDate lies after the reference date. For example, lmpDate 100 days
        // ahead of today gives n = 100.
        if (birthday == null) {
            n = (int) ((getCustomTimeInMillis(lmpDate, 0, 0, 0, 0) - getCustomTimeInMillis(
                    new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            n = (int) ((getCustomTimeInMillis(lmpDate, 0, 0, 0, 0) - getCustomTimeInMillis(
                    birthday, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }
        // Covers n of 280 or more, where no weeks remain to show.
        if (n >= DUE_DATE_DAY) {
            desc = context.getResources().getString(R.string.str_baby_due_time);
        } else if (n < 0) {
            // A reference date up to 14 days past lmpDate still gets week text from getWeek.
            // Beyond that, the generic due-time string is used.
            if (n < -14) {
                desc = context.getResources().getString(R.string.str_baby_due_time);
            } else {
                desc = getWeek(context, n);
            }
        } else {
            // Worked example: n = 100 gives days = 180, which is 25 weeks and 5 days. With
            // countDays, the type_2 string is followed by a space and the plural for 100 days.
            int days = DUE_DATE_DAY - n;
            String succInfo = null;
            if (countDays) {
                succInfo = context.getResources().getQuantityString(R.plurals.str_baby_due_time_type_3, n, n);
            }
            // When onlyCountDays is set, the result is just the day plural. That is null if
            // countDays was false.
            if (onlyCountDays)
                return succInfo;
            int totalWeeks = days / 7;
            int leftDays = days % 7;
            // Chooses the weeks-and-days, weeks-only or days-only string. When days is a multiple
            // of 7, for example 182 = 26 weeks, the weeks-only form is used.
            if (totalWeeks > 0 && leftDays > 0) {
                if (!TextUtils.isEmpty(succInfo)) {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_2, totalWeeks, leftDays) + " " + succInfo;
                } else {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_2, totalWeeks, leftDays);
                }
            } else if (totalWeeks > 0) {
                if (!TextUtils.isEmpty(succInfo)) {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_1, totalWeeks) + " " + succInfo;
                } else {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_1, totalWeeks);
                }
            } else if (leftDays > 0) {
                if (!TextUtils.isEmpty(succInfo)) {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_4, leftDays) + " " + succInfo;
                } else {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_4, leftDays);
                }
            }
        }
        return desc;
    }

    /**
     * Counts calendar days from theBirthdate to endtime, inclusive of both ends, with both reduced
     * to local midnight. Either date being null gives 0.
     */
    public static int calculateDay(Date theBirthdate, Date endtime) {
        int days = 0;
        if (theBirthdate != null && endtime != null) {
            Calendar curCal = Calendar.getInstance();
            Calendar bcal = Calendar.getInstance();
            curCal.setTime(endtime);
            bcal.setTime(theBirthdate);
            curCal.set(Calendar.HOUR_OF_DAY, 0);
            curCal.set(Calendar.MINUTE, 0);
            curCal.set(Calendar.SECOND, 0);
            curCal.set(Calendar.MILLISECOND, 0);
            bcal.set(Calendar.HOUR_OF_DAY, 0);
            bcal.set(Calendar.MINUTE, 0);
            bcal.set(Calendar.SECOND, 0);
            bcal.set(Calendar.MILLISECOND, 0);
            long curTime = curCal.getTimeInMillis();
            long bornTime = bcal.getTimeInMillis();
            // Adding each date's DST offset makes midnights on either side of a daylight-saving
            // change an exact multiple of 24 hours apart. Without it, a 23-hour day would truncate
            // the quotient to one day short.
            long dstOffCur = curCal.get(Calendar.DST_OFFSET);
            long dstOffBir = bcal.get(Calendar.DST_OFFSET);
            curTime += dstOffCur;
            bornTime += dstOffBir;
            if (DWUtils.DEBUG) {
                BTLog.d("TimeUtils", "calculateDay: dstOffCur = " + dstOffCur + ", dstOffBir = " + dstOffBir);
            }
            long l = (curTime - bornTime) / 24 / 60 / 60 / 1000;
            days = (int) l;
            // Non-negative results count both end days. The same date gives 1 and the next day
            // gives 2. A negative difference, such as endtime three days before the birth date, is
            // returned as -3 without the extra day.
            if (days >= 0)
                days++;
        }
        return days;
    }

    /**
     * Whole days from today forward to date, formatted through getWeek. A date 280 or more days
     * ahead, or more than 14 days past, gives the due-time string instead. For example, date 276
     * days ahead shows "4 days" via getWeek's type_4.
     */
    public static String getPregBabyAge(Context context, Date date) {
        int n = 0;
        String desc = "";
        n = (int) ((getCustomTimeInMillis(date, 0, 0, 0, 0) - getCustomTimeInMillis(
                new Date(), 0, 0, 0, 0)) / (1000 * 60 * 60 * 24));
        if (n >= 0) {
            if (n >= ConfigDateUtils.DUE_DATE_DAY) {
                desc = context.getResources().getString(R.string.str_baby_due_time);
            } else {
                desc = ConfigDateUtils.getWeek(context, n);
            }
        } else {
            if (n < -14) {
                desc = context.getResources().getString(R.string.str_baby_due_time);
            } else {
                desc = ConfigDateUtils.getWeek(context, n);
            }
        }
        return desc;
    }

    /**
     * Returns a month count only when both dates fall on the same day of the month and the gap is
     * between 2 and 11 months within the same or the next calendar year. Every other case,
     * including null input, returns -1. For example, Jan 15 to Mar 15 gives 2, and Nov 15 to Feb
     * 15 of the next year gives 2 + 12 - 11 = 3, while Jan 15 to Feb 15 gives -1.
     */
    public static int getFullMonths(Date dtBirth, Date dtEnd) {
        if (dtBirth == null || dtEnd == null) {
            return -1;
        }
        int bYear, bDay, bMonth;
        int eYear, eDay, eMonth;
        Calendar calendar = calendarInstance();
        calendar.setTime(dtBirth);
        bYear = calendar.get(Calendar.YEAR);
        bDay = calendar.get(Calendar.DATE);
        bMonth = calendar.get(Calendar.MONTH) + 1;

        calendar.setTime(dtEnd);
        eYear = calendar.get(Calendar.YEAR);
        eDay = calendar.get(Calendar.DATE);
        eMonth = calendar.get(Calendar.MONTH) + 1;
        if (bDay == eDay) {
            if (bYear == eYear) {
                int months = eMonth - bMonth;
                if (months > 1) {
                    return months;
                }
            } else {
                int yearsDis = eYear - bYear;
                if (yearsDis == 1) {
                    int months = eMonth + 12 - bMonth;
                    if (months < 12 && months > 1) {
                        return months;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Age as of today with the default days plural.
     */
    public static String getBabyAge(Context context, Date date) {
        return getBabyAge(context, date, null, 0);
    }

    /**
     * Ages of 100 inclusive days or more are broken into years, months and days by borrowing, the
     * same way as a manual date subtraction. A birth date after endDate is shown as pregnancy
     * progress. A res of 0 selects the default days plural for ages under 100 days.
     */
    public static String getBabyAge(Context context, Date date, Date endDate, int res) {
        long cur = getCustomTimeInMillis(date, 0, 0, 0, 0);
        Calendar calC = Calendar.getInstance();
        calC.setTimeInMillis(cur);
        if (endDate == null)
            endDate = new Date();
        long cur2 = getCustomTimeInMillis(endDate, 0, 0, 0, 0);
        Calendar calP = Calendar.getInstance();
        calP.setTimeInMillis(cur2);
        // A birth day after the end day means the baby is not yet born, so the output switches to
        // the due-date wording against endDate.
        if (calC.getTimeInMillis() > calP.getTimeInMillis()) {
            return getDueDateString(context, date, endDate, false, false);
        } else {
            int d = calP.get(Calendar.DATE) - calC.get(Calendar.DATE);
            int m = calP.get(Calendar.MONTH) - calC.get(Calendar.MONTH);
            int y = calP.get(Calendar.YEAR) - calC.get(Calendar.YEAR);
            // Inclusive day count, so a baby born today is 1 day old.
            int dayNum = calculateDay(date, endDate);
            if (res == 0)
                res = R.plurals.str_timelinestatis_days;
            if (dayNum < HUNDRED_DAYS) {
                return context.getResources().getQuantityString(res, dayNum, dayNum);
            }
            // Borrow a month when the end day-of-month is smaller than the birth day. For example,
            // birth 2020-01-20 and end 2020-05-05 give d = -15 and m = 3. With April's 30 days, d
            // = 30 - 20 + 5 = 15, so the age is 3 months and 15 days.
            if (d < 0) {
                m = m - 1;
                calP.add(Calendar.MONTH, -1);
                int maxDays = calP.getActualMaximum(Calendar.DAY_OF_MONTH);
                int birthdayDays = calC.get(Calendar.DAY_OF_MONTH);
                // When the previous month is not longer than the birth day-of-month, d is raised
                // by the birth day instead. For example, birth 2020-10-31 and end 2021-03-05 give
                // d = -26; February 2021 has 28 days, which is not greater than 31, so d = 5.
                if (maxDays > birthdayDays) {
                    d = calP.getActualMaximum(Calendar.DAY_OF_MONTH) - calC.get(Calendar.DAY_OF_MONTH) + calP.get(Calendar.DATE);
                } else {
                    d += calC.get(Calendar.DATE);
                }
            }
            // Month underflow borrows a year. In the Oct 31 to Mar 5 example, m = -8 becomes (4) %
            // 12 = 4 and y drops from 1 to 0, giving 4 months and 5 days.
            if (m < 0) {
                m = (m + 12) % 12;
                y = y - 1;
            }
            return getBabyAgeOver100Day(context, d, m, y);
        }
    }

    /**
     * Picks the string for an age already split into years, months and days. Under one year, it
     * shows months with days, or months alone. At exactly one year, months are totalled as 12 + m.
     * From two years on, it shows years with months, else years with days, else full years. With y
     * at or below 0 and m at 0, it returns an empty string.
     */
    public static String getBabyAgeOver100Day(Context context, int d, int m, int y) {
        String desc = "";
        if (y <= 0) {
            if (m > 0 && d > 0) {
                desc = context.getResources().getString(R.string.str_parent_task_birth5, m, d);
            } else if (m > 0 && d == 0) {
                desc = context.getResources().getString(R.string.str_babylist_item_info_3, m);
            }
        } else {
            if (y < 2) {
                if (d > 0) {
                    desc = context.getResources().getString(R.string.str_parent_task_birth5, y * 12 + m, d);
                } else {
                    desc = context.getResources().getString(R.string.str_babylist_item_info_3, y * 12 + m);
                }
            } else {
                if (m > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_9, y, m);
                } else if (d > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_7, y, d);
                } else {
                    return context.getResources().getString(R.string.str_timelinestatis_full_year, y);
                }
            }
        }
        return desc;
    }

    /**
     * Orders two dates by calendar day only: year first, then day of year, ignoring time of day.
     * It returns 1, 0 or -1. Two instants on the same local date compare as 0.
     */
    public static int date1CompareDate2(Date date1, Date date2) {
        GregorianCalendar gc1 = new GregorianCalendar();
        GregorianCalendar gc2 = new GregorianCalendar();
        gc1.setTime(date1);
        gc2.setTime(date2);

        int y1 = gc1.get(Calendar.YEAR);
        int y2 = gc2.get(Calendar.YEAR);

        int d1 = gc1.get(Calendar.DAY_OF_YEAR);
        int d2 = gc2.get(Calendar.DAY_OF_YEAR);

        if (y1 > y2) {
            return 1;
        } else if (y1 < y2) {
            return -1;
        } else {
            if (d1 > d2) {
                return 1;
            } else if (d1 == d2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Whole days from today to time, kept only outside the 0 to 280 window. A past date returns
     * its negative count, for example -5. A date 285 days ahead returns 285 - 280 + 1 = 6. Any
     * date from today up to 280 days ahead returns 0.
     */
    public static int getDateOffset(long time) {
        int offset = 0;
        Date cur = new Date(time);
        long days = (getCustomTimeInMillis(cur, 0, 0, 0, 0) - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24;
        if (days < 0 || days > 280) {
            if (days < 0) {
                offset = (int) (days);
            } else
                offset = (int) (days - 280) + 1;
        }
        return offset;
    }

    /**
     * Clamps getDateOffset at zero, so past dates count as 0 and only days beyond the 280-day
     * window are reported.
     */
    public static int getBeforeDays(long time) {
        int diff = getDateOffset(time);
        return diff >= 0 ? diff : 0;
    }

    //计算出的天数表示的是宝宝为宝宝在宝的第多少天，跟出生天数的显示不同
    public static int calculateBorn(final Date curDate, final Date pregDate) {
        // Returns 280 minus the whole days elapsed from pregDate to curDate. curDate 10 days after
        // pregDate gives 270, and curDate before pregDate gives more than 280. Either argument
        // being null gives 0.
        int days = 0;
        if (curDate != null && pregDate != null) {
            final long curTime = getCustomTimeInMillis(curDate, 0, 0, 0, 0);
            final long pregTime = getCustomTimeInMillis(pregDate, 0, 0, 0, 0);
            days = (int) ((curTime - pregTime) / (24 * 60 * 60 * 1000));
            days = DUE_DATE_DAY - days;
        }
        return days;
    }

    /**
     * True once at least 24 hours in milliseconds have passed since createTime. A future
     * createTime gives a negative span and returns false.
     */
    private static boolean isOlderThanOneDay(long createTime) {
        long now = System.currentTimeMillis();
        return (now - createTime >= 60 * 60 * 1000L * 24);
    }

    /**
     * Null data or a missing registration time counts as not yet a day old.
     */
    public static boolean isCreateOverOneDay(BabyData data) {
        if (data != null) {
            if (data.getRegTime() != null) {
                return isOlderThanOneDay(data.getRegTime().getTime());
            }
        }
        return false;
    }

    /**
     * Formats the date with the month_day pattern from resources in
     * LanguageConfig.APP_DEFAULT_LOCALE rather than the device locale. A null date or context
     * gives an empty string. The calendar built for non-Chinese languages does not change the
     * returned text.
     */
    public static String getDataFormat2(Date date, Context cxt) {
        if (date != null && cxt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    cxt.getResources().getString(R.string.date_format_month_day),
                    LanguageConfig.APP_DEFAULT_LOCALE);

            String str = sdf.format(date);

            if (!LanguageConfig.isChinese()) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
            }
            return str;
        }
        return "";
    }

    /**
     * Converts a solar date to {lunar year, lunar month, lunar day} through LunarSolarUtils. It
     * returns null for years outside 1900 to 2049 inclusive, or when the converter returns null.
     */
    public static long[] calLunarDate(int year, int month, int day) {
        long[] lunar = null;
        if (year >= 1900 && year <= 2049) {
            LunarSolarUtils.Solar solar = new LunarSolarUtils.Solar(year, month, day);
            LunarSolarUtils.Lunar l = LunarSolarUtils.SolarToLunar(solar);
            if (l == null) {
                return null;
            }
            lunar = new long[]{l.lunarYear, l.lunarMonth, l.lunarDay};
        }
        return lunar;
    }

    /**
     * Returns the lunar-age difference in years when both dates convert and share the same lunar
     * month and day with a later lunar year. Otherwise it returns -1. A date outside the
     * convertible year range therefore gives -1.
     */
    public static int getLunarBirthday(int yearb, int monthb, int dayb, int nowyear, int nowmonth, int nowday) {
        long[] lunarb = calLunarDate(yearb, monthb, dayb);
        long[] lunarCur = calLunarDate(nowyear, nowmonth, nowday);
        if (lunarb != null && lunarCur != null) {
            if (lunarb[1] == lunarCur[1] && lunarb[2] == lunarCur[2] && lunarCur[0] > lunarb[0]) {
                return (int) (lunarCur[0] - lunarb[0]);
            }
        }
        return -1;
    }

    /**
     * n becomes 280 minus the whole days until lmpDate. For example, lmpDate 100 days ahead gives
     * n = 180, shown as 25 weeks and 5 days.
     */
    public static String getDueDate(Context context, Date lmpDate) {
        if (lmpDate == null) {
            return "";
        }
        String desc = "";
        long curStamp = getCustomTimeInMillis(lmpDate, 0, 0, 0, 0);
        long nowStamp = getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long diffStamp = (curStamp - nowStamp) / 1000 / 60 / 60 / 24;
        int n = (int) diffStamp;
        n = ConfigDateUtils.DUE_DATE_DAY - n;
        // Only n from 1 through 293 is broken into weeks and days. n at or below 0, or at 294 or
        // more, falls to the due-time string in both remaining branches.
        if (n > 0 && n < (ConfigDateUtils.DUE_DATE_DAY + 14)) {
            int weeks = n / 7;
            int days = n % 7;
            if (weeks > 0) {
                if (days == 0) {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_1, weeks);
                } else {
                    desc = context.getResources().getString(R.string.str_baby_due_time_type_2, weeks, days);
                }
            } else {
                desc = context.getResources().getString(R.string.str_baby_due_time_type_4, n);
            }
        } else if (n <= 0) {
            desc = context.getResources().getString(R.string.str_baby_due_time);
        } else {
            desc = context.getResources().getString(R.string.str_baby_due_time);
        }
        return desc;
    }

    /**
     * Whole days between today and birthday. Past dates use the after-pregnancy plural with the
     * absolute count, today uses a fixed string, and future dates use the remaining-days plural.
     */
    public static String getTimeLineHeadPreDate(Context cxt, Date birthday) {
        String date;
        int days = (int) ((getCustomTimeInMillis(birthday, 0, 0, 0, 0)
                - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        if (days < 0) {
            days = -days;
            date = cxt.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_after_preg, days, days);
        } else {
            if (days == 0) {
                date = cxt.getResources().getString(R.string.str_pgnt_preg);
            } else {
                date = cxt.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_preg_day_lenght, days, days);
            }
        }

        return date;
    }

    /**
     * Coarse age for forum display. type 1, or a birth date later than now, shows pregnancy
     * progress from getDueDateString. Otherwise the same borrow steps as the four-argument
     * getBabyAge produce years, months and days. From two years on, months only choose between two
     * year strings: 6 or more months use baby_age_4.
     */
    public static String getBabyAge(Context context, Date birth, int type) {
        if (birth == null) {
            return "";
        }
        //未出生时显示孕期信息
        if (type == 1 || birth.getTime() > System.currentTimeMillis()) {
            return getDueDateString(context, birth, null, false, false);
        }

        String desc = "";
        long cur = TimeUtils.getCustomTimeInMillis(birth, 0, 0, 0, 0);
        Calendar calC = Calendar.getInstance();
        calC.setTimeInMillis(cur);
        long cur2 = TimeUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar calP = Calendar.getInstance();
        calP.setTimeInMillis(cur2);
        int d = calP.get(Calendar.DATE) - calC.get(Calendar.DATE);
        int m = calP.get(Calendar.MONTH) - calC.get(Calendar.MONTH);
        int y = calP.get(Calendar.YEAR) - calC.get(Calendar.YEAR);
        if (d < 0) {
            m = m - 1;
            calP.add(Calendar.MONTH, -1);
            int maxDays = calP.getActualMaximum(Calendar.DAY_OF_MONTH);
            int birthdayDays = calC.get(Calendar.DAY_OF_MONTH);
            if (maxDays > birthdayDays) {
                d = calP.getActualMaximum(Calendar.DAY_OF_MONTH) - calC.get(Calendar.DAY_OF_MONTH) + calP.get(Calendar.DATE);
            } else {
                d += calC.get(Calendar.DATE);
            }
        }
        if (m < 0) {
            m = (m + 12) % 12;
            y = y - 1;
        }
        // With y of 2 or more, only years are shown. The m ≥ 6 test selects the baby_age_4
        // wording, for example for 2 years 7 months.
        if (y > 1) {
            if (m >= 6)
                return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, y);
            else
                return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, y);
        } else if (y > 0) {
            if (m > 0) {
                desc = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, y);
                desc += context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, m);
            } else {
                desc = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, y);
            }
        } else {
            if (m > 0)
                desc = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, m);
            else {
                // Under one month the day difference is shown plus one, so a baby born today reads
                // as day 1.
                desc = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, d + 1);
            }
        }
        return desc;
    }

    /**
     * Looks up a festival name by lunar month and day. lunardate[1] is the month and lunardate[2]
     * the day, padded to a four-character key such as "0815". On first use the map is filled by
     * pairing the lunar_date and lunar_name resource arrays index by index. The lunar_date entries
     * are the keys, and the arrays must be the same length.
     */
    public static String getLunarFestival(Context context, long lunardate[]) {
        if (mLunarFestivalMap == null) {
            Resources resources = context.getResources();
            String[] dates = resources.getStringArray(R.array.lunar_name);
            String[] names = resources.getStringArray(R.array.lunar_date);
            mLunarFestivalMap = new HashMap<String, String>(names.length);
            for (int i = 0; i < names.length; i++) {
                mLunarFestivalMap.put(names[i], dates[i]);
            }
        }
        // Zero-padding keeps keys at four characters so month 1 day 5 yields "0105" and cannot
        // collide with month 10 day 5, which yields "1005".
        String month = lunardate[1] < 10 ? ("0" + lunardate[1]) : Long.toString(lunardate[1]);
        month += lunardate[2] < 10 ? ("0" + lunardate[2]) : Long.toString(lunardate[2]);
        return mLunarFestivalMap.get(month);
    }

    /**
     * Shares the lunar map and its lazy build with getLunarFestival, taking Resources directly. It
     * then reads one fixed key from that map.
     */
    public static String getChuxi(Resources resources) {
        if (mLunarFestivalMap == null) {
            String[] dates = resources.getStringArray(R.array.lunar_name);
            String[] names = resources.getStringArray(R.array.lunar_date);
            mLunarFestivalMap = new HashMap<String, String>(names.length);
            for (int i = 0; i < names.length; i++) {
                mLunarFestivalMap.put(names[i], dates[i]);
            }
        }
        return mLunarFestivalMap.get("1299");
    }

    /**
     * Same key scheme as the lunar lookup but with Gregorian month and day. The solar_date array
     * supplies the keys and solar_name the values. An unknown date returns null.
     */
    public static String getSolarFestival(Context context, int year, int month, int day) {
        if (mSolarFestivalMap == null) {
            Resources resources = context.getResources();
            String[] dates = resources.getStringArray(R.array.solar_name);
            String[] names = resources.getStringArray(R.array.solar_date);
            mSolarFestivalMap = new HashMap<String, String>(names.length);
            for (int i = 0; i < names.length; i++) {
                mSolarFestivalMap.put(names[i], dates[i]);
            }
        }
        String key = (month < 10) ? ("0" + month) : Integer.toString(month);
        key += (day < 10) ? ("0" + day) : Integer.toString(day);
        return mSolarFestivalMap.get(key);
    }

    /**
     * Maps a 1-based lunar day to its label from the lunar_day array, which is cached after the
     * first call. day must be at least 1 and within the array length.
     */
    public static String getLunarDay(Context context, int day) {
        if (mLunarDay == null) {
            Resources resources = context.getResources();
            mLunarDay = resources.getStringArray(R.array.lunar_day);
        }
        return mLunarDay[day - 1];
    }

    /**
     * Same lazy 1-based lookup as getLunarDay, using the lunar_month array.
     */
    public static String getLunarMonth(Context context, int month) {
        if (mLunarMonth == null) {
            Resources resources = context.getResources();
            mLunarMonth = resources.getStringArray(R.array.lunar_month);
        }
        return mLunarMonth[month - 1];
    }

    /**
     * Drops every cached table so the next festival or label call reloads them from the resources
     * in effect at that time.
     */
    public static void clearFestivalMap() {
        if (mLunarFestivalMap != null) {
            mLunarFestivalMap.clear();
            mLunarFestivalMap = null;
        }
        if (mSolarFestivalMap != null) {
            mSolarFestivalMap.clear();
            mSolarFestivalMap = null;
        }
        mLunarDay = null;
        mLunarMonth = null;
        mLunar24Day = null;
    }

    /**
     * Checks for the second Sunday of May (Calendar.MONTH 4 is May). WEEK_OF_MONTH is read with
     * the calendar's first day of week. With Sunday-start weeks, a May 1 that is itself Sunday
     * puts the second Sunday in week 2; otherwise the first Sunday starts week 2 and the second
     * Sunday is in week 3.
     */
    public static boolean isMotherDay(Calendar sCalendar) {
        boolean isMothersDay = false;
        if (sCalendar.get(Calendar.MONTH) == 4) {
            int week = sCalendar.get(Calendar.WEEK_OF_MONTH);
            int weekday = sCalendar.get(Calendar.DAY_OF_WEEK);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sCalendar.getTime());
            cal.set(Calendar.MONTH, 4);
            cal.set(Calendar.DATE, 1);
            // cal is a copy moved to May 1 of the same year, used only to find which weekday the
            // month starts on.
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (week == 2 && weekday == Calendar.SUNDAY) {
                    isMothersDay = true;
                }
            } else {
                if (week == 3 && weekday == Calendar.SUNDAY) {
                    isMothersDay = true;
                }
            }
        }
        return isMothersDay;
    }

    /**
     * Checks for the third Sunday of June (MONTH 5). By the same week counting as isMotherDay, it
     * looks for week 3 when June 1 is a Sunday and week 4 otherwise.
     */
    public static boolean isFatherDay(Calendar sCalendar) {
        boolean isFathersDay = false;
        if (sCalendar.get(Calendar.MONTH) == 5) {
            int week = sCalendar.get(Calendar.WEEK_OF_MONTH);
            int weekday = sCalendar.get(Calendar.DAY_OF_WEEK);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sCalendar.getTime());
            cal.set(Calendar.MONTH, 5);
            cal.set(Calendar.DATE, 1);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (week == 3 && weekday == Calendar.SUNDAY) {
                    isFathersDay = true;
                }
            } else if (week == 4 && weekday == Calendar.SUNDAY) {
                isFathersDay = true;
            }
        }
        return isFathersDay;
    }

    /**
     * True when today has the same month and day as birthDay in a later year. A February 29 birth
     * date therefore only matches on February 29.
     */
    public static boolean isBabyBirthDay(Date birthDay) {
        Calendar sCalendar = Calendar.getInstance();
        Calendar fCalendar = Calendar.getInstance();
        fCalendar.setTime(birthDay);
        int date = sCalendar.get(Calendar.DATE) - fCalendar.get(Calendar.DATE);
        int month = sCalendar.get(Calendar.MONTH) - fCalendar.get(Calendar.MONTH);
        int year = sCalendar.get(Calendar.YEAR) - fCalendar.get(Calendar.YEAR);
        if (year > 0 && month == 0 && date == 0) {
            return true;
        }
        return false;
    }

    /**
     * Lists one Date per calendar day from the day of sTime through the day of eTime inclusive,
     * each from the same getCustomTimeInMillis reduction. It returns null when sTime is not before
     * eTime. For example, Monday 10:00 to Wednesday 08:00 yields three dates.
     */
    public static List<Date> getCalendarList(long sTime, long eTime) {
        if (sTime >= eTime)
            return null;
        long sCustomTime = getCustomTimeInMillis(new Date(sTime), 0, 0, 0, 0);
        long eCustomTime = getCustomTimeInMillis(new Date(eTime), 0, 0, 0, 0);
        final Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(sCustomTime);

        List<Date> dateList = new ArrayList<Date>();
        // The end bound is inclusive, so the last day is added even when eTime falls early on that
        // day.
        while (curCal.getTimeInMillis() <= eCustomTime) {
            dateList.add(curCal.getTime());
            curCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dateList;
    }

    //是否出生
    public static boolean isBirth(int m, int d) {
        // True when the day part is exactly 0 and the month part is between -7 and 0 inclusive.
        return d == 0 && m <= 0 && m >= -7;
    }

    /**
     * True when the (y, m, d) triple compares at or below (0, 0, 0) in year, month, day order. For
     * example, (0, -1, 5) and (0, 0, 0) are true, while (0, 0, 1) is false.
     */
    public static boolean isFirstDay(int y, int m, int d) {
        return y < 0 || (y == 0 && m < 0) || (y == 0 && m == 0 && d <= 0);
    }
}
