/*
 * Computes day counts from a birthday or an expected delivery date and picks a localized string
 * resource for age, pregnancy week or a special day. getBBStoryBabyAge is the entry point. It uses
 * isPregnancy and the two calculateDay overloads to choose pregnancy or post-birth counting. For
 * pregnancy and day-zero cases it tries getSpecialDayLabel first. Otherwise it falls back to
 * getYunDay, getFullMonthsNoLimit or getBabyAge, and getBabyAge hands a future birthday on to
 * getDueDateString and getWeek. The methods are static and share no state; every Calendar is
 * created inside the call that uses it.
 */
package com.dranoria.bbstory.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.core.utils.TimeUtils;
import com.dranoria.bbstory.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BTDateUtils extends TimeUtils{
    /**
     * Both constants are compared with inclusive day counts from calculateDay(Date, Date), where
     * the birthday is day 1, so they mark the 100th and 31st day of life.
     */
    public static final int HUNDRED_DAYS = 100;
    public static final int FULL_MONTH = 31;
    public static boolean isSameYearAndMonth(long time1, long time2) {
        // Wraps time1 in a Date and delegates, so both instants are read through the same calendar
        // logic.
        Date date = new Date(time1);
        return isSameYearAndMonth(date, time2);
    }

    public static boolean isSameYearAndMonth(Date date1, long time2) {
        boolean sameYearAndMonth = false;
        // One Calendar is reused: year and month of date1 are read before it is moved to time2.
        // Adjacent days in different months give false, e.g. the 31st of January and the 1st of
        // February, as does the same month a year apart.
        Calendar cal1 = calendarInstance();
        cal1.setTime(date1);
        final int year1 = cal1.get(Calendar.YEAR);
        final int month1 = cal1.get(Calendar.MONTH);
        cal1.setTimeInMillis(time2);
        final int year2 = cal1.get(Calendar.YEAR);
        final int month2 = cal1.get(Calendar.MONTH);
        sameYearAndMonth = year1 == year2 && month1 == month2;
        return sameYearAndMonth;
    }

    public static boolean isSameYearAndMonth(Date date1, Date date2) {
        boolean sameYearAndMonth = false;
        // Same comparison as the Date/long overload, with both values already Dates.
        Calendar cal1 = calendarInstance();
        cal1.setTime(date1);
        final int year1 = cal1.get(Calendar.YEAR);
        final int month1 = cal1.get(Calendar.MONTH);
        cal1.setTime(date2);
        final int year2 = cal1.get(Calendar.YEAR);
        final int month2 = cal1.get(Calendar.MONTH);
        sameYearAndMonth = year1 == year2 && month1 == month2;
        return sameYearAndMonth;
    }

    public static boolean isBorned(BabyData baby) {
        // A null baby type counts as 0, so only type 2 returns true; a record without a type is
        // neither born nor pregnant.
        return baby != null && ((baby.getBabyType() != null ? baby.getBabyType() : 0) == 2);
    }

    public static boolean isPregnancy(BabyData baby) {
        // Only type 1 returns true; a null type counts as 0.
        return baby != null && ((baby.getBabyType() != null ? baby.getBabyType() : 0) == 1);
    }

    public static int calculateDay(BabyData baby, Date date) {
        // Counts from the baby's expected delivery time via calculateBorn. A null baby returns 0,
        // which is also what calculateBorn returns for a missing delivery time.
        int day = 0;
        if (baby != null) {
            day = calculateBorn(baby.getEdcTime(), date);
        }
        return day;
    }

    public static int calculateBorn(Date born, Date create) {
        // Returns the gestation day at create as 280 minus the whole days left until born. For
        // example, 14 days before born gives 266 and 5 days after it gives 285; either date null
        // gives 0.
        if (born != null && create != null) {
            long day = 24 * 60 * 60 * 1000L;
            long currentTime = getCustomTimeInMillis(create, 0, 0, 0, 0);
            long bornTime = getCustomTimeInMillis(born, 0, 0, 0, 0);
            // Rounding keeps a gap that spans a DST change a whole number of days.
            long currentDays = Math.round((bornTime - currentTime) / (double) day);
            return 280 - (int) currentDays;
        }
        return 0;
    }

    public static int calculateDay(Date birthday, Date create) {
        int n = 0;
        // Counts life days inclusively: the birthday is day 1 and the next day is day 2. A create
        // date before the birthday stays negative without the +1 (the day before gives -1), so 0
        // appears only for a null argument. getBBStoryBabyAge relies on that negative result to
        // switch to pregnancy counting.
        if (birthday != null && create != null) {
            Calendar calCur = Calendar.getInstance();
            Calendar calBir = Calendar.getInstance();
            calCur.setTime(create);
            calBir.setTime(birthday);

            // Both calendars are cut to local midnight so the time of day cannot shift the count.
            calCur.set(Calendar.HOUR_OF_DAY, 0);
            calCur.set(Calendar.MINUTE, 0);
            calCur.set(Calendar.SECOND, 0);
            calCur.set(Calendar.MILLISECOND, 0);

            calBir.set(Calendar.HOUR_OF_DAY, 0);
            calBir.set(Calendar.MINUTE, 0);
            calBir.set(Calendar.SECOND, 0);
            calBir.set(Calendar.MILLISECOND, 0);

            long timeBir = calBir.getTimeInMillis();
            long timeCur = calCur.getTimeInMillis();

            // Each DST_OFFSET is added back so a span crossing a daylight-saving change is still a
            // whole multiple of 24 hours. A winter birthday and a summer create date would
            // otherwise be one hour short, and the truncating division would lose a day.
            long dstOffCur = calCur.get(Calendar.DST_OFFSET);
            long dstOffBir = calBir.get(Calendar.DST_OFFSET);
            
            timeBir += dstOffBir;
            timeCur += dstOffCur;

            if (DWUtils.DEBUG) {
                BTLog.d("DateUtils", "calculateDay: dstOffCur = " + dstOffCur + ", dstOffBir = " + dstOffBir);
            }
            // Integer division truncates toward zero; once midnights and DST are aligned the
            // difference is exact days.
            n = (int) ((timeCur - timeBir) / 24 / 60 / 60 / 1000);
            if(n>=0){
                n+=1;
            }
            return n;
        }
        return n;
    }

    // 根据胎儿出生日期得到如 孕3W 或 孕4天 这样的显示字符串
    public static String getYunDay(Context context, int day) {
        // Splits the count into full weeks and leftover days, e.g. 30 gives 4 weeks and 2 days.
        // Week 0 uses the days-only format, a zero remainder the weeks-only format, and otherwise
        // both values are passed. A negative count yields week 0 with a negative plusDay, since
        // Java division truncates toward zero.
        int week = day / 7;
        int plusDay = day % 7;
        String dayStr = "";
        if (week == 0) {
            dayStr = context.getResources().getString(R.string.str_pgnt_format9,
                    plusDay);
        } else {
            if (plusDay == 0) {
                dayStr = context.getResources()
                        .getString(R.string.str_pgnt_formate17, week);
            } else {
                dayStr = context.getResources().getString(
                        R.string.str_pgnt_format16, week, plusDay);
            }
        }
        return dayStr;
    }

    /**
     * 得到宝宝年龄。
     */
    public static String getBBStoryBabyAge(Context context, BabyData baby, Date now, boolean isShort) {
        // Missing baby or context returns null; a null now means the current time.
        if (baby == null || context == null) {
            return null;
        }
        if (now == null) {
            now = new Date();
        }
        Date birthday = null;
        String ret = null;
        boolean isPregnancy = isPregnancy(baby);
        boolean isBorn = isBorned(baby);
        birthday = baby.getBirthday();
        Resources resource = context.getResources();
        int day = 0;
        // Pregnancy records count from the delivery date; others count life days from the
        // birthday. If now is before the birthday the count is negative, and it is redone as a
        // pregnancy count. A null birthday makes calculateDay return 0, which stays in the born
        // branch.
        if (isPregnancy) {
            day = calculateDay(baby, now);
        } else {
            day = calculateDay(birthday, now);
            if (day < 0) {
                isPregnancy = true;
                day = calculateDay(baby, now);
            }
        }
        if (isPregnancy) {//孕期
            // Days 1 to 294 (42 full weeks) show a special-day label when one applies, else the
            // week/day text. Anything outside that range, including 0 from a missing delivery
            // time, falls back to the due-time string.
            if (day > 0 && day <= 294) {
                ret = getSpecialDayLabel(context, birthday, now, false);
                if (TextUtils.isEmpty(ret)) {
                    ret = getYunDay(context, day);
                }
            } else {
                ret = getSpecialDayLabel(context, birthday, now, false);
                if (TextUtils.isEmpty(ret)) {
                    ret = context.getResources().getString(R.string.str_baby_due_time);
                }
            }
        } else {
            // day can only be 0 here, because negative counts moved to the pregnancy branch; this
            // is the missing-birthday case. getSpecialDayLabel returns null for a null birthday,
            // so the fallback string chosen by isBorn is what appears.
            if (day < 1) {
                if (isBorn) {
                    ret = getSpecialDayLabel(context, birthday, now, false);
                    if (TextUtils.isEmpty(ret)) {
                        ret = context.getResources().getString(R.string.album_age_birth);
                    }
                } else {
                    ret = getSpecialDayLabel(context, birthday, now, false);
                    if (TextUtils.isEmpty(ret)) {
                        ret = context.getResources().getString(R.string.str_baby_due_time);
                    }
                }
            } else {//出生期
                // calendarInterval supplies the year, month and leftover-day parts at indices 0 to
                // 2; a null list leaves all three at 0.
                ArrayList<Integer> intervals = calendarInterval(now, birthday);
                int year = 0;
                int month = 0;
                int daysLeft = 0;
                if (intervals != null) {
                    year = intervals.get(0);
                    month = intervals.get(1);
                    daysLeft = intervals.get(2);
                }
                // Exact inclusive day counts take priority over the calendar parts: day 1, day 31
                // and day 100 each have their own string.
                if (day == 1) {
                    ret = context.getResources().getString(R.string.album_age_birth_baby);
                } else if (day == FULL_MONTH) {
                    ret = resource.getString(R.string.str_babyinfo_30days_le);
                } else if (day == HUNDRED_DAYS) {
                    ret = resource.getString(R.string.str_timelinestatis_days100_le);
                } else if (year >= 1 && (year != 1 || (month > 0 || daysLeft > 0))) {
                    if (month == 0 && daysLeft == 0) {
                        ret = resource.getString(R.string.str_timelinestatis_full_year,
                                year);
                    } else {
                        if (month > 0) {
                            // The year/month/day string is used only when isShort; otherwise
                            // leftover days are dropped.
                            if (daysLeft > 0 && isShort) {
                                ret = context.getResources().getString(R.string.str_babylist_item_info_10, year, month, daysLeft);
                            } else {
                                ret = context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                            }
                        } else if (daysLeft > 0) {
                            // With zero months, leftover days appear only when isShort.
                            if (isShort) {
                                ret = context.getResources().getString(R.string.str_babylist_item_info_7, year, daysLeft);
                            } else {
                                ret = context.getResources().getString(R.string.str_babylist_item_info_12, year);
                            }
                        } else {
                            ret = context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                        }
                    }
                } else {
                    // A whole-month string is used only when getFullMonthsNoLimit finds the same
                    // day of month; otherwise it returns -1. In that case the plain day count is
                    // shown under 100 days, and getBabyAge's breakdown from 100 days on.
                    if (day < HUNDRED_DAYS) {
                        int months = getFullMonthsNoLimit(birthday, now);
                        if (months >= 0) {
                            ret = context.getResources().getString(R.string.str_timelinestatis_months_baby,
                                    months);
                        }
                        if (TextUtils.isEmpty(ret)) {
                            ret = resource.getString(
                                    R.string.str_timelinestatis_days2, day);
                        }
                    } else {
                        int months = getFullMonthsNoLimit(birthday, now);
                        if (months >= 0) {
                            ret = context.getResources().getString(R.string.str_timelinestatis_months_baby,
                                    months);
                        }
                        if (TextUtils.isEmpty(ret)) {
                            ret = getBabyAge(context, birthday, now, false, isShort);
                        }
                    }
                }
            }
        }
        return ret;
    }

    private static String getSpecialDayLabel(Context context, Date birthday, Date date, boolean fromConcernTag) {
        // Checks, in order: the solar birthday (same month and day in a later year, formatted with
        // the number of years), the lunar match, solar then lunar festivals, father's and mother's
        // day, and finally the getChuxi case. It returns the first match or null. With
        // fromConcernTag true the two birthday checks are skipped; callers here always pass false.
        if (birthday == null || date == null) {
            return null;
        }
        Resources rs = context.getResources();
        Calendar calendar = calendarInstance();
        calendar.setTime(birthday);
        int year0 = calendar.get(Calendar.YEAR);
        int day0 = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so one is added to give 1-based months to calLunarDate and
        // the festival lookups.
        int month0 = calendar.get(Calendar.MONTH) + 1;
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        long[] lunar0 = ConfigDateUtils.calLunarDate(year0, month0, day0);
        long[] lunar = ConfigDateUtils.calLunarDate(year, month, day);
        if(!fromConcernTag){
            if (month == month0 && day == day0 && year > year0) {
                return rs.getString(R.string.date_birth, (year - year0));
            }
            // Requires elements 1 and 2 of both lunar arrays to match and element 0 of date's
            // array to be greater, the same shape as the solar check above.
            if (lunar0 != null && lunar != null && lunar0[1] == lunar[1]
                    && lunar0[2] == lunar[2] && lunar[0] > lunar0[0]) {
                return rs.getString(R.string.lunar_birth);
            }
        }
        String festival = ConfigDateUtils.getSolarFestival(context, year, month, day);
        if (festival != null) {
            return festival;
        }
        if (lunar != null) {
            festival = ConfigDateUtils.getLunarFestival(context, lunar);
            if (festival != null) {
                return festival;
            }
        }
        // calendar still holds date here. The father's and mother's day checks must run before the
        // add below moves it forward one day.
        if (ConfigDateUtils.isFatherDay(calendar)) {
            return rs.getString(R.string.father_day);
        }
        if (ConfigDateUtils
                .isMotherDay(calendar)) {
            return rs.getString(R.string.mother_day);
        }
        // The next-day conversion runs only when element 1 is 12 and element 2 is 28 or more;
        // getChuxi is returned if the following day converts to 1 and 1.
        if (lunar != null && lunar[1] == 12 && lunar[2] >= 28) {
            calendar.add(Calendar.DATE, 1);
            long[] nextDay = ConfigDateUtils.calLunarDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            if (nextDay != null && nextDay[1] == 1 && nextDay[2] == 1) {
                return ConfigDateUtils.getChuxi(rs);
            }
        }
        return null;
    }

    public static int getFullMonthsNoLimit(Date birthday, Date date) {
        // Returns whole months only when date falls on the same day of month as birthday, else -1.
        // In the same year the gap must be at least two months; otherwise a later year gives
        // years*12 plus the month difference. For example, the 15th of May to the 15th of March
        // next year gives 12 + 3 - 5 = 10. Both arguments must be non-null, because
        // Calendar.setTime dereferences them.
        int months = -1;
        Calendar calendar = calendarInstance();
        calendar.setTime(birthday);
        final int year = calendar.get(Calendar.YEAR);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int month = calendar.get(Calendar.MONTH) + 1;
        calendar.setTime(date);
        final int tempYear = calendar.get(Calendar.YEAR);
        final int tempDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int tempMonth = calendar.get(Calendar.MONTH) + 1;
        if (day == tempDay) {
            if (year == tempYear && tempMonth - month > 1) {
                months = tempMonth - month;
            } else {
                int diff = tempYear - year;
                if (diff > 0) {
                    months = diff * 12 + tempMonth - month;
                }
            }
        }
        return months;
    }

    public static String getBabyAge(Context context, Date birthday, Date date, boolean isParent, boolean isShort) {
        // A birthday after date is handed to getDueDateString. Otherwise the span is split into
        // years, months and days by subtracting calendar fields and borrowing. Both instants first
        // pass through getCustomTimeInMillis with zeroed trailing arguments.
        long birthTime = getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTimeInMillis(birthTime);

        long now = getCustomTimeInMillis(date, 0, 0, 0, 0);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(now);

        if (birthCalendar.getTimeInMillis() > nowCalendar.getTimeInMillis()) {
            return getDueDateString(context, birthday, date, false, false);
        }
        int day, month, year;
        // Raw field differences can be negative here; the borrowing steps below correct them.
        day = nowCalendar.get(Calendar.DATE) - birthCalendar.get(Calendar.DATE);
        month = nowCalendar.get(Calendar.MONTH) - birthCalendar.get(Calendar.MONTH);
        year = nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
        int n = calculateDay(birthday, date);
        // Spans under 100 inclusive days, as counted by calculateDay, return a plural day string
        // before any borrowing.
        if(n < 100){
            return context.getResources().getQuantityString(R.plurals.str_timelinestatis_days, n, n);
        }else if (day < 0) {
            // Borrows a month. For example, born on the 20th and now the 5th, after a 28-day
            // month, gives 28 - 20 + 5 = 13 days. If the previous month is no longer than the
            // birth day of month (born on the 31st, after a 30-day month), day becomes the current
            // day of month.
            month--;
            nowCalendar.add(Calendar.MONTH, -1);
            // 得到上一个月的总天数
            int daysInMonth = nowCalendar.getActualMaximum(Calendar.DATE);

            // 上一个月的result
            if (daysInMonth > birthCalendar.get(Calendar.DATE)) {
                day = daysInMonth - birthCalendar.get(Calendar.DATE) + nowCalendar.get(Calendar.DATE);
            } else {

                day += birthCalendar.get(Calendar.DATE);
            }
        }

        if (month < 0) {
            // A negative month difference borrows a year, leaving month in 0..11.
            month = (month + 12) % 12;
            year--;
        }
        if (year > 0) {
            // One year is shown as total months (12 + month) plus days if any. From two years on,
            // years, months and days are shown, and isShort matters only when months are 0 and
            // days remain. isParent chooses the alternate resource in the months-and-days and
            // full-year cases.
            if (year < 2) {
                if (day > 0) {
                    return context.getResources().getString(
                            isParent ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1, month + year * 12, day);
                } else {
                    return context.getResources().getString(
                            R.string.str_babylist_item_info_3, month + year * 12);
                }

            } else {
                if (month > 0) {
                    if (day > 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_10, year, month, day);
                    } else {
                        return context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                    }
                } else {
                    if (day > 0) {
                        if (isShort) {
                            return context.getResources().getString(R.string.str_babylist_item_info_7, year, day);
                        } else {
                            return context.getResources().getString(R.string.str_babylist_item_info_6, year);
                        }
                    } else {
                        return context.getResources().getString(isParent ? R.string.str_timelinestatis_full_year : R.string.str_babylist_item_info_6,
                                year);
                    }
                }
            }
        } else {
            // Under a year, days appear only when isShort; zero months gives an empty string.
            if (month > 0 && day > 0) {
                if (isShort) {
                    return context.getResources().getString(
                         isParent ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1, month, day);
                } else {
                    return context.getResources().getString(R.string.str_babylist_item_info_3, month);
                }
            } else if (month > 0 && day == 0) {
                return context.getResources().getString(R.string.str_babylist_item_info_3, month);
            } else {
                return "";
            }
        }
    }

    public static String getDueDateString(Context context, Date birthday, Date date, boolean needType, boolean onlyType) {
        // A null birthday gives an empty string. n is the rounded number of days from date (today
        // when null) to birthday, which is treated as a due date.
        if (birthday == null) return "";

        String text = "";
        int n;
        int t = 280;

        Calendar calendarBirthday = Calendar.getInstance();
        calendarBirthday.setTime(birthday);

        Calendar calendarNow = Calendar.getInstance();
        if (date == null) {
            calendarNow.setTime(new Date());
        } else {
            calendarNow.setTime(date);
        }
        if (date == null) {
            n = (int) Math.round((getCustomTimeInMillis(birthday, 0, 0, 0, 0) - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000.0 / 60 / 60 / 24);
        } else {
            n = (int) Math.round((getCustomTimeInMillis(birthday, 0, 0, 0, 0) - getCustomTimeInMillis(date, 0, 0, 0, 0)) / 1000.0 / 60 / 60 / 24);
        }
        // n of 280 or more, or more than 14 days past due, gives the due-time string; 1 to 14 days
        // past due go to getWeek.
        if (n >= t) {
            return context.getResources().getString(R.string.str_baby_due_time);
        } else if (n < 0) {
            if (n < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            }
            return getWeek(context, n);
        } else {
            // t is the gestation day, split into weeks and days, e.g. n = 30 gives t = 250, which
            // is 35 weeks and 5 days.
            t -= n;
            String typeString = null;
            // When needType, a plural string for quantity n is appended after a space. onlyType
            // returns that string alone, which is null when needType is false.
            if (needType) {
                typeString = context.getResources().getQuantityString(R.plurals.str_baby_due_time_type_3, n, n);
            }
            if (onlyType) {
                return typeString;
            }
            int week = t / 7;
            int day = t % 7;
            // t is between 1 and 280 here, so one of the three branches always sets text.
            if (week > 0 && day > 0) {
                if (!TextUtils.isEmpty(typeString)) {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_2, week, day) + " " + typeString;
                } else {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_2, week, day);
                }
            } else if (week > 0) {
                if (!TextUtils.isEmpty(typeString)) {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_1, week) + " " + typeString;
                } else {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_1, week);
                }
            } else if (day > 0) {
                if (!TextUtils.isEmpty(typeString)) {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_4, day) + " " + typeString;
                } else {
                    text = context.getResources().getString(R.string.str_baby_due_time_type_4, day);
                }
            }
            return text;
        }
    }

    protected static String getWeek(Context context, int n) {
        String text = "";
        // Called with n from -14 to -1, so t runs from 281 to 294, e.g. n = -3 gives 283, which is
        // 40 weeks and 3 days. The days-only format applies only when t is under 7.
        int t = 280;
        t -= n;
        int week = t / 7;
        int day = t % 7;
        if (week > 0) {
            if (day == 0) {
                text = context.getResources().getString(R.string.str_baby_due_time_type_1, week);
            } else {
                text = context.getResources().getString(R.string.str_baby_due_time_type_2, week, day);
            }
        } else {
            text = context.getResources().getString(R.string.str_baby_due_time_type_4, day);
        }
        return text;
    }
}
