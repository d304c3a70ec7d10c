/*
 * Builds a strip of day cells that runs from the baby's birthday to at least 29 days after today
 * by server time. Each cell is marked with task, done, check-plan, today and selected flags from
 * the schedule and today's plan. The update methods later mutate the same cells in place, and
 * share selectTime with them: updateSelectedTime sets it, and updateDoneByPlan acts only on the
 * day it names.
 */
package com.dw.btime.parent.item;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.parenting.PtInteractionTaskPlan;
import com.dw.btime.dto.parenting.PtInteractionTaskSchedule;
import com.dw.btime.dto.parenting.PtInteractionTaskScheduleDate;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewParentTaskCalendarItem extends BaseItem {

    public List<NewParentTaskCalendarSubItem> calendarSubItems;
    public long selectTime;
    public long today;
    public boolean hasInit = false;
    public NewParentTaskCalendarItem(int itemType, PtInteractionTaskSchedule schedule, PtInteractionTaskPlan taskPlan, BabyData babyData, String logTrackInfo) {
        super(itemType);
        logTrackInfoV2 = logTrackInfo;
        // Without a birthday, calendarSubItems stays null and selectTime and today stay 0. Callers
        // need a built list before calling updateSelectedTime, which iterates it directly.
        if (babyData == null || babyData.getBirthday() == null) {
            return;
        }
        if (calendarSubItems == null) {
            calendarSubItems = new ArrayList<>();
        }
        // Today is taken from server time rather than the device clock, so the today and selected
        // marks follow the server's date.
        Date currentDate = new Date(CloudCommand.getCurrentServerTime());
        long startTime = ParentDateUtils.getCustomTimeInMillis(new Date(babyData.getBirthday().getTime()));
        List<PtInteractionTaskScheduleDate> scheduleDates = null;
        long scheduleStartTime;
        if (schedule != null) {
            scheduleDates = schedule.getDates();
            scheduleStartTime = ParentDateUtils.getCustomTimeInMillis(schedule.getStartTime());
        } else {
            // With no schedule, a start of 0 puts every date on or after the schedule start, so
            // every cell is marked check-plan.
            scheduleStartTime = 0L;
        }
        long currentCheckTime = ParentDateUtils.getCustomTimeInMillis(currentDate);

        Calendar lastCal = Calendar.getInstance();
        long planEndTime;
        lastCal.setTimeInMillis(ParentDateUtils.getCustomTimeInMillis(currentDate));
        // the calendar runs up to 29 days after today
        lastCal.add(Calendar.DAY_OF_YEAR, 29);
        planEndTime = lastCal.getTimeInMillis();

        Calendar cal = Calendar.getInstance();
        // The list spans the birthday to planEndTime. If it has fewer than 30 dates, for example
        // when the birthday lies after today plus 29, the loop moves the end one day at a time
        // until getCalendarList returns at least 30.
        List<Date> dateList = ParentDateUtils.getCalendarList(startTime, planEndTime);
        // extend the end day by day until at least 30 dates are listed
        while (dateList == null || dateList.size() < 30) {
            cal.setTimeInMillis(planEndTime);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            planEndTime = cal.getTimeInMillis();
            dateList = ParentDateUtils.getCalendarList(startTime, planEndTime);
        }

        NewParentTaskCalendarSubItem calendarSubItem;
        int day;
        int weekDay;
        int month;
        long itemTime;
        List<PtInteractionTaskScheduleDate> finalScheduleDates = scheduleDates;
        long finalScheduleStartTime = scheduleStartTime;
        for (Date date : dateList) {
            if (date == null) {
                continue;
            }
            itemTime = date.getTime();
            cal.setTime(date);
            day = cal.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so week is 0 for Sunday through 6 for
            // Saturday. MONTH is zero-based, so month ends up 1 to 12.
            weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            month = cal.get(Calendar.MONTH) + 1;
            calendarSubItem = new NewParentTaskCalendarSubItem(0, weekDay, day, month);
            if (finalScheduleDates != null && !finalScheduleDates.isEmpty()) {
                for (PtInteractionTaskScheduleDate scheduleDate : finalScheduleDates) {
                    if (scheduleDate != null && scheduleDate.getDate() != null) {
                        // A schedule date matches only when its millisecond timestamp equals the
                        // cell's exactly, so both need the same time of day. If several match, the
                        // last one's done flag wins.
                        if (scheduleDate.getDate().getTime() == itemTime) {
                            calendarSubItem.setHasTask(true);
                            calendarSubItem.setDone(V.tb(scheduleDate.getHasDone()));
                        }
                    }
                }
            }

            if (itemTime >= finalScheduleStartTime) {
                calendarSubItem.setHasCheckPlan(true);
            } else {
                calendarSubItem.setHasCheckPlan(false);
            }
            calendarSubItem.setTime(itemTime);
            // Today's cell starts out selected, and both selectTime and today take its time. The
            // task plan's done flag, when present, overrides the schedule's for today only.
            if (ParentDateUtils.isTheSameDay(currentCheckTime, itemTime)) {
                calendarSubItem.setIsToday(true);
                calendarSubItem.setIsSelected(true);
                selectTime = itemTime;
                today = itemTime;
                if (taskPlan != null && taskPlan.getHasDone() != null) {
                    calendarSubItem.setDone(taskPlan.getHasDone());
                }
            } else {
                calendarSubItem.setIsToday(false);
                calendarSubItem.setIsSelected(false);
            }
            calendarSubItems.add(calendarSubItem);
        }
    }

    /**
     * Rewrites flags from a new schedule. Each cell inside start..end becomes check-plan, has
     * hasTask cleared, and takes done from the schedule (false when absent). Then any cell whose
     * exact time is a schedule date gets hasTask back, even outside that range. Cells outside the
     * range keep their old check-plan and done flags. A missing end leaves endTime 0, so no cell
     * falls in the range.
     */
    public void updateSchedule(PtInteractionTaskSchedule schedule) {
        if (schedule == null || calendarSubItems == null || calendarSubItems.isEmpty()) {
            return;
        }

        long startTime = 0L;
        long endTime = 0L;
        if (schedule.getStartTime() != null) {
            startTime = ParentDateUtils.getCustomTimeInMillis(schedule.getStartTime());
        }

        if (schedule.getEndTime() != null) {
            endTime = schedule.getEndTime().getTime();
        }

        // Keys are exact millisecond values as strings, so a lookup succeeds only for identical
        // timestamps.
        HashMap<String, String> scheduleDateMap = new HashMap<>();
        HashMap<String, Boolean> scheduleDateDoneMap = new HashMap<>();
        if (schedule.getDates() != null && !schedule.getDates().isEmpty()) {
            for (PtInteractionTaskScheduleDate scheduleDate : schedule.getDates()) {
                if (scheduleDate != null && scheduleDate.getDate() != null) {
                    scheduleDateMap.put(String.valueOf(scheduleDate.getDate().getTime()), "" );
                    scheduleDateDoneMap.put(String.valueOf(scheduleDate.getDate().getTime()), scheduleDate.getHasDone());
                }
            }
        }
        long itemTime;
        for (NewParentTaskCalendarSubItem subItem : calendarSubItems) {
            itemTime = subItem.time;
            if (itemTime <= endTime && itemTime >= startTime) {
                subItem.setHasCheckPlan(true);
                subItem.setHasTask(false);
                Boolean isDone = scheduleDateDoneMap.get(String.valueOf(itemTime));
                if (isDone != null) {
                    subItem.setDone(isDone);
                } else {
                    subItem.setDone(false);
                }
            }
            if (scheduleDateMap.get(String.valueOf(itemTime)) != null) {
                subItem.setHasTask(true);
            }
        }
    }

    /**
     * Clears every selection, then selects the cells on the same day as selectTime.
     * this.selectTime changes only on a match, so a time outside the strip leaves nothing selected
     * while the old selectTime remains.
     */
    public void updateSelectedTime(long selectTime) {
        for (NewParentTaskCalendarSubItem subItem : calendarSubItems) {
            subItem.setIsSelected(false);
            if (ParentDateUtils.isTheSameDay(subItem.time, selectTime)) {
                subItem.setIsSelected(true);
                this.selectTime = selectTime;
            }
        }
    }

    /**
     * Applies a plan's done flag only when the plan's day equals the selected day. The plan time
     * comes from ConfigDateUtils, the cell times from ParentDateUtils, and both the selectTime
     * check and the cell match require exact equality.
     */
    public void updateDoneByPlan(PtInteractionTaskPlan taskPlan) {
        if (taskPlan == null || taskPlan.getPlanTime() == null || taskPlan.getHasDone() == null) {
            return;
        }
        long planTime = ConfigDateUtils.getCustomTimeInMillis(taskPlan.getPlanTime(), 0, 0, 0, 0);
        if (planTime != selectTime) {
            return;
        }

        if (calendarSubItems != null) {
            for (NewParentTaskCalendarSubItem subItem : calendarSubItems) {
                if (subItem.time == planTime) {
                    subItem.setDone(taskPlan.getHasDone());
                }
            }
        }
    }
}
