/*
 * Timeline helpers for corner marks, refresh notices and date labels. Corner-mark checks read the
 * engine's SpMgr map and its list of shown ids, and refresh notices go out through the engine
 * message looper. getFestival picks one label for a record date in a fixed priority order, using
 * both solar and lunar dates. formatBirthInfo turns a birthday into an age or milestone string by
 * comparing calendar fields of midnight-aligned dates; isLessOneDay and isBirthday supply its
 * first two checks.
 */
package com.dw.btime.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BtTimeLineUtils {

    //判断某个类型的cornermark是否显示
    public static boolean isMaskShow(int positionId) {
        // A mark shows only when its entry is complete with a non-empty title, its id is not in
        // the list of already shown ids, and the current time lies strictly between its start and
        // end times.
        SpMgr mSpMgr = BTEngine.singleton().getSpMgr();
        long dateTime = System.currentTimeMillis();
        HashMap<Integer, TimelineMenuCornerMark> timelineMenuCornerMap = mSpMgr.getTimelineMenuCornerMap();
        if (null == timelineMenuCornerMap) {
            return false;
        }
        List<Long> ids = mSpMgr.getTimelineMenuCornerIds();
        if (!timelineMenuCornerMap.containsKey(positionId)) {
            return false;
        }
        TimelineMenuCornerMark menuMask = timelineMenuCornerMap.get(positionId);
        if (menuMask == null) {
            return false;
        }
        if (menuMask.getEndTime() == null || menuMask.getStartTime() == null
                || menuMask.getCornerMarkId() == null || menuMask.getTitle() == null) {
            return false;
        }
        if (TextUtils.isEmpty(menuMask.getTitle())) {
            return false;
        }
        //该id已经显示过
        if (ids.contains(menuMask.getCornerMarkId())) {
            return false;
        }
        if (dateTime > menuMask.getStartTime().getTime() && dateTime < menuMask.getEndTime().getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored mark for type, or null when the map or the key is absent.
     */
    public static TimelineMenuCornerMark getMenuMaskByType(int type) {
        SpMgr mSpMgr = BTEngine.singleton().getSpMgr();
        HashMap<Integer, TimelineMenuCornerMark> timelineMenuCornerMap = mSpMgr.getTimelineMenuCornerMap();
        if (null == timelineMenuCornerMap) {
            return null;
        }
        if (timelineMenuCornerMap.containsKey(type)) {
            return timelineMenuCornerMap.get(type);
        } else {
            return null;
        }
    }

    //设置显示过的id
    public static void addTimelineMenuCornerIdsByType(View view) {
        SpMgr mSpMgr = BTEngine.singleton().getSpMgr();
        try {
            // A tag that is not a Long, or a null view, throws inside the try and is only printed.
            // The id is recorded as shown only while the view is visible.
            Long cornerId = (Long) view.getTag(R.id.timeline_menu_corner_mask);
            if (null != cornerId) {
                if (view.getVisibility() == View.VISIBLE) {
                    mSpMgr.addTimelineMenuCornerIds(cornerId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRefreshTimeline(long babyId, long actId) {
        // babyId and actId travel under the keys "bid" and "actId"; any handler of this message
        // name has to read the same keys.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid", babyId);
        bundle.putLong("actId", actId);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_timeline_activity", msg);
    }

    public static void sendRefreshWorkList(long babyId, long actId) {
        // Sends the same payload as sendRefreshTimeline, under the message name
        // "refresh_work_activity".
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid", babyId);
        bundle.putLong("actId", actId);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_work_activity", msg);
    }

    /**
     * Returns the first label that applies, in the numbered order below, or null when none does.
     */
    public static String getFestival(Context context, Date babyDate, Date recordDate) {
        if (babyDate == null || recordDate == null || context == null) {
            return null;
        }
        String ret = null;
        Calendar babyCalendar = DateUtils.calendarInstance();
        babyCalendar.setTime(babyDate);
        int babyYear = babyCalendar.get(Calendar.YEAR);
        int babyDay = babyCalendar.get(Calendar.DAY_OF_MONTH);
        int babyMonth = babyCalendar.get(Calendar.MONTH) + 1;


        // The same Calendar is reused, so the baby's fields must be read before setTime replaces
        // its date.
        Calendar recordCalendar = babyCalendar;
        recordCalendar.setTime(recordDate);
        int recordYear = recordCalendar.get(Calendar.YEAR);
        int recordDay = recordCalendar.get(Calendar.DAY_OF_MONTH);
        int recordMonth = recordCalendar.get(Calendar.MONTH) + 1;

        // Index 0 of each lunar array is compared as the year, 1 as the month and 2 as the day. A
        // null result skips the lunar checks.
        long[] babyLunarDates = ConfigDateUtils.calLunarDate(babyYear, babyMonth, babyDay);
        long[] recordLunarDates = ConfigDateUtils.calLunarDate(recordYear, recordMonth, recordDay);
        //1,阳历生日
        if ((recordMonth == babyMonth) && (recordDay == babyDay) && (recordYear > babyYear)) {
            ret = context.getString(R.string.str_time_line_full_year, recordYear - babyYear);
        } else
            //2，农历生日，即记录日期正好是农历生日
            if ((babyLunarDates != null && recordLunarDates != null)
                    && (babyLunarDates[1] == recordLunarDates[1] && babyLunarDates[2] == recordLunarDates[2])
                    //说明不同年
                    && (recordLunarDates[0] > babyLunarDates[0])) {
                ret = context.getString(R.string.lunar_birth);
            }
            //3，阳历节日
            else if ((ret = ConfigDateUtils.getSolarFestival(context, recordYear, recordMonth, recordDay)) != null) {

            }
            //4，农历节日
            else if (recordLunarDates != null && (ret = ConfigDateUtils.getLunarFestival(context, recordLunarDates)) != null) {

            }
            //5，父亲节
            else if (ConfigDateUtils.isFatherDay(recordCalendar)) {
                ret = context.getString(R.string.father_day);
            }
            //6, 母亲节
            else if (ConfigDateUtils.isMotherDay(recordCalendar)) {
                ret = context.getString(R.string.mother_day);
            }
            //7,除夕（记录的日期为除夕）
            else if (isLunarNewYearEve(recordLunarDates, recordCalendar)) {
                ret = DateUtils.getChuxi(context);
            }
        return ret;
    }

    /**
     * 用农历来判断当前日期，是否是除夕
     */
    private static boolean isLunarNewYearEve(long[] recordDates, Calendar calendar) {
        boolean ret = false;
        // Only lunar month 12, day 28 or later, can fall just before a new year. The next solar
        // day is therefore converted and must come out as lunar month 1, day 1. The passed
        // calendar is advanced one day as a side effect.
        if (recordDates != null && recordDates[1] == 12 && recordDates[2] >= 28) {
            calendar.add(Calendar.DATE, 1);
            recordDates = ConfigDateUtils.calLunarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            if (recordDates != null && recordDates[1] == 1 && recordDates[2] == 1) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Both dates are cut to midnight so the comparisons use whole days. Labels are then tried in
     * order: born today or later, solar birthday, lunar birthday, the day counts 31 and 100, whole
     * months, days, and finally a year, month and day breakdown.
     */
    public static String formatBirthInfo(Date birthday, Context context) {
        Date today = new Date();

        // 出生时间（当天的时间，例如2011-10-10，都是__:__:__00）
        long birthTime = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);

        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTimeInMillis(birthTime);

        // 现在时间
        long nowTime = DateUtils.getCustomTimeInMillis(today, 0, 0, 0, 0);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowTime);

        // Raw field differences can be negative. For birth month 10, day 20, and now month 3, day
        // 5 of a later year, monthDiff is -7 and dayDiff is -15 until the borrowing below fixes
        // them.
        int monthDiff = nowCal.get(Calendar.MONTH) + 1 - (birthdayCal.get(Calendar.MONTH) + 1);
        int dayDiff = nowCal.get(Calendar.DATE) - birthdayCal.get(Calendar.DATE);
        int ageInYear = nowCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);

        // 纯日期比较
        boolean isLess1d = isLessOneDay(ageInYear, monthDiff, dayDiff);

        // A birthday here means the same month and day in a later year, since the same day in the
        // same year was already caught by isLess1d.
        boolean isBirthdayToday = isBirthday(monthDiff, dayDiff);

        //宝宝出生一天之内
        if (isLess1d) {
            return context.getString(R.string.str_ft_birthday_item1);
        }
        //周岁生日当天
        if (isBirthdayToday) {
            return context.getString(R.string.str_babylist_item_birthday_1, String.valueOf(ageInYear));
        }
        int lunarBirthDay = ConfigDateUtils.getLunarBirthday(birthdayCal.get(Calendar.YEAR),
                birthdayCal.get(Calendar.MONTH) + 1,
                birthdayCal.get(Calendar.DATE),
                nowCal.get(Calendar.YEAR),
                nowCal.get(Calendar.MONTH) + 1,
                nowCal.get(Calendar.DATE));
        if (lunarBirthDay > 0) {
            return context.getString(R.string.str_babylist_item_birthday_3);
        }
        int days = ConfigDateUtils.calculateDay(birthday, new Date());
        // days comes from ConfigDateUtils.calculateDay on the birthday before it is cut to
        // midnight. The value 31 is the one labelled as the 30-day milestone.
        if (days == 31) {//满30天
            return context.getString(R.string.str_babylist_item_info_4,
                    context.getString(R.string.str_babyinfo_30days));
        } else if (days == 100) {//满100天
            return context.getString(R.string.str_babylist_item_info_4,
                    context.getString(R.string.str_timelinestatis_days100));
        } else {
            //满X个月了
            int months = ConfigDateUtils.getFullMonths(birthday, new Date());
            if (months > 0) {
                return context.getString(R.string.str_babylist_item_info_4, context.getString(R.string.str_babylist_item_full_month, months));
            } else { //不满百日了的，算天
                // When there is no full month, a count under 100 days is shown as days.
                if (days < 100) {
                    return ResourceUtil.getStringOrPlurals(context, R.string.growth_age_di_days, R.plurals.growth_age_di_days, days, days);
                }
                //天数为负时向上个月借天
                if (dayDiff < 0) {
                    // This is reached only with no full month and 100 or more days. With a 30-day
                    // previous month, birth day 20 and today the 5th, dayDiff becomes 30 - 20 + 5
                    // = 15. If the previous month has no more days than the birth day, dayDiff
                    // becomes today's day, for example 3 - 30 + 30 = 3.
                    monthDiff = monthDiff - 1;
                    nowCal.add(Calendar.MONTH, -1);
                    if (nowCal.getActualMaximum(Calendar.DATE) > birthdayCal.get(Calendar.DATE)) {
                        dayDiff = nowCal.getActualMaximum(Calendar.DATE) - birthdayCal.get(Calendar.DATE) + nowCal.get(Calendar.DATE);
                    } else {
                        dayDiff += birthdayCal.get(Calendar.DATE);
                    }
                }
                //月份为负时向年份借12个月
                if (monthDiff < 0) {
                    // -7 becomes 5 months, with one year taken off; -12, which can arise after the
                    // day borrow, becomes 0.
                    monthDiff += 12;
                    monthDiff %= 12;
                    ageInYear -= 1;
                }
                // Under two years the age is shown as total months plus days, so one year, five
                // months and 15 days reads as 17 months and 15 days. From two years on, the label
                // shows years with months, otherwise years with days, otherwise full years.
                if (ageInYear > 0) {//小于2岁只显示X月X天
                    if (ageInYear < 2) {
                        if (dayDiff > 0) {
                            return context.getString(R.string.str_parent_task_birth5, monthDiff + ageInYear * 12, dayDiff);
                        } else {
                            return context.getString(R.string.str_babylist_item_info_3, monthDiff + ageInYear * 12);
                        }
                    } else {
                        if (monthDiff > 0) {
                            return context.getString(R.string.str_babylist_item_info_9, ageInYear, monthDiff);
                        } else if (dayDiff > 0) {
                            return context.getString(R.string.str_babylist_item_info_7, ageInYear, dayDiff);
                        } else {
                            return context.getString(R.string.str_timelinestatis_full_year, ageInYear);
                        }
                    }
                } else { //如果年份计算不满一岁的话，月和天都有可能
                    // Under one year only the month-and-day or whole-month forms exist; any other
                    // combination falls through to the empty string.
                    if (monthDiff > 0 && dayDiff > 0) {
                        return context.getString(R.string.str_parent_task_birth5, monthDiff, dayDiff);
                    } else if (monthDiff > 0 && dayDiff == 0) {
                        return context.getString(R.string.str_babylist_item_info_3, monthDiff);
                    }
                }

            }
        }
        return "";
    }

    /**
     * @param year
     * @param month
     * @return 返回给定年月的月份的结束时间
     */
    public static long getStartTimeInMonth(int year, int month) {
        // Returns the last millisecond of the given month in the default time zone. month is a
        // 0-based Calendar month with negatives clamped to 0, so month 1 gives the first instant
        // of March minus 1 ms.
        Calendar calendar = Calendar.getInstance();
        // from the 1st, so that today's 29th-31st can't roll a short month over into the next
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Math.max(month, 0));
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * True when month and day match, whatever the year difference.
     */
    public static boolean isBirthday(int monthDiff, int dayDiff) {
        if (monthDiff == 0 && dayDiff == 0) {
            return true;
        }
        return false;
    }

    /**
     * True under two whole years, or at exactly two years when the month and day differences are
     * zero or negative.
     */
    public static boolean isLess2YearsOld(int ageInYear, int ageInMonth, int dayDiff) {
        if (ageInYear < 2) {
            return true;
        } else {
            //正好2岁且小于等于0，也认为是小于2岁
            if (ageInYear == 2 && ageInMonth <= 0 && dayDiff <= 0) {
                return true;
            }


        }
        return false;
    }

    /**
     * Given raw field differences, this is true when the birth date is today or still ahead; for
     * example, a later day in the same month and year gives a negative dayDiff.
     */
    public static boolean isLessOneDay(int ageInYear, int ageInMonth, int dayDiff) {
        if (ageInYear < 0) {
            return true;
        } else if (ageInYear == 0 && ageInMonth < 0) {
            return true;
        } else if (ageInYear == 0 && ageInMonth == 0 && dayDiff <= 0) {
            return true;
        }
        return false;
    }
}
