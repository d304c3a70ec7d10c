/*
 * Milestone list item that turns a start date and a completion date into a year/month/day span, a
 * whole-day count and a display string built by ParentingUtils.getEvaluationTimeSpan. The
 * constructor and update both map the milestone's fields, then call updateTimeSpan.
 * updateCompletedDate swaps only the end date and recomputes. Nothing is computed when the
 * milestone is null, so timeStr stays unset in that case.
 */
package com.dw.btime.parent.item;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parentassist.AssistantMilestone;
import com.dw.btime.parent.utils.ParentingUtils;
import com.dw.core.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class MileStoneItem extends BaseItem {
    /**
     * Start of the span measured by updateTimeSpan; null means the span starts today.
     */
    private Date baseDate;

    public boolean isFirst;
    public boolean isLast;
    public boolean isGroupFirst;
    public int groupCount;
    public boolean isGroupLast;
    public long diffDay;
    public int year;
    public int month;
    public int day;

    public int msId;
    public String title;
    public String detail;
    public String timeStr;
    public Date completedTime;
    public int dateType;

    public int editable;
    public boolean edited;

    public boolean bornMilestone;

    public String babyNick;
    /**
     * Clears the position flags, then copies the milestone's data. With a null milestone, timeStr,
     * diffDay and year/month/day are never computed.
     */
    public MileStoneItem(int itemType, AssistantMilestone milestone, Date date, String babyNick, Context context) {
        super(itemType);
        isGroupLast = false;
        isGroupFirst = false;
        this.edited = false;
        this.baseDate = date;
        this.babyNick = babyNick;
        isFirst = false;
        isLast = false;
        isGroupFirst = false;
        isGroupFirst = false;

        if (milestone != null) {
            logTrackInfoV2 = milestone.getLogTrackInfo();
            // A missing editable flag counts as 1, and a missing id or date type counts as 0.
            // bornMilestone is true only when the value is non-null and true.
            editable = milestone.getEditable() == null ? 1 : milestone.getEditable();

            logTrackInfoV2 = milestone.getLogTrackInfo();
            msId = milestone.getMsId() == null ? 0 : milestone.getMsId();
            title = milestone.getTitle();
            detail = milestone.getDetail();
            completedTime = milestone.getCompletedTime();
            dateType = milestone.getDateType() == null ? 0 : milestone.getDateType();
            bornMilestone = milestone.getBornMilestone() != null
                    && milestone.getBornMilestone();

            updateTimeSpan(context);
        }

    }

    /**
     * Reuses this item for new data with the same field mapping as the constructor. isGroupLast
     * and groupCount keep whatever values they already had.
     */
    public void update(AssistantMilestone milestone, Date date, String babyNick, Context context) {
        this.baseDate = date;
        this.babyNick = babyNick;
        edited = false;

        isFirst = false;
        isLast = false;
        isGroupFirst = false;
        isGroupFirst = false;

        if (milestone != null) {
            editable = milestone.getEditable() == null ? 1 : milestone.getEditable();

            logTrackInfoV2 = milestone.getLogTrackInfo();
            msId = milestone.getMsId() == null ? 0 : milestone.getMsId();
            title = milestone.getTitle();
            detail = milestone.getDetail();

            completedTime = milestone.getCompletedTime();
            dateType = milestone.getDateType() == null ? 0 : milestone.getDateType();
            bornMilestone = milestone.getBornMilestone() != null
                    && milestone.getBornMilestone();
            updateTimeSpan(context);
        }
    }

    /**
     * Splits the span into calendar parts with borrowing. Both dates first pass through
     * TimeUtils.getCustomTimeInMillis with zero time fields, so only the dates count.
     */
    private void updateTimeSpan(Context context){
        Calendar startCalendar = Calendar.getInstance();

        Date startDate;
        if (baseDate == null) {
            startDate = new Date(TimeUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        } else {
            startDate = new Date(TimeUtils.getCustomTimeInMillis(baseDate, 0, 0, 0, 0));
        }

        startCalendar.setTime(startDate);
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        long startTime = startCalendar.getTimeInMillis();

        Calendar endCalendar = Calendar.getInstance();
        Date endDate;
        // Until a completion time exists, the span runs to today, so the result depends on the day
        // this is called.
        if (completedTime == null) {
            endDate = new Date(TimeUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        } else {
            endDate = new Date(TimeUtils.getCustomTimeInMillis(completedTime, 0, 0, 0, 0));
        }

        endCalendar.setTime(endDate);
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        long endTime = endCalendar.getTimeInMillis();

        // These are raw field differences; a negative day or month is borrowed from the next
        // larger unit below.
        year = endYear - startYear;
        month = endMonth - startMonth;
        day = endDay - startDay;

        // Borrowing days, non-leap year. From Jan 10 to Mar 5: month 2 becomes 1, the end steps
        // back to Feb 5, and Feb's 28 days exceed 10, so day = 28 - 10 + 5 = 23. From Jan 31 to
        // Mar 15: 28 does not exceed 31, so day falls back to endDay, 15, with month 1.
        if (day < 0) {
            month = month - 1;
            endCalendar.add(Calendar.MONTH, -1);
            if (endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) > startCalendar.get(Calendar.DAY_OF_MONTH)) {
                day = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                        - startCalendar.get(Calendar.DAY_OF_MONTH) + endCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                day = endDay;
            }
        }

        // Borrowing a year. From Nov to the next Feb: month = 1 - 10 = -9, which becomes 3 after
        // adding 12, and year drops from 1 to 0.
        if (month < 0) {
            month = month + 12;
            month = month%12;
            year = year - 1;
        }

        // Milliseconds are converted to whole days by truncating division; Jan 10 to Mar 5 of a
        // non-leap year gives 54.
        diffDay = (endTime - startTime) / 24 / 60 / 60 / 1000;
        timeStr = ParentingUtils.getEvaluationTimeSpan(context, diffDay, year, month, day);
    }

    /**
     * Use this rather than setting completedTime directly; otherwise timeStr and the counts keep
     * describing the old end date.
     */
    public void updateCompletedDate(Date completedTime, Context context) {
        this.completedTime = completedTime;
        updateTimeSpan(context);
    }
}
