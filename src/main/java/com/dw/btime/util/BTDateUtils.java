/*
 * Turns dates into localized text for a baby and pregnancy tracker: elapsed-time labels, baby
 * ages, pregnancy weeks and days, weekday names and festival or birthday captions. Most age
 * methods first move both dates to midnight with DateUtils.getCustomTimeInMillis(date, 0, 0, 0,
 * 0). They then subtract year, month and day fields, borrow a month when the day difference is
 * negative and a year when the month difference is negative, and pick a string or plural resource
 * from the result. calendarDifference holds that borrow logic for getTimeString and, through
 * calendarInterval, for the special, story and book age methods; those methods fall back to
 * getBabyAge after the first 100 days and use getFestivalText for captions. Every method is static
 * and keeps no state, but calendarDifference changes the Calendar passed as its first argument
 * when it borrows a month.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.parent.utils.ParentDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends DateUtils, so unqualified helpers used below such as calculateBorn, getBeforeDays,
 * getDueDateString, getLunarBirthday, getFullMonthsNoLimit, calendarInstance and the Date-based
 * calculateDay come from that superclass.
 */
public class BTDateUtils extends DateUtils {
    /**
     * Holds 294 days, which is 42 weeks of 7 days. isOlderThanOneDay compares a pregnancy day
     * index against it, and in42Weeks uses the same 294 as a literal upper bound.
     */
    private static final int DAY_290 = 280 + 14;


    /** 耗时
     */
    public static String getTimeSpan2(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return getTimeSpan2(context, date.getTime(), true);
    }

    /**
     * Puts the elapsed time into buckets: under a minute, minutes, hours, days under a week, and
     * otherwise a formatted date. Integer division truncates each count; for example a timestamp
     * 90 minutes old gives timePassed 5,400,000 ms, which is under a day, and 5,400,000 / 60 / 60
     * / 1000 = 1, so the one-hour plural is returned.
     */
    public static String getTimeSpan2(Context context, long timeStamp, boolean canUpload) {
        String timeStr;
        Date nowDate = new Date();
        Date oldDate = new Date(timeStamp);
        long timePassed = nowDate.getTime() - timeStamp;
        // A timestamp in the future (negative elapsed time, such as from a device clock set behind
        // the server) gets the same "now" wording as the under-a-minute case instead of a negative
        // count.
        if (timePassed < 0) {
            if (canUpload) {
                return context.getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        } else if (timePassed < 60 * 1000) {
            if (canUpload) {
                return context.getResources().getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        } else if (timePassed < 60 * 60 * 1000) {
            // Truncates to whole minutes, so 119 seconds shows as 1 minute; the bucket bounds keep
            // the value in 1..59.
            int minute = (int) ((timePassed / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, minute, minute);
        } else if (timePassed < 24 * 60 * 60 * 1000) {
            int hour = (int) (((timePassed / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, hour, hour);
        } else if (timePassed < 7 * 24 * 60 * 60 * 1000) {
            // Whole days, truncated; within this bucket the value is 1..6.
            int day = (int) ((((timePassed / 24) / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, day, day);
        } else {
            //exceed a week
            if (oldDate.getYear() == nowDate.getYear()) {
                SimpleDateFormat formatter;
                formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                timeStr = formatter.format(oldDate);
            } else {
                SimpleDateFormat formatter;
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                timeStr = formatter.format(oldDate);
            }
        }

        return timeStr;
    }

    /**
     * 计算预产期到当前时间的天数
     */
    public static int calculateDay(BabyData baby, Date current) {
        // A null baby gives 0. Otherwise the result is whatever calculateBorn gives for the baby's
        // EDC time and the given date. The special, story and book age methods use this value as
        // the pregnancy day count passed to in42Weeks and getYunDay.
        return baby != null ? calculateBorn(baby.getEdcTime(), current) : 0;
    }

    /**
     * 孕期天数是否已达到42周
     */
    private static boolean isOlderThanOneDay(long edcTime) {
        // Builds a pregnancy day index as calculatePregIndex(edc, now, beforeDays) + 1 -
        // beforeDays and returns true once it reaches DAY_290 (294). getBeforeDays is evaluated
        // twice with the same argument.
        int index = ParentDateUtils.calculatePregIndex(edcTime, new Date(), getBeforeDays(edcTime)) + 1 - getBeforeDays(edcTime);
        if (index >= BTDateUtils.DAY_290) {
            return true;
        }
        return false;
    }

    /**
     * 孕妇是否已满42周
     */
    public static boolean isPregnant42Weeks(BabyData baby) {
        // A null baby or a missing EDC counts as not having reached the threshold.
        if (baby != null && baby.getEdcTime() != null) {
            return isOlderThanOneDay(baby.getEdcTime().getTime());
        }
        return false;
    }



    /**
     * Uses the same day-index formula as isOlderThanOneDay, measured from the current time, with a
     * threshold of 35 * 7 = 245 days.
     */
    private static boolean isPregnant35WeeksAt(long edcTime) {
        int index = ParentDateUtils.calculatePregIndex(edcTime, new Date(), getBeforeDays(edcTime)) + 1 - getBeforeDays(edcTime);
        if (index >= 35 * 7) {//大于等于35周
            return true;
        }
        return false;
    }

    /**
     * 孕妇是否已大于等于 35周
     */
    public static boolean isPregnant35Weeks(BabyData baby) {
        // A null baby or a missing EDC gives false.
        if (baby != null && baby.getEdcTime() != null) {
            return isPregnant35WeeksAt(baby.getEdcTime().getTime());
        }
        return false;
    }






    /**
     * 根据出生日期，判断当前的宝贝是否满1岁
     *
     * @return true 满 1岁
     */
    public static boolean overOneYearsOld(BabyData baby) {
        // A null baby is treated as already at least one year old.
        if (baby == null) {
            return true;
        }

        // Both dates are moved to midnight so that the time of day cannot shift the day-of-month
        // comparison.
        long birthdayUTC = DateUtils.getCustomTimeInMillis(baby.getBirthday(), 0, 0, 0, 0);
        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTimeInMillis(birthdayUTC);

        // Age is measured up to the baby's registration time (getRegTime), not the current date.
        // The method therefore answers whether the baby was at least one year old when getRegTime
        // was recorded.
        long nowUTC = DateUtils.getCustomTimeInMillis(baby.getRegTime(), 0, 0, 0, 0);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowUTC);

        int month = 0;

        // Borrows a month when the registration day of month comes before the birth day of month.
        // Example: birth on day 15 of month index 2 and registration on day 10 of month index 2
        // one year later gives -1 + 0 + 12 = 11 months, so the result is false.
        int tempDay = nowCal.get(Calendar.DAY_OF_MONTH) - birthdayCal.get(Calendar.DAY_OF_MONTH);
        if (tempDay < 0) {
            month--;
        }
        int tempMonth = nowCal.get(Calendar.MONTH) - birthdayCal.get(Calendar.MONTH);
        month += tempMonth;
        int year = nowCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);
        month += year * 12;
        if (month >= 12) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前时间的孕周数
     *
     * @param edcDate 预定分娩时间
     */
    public static int getPregWeekNum(Context context, Date edcDate) {
        // Counts whole days from today's midnight to the EDC's midnight and subtracts that from
        // 280 to get days into the pregnancy; the week is that divided by 7. Example: an EDC 70
        // days away gives 280 - 70 = 210 days, which is week 30. A null EDC gives 0. The Context
        // argument is not read.
        if (edcDate != null) {
            Date date=new Date();
            long edcTime = DateUtils.getCustomTimeInMillis(edcDate, 0, 0, 0, 0);
            long todayTime = DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
            // These divisions truncate toward zero, so a gap that is not an exact multiple of 24
            // hours loses the fraction.
            long timeSub = edcTime - todayTime;
            timeSub = timeSub / 1000;
            timeSub = timeSub / 60;
            timeSub = timeSub / 60;
            timeSub = timeSub / 24;
            int nDays = (int) timeSub;
            nDays = 280 - nDays;

            int pregWeek = nDays / 7;
            // Values outside 1..293 are clamped. An EDC 14 days in the past gives 280 + 14 = 294,
            // which returns 42. An EDC 280 or more days ahead gives 0 or less, which returns 40.
            if (nDays <= 0 || nDays >= 294) {
                if (nDays <= 0) {
                    return 40;
                } else {
                    return 42;
                }
            } else {
                return pregWeek;
            }
        }
        return 0;
    }

    /**
     * Same calculation as the overload above, but measured from the given epoch-millisecond time
     * instead of now.
     */
    public static int getPregWeekNum(Context context, Date edcDate, long current) {
        if (edcDate != null) {
            Date date=new Date(current);
            long edcTime = DateUtils.getCustomTimeInMillis(edcDate, 0, 0, 0, 0);
            long todayTime = DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
            long timeSub = edcTime - todayTime;
            timeSub = timeSub / 1000;
            timeSub = timeSub / 60;
            timeSub = timeSub / 60;
            timeSub = timeSub / 24;
            int nDays = (int) timeSub;
            nDays = 280 - nDays;

            int pregWeek = nDays / 7;
            if (nDays <= 0 || nDays >= 294) {
                if (nDays <= 0) {
                    return 40;
                } else {
                    return 42;
                }
            } else {
                return pregWeek;
            }
        }
        return 0;
    }

    /**
     * 获取宝宝年龄
     * 3月1日开始返回3月1日-4月1日;4月1日开始返回4月1日-5月1日以此类推
     *
     * @param birthday 出生日期
     * @param current  当前日期
     */
    public static String getBabyAge(Context context, Date birthday, Date current, boolean timeLineStatis) {
        // Passes showSecond as true, so the day part is kept in the two-or-more-years, zero-month
        // case.
        return getBabyAge(context, birthday, current, timeLineStatis, true);
    }

    /**
     * 获取宝宝年龄
     * 3月1日开始返回3月1日-4月1日;4月1日开始返回4月1日-5月1日以此类推
     *
     * @param birthday 出生日期
     * @param current  当前日期
     * @param showSecond 是否显示第二部分的时间字符串
     */
    public static String getBabyAge(Context context, Date birthday, Date current, boolean timeLineStatis, boolean showSecond) {

        // Both dates are moved to midnight. A birthday after the current date gives due-date text,
        // and under 100 days gives a day count. Otherwise the year, month and day differences are
        // normalized with month and year borrows and mapped to a string: total months plus days
        // under two years, and years, months and days from two years on.
        String age = "";
        long birthdayUTC = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTimeInMillis(birthdayUTC);

        long nowUTC = DateUtils.getCustomTimeInMillis(current, 0, 0, 0, 0);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowUTC);

        // 数据错误的时候
        if (birthdayCal.getTimeInMillis() > nowCal.getTimeInMillis()) {
            // A birthday after the current date is handled as a pregnancy, using the inherited
            // getDueDateString with no reference date and both flags false.
            return getDueDateString(context, birthday, null, false, false);
        }

        int day = nowCal.get(Calendar.DAY_OF_MONTH) - birthdayCal.get(Calendar.DAY_OF_MONTH);
        int month = nowCal.get(Calendar.MONTH) - birthdayCal.get(Calendar.MONTH);
        int year = nowCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);
        // Uses the inherited Date-based calculateDay. The first 100 days are shown as a plain day
        // count before any month logic runs.
        int nDay = calculateDay(birthday, current);
        // 100天以内的显示
        if (nDay < 100) {
            return context.getResources().getQuantityString(R.plurals.str_timelinestatis_days, nDay, nDay);
        }

        // Borrows from the month before the current one. Example: birth day 20 and current day 5
        // after a 31-day month gives month - 1 and day = 31 - 20 + 5 = 16. If that month has no
        // more days than the birth day, such as birth day 31 after a 30-day month, then day = (5 -
        // 31) + 31 = 5.
        if (day < 0) {
            month--;
            // This moves nowCal back a month only so that getActualMaximum reads the previous
            // month's length. nowCal is not read for anything else afterwards.
            nowCal.add(Calendar.MONTH, -1);
            if (nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) > birthdayCal.get(Calendar.DAY_OF_MONTH)) {
                day = nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) - birthdayCal.get(Calendar.DAY_OF_MONTH)
                        + nowCal.get(Calendar.DAY_OF_MONTH);
            } else {
                // 上月天数不足出生日时取当前日
                day += birthdayCal.get(Calendar.DAY_OF_MONTH);
            }
        }

        // Turns a negative month difference into 0..11 and borrows a year. Example: month -3
        // becomes 9 and year drops by one.
        if (month < 0) {
            month += 12;
            month = month % 12;
            year--;
        }
        // From one to just under two years, the age is shown as total months (year * 12 + month).
        // For example, 1 year 5 months 3 days becomes 17 months and 3 days, using the timeline
        // string when timeLineStatis is set.
        if (year > 0) {
            if (year < 2) {
                if (day > 0) {
                    age = context.getResources().getString(
                            timeLineStatis ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1,
                            year * 12 + month, day);
                } else {
                    age = context.getResources().getString(R.string.str_babylist_item_info_3, year * 12 + month);
                }
            } else {
                if (month > 0) {
                    if (day <= 0) {
                        age = context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                    } else {
                        age = context.getResources().getString(R.string.str_babylist_item_info_10, year, month, day);
                    }
                } else {
                    if (day > 0) {
                        // showSecond decides whether a zero-month age of two or more years also
                        // shows its leftover days.
                        if (showSecond) {
                            age = context.getResources().getString(R.string.str_babylist_item_info_7, year, day);
                        } else {
                            age = context.getResources().getString(R.string.str_babylist_item_info_6, year);
                        }
                    } else {
                        // An exact whole-year age of two or more uses the timeline full-year
                        // wording when timeLineStatis is set, and the plain year string otherwise.
                        age = context.getResources().getString(timeLineStatis ? R.string.str_timelinestatis_full_year : R.string.str_babylist_item_info_6, year);
                    }
                }
            }
        } else {
            // Under one year, the age is months plus days, or months alone when showSecond is
            // false or the days are exactly 0. Any other combination leaves an empty string.
            if (month > 0 && day > 0) {
                if (showSecond) {
                    age = context.getResources().getString(timeLineStatis ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1, month, day);
                } else {
                    age = context.getResources().getString(R.string.str_babylist_item_info_3, month);
                }
            } else if (month > 0 && day == 0) {
                age = context.getResources().getString(R.string.str_babylist_item_info_3, month);
            } else {
                age = "";
            }
        }
        return age;
    }

    public static boolean isDueDate(Date birthday) {
        // True only when the birthday's midnight is after today's midnight, so a birthday of today
        // is not a due date. A null birthday gives false.
        boolean isDueDate = false;
        if (birthday == null) {
            return false;
        }
        long birthdayUTC = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        long nowUTC = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        if (birthdayUTC > nowUTC) {
            isDueDate = true;
        }
        return isDueDate;
    }

    /**
     * 获取某个日期相对出生日期的时间描述(几天、几个月、几年)
     *
     * @param nowTime   要描述的时间
     * @param birthTime 出生日期或预产期
     */
    public static String getTimeString(long nowTime, long birthTime, Context context, boolean isAlbum) {
        // Both times are moved to midnight. Despite their names, thatDayYear, thatMonth and
        // thatDay2 hold the described date (todayCal), while year, month and day hold the birth
        // date; month values here are 1-based.
        Date todayDate = new Date(nowTime);
        Date todayZeroDate = new Date(DateUtils.getCustomTimeInMillis(todayDate, 0, 0, 0, 0));
        Date thatDay = new Date(birthTime);
        Date thatDayTime = new Date(DateUtils.getCustomTimeInMillis(thatDay, 0, 0, 0, 0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(thatDayTime);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(todayZeroDate);

        int thatDayYear = todayCal.get(Calendar.YEAR);
        int thatMonth = todayCal.get(Calendar.MONTH) + 1;
        int thatDay2 = todayCal.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Whole days between the two midnights, using integer division by 86,400,000 ms.
        long intervalDays = (todayZeroDate.getTime() - thatDayTime.getTime()) / ((1000 * 60 * 60 * 24));
        String timeString = "";
        // A described date before the birth date returns due-date text measured from the described
        // date, passing birthTime as the due date.
        if(intervalDays < 0){
            timeString = getDueDateString(context, new Date(birthTime), todayZeroDate, false, false);
            return timeString;
        }
        // The described day is the birth day itself.
        if (intervalDays == 0) {
            timeString = context.getResources().getString(R.string.growth_age_birthday);
            return timeString;
        }
        // Counts the birth day as day 1, so intervalDays 30 gives day 31 (the full-month string)
        // and intervalDays 99 gives day 100 (the hundred-day string). These checks come before the
        // anniversary check.
        long dayOfBorn = intervalDays + 1;//包括当天
        if (dayOfBorn == 31) {
            timeString = context.getResources().getString(R.string.growth_age_manyue);
        } else if (dayOfBorn == 100) {
            timeString = context.getResources().getString(R.string.growth_age_bairi);
        } else if (thatDayYear > year && thatMonth == month && thatDay2 == day) {
            timeString = context.getResources().getString(R.string.growth_age_nyears_birthday, (thatDayYear - year));
        } else if (getLunarBirthday(year, month, day, thatDayYear, thatMonth, thatDay2) > 0) {
            timeString = context.getResources().getString(R.string.lunar_birth);
        } else {
            // calendarDifference can move todayCal back a month while borrowing. todayCal is not
            // read again in this method, so that change does not affect the result.
            ArrayList<Integer> datas = BTDateUtils.calendarDifference(todayCal, calendar);
            int yearDiff;
            int monthDiff;
            int dayDiff;
            if (datas != null) {
                yearDiff = datas.get(0);
                monthDiff = datas.get(1);
                dayDiff = datas.get(2);
            } else {
                dayDiff = monthDiff = yearDiff = 0;
            }
            //output string
            boolean outputDaysOnly = false;
            // With at least one whole year, isAlbum switches to album phrasing. Album mode under
            // two years shows total months, for example 1 year 4 months as 16 months.
            if (yearDiff > 0) {
                if (dayDiff == 0) {
                    if (monthDiff == 0) {
                        if (isAlbum) {
                            timeString = context.getResources().getString(R.string.str_vaccine_time_2, yearDiff);
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_nyears, yearDiff);
                        }
                    } else {
                        if (isAlbum) {
                            if (yearDiff < 2) {
                                timeString = context.getResources().getString(R.string.str_babylist_item_info_3,
                                        yearDiff * 12 + monthDiff);
                            } else {
                                timeString = context.getResources().getString(R.string.str_babylist_item_info_9, yearDiff, monthDiff);
                            }
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_years_months, yearDiff, monthDiff);
                        }
                    }
                } else {
                    if (monthDiff == 0) {
                        if (isAlbum && yearDiff < 2) {
                            timeString = context.getResources().getString(R.string.str_parent_task_birth5, yearDiff * 12 + monthDiff, dayDiff);
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_years_days, yearDiff, dayDiff);
                        }
                    } else {
                        if (isAlbum && yearDiff < 2) {
                            timeString = context.getResources().getString(R.string.str_parent_task_birth5, yearDiff * 12 + monthDiff, dayDiff);
                        } else {
                            timeString = context.getResources().getString(
                                    R.string.growth_age_years_months_days, yearDiff, monthDiff, dayDiff);
                        }

                    }

                }
            } else if (monthDiff > 0) {
                // An exact month count of two or more shows "full N months" and sets
                // outputDaysOnly, so the day-number override below does not replace it. For
                // exactly one month, the null is always replaced below, because one month is under
                // 100 days.
                if (dayDiff == 0) {
                    if (monthDiff != 1) {
                        timeString = context.getResources().getString(R.string.growth_age_man_nyue, monthDiff);
                        outputDaysOnly = true;
                    } else {
                        timeString = null;
                    }
                } else {
                    if (isAlbum) {
                        timeString = context.getResources().getString(R.string.str_parent_task_birth5, monthDiff, dayDiff);
                    } else {
                        timeString = context.getResources().getString(R.string.growth_age_months_days, monthDiff, dayDiff);
                    }
                }
            } else {
                // Negative days are clamped to 0 before the plural lookup.
                if (dayDiff < 0) {
                    dayDiff = 0;
                }
                timeString = context.getResources().getQuantityString(R.plurals.growth_age_days, dayDiff, dayDiff);
            }

            //加上第几天的表述
            if (intervalDays < 100 && intervalDays >= 0 && !outputDaysOnly) {
                // Within the first 100 days, every result except an exact multi-month anniversary
                // is replaced by "day N". Example: intervalDays 45, which gives 1 month 14 days,
                // becomes the day-46 string, with ConfigCommonUtils.checkPlurals choosing the
                // plural quantity.
                timeString = context.getResources().getQuantityString(R.plurals.growth_age_di_days,ConfigCommonUtils.checkPlurals(dayOfBorn), dayOfBorn);
            }
        }
        return timeString;
    }

    /**
     * 获取某个日期相对出生日期的时间描述(几天、几个月、几年)
     *
     * @param nowTime   要描述的时间
     * @param birthTime 出生日期或预产期
     */
    public static String getTimeString(long nowTime, long birthTime, Context context, boolean isAlbum, Date eddDate) {
        // Works exactly like the four-argument getTimeString, except that a described date before
        // the birth date uses eddDate as the due date when one is given.
        Date todayDate = new Date(nowTime);
        Date todayZeroDate = new Date(DateUtils.getCustomTimeInMillis(todayDate, 0, 0, 0, 0));
        Date thatDay = new Date(birthTime);
        Date thatDayTime = new Date(DateUtils.getCustomTimeInMillis(thatDay, 0, 0, 0, 0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(thatDayTime);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(todayZeroDate);

        int thatDayYear = todayCal.get(Calendar.YEAR);
        int thatMonth = todayCal.get(Calendar.MONTH) + 1;
        int thatDay2 = todayCal.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        long intervalDays = (todayZeroDate.getTime() - thatDayTime.getTime()) / ((1000 * 60 * 60 * 24));
        String timeString = "";
        if(intervalDays < 0){
            // Without an explicit due date, birthTime is used as the due date, which matches the
            // four-argument overload.
            if(eddDate == null) {
                eddDate = new Date(birthTime);
            }
            timeString = getDueDateString(context, eddDate, todayZeroDate, false, false);
            return timeString;
        }
        if (intervalDays == 0) {
            timeString = context.getResources().getString(R.string.growth_age_birthday);
            return timeString;
        }
        long dayOfBorn = intervalDays + 1;//包括当天
        // The milestone, anniversary and lunar checks below follow the same order as the
        // four-argument overload, so the 31-day and 100-day strings take priority over birthdays.
        if (dayOfBorn == 31) {
            timeString = context.getResources().getString(R.string.growth_age_manyue);
        } else if (dayOfBorn == 100) {
            timeString = context.getResources().getString(R.string.growth_age_bairi);
        } else if (thatDayYear > year && thatMonth == month && thatDay2 == day) {
            timeString = context.getResources().getString(R.string.growth_age_nyears_birthday, (thatDayYear - year));
        } else if (getLunarBirthday(year, month, day, thatDayYear, thatMonth, thatDay2) > 0) {
            timeString = context.getResources().getString(R.string.lunar_birth);
        } else {
            ArrayList<Integer> datas = BTDateUtils.calendarDifference(todayCal, calendar);
            int yearDiff;
            int monthDiff;
            int dayDiff;
            if (datas != null) {
                yearDiff = datas.get(0);
                monthDiff = datas.get(1);
                dayDiff = datas.get(2);
            } else {
                dayDiff = monthDiff = yearDiff = 0;
            }
            //output string
            boolean outputDaysOnly = false;
            // Year, month and day wording follows the four-argument overload; album mode under two
            // years folds years into total months.
            if (yearDiff > 0) {
                if (dayDiff == 0) {
                    if (monthDiff == 0) {
                        if (isAlbum) {
                            timeString = context.getResources().getString(R.string.str_vaccine_time_2, yearDiff);
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_nyears, yearDiff);
                        }
                    } else {
                        if (isAlbum) {
                            if (yearDiff < 2) {
                                timeString = context.getResources().getString(R.string.str_babylist_item_info_3,
                                        yearDiff * 12 + monthDiff);
                            } else {
                                timeString = context.getResources().getString(R.string.str_babylist_item_info_9, yearDiff, monthDiff);
                            }
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_years_months, yearDiff, monthDiff);
                        }
                    }
                } else {
                    if (monthDiff == 0) {
                        if (isAlbum && yearDiff < 2) {
                            timeString = context.getResources().getString(R.string.str_parent_task_birth5, yearDiff * 12 + monthDiff, dayDiff);
                        } else {
                            timeString = context.getResources().getString(R.string.growth_age_years_days, yearDiff, dayDiff);
                        }
                    } else {
                        if (isAlbum && yearDiff < 2) {
                            timeString = context.getResources().getString(R.string.str_parent_task_birth5, yearDiff * 12 + monthDiff, dayDiff);
                        } else {
                            timeString = context.getResources().getString(
                                    R.string.growth_age_years_months_days, yearDiff, monthDiff, dayDiff);
                        }
                    }

                }
            } else if (monthDiff > 0) {
                // Exactly one month gives null here. It is replaced by the day-number string
                // below, because such a date is always within 100 days.
                if (dayDiff == 0) {
                    if (monthDiff != 1) {
                        timeString = context.getResources().getString(R.string.growth_age_man_nyue, monthDiff);
                        outputDaysOnly = true;
                    } else {
                        timeString = null;
                    }
                } else {
                    if (isAlbum) {
                        timeString = context.getResources().getString(R.string.str_parent_task_birth5, monthDiff, dayDiff);
                    } else {
                        timeString = context.getResources().getString(R.string.growth_age_months_days, monthDiff, dayDiff);
                    }
                }
            } else {
                if (dayDiff < 0) {
                    dayDiff = 0;
                }
                // A negative day count is clamped to 0 before the plural lookup.
                timeString = context.getResources().getQuantityString(R.plurals.growth_age_days, dayDiff, dayDiff);
            }

            //加上第几天的表述
            if (intervalDays < 100 && intervalDays >= 0 && !outputDaysOnly) {
                // As in the other overload, a non-anniversary date in the first 100 days is shown
                // as the day number, counting the birth day as day 1.
                timeString = context.getResources().getQuantityString(R.plurals.growth_age_di_days,ConfigCommonUtils.checkPlurals(dayOfBorn), dayOfBorn);
            }
        }
        return timeString;
    }

    /**
     * Returns [years, months, days] from target up to current, or null if either Calendar is null.
     * When it borrows a month it moves current back by one month, and that change is visible to
     * the caller.
     */
    private static ArrayList<Integer> calendarDifference(Calendar current, Calendar target) {
        if (current == null || target == null) {
            return null;
        }
        Long nowDateLong = current.getTimeInMillis();
        Long targetDateLong = target.getTimeInMillis();
        int dayDiff;
        int monthDiff;
        int yearDiff;
        // Calendar.DATE is the same field as DAY_OF_MONTH.
        dayDiff = current.get(Calendar.DATE) - target.get(Calendar.DATE);
        monthDiff = current.get(Calendar.MONTH) - target.get(Calendar.MONTH);
        yearDiff = current.get(Calendar.YEAR) - target.get(Calendar.YEAR);

        // When current is not after target, all three differences become 0, so no borrow happens
        // and the result is [0, 0, 0].
        if (nowDateLong <= targetDateLong) {
            dayDiff = 0;
            monthDiff = 0;
            yearDiff = 0;
        }

        // Borrows from the month before current. Example: current day 3 after a 31-day month and
        // target day 20 gives dayDiff = 31 - 20 + 3 = 14 and one month less. If that month is not
        // longer than the target day, dayDiff becomes current day minus target day plus target
        // day, which is the current day of month.
        if (dayDiff < 0) {
            monthDiff--;
            current.add(Calendar.MONTH, -1);

            if (current.getActualMaximum(Calendar.DAY_OF_MONTH) > target.get(Calendar.DAY_OF_MONTH)) {
                // 前 +（当前月的天数-出生日) + 当前天数
                dayDiff = current.getActualMaximum(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH)
                        + current.get(Calendar.DAY_OF_MONTH);
            } else {
                // 上月天数不足出生日时取当前日
                dayDiff += target.get(Calendar.DAY_OF_MONTH);
            }
        }

        // A negative month difference is moved into 0..11 and one year is borrowed.
        if (monthDiff < 0) {
            monthDiff += 12;
            monthDiff %= 12;
            yearDiff--;
        }

        // Callers read this list by position: index 0 is years, 1 is months and 2 is days.
        ArrayList<Integer> ret = new ArrayList<Integer>();
        ret.add(yearDiff);
        ret.add(monthDiff);
        ret.add(dayDiff);

        return ret;
    }

    /**
     * 返回两个日期的区间数据(年、月、天)
     */
    public static ArrayList<Integer> calendarInterval(Date current, Date target) {
        // Returns null if either date is null. It wraps the dates in fresh Calendars so that the
        // borrow in calendarDifference cannot change any Calendar the caller holds. current is the
        // later date and target the earlier one.
        if (current == null || target == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(target);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(current);

        return BTDateUtils.calendarDifference(todayCal, calendar);
    }

    public static String getBabyAgeInChatList(Context context, Date birthday, int forumGroupId) {
        // A null birthday gives an empty string. Forum group 1 gets due-date text from
        // ConfigDateUtils; every other group gets a coarse age from today's midnight using the
        // same day, month and year borrows as getBabyAge.
        if (birthday == null)
            return "";
        if (forumGroupId == 1) {
            return ConfigDateUtils.getDueDateString(context, birthday, null, false, false);
        } else {
            long birthdayUTC = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
            Calendar birthdayCal = Calendar.getInstance();
            birthdayCal.setTimeInMillis(birthdayUTC);

            long nowUTC = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(nowUTC);

            // Only the current and birth dates at midnight are compared, so the time of day has no
            // effect.
            int day = nowCal.get(Calendar.DAY_OF_MONTH) - birthdayCal.get(Calendar.DAY_OF_MONTH);
            int month = nowCal.get(Calendar.MONTH) - birthdayCal.get(Calendar.MONTH);
            int year = nowCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);



            // Uses the same previous-month borrow as getBabyAge; moving nowCal back only serves
            // the getActualMaximum lookup.
            if (day < 0) {
                month--;
                nowCal.add(Calendar.MONTH, -1);
                if (nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) > birthdayCal.get(Calendar.DAY_OF_MONTH)) {
                    day = nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) - birthdayCal.get(Calendar.DAY_OF_MONTH)
                            + nowCal.get(Calendar.DAY_OF_MONTH);
                } else {
                    // 上月天数不足出生日时取当前日
                    day += birthdayCal.get(Calendar.DAY_OF_MONTH);
                }
            }

            if (month < 0) {
                month += 12;
                month = month % 12;
                year--;
            }
            // Two or more years shows years only, using the _4 string when at least six months
            // have passed and the _3 string otherwise. One year appends a month string when months
            // are non-zero. Under a year shows months, or day + 1 (counting the birth day as day
            // 1, so 9 days later shows 10) when not yet a month old.
            if (year > 1) {
                if (month >= 6) {
                    return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_4, year);
                } else {
                    return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year);
                }

            } else {
                if (year > 0) {
                    if (month > 0) {
                        return (context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year) + context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month));

                    } else {
                        return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year);
                    }
                } else {
                    if (month > 0) {
                        return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month);

                    } else {
                        return context.getResources().getString(R.string.str_forum_topic_chat_baby_age_1, day + 1);
                    }
                }
            }
        }
    }

    public static String[] getActTimeSpan(Context context, long timeStamp) {
        // Returns a two-element array: the day of month padded to two digits and a localized month
        // label. Example: day 7 gives "07", and month index 0 is passed to the format as 1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        String[] result = new String[2];
        result[0] = day > 9 ? String.valueOf(day) : "0" + day;
        result[1] = context.getResources().getString(R.string.str_actTime_format_month, month + 1);
        return result;
    }

    public static String getWeek(Resources res, Date edc) {
        // Maps the weekday of the given date, in the default time zone, to one of seven str_pgnt_
        // strings, running from Monday as one to Sunday as seven. A null date or Resources gives
        // an empty string.
        if (edc == null || res == null) {
            return "";
        }
        String week = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(edc);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                week = res.getString(R.string.str_pgnt_one);
                break;
            case Calendar.TUESDAY:
                week = res.getString(R.string.str_pgnt_two);
                break;
            case Calendar.WEDNESDAY:
                week = res.getString(R.string.str_pgnt_three);
                break;
            case Calendar.THURSDAY:
                week = res.getString(R.string.str_pgnt_four);
                break;
            case Calendar.FRIDAY:
                week = res.getString(R.string.str_pgnt_five);
                break;
            case Calendar.SATURDAY:
                week = res.getString(R.string.str_pgnt_six);
                break;
            case Calendar.SUNDAY:
                week = res.getString(R.string.str_pgnt_seven);
                break;

        }
        return week;
    }

    public static String getSpecialBabyAge(Context context, long babyId, Date current) {
        // Looks up the baby through the BabyDataMgr singleton and returns null when no baby has
        // that id; a null current date means now.
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);

        if (baby == null) {
            return null;
        }
        if (current == null) {
            current = new Date();
        }
        return getSpecialBabyAge(context, baby, current);
    }

    public static String getSpecialBabyAge(Context context, BabyData baby, Date current) {
        // Returns null without a baby or Context. A pregnancy counts days from the EDC; a born
        // baby counts days from the birthday. Festival or birthday captions from getFestivalText
        // take precedence over most age text. The day-1, 31 and 100 milestones apply only within
        // two years, and older babies go straight to getBabyAge.
        if (baby == null || context == null) {
            return null;
        }
        if (current == null) {
            current = new Date();
        }
        String age = "";
        int nDay = 0;
        boolean isBorn = false;
        // Both flags come from BabyDataUtils. Pregnancy is checked first, and isBorn is used only
        // when the birthday-based day count is below 1.
        boolean isPregmant = BabyDataUtils.isPregnancy(baby);
        isBorn = BabyDataUtils.isBorned(baby);
        Date date = baby.getBirthday();
        Resources res = context.getResources();

        // A pregnancy counts days through calculateDay(BabyData) on the EDC; otherwise
        // ConfigDateUtils.calculateDay counts days from the birthday.
        if (isPregmant) {
            nDay = BTDateUtils.calculateDay(baby, current);
        } else {
            nDay = ConfigDateUtils.calculateDay(date, current);
        }

        int year = 0;
        int month = 0;
        int day = 0;
        if (isPregmant) {
            // Days 1..294 of the pregnancy show week and day text from getYunDay when there is no
            // festival caption. Outside that range, the due-time string is the fallback.
            if (in42Weeks(nDay)) {
                age = getFestivalText(context, date, current, false);
                if (TextUtils.isEmpty(age))
                    age = getYunDay(context, nDay);
            } else {
                age = getFestivalText(context, date, current, false);
                if (TextUtils.isEmpty(age))
                    age = context.getResources().getString(R.string.str_baby_due_time);
            }
        } else {
            // A day count of at least 1 means the baby was born on or before the current date. The
            // interval gives the calendar years, months and days used for the two-year check.
            if (nDay >= 1) {
                ArrayList<Integer> datas = BTDateUtils.calendarInterval(current, date);
                if (datas != null) {
                    year = datas.get(0);
                    month = datas.get(1);
                    day = datas.get(2);
                }
                // Day 1 is the birth string and days 31 and 100 use the milestone strings. These
                // take priority over festival captions.
                if (isWithinTwoYears(year, month, day)) {
                    if (nDay == 1) {
                        age = context.getResources().getString(R.string.album_age_birth);
                    } else if (nDay == 31) {
                        age = res.getString(R.string.str_babyinfo_30days_la);
                    } else if (nDay == 100) {
                        age = res.getString(R.string.str_timelinestatis_days100_la);
                    } else {
                        age = getFestivalText(context, date, current, false);
                        if (TextUtils.isEmpty(age)) {
                            // Under 100 days, English uses a plural resource and other languages
                            // use a plain format string with the day count.
                            if (nDay < 100) {
                                if (LanguageConfig.isEnglish()) {
                                    age = res.getQuantityString(R.plurals.str_timelinestatis_days, nDay, nDay);
                                } else {
                                    age = res.getString(R.string.str_timelinestatis_days2, nDay);
                                }

                            } else {
                                // getFullMonthsNoLimit is preferred for day 100 and later within
                                // two years. getBabyAge is used only when it gives a negative
                                // count, which leaves age empty.
                                int months = getFullMonthsNoLimit(date, current);
                                if (months >= 0) {
                                    age = context.getResources()
                                            .getString(
                                                    R.string.str_timelinestatis_months_la, months);
                                }
                                if (TextUtils.isEmpty(age))
                                    age = getBabyAge(context, date, current, false);
                            }

                        }
                    }
                } else {
                    // Past two years, only a festival caption or the full getBabyAge text is
                    // shown.
                    age = getFestivalText(context, date, current, false);
                    if (TextUtils.isEmpty(age)) {
                        age = getBabyAge(context, date, current, false);
                    }
                }

            } else {
                // A day count below 1 with a born flag shows a festival caption or the birth
                // string; without the born flag it shows a festival caption or the due-time
                // string.
                if (isBorn) {
                    age = getFestivalText(context, date, current, false);
                    if (TextUtils.isEmpty(age)) {
                        age = context.getResources().getString(R.string.album_age_birth);
                    }
                } else {
                    age = getFestivalText(context, date, current, false);
                    if (TextUtils.isEmpty(age)) {
                        age = context.getResources().getString(R.string.str_baby_due_time);
                    }
                }

            }
        }

        return age;
    }

    public static String getBBStoryBabyAge(Context context, BabyData baby, Date current, boolean showDays) {
        // Returns null without a baby or Context. It differs from getSpecialBabyAge in three ways:
        // a birthday after the current date switches to the pregnancy path, showDays controls the
        // day parts of ages of a year or more, and babies under a year, or exactly one year old,
        // get full-month text instead of day counts.
        if (baby == null || context == null) {
            return null;
        }
        if (current == null) {
            current = new Date();
        }
        String age = "";
        int nDay = 0;
        boolean isBorn = false;
        boolean isPregmant = BabyDataUtils.isPregnancy(baby);
        isBorn = BabyDataUtils.isBorned(baby);
        Date date = baby.getBirthday();
        Resources res = context.getResources();
        if (isPregmant) {
            nDay = BTDateUtils.calculateDay(baby, current);
        } else {
            nDay = ConfigDateUtils.calculateDay(date, current);
            // A negative birthday-based day count means the birthday is still ahead, so the
            // EDC-based pregnancy day count is used instead.
            if (nDay < 0) {
                isPregmant = true;
                nDay = BTDateUtils.calculateDay(baby, current);
            }
        }
        int year = 0;
        int month = 0;
        int day = 0;
        if (isPregmant) {
            if (in42Weeks(nDay)) {
                age = getFestivalText(context, date, current, false);
                if (TextUtils.isEmpty(age))
                    age = getYunDay(context, nDay);
            } else {
                age = getFestivalText(context, date, current, false);
                if (TextUtils.isEmpty(age))
                    age = context.getResources().getString(R.string.str_baby_due_time);
            }
        } else {
            if (nDay >= 1) {
                ArrayList<Integer> datas = BTDateUtils.calendarInterval(current, date);
                if (datas != null) {
                    year = datas.get(0);
                    month = datas.get(1);
                    day = datas.get(2);
                }
                // Milestones are checked first. The year branch that follows covers ages of one
                // year or more, except exactly 1 year 0 months 0 days. That exact case falls
                // through to the month branch, which shows about 12 months from
                // getFullMonthsNoLimit.
                if (nDay == 1) {
                    age = context.getResources().getString(R.string.album_age_birth_baby);
                } else if (nDay == 31) {
                    age = res.getString(R.string.str_babyinfo_30days_le);
                } else if (nDay == 100) {
                    age = res.getString(R.string.str_timelinestatis_days100_le);
                } else if ((year >= 1) && (year != 1 || month > 0 || day > 0)) {

                    // With one or more years, months are shown when present, with days only if
                    // showDays is true. Zero months with some days shows days or the _12 string,
                    // and a whole-year age of two or more shows the full-year string.
                    if (month != 0 || day != 0) {
                        if (month > 0) {
                            if (day > 0 && showDays)
                                age = context.getResources().getString(R.string.str_babylist_item_info_10, year,
                                        month, day);
                            else
                                age = context.getResources().getString(R.string.str_babylist_item_info_9, year,
                                        month);
                        } else if (day > 0) {
                            if (showDays)
                                age = context.getResources().getString(R.string.str_babylist_item_info_7, year,
                                        day);
                            else
                                age = context.getResources().getString(R.string.str_babylist_item_info_12, year);
                        } else {
                            age = context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                        }
                    } else {
                        age = res.getString(R.string.str_timelinestatis_full_year, year);
                    }
                } else {
                    // Even under 100 days, a non-negative full-month count is preferred, so 40
                    // days shows as one month. The day-count string is used only when no month
                    // text was produced.
                    if (nDay < 100) {
                        age = "";
                        int months = getFullMonthsNoLimit(date, current);
                        if (months >= 0) {
                            age = context.getResources().getString(R.string.str_timelinestatis_months_baby, months);
                        }
                        if (TextUtils.isEmpty(age)) {
                            age = res.getString(R.string.str_timelinestatis_days2, nDay);
                        }
                    } else {
                        age = "";
                        // After 100 days and under a year (or at exactly one year), the full-month
                        // text is shown, and getBabyAge with showDays is the fallback.
                        int months = getFullMonthsNoLimit(date, current);
                        if (months >= 0) {
                            age = context.getResources().getString(R.string.str_timelinestatis_months_baby, months);
                        }
                        if (TextUtils.isEmpty(age))
                            age = getBabyAge(context, date, current, false, showDays);
                    }

                }
            } else {
                // Same zero-day handling as getSpecialBabyAge, using festival captions first.
                if (isBorn) {
                    age = getFestivalText(context, date, current, false);
                    if (TextUtils.isEmpty(age)) {
                        age = context.getResources().getString(R.string.album_age_birth);
                    }
                } else {
                    age = getFestivalText(context, date, current, false);
                    if (TextUtils.isEmpty(age)) {
                        age = context.getResources().getString(R.string.str_baby_due_time);
                    }
                }

            }
        }

        return age;
    }

    public static String getBBBookBabyAge(Context context, BabyData baby, Date current, boolean showDays) {
        // Returns null without a baby or Context. It follows getBBStoryBabyAge except that no
        // festival captions are used, the milestone and month strings use different resources, and
        // an exactly one-year-old baby gets the full-year string.
        if (baby == null || context == null) {
            return null;
        }
        if (current == null) {
            current = new Date();
        }
        String age = "";
        int nDay = 0;
        boolean isBorn = false;
        boolean isPregmant = BabyDataUtils.isPregnancy(baby);
        isBorn = BabyDataUtils.isBorned(baby);
        Date date = baby.getBirthday();
        Resources res = context.getResources();
        if (isPregmant) {
            nDay = BTDateUtils.calculateDay(baby, current);
        } else {
            nDay = ConfigDateUtils.calculateDay(date, current);
            if (nDay < 0) {
                // A birthday after the current date is handled as a pregnancy counted from the
                // EDC.
                isPregmant = true;
                nDay = BTDateUtils.calculateDay(baby, current);
            }
        }
        int year = 0;
        int month = 0;
        int day = 0;
        if (isPregmant) {
            // Outside days 1..294 of the pregnancy, the weekday of the current date is shown.
            // DAY_OF_WEEK - 1 gives 0 for Sunday through 6 for Saturday.
            if (in42Weeks(nDay)) {
                age = getYunDay(context, nDay);
            } else {
                Calendar calendar = DateUtils.calendarInstance();
                calendar.setTime(current);
                age = ConfigCommonUtils.toLocalWeek(context, calendar.get(Calendar.DAY_OF_WEEK) - 1);
            }
        } else {
            if (nDay >= 1) {
                ArrayList<Integer> datas = BTDateUtils.calendarInterval(current, date);
                if (datas != null) {
                    year = datas.get(0);
                    month = datas.get(1);
                    day = datas.get(2);
                }
                // Day 1, 31 and 100 milestones come first, using the book variants of the strings.
                if (nDay == 1) {
                    age = context.getResources().getString(R.string.album_age_birth);
                } else if (nDay == 31) {
                    age = res.getString(R.string.str_babyinfo_30days_3);
                } else if (nDay == 100) {
                    age = res.getString(R.string.str_timelinestatis_days100_2);
                } else if ((year >= 1) && (year != 1 || month > 0 || day > 0)) {
                    if (month != 0 || day != 0) {
                        if (month > 0) {
                            if (day > 0 && showDays)
                                age = context.getResources().getString(R.string.str_babylist_item_info_10, year,
                                        month, day);
                            else
                                age = context.getResources().getString(R.string.str_babylist_item_info_9, year,
                                        month);
                        } else if (day > 0) {
                            if (showDays)
                                age = context.getResources().getString(R.string.str_babylist_item_info_7, year,
                                        day);
                            else
                                age = context.getResources().getString(R.string.str_babylist_item_info_12, year);
                        } else {
                            age = context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                        }
                    } else {
                        age = res.getString(R.string.str_timelinestatis_full_year, year);
                    }
                } else {
                    // Under 100 days, full-month text is preferred, and the plural day count is
                    // the fallback.
                    if (nDay < 100) {
                        age = "";
                        int months = getFullMonthsNoLimit(date, current);
                        if (months >= 0) {
                            age = context.getResources().getString(R.string.str_timelinestatis_months, months);
                        }
                        if (TextUtils.isEmpty(age)) {
                            age = res.getQuantityString(R.plurals.str_timelinestatis_days, nDay, nDay);
                        }
                    } else {
                        // Exactly one year, which misses the year branch above, shows the
                        // full-year string instead of 12 months.
                        if (year == 1 && month == 0 && day == 0) {
                            age = res.getString(R.string.str_timelinestatis_full_year, year);
                        }
                        if (TextUtils.isEmpty(age)) {
                            age = "";
                            int months = getFullMonthsNoLimit(date, current);
                            if (months >= 0) {
                                age = context.getResources().getString(R.string.str_timelinestatis_months, months);
                            }
                            if (TextUtils.isEmpty(age))
                                age = getBabyAge(context, date, current, false, showDays);
                        }
                    }

                }
            } else {
                if (isBorn) {
                    age = context.getResources().getString(R.string.album_age_birth);
                } else {
                    age = context.getResources().getString(R.string.str_baby_due_time);
                }

            }
        }

        return age;
    }

    private static String getFestivalText(Context context, Date date, Date current, boolean covNamed) {
        // Returns null if either date is null. Precedence runs: solar birthday anniversary and
        // then lunar birthday (both skipped when covNamed is true), solar festival, lunar
        // festival, Father's Day, Mother's Day, and finally lunar New Year's Eve. Lunar arrays
        // from ConfigDateUtils.calLunarDate are compared here with elements 0, 1 and 2 as year,
        // month and day.
        if (date == null || current == null) {
            return null;
        }
        String text = null;
        Resources res = context.getResources();
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(date);
        int baby_yr = calendar.get(Calendar.YEAR);
        int baby_day = calendar.get(Calendar.DAY_OF_MONTH);
        int baby_month = calendar.get(Calendar.MONTH) + 1;

        // The same Calendar is reused and now holds the current date, which the Father's Day and
        // Mother's Day checks below read.
        calendar.setTime(current);
        int source_yr = calendar.get(Calendar.YEAR);
        int source_day = calendar.get(Calendar.DAY_OF_MONTH);
        int source_month = calendar.get(Calendar.MONTH) + 1;
        long[] baby_lunarDate = ConfigDateUtils.calLunarDate(baby_yr, baby_month, baby_day);
        long[] source_lunarDate = ConfigDateUtils.calLunarDate(source_yr, source_month, source_day);

        if (!covNamed) {
            // A solar anniversary needs the same month and day in a later year; the caption gets
            // the number of years.
            if (source_month == baby_month &&
                    source_day == baby_day && source_yr > baby_yr) {
                text = res.getString(R.string.date_birth, source_yr - baby_yr);
            } else if (baby_lunarDate != null && source_lunarDate != null &&
                    baby_lunarDate[1] == source_lunarDate[1] && baby_lunarDate[2] == source_lunarDate[2] &&
                    source_lunarDate[0] > baby_lunarDate[0]) {
                text = res.getString(R.string.lunar_birth);
            }
        }
        if (text == null) {
            text = ConfigDateUtils.getSolarFestival(context, source_yr, source_month, source_day);
            if (text == null) {
                if (source_lunarDate != null) {
                    text = ConfigDateUtils.getLunarFestival(context, source_lunarDate);
                }
                if (text == null) {
                    if (ConfigDateUtils.isFatherDay(calendar)) {
                        text = res.getString(R.string.father_day);
                    } else if (ConfigDateUtils.isMotherDay(calendar)) {
                        text = res.getString(R.string.mother_day);
                    }
                    if (text == null && source_lunarDate != null) {
                        //除夕
                        if (source_lunarDate[1] == 12 && source_lunarDate[2] >= 28) {
                            // The last day of lunar month 12 is found by checking whether the next
                            // day is lunar month 1 day 1, so the twelfth month's length does not
                            // matter. This moves the shared Calendar forward one day, and it is
                            // not read afterwards.
                            calendar.add(Calendar.DATE, 1);
                            long[] nextLunarDate = ConfigDateUtils.calLunarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                            if (nextLunarDate != null && nextLunarDate[1] == 1 && nextLunarDate[2] == 1) {
                                text = ConfigDateUtils.getChuxi(res);
                            }
                        }
                    }
                }

            }
        }
        return text;
    }

    public static String getYunDay(Context context, int day) {
        String age="";
        int yunWeek;
        int yunDay;
        // Splits a day count into weeks and leftover days. Example: 45 gives 6 weeks 3 days
        // (format16), 14 gives 2 weeks exactly (formate17), and 5 gives 0 weeks, so format9 shows
        // 5 days.
        yunWeek = day / 7;
        yunDay = day % 7;
        if (yunWeek == 0) {
            age =  context.getResources().getString(R.string.str_pgnt_format9, yunDay);
        } else if (yunDay == 0) {
            age =  context.getResources().getString(R.string.str_pgnt_formate17, yunWeek);
        } else {
            age = context.getResources().getString(R.string.str_pgnt_format16, yunWeek, yunDay);
        }
        return age;
    }

    /**
     * 返回日期中的年份
     */
    public static int getYear(Date date){
        // A null date gives 0; otherwise the year comes from the Calendar returned by
        // DateUtils.calendarInstance.
        if (date==null)
            return 0;
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 返回日期中的月份，从1-12
     */
    public static int getMonth(Date date){
        // A null date gives 0, so valid months are 1..12 and 0 signals no date.
        if (date==null)
            return 0;
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }



    /**
     * 是否超过指定时间
     */
    public static boolean checkOverHour(int hour) {
        // Compares the current time with today at hour:00:00.000 in the default time zone, and
        // returns true only when strictly after it. Calendar is lenient by default, so an hour of
        // 24 rolls over to the next midnight.
        long curTime = System.currentTimeMillis();
        Calendar mCurrentDate = Calendar.getInstance();
        mCurrentDate.set(Calendar.HOUR_OF_DAY, hour);
        mCurrentDate.set(Calendar.MINUTE, 0);
        mCurrentDate.set(Calendar.SECOND, 0);
        mCurrentDate.set(Calendar.MILLISECOND, 0);
        return (curTime > mCurrentDate.getTimeInMillis());
    }


    /**
     * 获取宝宝年龄
     * 3月1日开始返回3月1日-4月1日;4月1日开始返回4月1日-5月1日以此类推
     */
    public static String formatBirthInfoNoSpecial(Date birthday, Date now, Context context) {
        // Works like getBabyAge without milestones or festival captions, using share strings. It
        // reads only the year, month and day of each date after moving both to midnight.
        long birthdayUTC = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTimeInMillis(birthdayUTC);

        long nowUTC = DateUtils.getCustomTimeInMillis(now, 0, 0, 0, 0);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowUTC);

        int currentYear = nowCal.get(Calendar.YEAR);
        int currentMonth = nowCal.get(Calendar.MONTH) + 1;
        int currentDay = nowCal.get(Calendar.DAY_OF_MONTH);
        int bYear = birthdayCal.get(Calendar.YEAR);
        int bMonth = birthdayCal.get(Calendar.MONTH) + 1;
        int bDay = birthdayCal.get(Calendar.DAY_OF_MONTH);
        int dayOff = currentDay - bDay;
        int monthOff = currentMonth - bMonth;
        int yearOff = currentYear - bYear;
        // A birth date after today, or equal to it, returns the item1 string. Because of the
        // dayOff <= 0 check, the birth day itself counts as not yet born here.
        if (yearOff < 0 || (yearOff == 0 && monthOff < 0) || (yearOff == 0 && monthOff == 0 && dayOff <= 0)) {
            return context.getString(R.string.str_share_ft_birthday_item1);
        }
        //100天以内的显示
        int nDay = ConfigDateUtils.calculateDay(birthday, now);
        // ConfigDateUtils.calculateDay gives the day count. Under 100 days it is shown through
        // ResourceUtil.getStringOrPlurals with the same number as both quantity and argument.
        if (nDay < 100) {
            return ResourceUtil.getStringOrPlurals(context,R.string.share_growth_age_di_days, R.plurals.share_growth_age_di_days, nDay, nDay);
        }
        // Unlike getBabyAge, only the month is borrowed here; days are not shown in any result
        // from this method.
        if (dayOff < 0) {
            monthOff--;
        }
        if (monthOff < 0) {
            monthOff += 12;
            monthOff = monthOff % 12;
            yearOff--;
        }
        // Under two years shows total months, for example 1 year 5 months as 17. Two or more years
        // shows years with months, or years alone when months are 0. Under a year shows months.
        if (yearOff > 0) {
            if (yearOff < 2) {
                return context.getString(R.string.str_share_babylist_item_info_3, yearOff * 12 + monthOff);
            } else {
                if (monthOff > 0) {
                    return context.getString(R.string.str_share_babylist_item_info_9, yearOff, monthOff);
                } else {
                    return context.getString(R.string.str_share_babylist_item_info_6, yearOff);
                }
            }
        } else {
            return context.getString(R.string.str_share_babylist_item_info_3, monthOff);
        }
    }

    private static boolean isWithinTwoYears(int year, int month, int day) {
        // True for under two years and for exactly two years with zero or negative months and
        // days. Example: 2 years 0 months 0 days gives true, while 2 years 0 months 1 day gives
        // false.
        if (year < 2) {
            return true;
        } else if (year == 2 && month <= 0 && day <= 0) {
            return true;
        }
        return false;
    }

    public static boolean in42Weeks(int day) {
        // Accepts pregnancy days 1..294 inclusive, so 294 (42 weeks) is still inside. Zero and
        // negative counts fall outside.
        return (day > 0 && day <= 294);
    }
}
