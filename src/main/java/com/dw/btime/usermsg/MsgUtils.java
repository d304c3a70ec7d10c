package com.dw.btime.usermsg;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.msg.CardSignDataItem;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.im.structv1.IMRecordV1;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the message tab: the unread total for the tab badge, the mute state of baby and
 * class groups, and a few display strings.
 */
public class MsgUtils {

    /**
     * Group types shown in the message tab: 2 subscriptions, 3 baby dynamics, 4 interactions,
     * 5 news and events, 6 class dynamics.
     */
    public static boolean isSupportGroupType(Integer groupType) {
        if (groupType == null) {
            return false;
        }
        int type = groupType;
        return type == 2 || type == 3 || type == 4 || type == 5 || type == 6;
    }

    public static boolean isBabyDisturb(long bid) {
        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();
        return config != null && containsId(config.getOffBabies(), bid);
    }

    public static boolean isClassDisturb(long cid) {
        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();
        return config != null && containsId(config.getOffLitClasses(), cid);
    }

    private static boolean containsId(List<Long> ids, long id) {
        if (ids == null) {
            return false;
        }
        for (Long each : ids) {
            if (each != null && each == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The unread total of the tab badge: every chat record that is not muted, plus every shown
     * group that is not muted.
     */
    public static int getMsgCount() {
        return getImUnreadCount() + getGroupUnreadCount(false);
    }

    /**
     * As getMsgCount, but groups of a hidden status (1 or 2), as the list leaves them out, are
     * not counted.
     */
    public static int getMsgCountWithCheck() {
        return getImUnreadCount() + getGroupUnreadCount(true);
    }

    private static int getImUnreadCount() {
        int count = 0;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        List<IMRecordV1> records = imMgr.getRecordList();
        if (records == null) {
            return 0;
        }
        for (IMRecordV1 record : new ArrayList<>(records)) { // the message thread adds records meanwhile
            if (record == null) {
                continue;
            }
            // Service chats are keyed by the fixed id -9999, rooms by room id, single chats by user.
            long id = record.type == 1 ? record.roomId : (record.type == 2 ? -9999L : record.toUid);
            if (imMgr.getIMDisturb(record.type, id) == 1) {
                continue;
            }
            int unread = imMgr.getIMUnReadCount(record.type, id);
            if (unread > 0) {
                count += unread;
            }
        }
        return count;
    }

    private static int getGroupUnreadCount(boolean checkStatus) {
        int count = 0;
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        List<UserMsgGroupInfo> groups = msgMgr.getUserMsgGroups();
        if (groups == null) {
            return 0;
        }
        for (UserMsgGroupInfo group : groups) {
            if (group == null || group.getGid() == null || !isSupportGroupType(group.getGroupType())) {
                continue;
            }
            if (checkStatus && group.getStatus() != null && (group.getStatus() == 1 || group.getStatus() == 2)) {
                continue;
            }
            int type = group.getGroupType();
            long gid = group.getGid();
            if (type == 3 && group.getBid() != null && isBabyDisturb(group.getBid())) {
                continue;
            }
            if (type == 6 && group.getCid() != null && isClassDisturb(group.getCid())) {
                continue;
            }
            int unread = msgMgr.getUnReadCount(type, gid);
            if (unread > 0) {
                count += unread;
            }
        }
        return count;
    }

    /**
     * The analytics name of a quick like type (IActivity.QUICKLIKE_ITEM_*); other types as their
     * number.
     */
    public static String getIAliAnalyticStrByType(int type) {
        switch (type) {
            case 1:
                return "Cute";
            case 2:
                return "Love";
            case 3:
                return "Embarrass";
            case 4:
                return "Risus";
            case 5:
                return "Amazing";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * The baby age of a task message, from its timeline. Past 100 days it reads as months and
     * days or years and months; before that as days. Empty when all parts are 0.
     */
    public static String getBirthStr(Context context, int year, int month, int day) {
        if (context == null) {
            return "";
        }
        if (year > 0 || month > 0) {
            return ConfigDateUtils.getBabyAgeOver100Day(context, day, month, year);
        }
        if (day > 0) {
            return context.getResources().getString(R.string.str_timelinestatis_days2, day);
        }
        return "";
    }

    /**
     * The sign data entries that can be shown in the large view: not null and with data.
     */
    public static List<CardSignDataItem> filterSignDataItem(List<CardSignDataItem> items) {
        List<CardSignDataItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (CardSignDataItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getData())) {
                result.add(item);
            }
        }
        return result;
    }
}
