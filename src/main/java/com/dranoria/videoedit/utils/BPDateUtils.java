/*
 * Date helpers: setting the time of day on a date, shifting millisecond values by the default
 * zone's raw offset, and recognising and converting ISO-style timestamps with a 'T' separator.
 * transferUTC2GMT chains getUTCTime, transferUTC2GMC and formatting. 0 or null signals empty or
 * unparsable input.
 */
package com.dranoria.videoedit.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BPDateUtils {

    /**
     * Works in the default time zone. Calendar is lenient by default, so out-of-range fields roll
     * over, e.g. hour 25 becomes 01:00 the next day. A null date gives 0.
     */
    public static long getCustomTimeInMillis(Date date, int hourOfDay, int minute, int second,
            int milliSecond) {
        long value = 0;
        if (date == null) {
            return 0;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milliSecond);

        value = calendar.getTimeInMillis();
        return value;
    }

    public static long transferUTC2GMC(long utc) {
        // The raw offset ignores daylight saving. Example: in a UTC+8 zone this adds 28,800,000
        // ms.
        return utc + TimeZone.getDefault().getRawOffset();
    }

    public static long transferGMC2UTC(long gmc) {
        return gmc - TimeZone.getDefault().getRawOffset();
    }

    public static boolean isUTCTime(String statTime) {
        if (TextUtils.isEmpty(statTime)) {
            return false;
        }

        statTime = statTime.trim();
        if (statTime.length() < 11) {
            return false;
        }
        // Only characters from index 10 on are searched, which skips a ten-character date part.
        return statTime.substring(10).contains("T");
    }

    public static long getUTCTime(String statTime) {
        if (TextUtils.isEmpty(statTime)) {
            return 0;
        }

        // The pattern is parsed in the default zone. Failure returns 0, so 0 also stands for
        // error.
        SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date ymdDate = null;
        try {
            ymdDate = YMD.parse(statTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ymdDate == null ? 0 : ymdDate.getTime();
    }

    public static String transferUTC2GMT(String statTime) {

        if (TextUtils.isEmpty(statTime)) {
            return null;
        }

        long utcTime = getUTCTime(statTime);
        if (utcTime == 0) {
            return null;
        }
        // The parsed millis are shifted by the raw offset and then formatted in the default zone.
        long timeDiff = transferUTC2GMC(utcTime);

        SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return YMD.format(new Date(timeDiff));
    }
}
