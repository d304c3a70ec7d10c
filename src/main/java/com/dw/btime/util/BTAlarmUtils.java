/*
 * Syncs mall flash-sale reminders with the alarm manager: for each qualifying item it either
 * schedules a notice or cancels one, depending on the item's remind flag. AlarmType holds integer
 * codes for the kinds of alarm.
 */
package com.dw.btime.util;

import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.engine.AlarmMgr;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class BTAlarmUtils {

    public static class AlarmType {
        public static final int VACCINE = 0;
        public static final int BIRTHDAY = 1;
        public static final int LUNAR_BIRTHDAY = 2;
        public static final int HUNDRED_DAY = 3;
        public static final int THIRTY_DAY = 4;
        public static final int PRENATAL_CARE = 5;
        public static final int MALL_NOTICE = 6;
        public static final int COMMON = 7;
        public static final int WEEK_REMIND = 8;
        public static final int NO_RECORD_JOIN_NEW = 9;
    }

    public static void checkAlarm(List<SaleSeckillItem> items) {
        if (items == null) {
            return;
        }
        for (SaleSeckillItem item : items) {
            if (item == null) {
                continue;
            }
            // A null status counts as 0, so only items with status exactly 1 reach the alarm
            // logic; all others are skipped untouched.
            int status = item.getStatus() != null ? item.getStatus() : 0;
            boolean withRemind = false;
            if (status != 1) {
                continue;
            }
            // A missing remind flag means false, which leads to the cancel path, and a missing
            // schedule item id becomes 0.
            long schItemId = 0;
            if (item.getWithRemind() != null) {
                withRemind = item.getWithRemind().booleanValue();
            }
            if (item.getSchItemId() != null) {
                schItemId = item.getSchItemId().longValue();
            }
            if (withRemind) { //需要设闹钟
                BTEngine.singleton().getAlarmMgr().setMallAlarmNotice(item.getUrl(), item.getStartTime(), item.getTitle(), schItemId);
            } else {
                BTEngine.singleton().getAlarmMgr().cancelMallAlarmNotice(AlarmMgr.getNotificationId(item.getStartTime()), schItemId);
            }
        }
    }
}
