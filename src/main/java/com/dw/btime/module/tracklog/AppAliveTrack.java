/*
 * Measures how long the app stays alive by keeping a start time, a heartbeat end time and a
 * running flag in a private SharedPreferences file. startTrack writes the first values and hands a
 * KeepAliveTask to one background thread, which refreshes end_time until stopTrack clears the
 * volatile tracking flag. getCostTime and isKilled read the stored values, so they also see what
 * an earlier process left behind.
 */
package com.dw.btime.module.tracklog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AppAliveTrack {
    private ExecutorService executor;
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AppAliveTrack-Thread");
        }
    };
    private volatile boolean tracking = false;
    private SharedPreferences preferences;

    private static AppAliveTrack instance;

    /**
     * If the preferences file cannot be opened, preferences stays null and every public method
     * then returns early or gives its fallback value.
     */
    private AppAliveTrack(Context context) {
        try {
            preferences = context.getApplicationContext().getSharedPreferences("app_alive_sp", Context.MODE_PRIVATE);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }
    }

    public static AppAliveTrack getInstance(Context context) {
        if (instance == null) {
            instance = new AppAliveTrack(context);
        }

        return instance;
    }

    public void startTrack() {
        // A repeated call while tracking is ignored, so it does not queue a second heartbeat task.
        if (tracking || preferences == null) {
            return;
        }
        ensureExecutor();
        tracking = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("start_time", SystemClock.elapsedRealtime());
        editor.putLong("end_time", SystemClock.elapsedRealtime());
        editor.putBoolean("running", tracking);
        editor.apply();
        KeepAliveTask keepAliveTask = new KeepAliveTask();
        executor.execute(keepAliveTask);
    }

    public void stopTrack() {
        tracking = false;
    }

    public synchronized void resetTrack() {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("start_time", 0);
        editor.putLong("end_time", 0);
        editor.putBoolean("running", false);
        editor.apply();
    }

    /**
     * Returns -1 without preferences. Both values are elapsedRealtime milliseconds and end_time
     * advances about once a second, so start 5000 and last heartbeat 65000 give 60000.
     */
    public long getCostTime() {
        if (preferences == null) {
            return -1;
        }
        long start = preferences.getLong("start_time", 0);
        long end = preferences.getLong("end_time", 0);
        return end - start;
    }

    /**
     * Returns the stored running flag. The heartbeat loop clears it after stopTrack, and
     * resetTrack also clears it, so it stays true when the process ended while tracking was on.
     */
    public boolean isKilled() {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean("running", false);
    }

    class KeepAliveTask implements Runnable {

        @Override
        public void run() {
            try {
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes before each one-second sleep, so the stored end_time lags by at
                // most about a second, and the loop ends within about a second of stopTrack.
                while (tracking) {
                    editor.putLong("end_time", SystemClock.elapsedRealtime());
                    editor.commit();
                    SystemClock.sleep(1000);
                }
                editor.putBoolean("running", false);
                editor.commit();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
