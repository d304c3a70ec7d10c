/*
 * Formats two kinds of due-date or birthday labels for community screens from localized resources.
 * Pregnancy text counts whole days between the due date and now, then shows either a generic
 * due-time label or how far along a 40-week term that is. Baby-age text borrows days and months
 * the way subtraction by hand does, then picks the label from the years, months and days.
 * getCommunityBabyAge hands pregnancies and future dates to the pregnancy formatter.
 */
package com.dw.btime.community.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.community.R;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.core.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class CommunityDateUtils extends ConfigDateUtils {

    /**
     * Returns an empty string when dueDate is null. A null now means the current time.
     */
    public static String getCommunityRecommUserDateString(Context context, Date dueDate,
                                                          Date now, boolean onlyDesc, boolean onlySummary) {
        if (dueDate == null) {
            return "";
        }

        Calendar dueCal = Calendar.getInstance();
        dueCal.setTime(dueDate);

        Calendar nowCal = Calendar.getInstance();
        if (now == null) {
            nowCal.setTime(new Date());
        } else {
            nowCal.setTime(now);
        }

        // days left until the due date
        int d = 0;
        // Both dates go through getCustomTimeInMillis with the same zero arguments, so the
        // difference divided by 86,400,000 is a whole-day count, truncated toward zero. It is
        // positive before the due date.
        if (now == null) {
            d = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0)
                    - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            d = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0)
                    - getCustomTimeInMillis(now, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }

        // 280 or more days left is at least a full 40-week term away, so no progress is shown.
        if (d >= 40 * 7) {
            return context.getResources().getString(R.string.str_baby_due_time);
        }

        // Up to 14 days past the due date is formatted by getWeek. Anything later falls back to
        // the generic label.
        if (d < 0) {
            if (d < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            }

            return getWeek(context, d);
        }

        // Despite its name, this is days already elapsed in a 280-day term. For example, d = 100
        // gives 180, which is 25 weeks and 5 days.
        int weeks = 40 * 7 - d;
        String daysStr = null;
        // The plural is chosen by d, the days still left.
        if (onlyDesc) {
            daysStr = context.getResources().getQuantityString(R.plurals.str_community_baby_due_time_type_3,
                    d, d);
        }

        // daysStr is null here unless onlyDesc is also set.
        if (onlySummary) {
            return daysStr;
        }

        // d ranges from 0 to 279 here, so this value is 1 to 280 and never zero. d = 0 gives 40
        // weeks and 0 days, which uses the weeks-only format.
        int circleWeeks = weeks / 7;
        int circleDays = weeks % 7;
        String circleStr = "";

        if (circleWeeks > 0 && circleDays > 0) {
            if (!TextUtils.isEmpty(daysStr)) {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_2,
                        circleWeeks, circleDays) + " " + daysStr;
            } else {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_2,
                        circleWeeks, circleDays);
            }
        } else if (circleWeeks > 0) {
            if (!TextUtils.isEmpty(daysStr)) {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_1, circleWeeks)
                        + " " + daysStr;
            } else {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_1, circleWeeks);
            }
        } else if (circleDays > 0) {
            if (!TextUtils.isEmpty(daysStr)) {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_4, circleDays)
                        + " " + daysStr;
            } else {
                circleStr = context.getResources().getString(R.string.str_community_baby_due_time_type_4, circleDays);
            }
        }
        return circleStr;
    }

    /**
     * babyType 1, or any birth date still in the future, is formatted as a pregnancy with the
     * current time as now.
     */
    public static String getCommunityBabyAge(Context context, Date date, int babyType) {
        if (date == null) {
            return "";
        }
        if (babyType == 1 || date.getTime() > System.currentTimeMillis()) {
            return getCommunityRecommUserDateString(context, date, null, false, false);
        }

        long dateMill = TimeUtils.getCustomTimeInMillis(date, 0,
                0, 0, 0);
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(dateMill);
        long currentMill = TimeUtils.getCustomTimeInMillis(new Date(), 0,
                0, 0, 0);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(currentMill);
        int day = c2.get(Calendar.DATE) - c1.get(Calendar.DATE);
        int month = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        int year = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        // Borrows one month. For a Jan 10 birth seen on Mar 5, day starts at -5, month drops to 1,
        // and c2 becomes Feb 5. Since Feb's 28 days exceed 10, day becomes 28 - 10 + 5 = 23.
        if (day < 0) {
            month -= 1;
            // Calendar.add clamps the day to the shorter month, e.g. Mar 30 becomes Feb 28, so
            // the fallback below adds the birth day back instead of reading the clamped one.
            c2.add(Calendar.MONTH, -1);

            if (c2.getActualMaximum(Calendar.DAY_OF_MONTH) > c1.get(Calendar.DAY_OF_MONTH)) {
                day = c2.getActualMaximum(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH)
                        + c2.get((Calendar.DATE));
            } else {
                day += c1.get(Calendar.DAY_OF_MONTH);
            }
        }
        // A later birth month in an earlier year wraps around. Birth in Nov and today in Feb gives
        // -9, which becomes 3, and one year is taken off.
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }
        // Past the second year, whole years are shown. The label depends on whether fewer than six
        // extra months have passed.
        if (year > 1) {
            if (month < 6) {
                return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
            }
            return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, year);
        } else if (year > 0) {
            if (month > 0) {
                return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_month, year, month);
            }
            return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
        } else if (month > 0) {
            return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, month);
        }
        // day is a zero-based difference, so the birth day itself is shown as 1.
        return context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, day + 1);
    }
}
