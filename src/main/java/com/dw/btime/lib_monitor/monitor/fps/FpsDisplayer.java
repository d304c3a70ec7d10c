/*
 * Service that turns a slow-frame report into a notification. FpsMonitor binds to it and gets the
 * instance through DisplayBinder, then calls sendDisplayAction. That call starts the same service
 * again with an intent carrying a level and a time window. onStartCommand reads those extras,
 * dumps the frame samples for the window and posts a notification whose tap opens
 * FpsDisplayActivity with the same title and text.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dw.btime.lib_monitor.R;

import unnamed.FpsDumper;

public class FpsDisplayer extends Service {

    /**
     * Handed to every binding client so it can reach this service instance directly.
     */
    private DisplayBinder binder = new DisplayBinder();
    /**
     * Guards sequence, which is shared by all instances, so concurrent callers get distinct
     * notification ids.
     */
    private static final Object lock = new Object();
    private static int sequence = 0;

    /**
     * Yields ids from 1 to 0xFFFFFF. When sequence has reached 0xFFFFFF it is reset to 0, so the
     * next id is 1. Each notification gets its own id, so a new one does not replace an older one.
     */
    private static int nextNotificationId() {
        synchronized (lock) {
            if (sequence >= 0xFFFFFF) {
                sequence = 0;
            }
            return ++sequence;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with the display action are handled; a null intent or any other action
        // posts nothing.
        if (intent != null && TextUtils.equals(intent.getAction(), "com.dw.btime.engine.monitor.fps.action.display")) {
            // A missing level defaults to 2 ("fps-normal"), and a level outside 1–4 also keeps the
            // "fps-normal" title.
            int level = intent.getIntExtra("display_level", 2);
            long start = intent.getLongExtra("display_start_time", 0);
            long end = intent.getLongExtra("display_end_time", 0);
            String data = FpsDumper.dumpSamples(start, end);
            String title = "fps-normal";
            switch (level) {
                case 1:
                    title = "fps-low";
                    break;
                case 2:
                    title = "fps-normal";
                    break;
                case 3:
                    title = "fps-danger";
                    break;
                case 4:
                    title = "fps-alarm";
                    break;
            }
            // Example: level 3 with start 1000 and end 1350 gives the title "fps-danger, cost =
            // 350ms".
            showNotification(title + ", cost = " + (end - start) + "ms", data);
        }
        // The system will not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }


    /**
     * Routes the report through startService so that onStartCommand builds and posts the
     * notification. Any failure to start is printed and the report is dropped.
     */
    public void sendDisplayAction(int level, long start, long end) {
        try {
            Intent intent = new Intent(this, FpsDisplayer.class);
            intent.setAction("com.dw.btime.engine.monitor.fps.action.display");
            intent.putExtra("display_level", level);
            intent.putExtra("display_start_time", start);
            intent.putExtra("display_end_time", end);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String text) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, FpsMonitor.MONITOR_NOTIFICATION_CHANNEL);
        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? R.drawable.ic_launcher : R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text);
        int flag = 0;
        // API 31 and later require an explicit mutability flag on every PendingIntent, so
        // FLAG_MUTABLE is added there.
        if (Build.VERSION.SDK_INT >= 31) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        Intent displayIntent = FpsDisplayActivity.buildIntent(this, title, text);
        int notificationId = nextNotificationId();
        // The request code is the notification id, so each notification keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT therefore does not overwrite the extras of an earlier
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, displayIntent, flag);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_SOUND
                        | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Tagged with the package name, so the (tag, id) pair stays distinct for each posted
            // notification.
            manager.notify(getPackageName(), notificationId, builder.build());
        }
    }

    /**
     * Lets a bound client in this process get the service object itself.
     */
    class DisplayBinder extends Binder {
        FpsDisplayer getService() {
            return FpsDisplayer.this;
        }
    }
}
