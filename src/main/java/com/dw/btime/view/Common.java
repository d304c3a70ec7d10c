/*
 * Supplies localized text and layout sizes to views through static helpers. Strings and string
 * arrays are read from resources through the passed Context on first use, then kept in static
 * fields, so later calls return the cached value whatever Context they pass. clear drops only the
 * month and AM/PM arrays, so those two reload on their next use. getDynamicTimeSpan turns a
 * timestamp into a relative or formatted label, and the two size helpers turn an available width
 * and margins into a width and height pair.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.dw.btime.R;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {
    public static final float SCALE_NORMAL = 3.57f;
    public static final float SCALE_LARGE = 2.5f;
    public static final float SCALE_SMALL = 6.25f;
    
    private static String[] monthNames;
    private static String[] ampmNames;
    private static CharSequence unsupportVideoText;

    private static String year;
    private static String month;
    private static String unknownAuthor;
    
    private static String[] parentV3ShareWeekNames;

    /**
     * After this, the next toLocalMonth or toLocalAMPM call reads its array from resources again;
     * the other cached strings are kept.
     */
    public static void clear() {
        monthNames = null;
        ampmNames = null;
    }

    public static CharSequence getUnsupportVideo(Context ctx) {
        if (unsupportVideoText == null) {
            String unsupportVideo = ctx.getString(R.string.unsupport_video);
            StringBuilder builder = new StringBuilder(unsupportVideo);
            int length = builder.length();
            SpannableString span = new SpannableString(builder.toString());
            // Colors the whole text opaque red (ARGB 0xFFFF0000); this span object is cached and
            // returned by every later call.
            span.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
                    length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            unsupportVideoText = span;
        }
        return unsupportVideoText;
    }

    /**
     * Same resource text as getUnsupportVideo, but plain and read fresh on each call.
     */
    public static CharSequence getUnsupportTip(Context ctx) {
        return ctx.getString(R.string.unsupport_video);
    }

    public static String toLocalAMPM(Context ctx, int i) {
        if (ampmNames == null) {
            ampmNames = ctx.getResources().getStringArray(R.array.ampm);
        }
        // There is no range check here: i must be a valid index into the ampm array or the access
        // throws.
        return ampmNames[i];
    }

    public static String toLocalMonth(Context ctx, int i) {
        if (monthNames == null) {
            monthNames = ctx.getResources().getStringArray(R.array.month);
        }
        // An index outside the loaded array gives the literal err instead of throwing.
        if (i >= 0 && i < monthNames.length) {
            return monthNames[i];
        } else {
            return "err";
        }
    }

    public static String toParentV3ShareWeek(Context ctx, int i) {
        if (parentV3ShareWeekNames == null) {
            parentV3ShareWeekNames = ctx.getResources().getStringArray(R.array.parentv3_share_week);
        }
        // Same bound rule as toLocalMonth: an out-of-range index yields err.
        if (i >= 0 && i < parentV3ShareWeekNames.length) {
            return parentV3ShareWeekNames[i];
        } else {
            return "err";
        }
    }

    public static String getYear(Context ctx) {
        if (year == null) {
            year = ctx.getString(R.string.year);
        }
        return year;
    }

    public static String getMonth(Context ctx) {
        if (month == null) {
            month = ctx.getString(R.string.month);
        }
        return month;
    }

    public static String getUnknownAuthor(Context ctx) {
        if (unknownAuthor == null) {
            unknownAuthor = ctx.getString(R.string.unknown_author);
        }
        return unknownAuthor;
    }
    
    public static CharSequence getDynamicTimeSpan(Context ctx, Date time) {
        if (time == null) {
            return "";
        }
        try {
            long t = time.getTime();
            long current = System.currentTimeMillis();
            // A time in the future is clamped to now, so it shows as within one minute.
            if (t > current) {
                t = current;
            }
            if (t + 60 * 1000 > current) {
                return ctx.getString(R.string.str_baby_dynamic_in_one_min);
            } else if (t + 60 * 60 * 1000 > current) {
                // Whole minutes, rounded down: 90 seconds ago gives 90000/1000/60 = 1, and this
                // branch covers 1 to 59.
                long min = (current - t) / 1000/60;
                return ctx.getString(R.string.str_baby_dynamic_in_n_min, min);
            } else if (DateUtils.isSameYear(t)){
                if (TimeUtils.isTheSameDay(t, current)){
                    SimpleDateFormat format = new SimpleDateFormat(ctx.getResources().getString(R.string.str_baby_dynamic_hour_format));
                    return format.format(new Date(t));
                } else {
                    SimpleDateFormat format = new SimpleDateFormat(ctx.getResources().getString(R.string.str_baby_dynamic_day_format));
                    return format.format(new Date(t));
                }
            } else {
                SimpleDateFormat format = new SimpleDateFormat(ctx.getResources().getString(R.string.str_baby_dynamic_year_format));
                return format.format(new Date(t));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static int[] getImageDisplaySize(int maxWidth, int leftMargin, int rightMargin,
                                            int width, int height) {
        int[] ret = new int[2];
        // Width is the space between the margins; 1080 wide with margins of 40 and 40 gives 1000.
        ret[0] = maxWidth - leftMargin - rightMargin;
        if (width > 0 && height > 0) {
            // Height keeps the image's aspect ratio: an 800x600 image at width 1000 gives
            // 1000/800*600 = 750.
            ret[1] = (int) (ret[0] / (double)width * (double)height);
        } else {
            // An unknown size falls back to 4:3, rounded to nearest: 1000*3/4+0.5 = 750.5, which
            // casts to 750.
            ret[1] = (int) ((double)ret[0] * 3 / 4 + 0.5);
        }
        return ret;
    }
    
    public static int[] getCoverDisplaySize(int maxWidth, int leftMargin, int rightMargin) {
        int[] ret = new int[2];
        ret[0] = maxWidth - leftMargin - rightMargin;
        // Uses a fixed 1.8:1 ratio, truncated: width 1000 gives height 555.
        ret[1] = (int) (ret[0] / 1.8);
        return ret;
    }
}
