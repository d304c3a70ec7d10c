package com.dw.btime.push;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears notifications of the app from the status bar.
 */
public class DWNotifyMgr {
    private static DWNotifyMgr instance;

    private DWNotifyMgr() {
    }

    public static synchronized DWNotifyMgr getInstance() {
        if (instance == null) {
            instance = new DWNotifyMgr();
        }
        return instance;
    }

    /**
     * Cancels the notification with this id, both the one posted with the package name as tag
     * (as NotifyMgr posts them) and an untagged one.
     */
    public void cancelAll(Context context, int id) {
        if (context == null) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(context.getPackageName(), id);
                manager.cancel(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
