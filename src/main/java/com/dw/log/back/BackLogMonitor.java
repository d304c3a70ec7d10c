/*
 * Static entry point that connects an Application to one shared ViewAbilityService. init sets the
 * logging switch and the scan interval, creates the service and registers it for activity
 * lifecycle events. monitorContentView and cancelMonitorView pass views to that service. Timing
 * results come back through callBackEvent to the OnBackLogCallback that was set most recently.
 */
package com.dw.log.back;

import android.app.Application;
import android.view.View;

import com.dw.log.back.engine.ViewAbilityService;
import com.dw.log.back.engine.ViewWorker;
import com.dw.log.back.obj.ViewTrackObj;

/**
 * 日志返回事件监测
 * <p>
 */
public class BackLogMonitor {


    private static ViewAbilityService viewService;

    /**
     * Default delay between visibility scans. It is read only when the service is first created,
     * so a positive interval given to init after monitorContentView has already created the
     * service has no effect.
     */
    private static long scanIntervalMs = 50L;
    private static OnBackLogCallback callback;

    /**
     * 初始化日志监控
     *
     * @param context
     */
    public static void init(Application context) {
        init(context, false);
    }

    /**
     * 初始化日志监控
     *
     * @param context
     * @param enableLog
     */
    public static void init(Application context, boolean enableLog) {
        init(context, enableLog, scanIntervalMs);
    }

    /**
     * 初始化日志监控
     *
     * @param context
     * @param enableLog
     * @param intervalMs:监控间隔时间
     */
    public static void init(Application context, boolean enableLog, long intervalMs) {
        Logger.enableLog = enableLog;
        // A zero or negative interval keeps the current value.
        if (intervalMs > 0) {
            scanIntervalMs = intervalMs;
        }
        ensureService();
        ViewWorker.getScreenRect(context);
        //注册Action返回逻辑
        context.registerActivityLifecycleCallbacks(viewService);
    }

    /**
     * 监控view
     *
     * @param view
     */
    public static void monitorContentView(View view,OnLogInfo callback) {
        // The service can be created here, before init, using the current interval; until init
        // runs, it is not registered for lifecycle events.
        ensureService();
        ViewTrackObj trackObj = new ViewTrackObj(view,callback);
        viewService.trackView(trackObj);
    }

    /**
     * 取消监控
     *
     * @param view
     */
    public static void cancelMonitorView(View view) {
        if (viewService != null) {
            viewService.cancelTrack(view);
        }
    }


    /**
     * 设置监听日志的回调
     */
    public static void setCallback(OnBackLogCallback callback) {
        BackLogMonitor.callback = callback;
    }

    /**
     * 监控回调
     *
     * @param width
     * @param info
     */
    public static void callBackEvent(long width, OnLogInfo info) {
        // The field is copied to a local so that a concurrent setCallback(null) between the null
        // check and the call cannot cause a null call. width carries the elapsed milliseconds
        // computed by the service.
        OnBackLogCallback callback = BackLogMonitor.callback;
        if (callback != null) {
            callback.onBackLog(width, info);
        }
    }

    private static void ensureService() {
        if (viewService == null) {
            viewService = new ViewAbilityService(scanIntervalMs);
        }
    }
}
