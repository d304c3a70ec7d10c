/*
 * Formats a baby's age at a given moment as a localized string. On or before the birth day it
 * returns a birthday label, under 100 days a day count, and otherwise years, months and days
 * worked out from calendar-field differences with borrowing. generateEvaluationListUrl builds an
 * in-app module url for a baby id.
 */
package com.dw.btime.parent.utils;

import android.content.Context;

import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.parent.R;

import java.util.Calendar;
import java.util.Date;

public class AssistUtils {

    public static String getBabyTime(long sourceTime, Date birthday, Context context) {
        if (birthday == null) {
            return "";
        }
        // Both instants go through getCustomTimeInMillis with the same zero arguments before their
        // fields are compared.
        long startTime = ConfigDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar startCales = Calendar.getInstance();
        startCales.setTimeInMillis(startTime);

        long endTime = ConfigDateUtils.getCustomTimeInMillis(new Date(sourceTime), 0, 0, 0, 0);
        Calendar endCales = Calendar.getInstance();
        endCales.setTimeInMillis(endTime);
        int dayM = endCales.get(5) - startCales.get(5);
        int monM = endCales.get(2) - startCales.get(2);
        int yearM = endCales.get(1) - startCales.get(1);
        // A source time on or before the birth day, checked by year, then month, then day, gets
        // the birthday label.
        if (yearM < 0 || (yearM == 0 && monM < 0) || (yearM == 0 && monM == 0 && dayM <= 0)) {
            return context.getResources().getString(R.string.str_ft_birthday_item1);
        }
        int day = ConfigDateUtils.calculateDay(birthday, new Date(sourceTime));
        if (day < 100) {
            return context.getResources().getQuantityString(R.plurals.growth_age_di_days, day, day);
        }
        // Borrows a month when the day difference is negative. Example: born on day 20, measured
        // on day 5, with a previous month of 30 days: since 30 > 20, dayM = 30 - 20 + 5 = 15. If
        // the previous month has no more days than the birth day (born on day 31, previous month
        // of 28 days, measured on day 15), dayM = -16 + 31 = 15.
        if (dayM < 0) {
            // 月份减一
            monM--;
            // 日期取中间日期的正确日期

            endCales.add(Calendar.MONTH, -1);
            if (endCales.getActualMaximum(Calendar.DAY_OF_MONTH) > startCales.get(Calendar.DAY_OF_MONTH)) {
                dayM = endCales.getActualMaximum(Calendar.DAY_OF_MONTH) - startCales.get(Calendar.DAY_OF_MONTH) + endCales.get(Calendar.DAY_OF_MONTH);
            } else {
                dayM += startCales.get(Calendar.DAY_OF_MONTH);
            }
        }
        // Borrows a year: a month difference of -3 becomes 9, with one year less.
        if (monM < 0) {
            monM += 12;
            monM = monM % 12;
            yearM--;
        }

        if (yearM > 0) {
            if (monM > 0) {
                if (dayM > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_8, yearM, monM, dayM);
                } else {
                    return context.getResources().getString(R.string.str_babylist_item_info_9, yearM, monM);
                }
            } else {
                if (dayM > 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_7, yearM, dayM);
                } else {
                    return context.getResources().getString(R.string.str_timelinestatis_full_year, yearM);
                }
            }
        } else {
            // Under a year, only months with leftover days, or whole months alone, are formatted;
            // any other combination returns an empty string.
            if (monM > 0 && dayM > 0) {
                return context.getResources().getString(R.string.str_parent_task_birth5, monM, dayM);
            }
            if (monM > 0 && dayM == 0) {
                return context.getResources().getString(R.string.str_babylist_item_info_3, monM);
            }
        }
        return "";
    }

    public static String getBabyTime(Date birthday, Context context) {
        return getBabyTime(System.currentTimeMillis(), birthday, context);
    }

    public static String generateEvaluationListUrl(long mBabyId) {
        return String.format("qbb6url://module?module=parent_assist&sub_module=evaluation_list&bid=%s", mBabyId);
    }
}
