/*
 * Runs a foreground service that shows an upload-progress notification, on API 24 and above.
 * startThisService and cancelUploadStatusService post their work to the app's main handler. That
 * handler is also the thread the service lifecycle runs on, so instance and startRequested are
 * read and written on one thread. onCreate publishes instance and goes foreground. The stop action
 * sent by cancelUploadStatusService leaves foreground and stops the service. updateProgress
 * redraws the same notification id while the service is foreground.
 */
package com.dw.btime.engine.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.dw.btime.MyApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;

import java.util.HashMap;

public class UploadStatusService extends Service {
    private static final String TAG = "UploadStatusService";
    // 前台服务通知的ID，同一包名下ID要唯一
    private static final int NOTIFICATION_ID = 11189196;
    /**
     * Action string that marks an intent as a stop request in onStartCommand.
     */
    private static final String STOP_SERVICE_ACTION = "com_dw_btime_stop_service";
    /**
     * Set in onCreate and cleared in onDestroy, so non-null means a created instance exists.
     */
    public static UploadStatusService instance;
    /**
     * Highest progress already drawn; it starts at 1, so the first update must exceed 1.
     */
    private int uploadProgress = 1;
    private NotificationManagerCompat notificationManager;
    /**
     * True from onCreate until the stop action; updateProgress draws only while it is set, so
     * nothing is posted after stopForeground.
     */
    private boolean isForeground;
    /**
     * Boot-relative time of the last startForegroundService call, set only on API 26 and above.
     */
    private static long lastStartTime = 0;
    // Set on the main thread once a start intent has been sent, cleared when the stop action runs.
    private static boolean startRequested = false;

    /**
     * Does nothing below API 24 or when the main handler is null; otherwise the check and send run
     * later on the main thread.
     */
    public static void cancelUploadStatusService(final Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }

        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop intent is sent only to a running or starting instance, because
                    // startService on a stopped service would create it (and go foreground) just
                    // to stop it.
                    if (instance == null && !startRequested) {
                        return;
                    }
                    Intent intent = new Intent(context, UploadStatusService.class);
                    intent.setAction(STOP_SERVICE_ACTION);
                    try {
                        // The stop intent reaches onStartCommand of the live instance; any
                        // exception from startService is swallowed.
                        context.startService(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Skipped below API 24, on API 27 and when the main handler is null.
     */
    public static void startThisService() {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        if (Build.VERSION.SDK_INT == 27) {
            return;
        }

        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null engine context skips the start and leaves startRequested false.
                    Context context = BTEngine.singleton().getContext();
                    if (context != null) {
                        try {
                            Intent intent = new Intent(context, UploadStatusService.class);
                            if (Build.VERSION.SDK_INT >= 26) {
                                // A service started this way must call startForeground soon after,
                                // which onCreate does.
                                context.startForegroundService(intent);
                                lastStartTime = SystemClock.elapsedRealtime();
                            } else {
                                context.startService(intent);
                            }
                            // Set only when the start call did not throw, so a failed start turns
                            // a later cancel into a no-op.
                            startRequested = true;
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes foreground at creation to meet the startForegroundService contract, then sends the
     * elapsed time or the exception as a dev log.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        long startTime = SystemClock.elapsedRealtime();
        HashMap<String, String> devProps = new HashMap<>();
        try {
            instance = this;
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            uploadProgress = 1;
            // With the Wi-Fi-only upload setting on while on mobile data, -1 is passed to the
            // builder instead of 1.
            boolean canUploadInWifi = BTEngine.singleton().getConfig().isUploadInWifi()
                    && BTNetWorkUtils.isMobileNetwork(this);
            Notification notification = BTEngine.singleton().getNotifyMgr()
                    .buildUploadProgressNotification(this, canUploadInWifi ? -1 : 1);
            // Falls back to the builder overload taking false, then to an empty Notification, so
            // startForeground never gets null.
            if (notification == null) {
                notification = BTEngine.singleton().getNotifyMgr()
                        .buildUploadProgressNotification(this, canUploadInWifi ? -1 : 1, false);
                if (notification == null) {
                    notification = new Notification();
                }
            }
            isForeground = true;
            startForeground(NOTIFICATION_ID, notification);
            // Milliseconds spent building the notification and going foreground.
            devProps.put("time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
            devProps.put("Exception.Message", e.getMessage());
            devProps.put("Exception", e.toString());
        }
        //log(创建时间、是否成功创建，)
        AliAnalytics.logDev(TAG, "upload_status_create", devProps);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // Only the stop action is handled; a plain start intent leaves the service as it is.
        // START_NOT_STICKY keeps the system from recreating it after a kill.
        if (!TextUtils.isEmpty(action) && action.equals(STOP_SERVICE_ACTION)) {
            // Cleared here so that, once onDestroy also clears instance, cancel sends no further
            // stop intents.
            startRequested = false;
            isForeground = false;
            // true also removes the notification.
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        uploadProgress = 0;
    }

    /**
     * Example: stored 1, then 50 draws 50; then 100 stores 99 but draws 100; a later 100 fails the
     * stored-below-99 test and draws nothing. Lower or equal values are ignored.
     */
    public void updateProgress(int progress) {
        BTLog.d(TAG, "updateProgress：" + progress);
        if (progress > uploadProgress && uploadProgress < 99 && isForeground) {
            uploadProgress = progress;
            if (progress == 100) {
                uploadProgress = 99;
            }

            Notification notification = BTEngine.singleton().getNotifyMgr()
                    .buildUploadProgressNotification(this, progress);

            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }
}
