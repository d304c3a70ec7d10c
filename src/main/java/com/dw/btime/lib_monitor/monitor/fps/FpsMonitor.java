/*
 * Times each main-thread message dispatch and reports slow ones to FpsDisplayer as notifications.
 * init installs an FpsPrinter as the main Looper's message logger, and that printer calls
 * onPrinterStart and onPrinterEnd around each message. The end callback measures the elapsed time,
 * logs long messages and sends slow or jank cases to the displayer. The displayer is reached
 * through a service binding, so reports made before the binding connects are dropped.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import unnamed.FpsDumper;
import unnamed.FrameTimeBuckets;

public class FpsMonitor implements FpsPrinterCallback {
    public static final String MONITOR_NOTIFICATION_CHANNEL = "btime_monitor_notification";

    /**
     * Created on the first geInstance call and kept for the life of the process.
     */
    private static FpsMonitor instance;
    private FpsDisplayer displayer;

    /**
     * Started at the beginning of each message and stopped at its end.
     */
    private FpsDumper window;
    /**
     * Set in onPrinterStart and read in onPrinterEnd, so the two calls must come in pairs on the
     * same thread.
     */
    private long frameStartTime;

    public static FpsMonitor geInstance() {
        if (instance == null) {
            instance = new FpsMonitor();
        }
        return instance;
    }

    private FpsMonitor() {

    }

    /**
     * Replaces whatever message logger the main Looper had. Each call installs a new printer and a
     * new sampler and binds the service again.
     */
    public void init(final Context context) {
        FpsPrinter printer = new FpsPrinter();
        printer.setFpsPrinterCallback(this);
        Looper.getMainLooper().setMessageLogging(printer);
        window = new FpsDumper();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The channel is created before displayer is assigned, so it already exists when
                // the first report can be sent.
                createNotificationChannel(context);
                FpsDisplayer.DisplayBinder binder = (FpsDisplayer.DisplayBinder) service;
                displayer = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        context.bindService(new Intent(context, FpsDisplayer.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void createNotificationChannel(Context context) {
        // Notification channels exist only from Android O onward; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(
                        MONITOR_NOTIFICATION_CHANNEL, "btime_monitor_push",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("btime_monitor_message_push");
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{200, 300, 200});
                channel.enableLights(true);
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onPrinterStart() {
        frameStartTime = SystemClock.elapsedRealtime();
        window.start();
    }

    @Override
    public void onPrinterEnd() {
        // The end time is taken before the sampler stops, so stopping it adds nothing to the
        // measured cost.
        long time = SystemClock.elapsedRealtime();
        window.stop();
        long cost = time - this.frameStartTime;
        String str = FpsDumper.dumpSamples(frameStartTime, time);
        // Messages longer than 200 ms are logged whatever bucket they fall in.
        if (cost > 200) {
            Log.i("FpsMonitor", "onPrinterEnd: " + str);
        }
        // Fast and normal frames send nothing. Slow frames send level 3 ("fps-danger") and jank
        // frames send level 4 ("fps-alarm"). A cost that matches none of the four buckets also
        // sends nothing.
        if (FrameTimeBuckets.isFastFrame(cost) || FrameTimeBuckets.isNormalFrame(cost)) {
        } else if (FrameTimeBuckets.isSlowFrame(cost)) {
            sendDisplay(3, frameStartTime, time);
        } else if (FrameTimeBuckets.isJankFrame(cost)) {
            sendDisplay(4, frameStartTime, time);
        }
    }

    /**
     * Silently drops the report while the service is not yet bound.
     */
    private void sendDisplay(int level, long start, long end) {
        if (displayer != null) {
            displayer.sendDisplayAction(level, start, end);
        }
    }
}
