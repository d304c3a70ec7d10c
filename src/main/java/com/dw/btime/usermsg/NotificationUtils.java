/*
 * Checks whether the app may post notifications, opens the system screen where the user can change
 * that, and keeps the app's push and check-in reminder settings in step with the system switch.
 * getNotificationState is the one check that setConfigMsgOnStatus and showNotificationTip both
 * rely on, and both announce changes through sendUserRemindChangedAction so listeners can refresh.
 * Two static flags hold state only for the life of the process, while close counts and times go
 * through the engine's SpMgr. goToSystemNotificationSetting falls back to
 * goToDefaultNotificationSetting when its version-specific intent fails to start.
 */
package com.dw.btime.usermsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.dw.btime.R;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;

public class NotificationUtils {
    /**
     * Held only in memory, so it is false again each time the process starts.
     */
    private static boolean notificationResume = false;

    private static boolean baoDouNotificationTip = false;
    /**
     * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which fits in an int
     * before it is widened to long. It is public and not final, so any caller can change it.
     */
    public static long NOTIFICATION_MAX_DAY = 1000 * 60 * 60 * 24 * 7;
    public static int NOTIFICATION_MAX_CLOSE_TIMES = 3;

    public static boolean getBaoDouNotificationTip() {
        return baoDouNotificationTip;
    }

    public static void setBaoDouNotificationTip(boolean b) {
        baoDouNotificationTip = b;
    }

    public static void setNotificationResume(boolean flag) {
        notificationResume = flag;
    }

    public static boolean getNotificationResume() {
        return notificationResume;
    }

    /**
     * Gives false for a null context, so callers need no null check of their own.
     */
    public static boolean getNotificationState(Context context) {
        return context != null &&
                isNotificationsEnabled(context);
    }

    private static boolean isNotificationsEnabled(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    /**
     * Picks the intent by API level: from O, the notification settings action with the package in
     * the standard extra; from Lollipop, the same action with package and uid extras; from KitKat,
     * the app details screen for this package. Any exception while starting it sends the user to
     * goToDefaultNotificationSetting, and that call is not inside a try, so its own failure
     * reaches the caller.
     */
    public static void goToSystemNotificationSetting(Context context) {
        Intent localIntent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0引导
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Android 5.0
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", context.getPackageName());
                localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(localIntent);
        }catch (Exception e){
            e.printStackTrace();
            goToDefaultNotificationSetting(context);
        }

    }

    /**
     * Does nothing when SpMgr reports isOldNotiClose. Otherwise it always saves the system state
     * to config. For a logged-in user it then opens or closes cloud push to match, and it
     * broadcasts a remind change only when the cloud push state actually flips. Push registration
     * runs on every call that finds notifications enabled.
     */
    public static void setConfigMsgOnStatus(Context context) {
        boolean isOpen = getNotificationState(context);
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        if (!spMgr.isOldNotiClose()) {
            BTEngine.singleton().getConfig().setNofiMsgOn(isOpen);
            if(BTEngine.singleton().getUserMgr().isLogin()){
                if (isOpen) {
                    if (!spMgr.isCloudPushOpen()) {
                        BTEngine.singleton().getPushMgr().syncOpenCloudPushService();
                        sendUserRemindChangedAction();
                    }
                    BTEngine.singleton().getPushMgr().registerPushService();
                } else {
                    if (spMgr.isCloudPushOpen()) {
                        BTEngine.singleton().getPushMgr().closeCloudPushService();
                        sendUserRemindChangedAction();
                    }
                }
            }
        }
    }

    public static void goToDefaultNotificationSetting(Context context) {
        Intent next = new Intent();
        next.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts yields a package:<name> URI for the app details screen.
        next.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(next);
    }



    /**
     * Acts only while notifications are enabled. If the check-in remind is off, it cancels any
     * pending remind, opens it, updates the message manager and shows a success tip. The
     * remind-change broadcast is sent even when the remind was already on.
     */
    public static void showNotificationTip(Context context) {
        if (getNotificationState(context)) {
            if (!BTEngine.singleton().getAlarmMgr().isBaodouCheckInEnable()) {
                BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                BTEngine.singleton().getMsgMgr().updateBaodouRemind(true);
                ConfigCommonUtils.showTipInfo(context, R.string.open_check_in_remind_successfully);
            }
            sendUserRemindChangedAction();
        }
    }

    /**
     * Shows the tip only when context is the very activity on top of ActivityStack and that
     * activity is a BaseActivity, so a background caller gets nothing. Exceptions are printed and
     * swallowed.
     */
    public static void showNotificationTip2(Context context) {
        try {
            if (context != null) {
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity != null && topActivity instanceof BaseActivity) {
                    if (topActivity == context) {
                        showNotificationTip(context);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the static flags above, the close count and the times below are kept in SpMgr.
     */
    public static void setNotificationCloseTimes(int val) {
        BTEngine.singleton().getSpMgr().setNotificationCloseTimes(val);
    }

    public static void setNotificationTime(long val) {
        BTEngine.singleton().getSpMgr().setNotificationTime(val);
    }

    public static int getNotificationCloseTimes() {
        return BTEngine.singleton().getSpMgr().getNotificationCloseTimes();
    }

    public static long getNotificationTime() {
        return BTEngine.singleton().getSpMgr().getNotificationTime();
    }


    public static void setLastNotificationDialogShowTime(long val){
        BTEngine.singleton().getSpMgr().setNotificationLastDialogShowTime(val);
    }

    public static long getLastNotificationDialogShowTime(){
        return BTEngine.singleton().getSpMgr().getNotificationLastDialogShowTime();
    }

    public static void sendUserRemindChangedAction() {
        // Each call posts a fresh empty Message under action_user_remind_change, so listeners get
        // only the event name and no data.
        Message msg = Message.obtain();
        DWMessageLoopMgr.getMessageLooper().sendMessage("action_user_remind_change", msg);
    }
}
