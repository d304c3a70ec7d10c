/*
 * Static helpers for baby screens. Some post named messages on the engine's message looper so
 * other parts can refresh baby lists or data. Others turn dates into pregnancy weeks or a rough
 * age, or pick a relative's display title. Both pregnancy methods convert the due date and today
 * the same way, then take whole days remaining. getWeekNum or getPregTimeStr then map that count
 * onto a 280-day term. Senders carry the baby id in one of two ways: some in a Bundle under "bid",
 * others boxed in msg.obj.
 */
package com.dw.btime.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyUtils {
    public static final String ACTION_UPDATE_BABY_LIST_RELATION = "action_update_baby_list_relation";
    public static final String ACTION_UPDATE_BABY_LIST_NEW_STATUS = "action_update_baby_list_new_status";
    public static final String KEY_REFRESH_BABY_LIST_NEW_RED = "key_refresh_baby_list_new_red";

    /**
     * Receivers of this action read the id from the Bundle key "bid", not from msg.obj.
     */
    public static void sendUpdateBabyListRelation(long bid) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid", bid);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_UPDATE_BABY_LIST_RELATION, msg);
    }

    //移除新宝宝标记，并通知更新亲友团new状态
    public static void sendUpdateBabyListNew(long bid) {
        // Ids are stored as strings, so the id is converted before removal. The list is written
        // back only when an entry was removed, and the message is sent in every case.
        ArrayList<String> newBabyList = BTEngine.singleton().getSpMgr().getNewBabyList();
        if (newBabyList != null && !newBabyList.isEmpty()) {
            if (newBabyList.remove(String.valueOf(bid))) {
                BTEngine.singleton().getSpMgr().setNewBabyList(newBabyList);
            }
        }
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("bid", bid);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper().sendMessage(ACTION_UPDATE_BABY_LIST_NEW_STATUS, msg);
    }

    /**
     * 获取孕周
     */
    public static int getPregnancyWeekTime(Date babyBirth) {
        long babyTime = DateUtils.getCustomTimeInMillis(babyBirth, 0, 0, 0, 0);
        long nowTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long subTime = babyTime - nowTime;//相差的毫秒数
        // Whole days until the due date, truncated toward zero: 2.5 days ahead gives 2 and 1.5
        // days past gives -1. Positive means the date is still ahead.
        long subDay = subTime / (1000 * 60 * 60 * 24);
        // Example: a due date 70 days ahead gives getWeekNum(70) = (280 - 70) / 7 = 30.
        return BabyUtils.getWeekNum((int) subDay);
    }

    /**
     * 获取孕周
     */
    public static String getPregnancyWeekContent(Date babyBirth) {
        long babyTime = DateUtils.getCustomTimeInMillis(babyBirth, 0, 0, 0, 0);
        long nowTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long subTime = babyTime - nowTime;//相差的毫秒数
        long subDay = subTime / (1000 * 60 * 60 * 24);
        String weekContent = BabyUtils.getPregTimeStr((int) subDay);
        return weekContent;
    }

    /**
     * 获取孕周
     */
    public static int getWeekNum(int liveCount) {
        // liveCount is days remaining to a 280-day term. For example, 0 gives 40 and -14 (past
        // due) gives 294 / 7 = 42. 300 gives -20 / 7 = -2 through truncation.
        int week = (40 * 7) - liveCount;
        return week / 7;
    }


    /**
     * 获取孩子虚岁
     */
    public static int getBabyAge(Date born) {
        // -1 is returned when born is null or the calculation throws.
        int age = -1;
        try {
            if (born != null) {
                long a = DateUtils.getCustomTimeInMillis(born, 0, 0, 0, 0);
                long b = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                // Months are counted as 30-day blocks, and 3 is added before dividing by 12. So 9
                // blocks give 12 / 12 = 1, while 8 blocks give 11 / 12 = 0.
                long c = ((b - a) / (24L * 3600 * 1000 * 30));//算月份
                c = c + 3;
                age = (int) (c / 12);//算岁
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return age;
    }

    /**
     * Values of 280 or more, and values below -14, get the fixed due-time string. Only the range
     * -14 to 279 is formatted by getWeekStr.
     */
    public static String getPregTimeStr(int liveCount) {
        if (liveCount >= 0) {
            if (liveCount >= 280) {
                //超过280天
                return BTEngine.singleton().getContext().getString(R.string.str_baby_due_time);
            } else {
                return getWeekStr(liveCount);
            }
        } else {
            if (liveCount < -14) {
                //超过预产期14天
                return BTEngine.singleton().getContext().getString(R.string.str_baby_due_time);
            } else {
                return getWeekStr(liveCount);
            }
        }
    }

    public static String getWeekStr(int liveCount) {
        // day is the number of term days already passed, split into whole weeks and leftover days.
        // For example, liveCount 100 gives 180 days, or 25 weeks 5 days (type_2). liveCount 105
        // gives 175 days, or exactly 25 weeks (type_1).
        int day = (40 * 7) - liveCount;
        int dayWeek = day / 7;
        int last = day % 7;
        String str = null;
        if (dayWeek > 0) {
            if (last == 0) {
                str = BTEngine.singleton().getContext().getString(R.string.str_baby_due_time_type_1, dayWeek);
            } else {
                str = BTEngine.singleton().getContext().getString(R.string.str_baby_due_time_type_2, dayWeek, last);
            }
        } else {
            // Reached when fewer than 7 term days have passed (liveCount 274 to 279), so only the
            // day count is shown.
            str = BTEngine.singleton().getContext().getString(R.string.str_baby_due_time_type_4, last);
        }
        return str;
    }

    public static String getRelativeTitle(RelativeInfo info) {
        if (info == null) {
            return "";
        }
        String title = "";
        // getRelationship returns a nullable object, so it is null-checked before the compare.
        // Relationship 1000 prefers rsName and falls back to title; any other value prefers title
        // and falls back to the ConfigUtils lookup.
        if (info.getRelationship() != null && info.getRelationship() == 1000) {
            title = info.getRsName();
            if (TextUtils.isEmpty(title)) {
                title = info.getTitle();
            }
        } else {
            title = info.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = ConfigUtils.getTitleByRelationship(info.getRelationship());
            }
        }
        return title;
    }

    public static void sendBabyDataUpdate(long bid){
        Message msg = Message.obtain();
        // The id goes into msg.obj as a boxed Long, not into a Bundle.
        msg.obj = bid;
        BTEngine.singleton().getMessageLooper().sendMessage("BABY_DATA_UPDATE", msg);
    }

    public static boolean hasBaby(){
        List<BabyData> list = BabyDataMgr.getInstance().getBabyList();
        // True only when the manager returns a non-null, non-empty list.
        if(list != null && !list.isEmpty()){
            return true;
        }
        return false;
    }

    public static void sendRefreshBabyListNewRed(long babyId) {
        Message msg = Message.obtain();
        // arg1 is always 0 here, and the id travels in msg.obj.
        msg.arg1 = 0;
        msg.obj = babyId;
        BTEngine.singleton().getMessageLooper().sendMessage(KEY_REFRESH_BABY_LIST_NEW_RED, msg);
    }

}
