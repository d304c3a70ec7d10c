/*
 * Turns dates, month numbers and day numbers into display text using the app's chosen locale from
 * Config.getAppLocale() rather than the device default. When LanguageConfig reports Chinese, the
 * month and day helpers return bare numbers. Otherwise they use DateFormatSymbols month names and
 * English ordinal suffixes such as "st" and "nd".
 */
package com.dw.btime.util.language;

import android.content.Context;

import com.dw.btime.R;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.BTEngine;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConverter {

    public static String getWeekFormat1(java.util.Date date) {
        if (date == null) return "";
        // "EEEE" gives the full weekday name in the app locale, for example "Monday" for English.
        SimpleDateFormat df = new SimpleDateFormat("EEEE", BTEngine.singleton().getConfig().getAppLocale());
        return df.format(date);
    }

    public static String getMonth(int month) {
        // month is a zero-based Calendar value. Day 1 is set first so a month shorter than today's
        // date does not roll over; on the 31st, month 1 would otherwise resolve to March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, BTEngine.singleton().getConfig().getAppLocale());
    }

    public static String getMonthStr(Context context) {
        if (context != null) {
            return context.getString(R.string.str_timeline_month_unit);
        }
        return "";
    }

    public static String formatMonth(int month) {
        // month is one-based here: months[month - 1] maps 3 to "March" in English. getMonths()
        // returns 13 entries with an empty last one, so 13 passes the length test and yields "".
        if (isUseChinese())
            return String.valueOf(month);
        DateFormatSymbols dfs = new DateFormatSymbols(BTEngine.singleton().getConfig().getAppLocale());
        String months[] = dfs.getMonths();
        if (months != null && month <= months.length) {
            return months[month - 1];
        }
        return "";
    }

    public static String formatMonth2(int month) {
        if (isUseChinese())
            return String.valueOf(month);
        DateFormatSymbols dfs = new DateFormatSymbols(BTEngine.singleton().getConfig().getAppLocale());
        // Uses the short names, so 3 gives "Mar" in English.
        String months[] = dfs.getShortMonths();
        if (months != null && month <= months.length) {
            return months[month - 1];
        }
        return "";
    }

    public static String formatMonth3(int month) {
        if (isUseChinese())
            return String.valueOf(month);
        DateFormatSymbols dfs = new DateFormatSymbols(BTEngine.singleton().getConfig().getAppLocale());
        String months[] = dfs.getShortMonths();
        if (months != null && month <= months.length) {
            // Adds a period after the short name, so 3 gives "Mar.".
            return months[month - 1] + ".";
        }
        return "";
    }

    public static String getDataFormat1(java.util.Date date, Context context) {
        if (date == null || context == null) return "";
        // The pattern comes from a string resource, so its shape depends on the app language.
        SimpleDateFormat df = new SimpleDateFormat(context.getResources().getString(R.string.date_format_month_day_02), BTEngine.singleton().getConfig().getAppLocale());
        String timeStr = df.format(date);
        if (!isUseChinese()) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The ordinal suffix is appended to the very end of the formatted text, whatever the
            // resource pattern ends with.
            timeStr += getDayNumberSuffix(c.get(Calendar.DAY_OF_MONTH));
        }
        return timeStr;
    }

    public static String getDayNumberSuffix(int day) {
        if (isUseChinese())
            return "";
        // 11, 12 and 13 take "th" even though their last digits are 1 to 3. So 12 gives "th",
        // while 21 gives "st" and 23 gives "rd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String getDayOfMonth(int day) {
        // Calls LanguageConfig.isChinese() directly, which is the same test as isUseChinese().
        // Non-Chinese output joins the number and suffix, for example 22 gives "22nd".
        if (LanguageConfig.isChinese())
            return String.valueOf(day);

        String value = String.valueOf(day);
        if (day >= 11 && day <= 13) {
            return value + "th";
        }
        switch (day % 10) {
            case 1:
                value += "st";
                break;
            case 2:
                value += "nd";
                break;
            case 3:
                value += "rd";
                break;
            default:
                value += "th";
                break;
        }
        return value;
    }

    public static String getDayOfMonth2(int day) {
        // Unlike getDayOfMonth, this adds suffixes only for English, and each result ends with a
        // space, for example 3 gives "3rd ".
        if (!isUseEnglish())
            return String.valueOf(day);

        String value = String.valueOf(day);
        if (day >= 11 && day <= 13) {
            return value + "th ";
        }
        switch (day % 10) {
            case 1:
                value += "st ";
                break;
            case 2:
                value += "nd ";
                break;
            case 3:
                value += "rd ";
                break;
            default:
                value += "th ";
                break;
        }
        return value;
    }

    public static boolean isUseEnglish() {
        return LanguageConfig.isEnglish();
    }

    public static boolean isUseChinese() {
        return LanguageConfig.isChinese();
    }


}
