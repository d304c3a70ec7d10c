/*
 * Converts between millisecond timestamps and date strings and shifts times by the device's raw
 * time-zone offset. getUTCTime parses the string, transferUTC2GMC adds the offset, and
 * transferUTC2GMT chains both and formats the result; every parse and format here uses the device
 * default zone.
 */
package com.dw.btime.module.baopai.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BPDateUtils {
    /**
     * Keeps the date of time in the default zone and replaces its clock fields; a null time gives
     * 0.
     */
    public static long getCustomTimeInMillis(java.util.Date time, int hour, int minute, int second, int millisecond) {
        if (time == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * getRawOffset ignores daylight saving; with a +8h zone, 0 becomes 28,800,000.
     */
    public static long transferUTC2GMC(long time) {
        return time + TimeZone.getDefault().getRawOffset();
    }

    public static long transferGMC2UTC(long time) {
        return time - TimeZone.getDefault().getRawOffset();
    }

    public static boolean isUTCTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        time = time.trim();
        // The date part "yyyy-MM-dd" fills indices 0 to 9, so anything shorter cannot hold a time
        // part and substring(10) starts at the separator.
        if (time.length() < 11) {
            return false;
        }
        String suffix = time.substring(10);
        if (suffix != null && suffix.contains("T")) {
            return true;
        }
        return false;
    }

    public static long getUTCTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        long utcTime = 0;
        // No zone is set, so the fields are read in the default zone; parse stops at the end of
        // the pattern, so extra trailing characters are ignored, while a parse failure leaves 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = dateFormat.parse(time);
            if (date != null) {
                utcTime = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utcTime;
    }

    public static String transferUTC2GMT(String utcTime) {
        //UTC->GMC 修改timezone的日期，并没有修改具体时间。在显示这个日期（GMC时区）时，又减掉时区，变成了原UTC的时间减掉时区后的时间
        if (TextUtils.isEmpty(utcTime)) {
            return null;
        }
        long utc = getUTCTime(utcTime);
        utc = transferUTC2GMC(utc);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(utc));
    }

}
