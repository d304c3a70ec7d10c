/*
 * Replaces brace placeholders in a template with the current month and with name and age texts
 * taken from the first two PhotoPosterFileItemData items. Age texts come from getDateDiffList,
 * which splits the span between two dates into years, months and days, and from formatAge, which
 * turns that triple into Chinese text. formatDateDiff chooses a date string, a 孕…周 week text from
 * buildWeekInfo and daysBetween, or an age text, depending on how far the birthday lies from a
 * reference date.
 */
package com.dw.btime.ppt;

import android.text.TextUtils;

import com.dw.btime.imagepage.PhotoPosterFileItemData;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Wildcard {
    //模板中的特殊符号
    public static final String BIRTH_MONTH = "{birthMonth}";
    public static final String MONTH = "{month}";
    public static final String BABY_NAME = "{babyName}";
    public static final String BABY_AGE = "{babyAge}";
    public static final String BABY_MONTH = "{babyMonth}";
    public static final String BABY_NAME1 = "{babyName1}";
    public static final String BABY_AGE1 = "{babyAge1}";
    public static final String BABY_NAME2 = "{babyName2}";
    public static final String BABY_AGE2 = "{babyAge2}";
    public static final String YEAR = "{year}";
    public static final String TRAVEL = "{travel}";
    public static final String RELATIVE = "{relative}";
    public static final String AGE_YEAR = "{ageYear}";

    /**
     * 生成周
     *
     * @param days 相隔天数
     */
    private static Map<String, Object> buildWeekInfo(int days) {
        List<Integer> period;
        int tempDay;
        int curWeek;
        // Days from 0 down to -6 map to week 40, and -7 or less to week 41. Positive days round up
        // to whole weeks: 10 days gives week 40-1-1=38 and tempDay 14, and 14 days gives week 38
        // and tempDay 14.
        if (days <= 0 && days > -7) {
            tempDay = 0;
            curWeek = 40;
        } else if (days <= -7) {
            tempDay = -7;
            curWeek = 41;
        } else {
            curWeek = 40 - days / 7 - (days % 7 == 0 ? 0 : 1);
            tempDay = days / 7 * 7 + (days % 7 == 0 ? 0 : 7);
        }

        // period holds tempDay and the six days below it, for example 14 down to 8; formatDateDiff
        // reads only week.
        period = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            period.add(tempDay - i);
        }

        Map<String, Object> info = new HashMap<>();
        info.put("week", curWeek);
        info.put("period", period);
        return info;
    }

    /**
     * Returns content unchanged when it is empty or itemList is empty, so {month} is left in place
     * too. String.replace swaps every occurrence. A null item, or a missing second item, leaves
     * its placeholders untouched.
     */
    public static String transWildCards(String content, List<PhotoPosterFileItemData> itemList) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        if (ArrayUtils.isEmpty(itemList)) {
            return content;
        }

        Date currentDate = new Date();
        String result = content;
        if (result.contains(MONTH)) {
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            // Calendar.MONTH is zero-based, so March gives 3 followed by 月.
            result = result.replace(MONTH, String.format("%d%s", (1 + c.get(Calendar.MONTH)), "月"));
        }
        PhotoPosterFileItemData item;
        if (itemList.size() > 0) {
            item = itemList.get(0);
            if (item != null) {
                // {birthMonth} and {babyMonth} measure from the birthday to the current time,
                // while {babyAge} and the numbered ages measure to actiTime.
                if (result.contains(BIRTH_MONTH)) {
                    String date = formatDateDiff(item.getBirthDay(), new Date());
                    result = result.replace(BIRTH_MONTH, date);
                }
                if (result.contains(BABY_NAME)) {
                    result = result.replace(BABY_NAME, nullToEmpty(item.getNickName()));
                }
                if (result.contains(BABY_AGE)) {
                    List<Integer> diffList = getDateDiffList(item.getBirthDay(), item.getActiTime());
                    String age = formatAge(diffList);
                    result = result.replace(BABY_AGE, nullToEmpty((null == age) ? "" : age));
                }
                if (result.contains(BABY_MONTH)) {
                    String date = formatDateDiff(item.getBirthDay(), currentDate);
                    result = result.replace(BABY_MONTH, nullToEmpty(date));
                }
                if (result.contains(BABY_NAME1)) {
                    result = result.replace(BABY_NAME1, nullToEmpty(item.getNickName()));
                }
                if (result.contains(BABY_AGE1)) {
                    List<Integer> diffList = getDateDiffList(item.getBirthDay(), item.getActiTime());
                    String age = formatAge(diffList);
                    result = result.replace(BABY_AGE1, nullToEmpty(age));
                }
            }
        }

        if (itemList.size() > 1) {
            item = itemList.get(1);
            if (item != null) {
                if (result.contains(BABY_NAME2)) {
                    result = result.replace(BABY_NAME2, nullToEmpty(item.getNickName()));
                }
                if (result.contains(BABY_AGE2)) {
                    List<Integer> diffList = getDateDiffList(item.getBirthDay(), item.getActiTime());
                    String age = formatAge(diffList);
                    result = result.replace(BABY_AGE2, nullToEmpty(age));
                }
            }
        }

        return result;
    }

    /**
     * t1 is the birthday and t2 the reference. More than 280 days ahead returns t2 itself as a
     * year-month-day string. Any later date within that range returns a week text, for example 10
     * days ahead gives 孕38周. Otherwise the age text is returned. A null date throws
     * NullPointerException, which is caught and yields an empty string.
     */
    private static String formatDateDiff(Date t1, Date t2) {
        try {
            long between = t1.getTime() - t2.getTime();
            if (between > 280 * 24 * 60 * 60 * 1000L) {
                Date birthDate = new Date(t2.getTime());
                DateFormat birthDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE);
                return birthDateFormat.format(birthDate);
            } else if (t1.getTime() > t2.getTime()) {
                Map<String, Object> info = buildWeekInfo(daysBetween(t2, t1));
                int week = V.ti((Integer) info.get("week"));
                return "孕" + week + "周";
            } else {
                List<Integer> dataList = getDateDiffList(t1, t2);
                if (ArrayUtils.isEmpty(dataList) || dataList.size() < 3) {
                    Date birthDate = new Date(t2.getTime());
                    DateFormat birthDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE);
                    return birthDateFormat.format(birthDate);
                }

                return formatAge(dataList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects [years, months, days]; fewer than three elements returns null. Days appear only when
     * years and months are both 0: [0,0,0] gives 刚出生, [0,0,12] 12天, [0,5,3] 5个月, [2,0,9] 2岁 and
     * [2,3,1] 2岁3个月.
     */
    private static String formatAge(List<Integer> dataList) {
        if (ArrayUtils.isEmpty(dataList) || dataList.size() < 3) {
            return null;
        }
        Integer y = dataList.size() == 3 ? dataList.get(0) : 0;
        Integer m = dataList.size() == 3 ? dataList.get(1) : 0;
        Integer d = dataList.size() == 3 ? dataList.get(2) : 0;
        String result;
        if (V.ti(y) == 0 && V.ti(m) == 0 && V.ti(d) == 0) {
            result = "刚出生";
        } else if (V.ti(y) == 0 && V.ti(m) == 0) {
            result = V.ti(d) + "天";
        } else if (V.ti(y) == 0) {
            result = V.ti(m) + "个月";
        } else {
            if (V.ti(m) == 0) {
                result = V.ti(y) + "岁";
            } else {
                result = V.ti(y) + "岁" + V.ti(m) + "个月";
            }
        }
        return result;
    }

    /**
     * Whole days, truncated toward zero: 36 hours gives 1.
     */
    private static int daysBetween(Date early, Date late) {
        return (int) ((late.getTime() - early.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Returns an empty list for a null date or an end before the begin; otherwise [years, months,
     * days].
     */
    public static List<Integer> getDateDiffList(Date beginDate, Date endDate) {
        if (beginDate == null || endDate == null || endDate.getTime() < beginDate.getTime()) {
            return new ArrayList<>();
        }

        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);

        Calendar today = Calendar.getInstance();
        today.setTime(endDate);
        int dd = today.get(Calendar.DATE) - date.get(Calendar.DATE);
        int mm = today.get(Calendar.MONTH) - date.get(Calendar.MONTH);
        int yy = today.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        // Borrows a month when the day difference is negative, using the length of the month
        // before the end date. Jan 15 to Mar 10 in a non-leap year gives 28-15+10=23, so [0,1,23].
        // Jan 31 to Mar 1 hits the else branch, giving -30+31=1, so [0,1,1].
        if (dd < 0) {
            mm = mm - 1;
            today.add(Calendar.MONTH, -1);
            if (today.getActualMaximum(Calendar.DAY_OF_MONTH) > date.get(Calendar.DATE)) {
                dd = today.getActualMaximum(Calendar.DAY_OF_MONTH) - date.get(Calendar.DATE) + today.get(Calendar.DATE);
            } else {
                dd += date.get(Calendar.DATE);
            }
        }
        // Borrows a year: Nov 5 to Feb 6 of the next year gives months 1-10=-9, which becomes 3
        // with years 0, so [0,3,1].
        if (mm < 0) {
            mm = 12 + mm;
            mm = mm % 12;
            yy = yy - 1;
        }

        List<Integer> dateDiffList = new ArrayList<>();
        dateDiffList.add(yy);
        dateDiffList.add(mm);
        dateDiffList.add(dd);
        return dateDiffList;
    }

    private static String nullToEmpty(String content) {
        return null != content ? content : "";
    }
}
