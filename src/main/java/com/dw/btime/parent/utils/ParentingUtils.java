/*
 * Provides text and classification helpers for the parenting screens. They produce a time-of-day
 * greeting, display titles for a Relative and a localized age span for evaluations. They also
 * bucket a baby record by pregnancy stage or relationship code. Each method reads its inputs and
 * returns a string or an int code, caching nothing between calls.
 */
package com.dw.btime.parent.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.parent.R;
import com.dw.core.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class ParentingUtils {
    public static String getGreetings(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Hour bands: 4-7 greetings1, 8-11 greetings2, 12 greetings3, 13-17 greetings4, 18-3
        // greetings5. Every hour hits a branch, so the preset value is only a default.
        int h = calendar.get(Calendar.HOUR_OF_DAY);

        String greetings = context.getResources().getString(R.string.str_parenting_greetings1);

        if (h >= 4 && h < 8) {
            greetings = context.getResources().getString(R.string.str_parenting_greetings1);
        } else if (h >= 8 && h < 12) {
            greetings = context.getResources().getString(R.string.str_parenting_greetings2);
        } else if (h >= 12 && h < 13) {
            greetings = context.getResources().getString(R.string.str_parenting_greetings3);
        } else if (h >= 13 && h < 18) {
            greetings = context.getResources().getString(R.string.str_parenting_greetings4);
        } else if (h >= 18 || h < 4) {
            greetings = context.getResources().getString(R.string.str_parenting_greetings5);
        }

        return greetings;
    }

    /**
     * Returns an empty string for null, and rsName when there is no relationship code.
     */
    public static String getRelativeTitle(Relative relative) {
        if (relative == null)
            return "";
        if (relative.getRelationship() == null)
            return relative.getRsName();
        String maxTitle = "";

        // For relationships that ConfigUtils.closeRelative rejects, a non-empty custom title wins.
        // Otherwise a title is looked up by relationship, skipping code 1000, with rsName as the
        // fallback when nothing is found.
        if (!ConfigUtils.closeRelative(relative.getRelationship())) {
            maxTitle = relative.getTitle();
            if (!TextUtils.isEmpty(maxTitle)) {
                return maxTitle;
            }
        }

        if (relative.getRelationship() != null && relative.getRelationship() != 1000) {
            maxTitle = ConfigUtils.getTitleByRelationship(relative.getRelationship());
        }
        if (TextUtils.isEmpty(maxTitle)) {
            maxTitle = relative.getRsName();
        }

        return maxTitle;
    }

    /**
     * Unlike getRelativeTitle, a null relative yields null here.
     */
    public static String getRelativeName(Context context, Relative relative) {
        if (relative == null)
            return null;
        if (relative.getRelationship() == null)
            return relative.getRsName();
        String maxTitle = "";

        if (!ConfigUtils.closeRelative(relative.getRelationship())) {
            maxTitle = relative.getTitle();
            if (!TextUtils.isEmpty(maxTitle)) {
                return maxTitle;
            }
        }

        // The lookup runs for every code, including 1000. An empty title, or one equal to either
        // generic other string, falls back to rsName.
        maxTitle = ConfigUtils.getTitleByRelationship(relative.getRelationship());
        if (TextUtils.isEmpty(maxTitle) ||
                maxTitle.equals(context.getResources().getString(R.string.str_other)) ||
                maxTitle.equals(context.getResources().getString(R.string.str_other_1))) {
            maxTitle = relative.getRsName();
        }
        return maxTitle;
    }

    public static String getEvaluationTimeSpan(Context context, long days, int year, int month, int day) {
        Resources resources = context.getResources();
        String timeSpan;
        // Branches are checked in order: negative days, zero days, whole years, months, then days
        // alone. Year 1, month 0, day 3 uses str_milestone_time5 with (1, 3); year 0, month 0, day
        // -2 formats 0 with str_milestone_time8.
        if (days < 0) {
            timeSpan = resources.getString(R.string.str_milestone_time1);
        } else if (days == 0) {
            timeSpan = resources.getString(R.string.str_milestone_time);
        } else if (year > 0) {
            if (month == 0) {
                if (day == 0) {
                    timeSpan = resources.getString(R.string.str_milestone_time3, year);
                } else {
                    timeSpan = resources.getString(R.string.str_milestone_time5, year, day);
                }
            } else {
                if (day == 0) {
                    timeSpan = resources.getString(R.string.str_milestone_time4, year, month);
                } else {
                    timeSpan = resources.getString(R.string.str_milestone_time6, year, month, day);

                }
            }
        } else if (month > 0) {
            if (day == 0) {
                timeSpan = resources.getString(R.string.str_milestone_time2, month);
            } else {
                timeSpan = resources.getString(R.string.str_milestone_time7, month, day);
            }
        } else if (day < 0) {
            timeSpan = resources.getString(R.string.str_milestone_time8, 0);
        } else {
            timeSpan = resources.getString(R.string.str_milestone_time8, day);
        }
        return timeSpan;
    }

    /* 孕期阶段类型 */
    public static int PGNT_TIME_TYPE_BEGIN = 0;
    public static int PGNT_TIME_TYPE_MID = 1;
    public static int PGNT_TIME_TYPE_LAST = 2;

    public static int checkPgntTime(BabyData data) {
        // No record or no due date is treated as the earliest stage.
        if (data == null) {
            return PGNT_TIME_TYPE_BEGIN;
        }
        Date edc = data.getEdcTime();
        if (edc != null){
            // 已怀孕时长 = 280天 - 距预产期剩余时间
            long deleta = 280 * 86400000L - (TimeUtils.getCustomTimeInMillis(edc, 0, 0, 0, 0) -
                    TimeUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
            // With the due date 100 days ahead, elapsed is 280 - 100 = 180 days: at least 98 but
            // under 196, giving MID. A due date already past pushes elapsed above 280 and yields
            // LAST.
            if (deleta < 98 * 86400000L) {
                //不足14周
                return PGNT_TIME_TYPE_BEGIN;
            } else if (deleta < 196 * 86400000L) {
                //14周至28周
                return PGNT_TIME_TYPE_MID;
            } else {
                //28周以后
                return PGNT_TIME_TYPE_LAST;
            }
        }
        return PGNT_TIME_TYPE_BEGIN;
    }

    /**
     * Returns 0 or 1 when ConfigUtils.getRelaCode maps the relationship to that code. A null
     * record, a null relationship or any other code gives 1000.
     */
    public static int checkRelation(BabyData data) {
        if (data == null) {
            return 1000;
        }
        if(data.getRelationship() != null){
            int tmp = data.getRelationship();
            if(ConfigUtils.getRelaCode(tmp)==0){
                return 0;
            } else if (ConfigUtils.getRelaCode(tmp)==1){
                return 1;
            }
        }
        return 1000;
    }
}
