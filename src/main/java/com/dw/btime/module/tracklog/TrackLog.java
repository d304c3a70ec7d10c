/*
 * Collects analytics events and hands them to a LogController that QbbLogHub supplies
 * asynchronously after init. Page events from pushTask and auto-click events from pushAutoTask are
 * built into flat string maps with a token on a two-thread, low-priority pool. logEvent also adds
 * a serial number kept in aliLogNum and mirrored in MMKV. Every map passes through logHubEvent,
 * which buffers in pendingLogs until the controller arrives and afterwards queues a SendLogTask on
 * one shared send thread. Executors, page ext maps and the view config are static and shared by
 * all instances.
 */
package com.dw.btime.module.tracklog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.loghub.DebugLogger;
import com.dw.loghub.GsonUtil;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.builder.QbbCustomHitBuilder;
import com.dw.loghub.impl.QbbLogHub;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackLog {

    /**
     * Separates page name and reference id inside a pageId; "Home##42" splits into page "Home" and
     * pageId "42".
     */
    public static final String ID_DIVIDER = "##";
    private final String tag = "AliAnalytics";
    private LogController logController;

    private final int logSampleRate = 10;
    /**
     * Per-apiName call counters used by the sampling in the three-argument logNetworkEvent.
     */
    private ConcurrentHashMap<String, Integer> networkEventCounts = new ConcurrentHashMap<>();
    static AtomicInteger threadCounter = new AtomicInteger();
    private static LinkedBlockingQueue<Runnable> workQueue;
    /**
     * Holds events that arrive before the LogController exists; adding and flushing both hold this
     * list's lock.
     */
    private final ArrayList<Map<String, String>> pendingLogs = new ArrayList<>();

    private static ExecutorService sExecutor;

    /**
     * Keyed by the string given to savePageExtInfo; pushTask looks entries up by its pageId, and
     * PageEventTask reads pagefrom and pageitemId from the value.
     */
    private static ArrayMap<String, Object> pageExtInfo = new ArrayMap<>();

    /**
     * One thread runs every SendLogTask, so maps reach the controller in the order they were
     * queued.
     */
    private static ExecutorService singleExecutor;
    private static HandlerThread handlerThread;
    private static Handler handler ;

    private static ViewableCfg viewableCfg;
    /**
     * Next serial number; zero or below means it has not yet been loaded from MMKV.
     */
    private long aliLogNum;
    private MMKV mmkv;

    private int versionCode;
    private String versionName;
    private Context appContext;
    private TrackLogDataDelegate dataDelegate;
    private boolean skipChannelSetup;
    private OnLogControllerInitialized initCallback;
    public static boolean isMonitorViewOpen = true;
    public static TrackLog Instance;

    public static void monitorView(View view, String eventId, String pageId, String logType, HashMap<String, String> extInfo, Object adExtra, List<AdTrackApi> trackInfo){
        monitorView(view, null, eventId, pageId, logType, extInfo, adExtra, trackInfo);
    }

    public static void monitorView(View view, View rootView, String eventId, String pageId, String logType, HashMap<String, String> extInfo,
                                   Object adExtra, List<AdTrackApi> trackInfo){
        if(!isMonitorViewOpen){
            return;
        }
        if (view == null){
            return;
        }
        // With nothing to report, the view's existing monitor is cancelled instead of a new one
        // being registered.
        if (TextUtils.isEmpty(logType) && extInfo == null && trackInfo == null && adExtra == null) {
            MobileTrack.cancelMonitor(view);
            return;
        }
        MobileTrack.monitorView(view, rootView, eventId, pageId, "View", logType, extInfo, trackInfo, adExtra, getViewCfg());
    }

    /**
     * Built once and shared by every monitorView call; the near-zero visible threshold and the
     * duration of 1 are fixed here.
     */
    public static ViewableCfg getViewCfg() {
        if(viewableCfg == null){
            ViewableCfg cfg = new ViewableCfg();
            cfg.visibleThresholdPercent = 0.00001f;
            cfg.visibleThresholdDuration = 1L;
            viewableCfg = cfg;
        }
        return viewableCfg;
    }

    /**
     * Stores the arguments and creates the static send executor and handler thread only the first
     * time any instance is built. Nothing is sent until init's callback delivers a controller.
     * Each construction overwrites the global DebugLogger.LOG_ON.
     */
    public TrackLog(Context context, OnLogControllerInitialized onLogControllerInitialized, boolean skipChannelSetup, boolean isLogOpen, TrackLogDataDelegate delegate) {
        appContext = context.getApplicationContext();
        dataDelegate = delegate;
        this.skipChannelSetup = skipChannelSetup;
        this.initCallback = onLogControllerInitialized;

        if (singleExecutor == null){
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        mmkv = MMKV.defaultMMKV();
        DebugLogger.LOG_ON = isLogOpen;
        if (handlerThread == null){
            handlerThread = new HandlerThread("LogThread");
            handlerThread.start();
        }
        if (handler == null){
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Version name and code are read now, before the asynchronous QbbLogHub init. The callback
     * then configures the controller, notifies initCallback and flushes pendingLogs.
     */
    public void init(Context context, boolean isOpen){
        versionName = getVersionName(context);
        versionCode = getVersionCode(context);
        QbbLogHub.exportInit(context.getApplicationContext(), new OnLogControllerInitialized() {
            @Override public void onLogControllerInitialized(LogController controller) {
                // Once this is set, logHubEvent stops buffering and queues events directly.
                logController = controller;
                if (logController != null){
                    // With skipChannelSetup, the channel, app version and isOpen debug switch are
                    // all left untouched.
                    if (!skipChannelSetup) {
                        String channel = getChannel(appContext);
                        if (!TextUtils.isEmpty(channel)) {
                            logController.setChannel(channel);
                        }
                        logController.setAppVersion(versionName, versionCode);
                        if (isOpen) {
                            logController.turnOnDebugLog();
                        }
                    }
                }

                if (initCallback != null) {
                    initCallback.onLogControllerInitialized(controller);
                }

                // If QbbLogHub delivers null, the buffer is kept and logHubEvent keeps adding to
                // it.
                if (logController != null) {
                    synchronized (pendingLogs) {
                        // Walks from the oldest entry, so buffered events are queued in order of
                        // arrival.
                        for (int i = 0; i < pendingLogs.size(); i++) {
                            // Each buffered map becomes its own SendLogTask; a failure on one
                            // entry is swallowed so the rest are still queued.
                            try {
                                Map<String, String> event = pendingLogs.get(i);
                                if (singleExecutor != null) {
                                    singleExecutor.execute(new SendLogTask(event));
                                }
                            } catch (Exception e) {

                            }
                        }
                        pendingLogs.clear();
                    }
                }
            }
        });
    }

    /**
     * The while(true) loop runs once. It returns null when the ActivityManager or process list is
     * missing, no entry has this pid, or the lookup throws.
     */
    public static String getProcessName(Context context) {
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                while (true) {
                    List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
                    if (info == null) {
                        break;
                    }

                    for (ActivityManager.RunningAppProcessInfo processInfo : info) {
                        if (processInfo.pid == android.os.Process.myPid()) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Sets the next serial number one past a recovered value, so 41 gives 42. Zero or negative
     * input is ignored, and the value reaches MMKV only on the next increment.
     */
    public void recoverSerialNum(long num){
        if (num > 0) {
            aliLogNum = num + 1;
        }
    }

    /**
     * Without a delegate, hub logging counts as on, and token, channel and version fall back to
     * null or 0.
     */
    protected boolean isLogHubOpen() {
        if (dataDelegate != null) {
            return dataDelegate.isLogHubOpen();
        }
        return true;
    }

    protected String getChannel(Context context) {
        if (dataDelegate != null) {
            return dataDelegate.getChannel(context);
        }
        return null;
    }

    protected String getVersionName(Context context) {
        if (dataDelegate != null) {
            return dataDelegate.getVersionName(context);
        }
        return null;
    }

    protected int getVersionCode(Context context) {
        if (dataDelegate != null) {
            return dataDelegate.getVersionCode(context);
        }
        return 0;
    }

    protected String getToken() {
        if (dataDelegate != null) {
            return dataDelegate.getToken();
        }
        return null;
    }

    /**
     * A later call for the same page replaces its map; empty page names are ignored.
     */
    public void savePageExtInfo(String pageName,Map<String, String> keyValues){
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        if (pageExtInfo == null){
            return;
        }
        try {
            pageExtInfo.put(pageName, keyValues);
        }catch (Exception e){

        }
    }

    /**
     * Removal runs on LifeApplication.mHandler after 5000 ms, so pushTask still finds the page's
     * ext map during that window.
     */
    public void removePageExtInfo(final String pageName){
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        if (handler == null){
            return;
        }
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageExtInfo == null){
                    return;
                }
                try {
                    pageExtInfo.remove(pageName);
                }catch (Exception e){

                }
            }
        }, 5 * 1000);
    }

    /**
     * Login and logout are dropped, not buffered, until init's callback sets the controller.
     */
    public void loginUser(String accountToken){
        if (logController != null){
            logController.setUserAccount(null, accountToken);
        }
    }

    public void logoutUser(){
        if (logController != null){
            logController.setUserAccount(null, "");
        }
    }

    /**
     * Sampling applies only when filterApi is true and apiName is non-empty. Otherwise, or if
     * counting throws, the builder is logged every time.
     */
    public void logNetworkEvent(QbbBaseHitBuilder builder, String apiName, boolean filterApi) {
        try {
            if (builder != null && filterApi && !TextUtils.isEmpty(apiName)) {
                int count = 0;
                if (networkEventCounts.containsKey(apiName)) {
                    Integer countInt = networkEventCounts.get(apiName);
                    if (countInt != null) {
                        count = countInt.intValue();
                    }
                }
                //只打每（logSampleRate）次请求日志
                if (count <= 0 || count % logSampleRate != 0) {
                    count++;
                    networkEventCounts.put(apiName, count);
                    return;
                } else {
                    count = 0;
                    networkEventCounts.put(apiName, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (builder != null) {
            logNetworkEvent(builder);
        }
    }

    /**
     * Takes a serial number even when the hub is off and replaces null properties with an empty
     * map. It adds Token and Serial_Num, and adds duration only when positive: 350 adds "350", 0
     * adds nothing.
     */
    public void logEvent(String eventId, String pageId, long duration, Map<String, String> properties) {
        long serial_num = nextSerialNum();
        if (properties == null) {
            properties = new HashMap<>();
        }
        DebugLogger.i(tag, "logEventV3 params : " + properties.toString() + ", page : " + pageId + ", event: " + eventId);
        QbbCustomHitBuilder builder = new QbbCustomHitBuilder();
        builder.eventPage(pageId).customLabel(eventId).properties(properties)
                .property("Token", getToken())
                .property("Serial_Num", String.valueOf(serial_num));
        if (duration > 0) {
            builder.property("duration", duration + "");
        }
        logHubEvent(builder.build());
    }

    /**
     * Auto-click hits carry the fixed event id 5000; the custom label holds the caller's event id.
     */
    static class AutoClickHitBuilder extends QbbBaseHitBuilder {
        AutoClickHitBuilder() {
            super();
            eventId("5000");
        }
    }

    /**
     * Building runs on the two-thread pool, so two tasks may run at once and their events can
     * reach the send queue in a different order than they were pushed.
     */
    public void pushAutoTask(String eventId, String pageId, String logType, HashMap<String,String> trackInfo) {
        submitTask(new AutoClickTask(eventId, pageId, logType, trackInfo));
    }

    /**
     * Unlike logEvent, this path adds no Serial_Num or duration, and the reference id goes into
     * the built map after build rather than into properties.
     */
    private void logAutoClick(String eventId, String pageId, String logType, Map<String, String> trackInfo) {
        String pageName = null;
        Map<String, String> properties = new HashMap<>();
        if (trackInfo != null) {
            String info = GsonUtil.createGson().toJson(trackInfo);
            if (!TextUtils.isEmpty(info)) {
                properties.put("LogExtInfo",info);
            }
        }
        properties.put("Bhv_Type", logType);

        String refId = null;

        if(!TextUtils.isEmpty(pageId)) {
            // split takes a regex, but "##" has no special characters. "Home##42" gives page Home
            // and ref 42; a pageId without the divider is the page name with no ref.
            String[] ids = pageId.split(ID_DIVIDER);
            if (ids.length >= 1) {
                pageName = ids[0];
            }
            if (ids.length >= 2) {
                refId = ids[1];
            }
        }

        AutoClickHitBuilder builder = new AutoClickHitBuilder();
        builder.eventPage(pageName)
                .customLabel(eventId)
                .properties(properties)
                .property("Token", getToken());
        HashMap<String,String> hashMap = builder.build();
        if (!TextUtils.isEmpty(refId)) {
            hashMap.put("pageId", refId);
        }
        DebugLogger.i(tag, "logAutoClick params : " + properties.toString() + ", page : " + pageName
                + ", pageId: " + refId + ", event: " + eventId);
        logHubEvent(hashMap);
    }

    /**
     * Returns the text before the first divider, or the input unchanged when it is null or empty;
     * "Home##42" gives "Home".
     */
    public static String getPageName(String pageId){
        if(!TextUtils.isEmpty(pageId)) {
            String[] ids = pageId.split(ID_DIVIDER);
            if (ids.length >= 1) {
                return ids[0];
            }
        }
        return pageId;
    }

    public void setLogHubUrl(String urlPath, boolean isSecure) {
        if (logController != null) {
            logController.setUrlPath(urlPath, isSecure);
        }
    }

    /**
     * Sends without sampling; builder must not be null.
     */
    public void logNetworkEvent(QbbBaseHitBuilder builder) {
        logHubEvent(builder.build());
    }

    /**
     * Drops the event when the delegate turns the hub off. The count check reads size without the
     * lock: at size 3000 one more is added, and from 3001 on events are dropped silently. The
     * second null check inside the lock keeps an event from landing in the buffer after init has
     * flushed and cleared it, where it would never be sent.
     */
    public void logHubEvent(Map<String, String> map) {
        if (isLogHubOpen()) {
            if (logController == null) {
                final int MAX_PENDING_LOG_COUNT = 3000;
                if (pendingLogs.size() > MAX_PENDING_LOG_COUNT) {
                    return;
                }
                synchronized (pendingLogs) {
                    if (logController == null) {
                        pendingLogs.add(map);
                        return;
                    }
                }
            }
            if (singleExecutor == null) {
                return;
            }
            singleExecutor.execute(new SendLogTask(map));
        }
    }

    /**
     * The controller is checked again when the task runs; if there is none, the map is discarded.
     */
    class SendLogTask implements Runnable {
        private final Map<String, String> logData;

        SendLogTask(Map<String, String> data) {
            logData = data;
        }

        @Override public void run() {
            if (logController != null){
                logController.sendLog(logData);
            }
        }
    }

    public void clearAllLog(){
        if (logController != null){
            logController.clearAllLog();
        }
    }

    /**
     * The ext map is looked up by the full pageId at push time, so it matches only an entry saved
     * under exactly that string; a non-Map value is ignored.
     */
    public void pushTask(String eventId, String pageId, String logType, String keyValuePair, Map<String,String> trackInfo) {
        Map<String,String> ext = null;
        if (pageExtInfo != null && !TextUtils.isEmpty(pageId)){
            Object pext = pageExtInfo.get(pageId);
            if (pext instanceof Map){
                ext = (Map<String, String>) pext;
            }
        }
        submitTask(new PageEventTask(eventId, pageId, logType, keyValuePair, trackInfo, ext));
    }

    class PageEventTask implements Runnable {
        private String eventId;
        private String pageId;
        private String logType;
        private String keyValuePair;
        private Map<String,String> trackInfo;
        /**
         * Shadows the static pageExtInfo, so run() reads only the map captured by pushTask.
         */
        private Map<String,String> pageExtInfo;

        PageEventTask(String eventId, String pageId, String logType, String keyValuePair, Map<String, String> trackInfo, Map<String, String> map) {
            this.eventId = eventId;
            this.pageId = pageId;
            this.logType = logType;
            this.keyValuePair = keyValuePair;
            this.trackInfo = trackInfo;
            this.pageExtInfo = map;
        }

        @Override public void run() {
            Map<String,String> properties = new HashMap<>();
            String pageName = pageId;
            String refId = null;
            // LogTrackInfo holds the raw string and LogExtInfo the JSON of trackInfo. Empty inputs
            // are left out, but Bhv_Type is always put, even when null.
            if(!TextUtils.isEmpty(keyValuePair)) {
                properties.put("LogTrackInfo", keyValuePair);
            }
            if (trackInfo != null && !trackInfo.isEmpty()) {
                String info = GsonUtil.createGson().toJson(trackInfo);
                if (!TextUtils.isEmpty(info)) {
                    properties.put("LogExtInfo",info);
                }
            }
            properties.put("Bhv_Type", logType);
            if (!TextUtils.isEmpty(pageId)) {
                String[] ids = pageId.split(ID_DIVIDER);
                if (ids.length >= 1) {
                    pageName = ids[0];
                }
                if (ids.length >= 2) {
                    refId = ids[1];
                }
            }

            String itemId = null;
            String from = null;
            // Only non-empty pagefrom and pageitemId values are copied, along with the reference
            // id taken from the pageId.
            if (pageExtInfo != null){
                try {
                    itemId = pageExtInfo.get("pageitemId");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    from = pageExtInfo.get("pagefrom");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(refId)) {
                properties.put("pageId", refId);
            }
            if (!TextUtils.isEmpty(from)) {
                properties.put("pagefrom",from);
            }
            if (!TextUtils.isEmpty(itemId)) {
                properties.put("pageitemId",itemId);
            }
            // Duration 0 means no duration property; logEvent adds Token and Serial_Num.
            logEvent(eventId, pageName, 0, properties);
        }
    }

    /**
     * Two fixed threads at minimum priority with an unbounded queue, so submit does not reject for
     * capacity. A fresh pool and queue replace one that unInitLogService shut down.
     */
    private static void ensureThreadPool() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            workQueue = new LinkedBlockingQueue<>();
            sExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MICROSECONDS, workQueue,
                    new ThreadFactory() {
                    @Override public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "Thread-AliAnalytics" + threadCounter.getAndIncrement());
                        thread.setPriority(Thread.MIN_PRIORITY);
                        return thread;
                    }
                });
        }
    }

    /**
     * Drops queued page and auto-click tasks and interrupts running ones. The send executor is
     * untouched, so SendLogTasks already queued still run. The next submitTask builds a new pool.
     */
    public void unInitLogService() {
        if (sExecutor != null){
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    /**
     * Submission errors are swallowed; the queue size is written to the debug log after each
     * submit.
     */
    private void submitTask(Runnable task) {
        ensureThreadPool();
        if (sExecutor != null && !sExecutor.isShutdown()) {
            try {
                sExecutor.submit(task);
            } catch (Exception e) {

            }
            DebugLogger.d(tag, "AliAnalytics waitingQueueList size : " + workQueue.size());
        }
    }

    /**
     * When unset, loads the stored value and defaults to the current time in milliseconds if none
     * exists. That default is kept in the field but not written to MMKV.
     */
    public synchronized long getAliLogNum() {
        if (aliLogNum <= 0) {
            aliLogNum = mmkv.getLong("key_ali_log_num", System.currentTimeMillis());
        }
        return aliLogNum;
    }

    /**
     * Returns the current number, then increments and persists it: stored 7 returns 7 and stores
     * 8. With nothing stored the first number is 0, unless getAliLogNum ran first.
     */
    private synchronized long nextSerialNum() {
        if (aliLogNum <= 0) {
            aliLogNum = mmkv.getLong("key_ali_log_num", 0);
        }
        long result = aliLogNum;
        incrementSerialNum();
        return result;
    }

    /**
     * The new value is persisted on every event, so a restart continues from the next number after
     * the last one handed out.
     */
    private synchronized void incrementSerialNum() {
        aliLogNum++;
        mmkv.putLong("key_ali_log_num", aliLogNum).commit();
    }

    /**
     * Clearing both the field and the key makes the next nextSerialNum start from 0.
     */
    public synchronized void resetAliLogNum() {
        aliLogNum = 0;
        mmkv.remove("key_ali_log_num").commit();
    }

    class AutoClickTask implements Runnable {
        private String eventId;
        private String pageId;
        private String logType;
        private HashMap<String, String> trackInfo;

        AutoClickTask(String eventId, String pageId, String logType, HashMap<String, String> trackInfo) {
            this.eventId = eventId;
            this.pageId = pageId;
            this.logType = logType;
            this.trackInfo = trackInfo;
        }

        @Override public void run() {
            logAutoClick(eventId, pageId, logType, trackInfo);
        }
    }
}
