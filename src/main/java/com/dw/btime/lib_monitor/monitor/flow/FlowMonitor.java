/*
 * Collects this app's own Wi-Fi and mobile byte counts for today, yesterday and the current month
 * on a background pool, then hands both results to a callback. dumpFlowInfo creates the pool if
 * needed and queues a task. That task builds one FlowInfo per transport through FlowUtils and then
 * stamps the shared lastDumpTime. canDumpInfo reads that stamp so callers can throttle dumps, with
 * a default gap of two hours.
 */
package com.dw.btime.lib_monitor.monitor.flow;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FlowMonitor {
    /**
     * Created lazily by ensureExecutor and replaced whenever it has been shut down.
     */
    private static ExecutorService executor;
    /**
     * Elapsed-realtime milliseconds of the last completed dump. It is written on a pool thread and
     * read by canDumpInfo on any thread, hence volatile; it stays 0 until the first dump finishes.
     */
    private static volatile long lastDumpTime;
    public static final long ONE_HOUR = 60 * 60 * 1000L;
    public static final long ONE_DAY = 24 * ONE_HOUR;

    private static FlowInfo collectWifiFlow(Context context) {
        FlowInfo wifiFlowInfo = new FlowInfo();
        wifiFlowInfo.isWifi = true;
        wifiFlowInfo.dailyBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiToday(context);
        wifiFlowInfo.monthlyBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiMonth(context);
        wifiFlowInfo.yesterdayBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiYesterday(context);
        return wifiFlowInfo;
    }

    private static FlowInfo collectMobileFlow(Context context) {
        FlowInfo mobileFlowInfo = new FlowInfo();
        mobileFlowInfo.isWifi = false;
        mobileFlowInfo.dailyBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileToday(context);
        mobileFlowInfo.monthlyBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileMonth(context);
        mobileFlowInfo.yesterdayBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileYesterday(context);
        return mobileFlowInfo;
    }

    /**
     * Builds a fixed pool of three threads, all named "Flow-Thread", when there is no usable pool.
     */
    private static void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "Flow-Thread");
                }
            });
        }
    }

    /**
     * Returns at once, and the callback later runs on a pool thread, not on the caller's thread; a
     * null callback still performs the queries and updates lastDumpTime.
     */
    public static void dumpFlowInfo(final Context context, final FlowCallback callback) {
        ensureExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FlowInfo wifiFlow = collectWifiFlow(context);
                FlowInfo mobileFlow = collectMobileFlow(context);
                // Stamped only after both transports were queried, so a dump that is still running
                // does not yet count for canDumpInfo.
                lastDumpTime = SystemClock.elapsedRealtime();
                if (callback != null) {
                    callback.callback(wifiFlow, mobileFlow);
                }
            }
        });
    }

    /**
     * Checking alone never updates the stamp; only a finished dumpFlowInfo does. Before any dump,
     * lastDumpTime is 0, so the result is true. Example with a 2 h interval: at 5 h uptime with
     * the last dump at 4 h, the gap is 1 h and the result is false; with the last dump at 2.5 h,
     * the gap is 2.5 h and the result is true.
     */
    public static boolean canDumpInfo(long intervalInMillis) {
        long currentRealtime = SystemClock.elapsedRealtime();
        // An uptime no longer than the interval always allows a dump, whatever the stamp says.
        if (currentRealtime <= intervalInMillis) {
            return true;
        }
        long elapsedFromLast = currentRealtime - lastDumpTime;
        return elapsedFromLast > intervalInMillis;
    }

    /**
     * Uses a two-hour minimum gap.
     */
    public static boolean canDumpInfo() {
        return canDumpInfo(2 * ONE_HOUR);
    }
}
