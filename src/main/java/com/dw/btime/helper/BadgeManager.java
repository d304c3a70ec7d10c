/*
 * Keeps the launcher icon badge in step with unread counts: when the DeviceInfoUtils.isHuawei
 * check passes, it adds the message unread count to the parent-baby unread count, clamps the sum
 * at zero and sends it to the launcher's badge content provider on a background executor. The
 * shared lastBadgeCount holds the last value sent successfully, so an unchanged total is skipped
 * unless the caller forces a send.
 */
package com.dw.btime.helper;

import android.net.Uri;
import android.os.Bundle;

import com.dw.btime.MyApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.core.utils.DeviceInfoUtils;

import java.util.HashMap;

public class BadgeManager {
    
    /**
     * Last count the provider call completed with; -1 means none is known, so any real count
     * differs from it. It is volatile because the executor thread writes it while callers read it.
     */
    private static volatile int lastBadgeCount = -1;

    /** 按传入的育儿未读数更新角标，传-1时重新计算 */
    public static void updateParentBabyBadgeCount(int count) {
        refreshBadgeCount(count);
    }

    /** 消息分组等有更新 进行计算 */
    public static void updateMsgGroupBadgeCount() {
        refreshBadgeCount(-1);
    }

    /** 强制更新角标 */
    public static void updateBadgeCountForce() {
        try {
            if (DeviceInfoUtils.isHuawei()) {
                int msgCount = MsgUtils.getMsgCount();
                // When the notify setting keyed "23" is closed, parent-baby unread items add
                // nothing to the badge.
                int parentCount = ConfigUtils.isNotifyClosed("23") ? 0 : ParentSp.getInstance().getParentBabyUnreadCount();
                int totalCount = msgCount + parentCount;
                totalCount = totalCount >= 0 ? totalCount : 0;
                applyBadgeCount(totalCount, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void refreshBadgeCount(int parentCountOverride) {
        try {
            if (DeviceInfoUtils.isHuawei()) {
                int msgCount = MsgUtils.getMsgCount();
                // -1 means no override, so the count is read as in updateBadgeCountForce; any
                // other value, 0 included, is used as given.
                int parentCount = parentCountOverride != -1
                        ? parentCountOverride
                        : (ConfigUtils.isNotifyClosed("23") ? 0 : ParentSp.getInstance().getParentBabyUnreadCount());
                int totalCount = msgCount + parentCount;
                // A negative sum, such as 2 messages plus an override of -5, gives -3 and is sent
                // as 0.
                totalCount = totalCount >= 0 ? totalCount : 0;
                // Logged before sending, while lastBadgeCount still holds the previous value.
                reportBadgeUpdate(totalCount, parentCountOverride != -1);
                applyBadgeCount(totalCount, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearBadge() {
        applyBadgeCount(0, false);
        lastBadgeCount = -1;
    }

    private static void applyBadgeCount(final int badgeCount, boolean forceAppend) {
        // Example: last 3 and new 3 sends nothing unless forced; new 4 is sent.
        if (lastBadgeCount != badgeCount || forceAppend) {
            sendBadgeToLauncher(badgeCount);
        }
    }

    private static void sendBadgeToLauncher(final int badgeCount) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle extra = new Bundle();
                    extra.putString("package", "com.dw.btime");
                    extra.putString("class", "com.dw.btime.Launcher");
                    extra.putInt("badgenumber", badgeCount);
                    MyApplication.instance.getContentResolver().call(
                            Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                            "change_badge", null, extra);
                    // Set only after the provider call returns, so a failed call keeps the old
                    // value and the same count is tried again next time.
                    lastBadgeCount = badgeCount;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void reportBadgeUpdate(int totalCount, boolean fromParentBaby) {
        if (lastBadgeCount != totalCount && !AppUtils.isAppResume(MyApplication.instance)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("msg_type", fromParentBaby ? "0" : "1");
            AliAnalytics.logDev("check_huawei_badge", "update_badge", map);
        }
    }
}
