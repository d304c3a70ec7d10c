/*
 * Collects analytics events in memory, writes them to a local database on a background thread, and
 * uploads them in gzip-compressed batches on a second thread. A single shared instance holds two
 * pieces of state. The first is a map of public fields sent with every batch, which is saved as
 * JSON through LogConfigSp on each change. The second is an event buffer guarded by lock. sendLog
 * buffers events and flushes them to the database when 20 have gathered or a flush is forced,
 * after which the save task may start an upload. initWithAppId must run first to create the config
 * store and the three executors; destroy stops them, and later event calls then return early.
 */
package com.dw.loghub.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dw.loghub.DebugLogger;
import com.dw.loghub.GsonUtil;
import com.dw.loghub.LogHubUtil;
import com.dw.loghub.data.DatabaseHelper;
import com.dw.loghub.data.LogConfigSp;
import com.dw.loghub.data.LogHubDao;
import com.dw.loghub.data.LogTrackData;
import com.dw.loghub.log.LogController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QBBMainLog implements LogController {
    /**
     * Fields sent as publicData with each upload batch. initWithAppId replaces it with a
     * synchronized map, and loadBasicLog may replace it with the map read back from the saved
     * JSON.
     */
    private static Map<String, String> publicData;

    /**
     * Events not yet written to the database. Adds, and the copy-and-clear in checkSaveToDb, both
     * hold lock, so no event is added between the copy and the clear.
     */
    private static List<Map<String, String>> eventLogs;
    /**
     * Lock object.
     */
    private final Object lock = new Object();

    private QBBMainLog() {
    }

    private static QBBMainLog instance;

    /**
     * 获取实例
     */
    public static QBBMainLog getInstance() {
        // The outer check skips the class lock once the instance exists. The inner check stops a
        // second instance when two threads pass the outer check together.
        if (instance == null) {
            synchronized (QBBMainLog.class) {
                if (instance == null) {
                    instance = new QBBMainLog();
                }
            }
        }
        return instance;
    }

    private String tag = "QBBMainLog";

    private ExecutorService saveExecutor;

    private ExecutorService uploadExecutor;

    private ScheduledExecutorService scheduledExecutor;

    private Context context;

    /**
     * Lets only one caller run the expired-data clear at a time; a concurrent caller skips the
     * clear instead of waiting.
     */
    private AtomicBoolean clearingExpired = new AtomicBoolean(false);

    private String uploadUrl = "";

    private String imsi;

    private String imei;

    private String appKey;

    private String appSecret;

    /**
     * SaveTask.triggerUpload sets this before it queues an UploadTask, and UploadTask.run or
     * stopUploadThread resets it, so triggered uploads do not pile up. startUploadTask submits
     * without checking it.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Multiplier on the 30-second loop-check interval. UploadTask sets it to 2 after a batch fails
     * all attempts and back to 1 after a first-try success, rescheduling the loop each time.
     */
    public static int multiple = 1;

    private LogConfigSp configSp;

    private DatabaseHelper databaseHelper;

    /**
     * Together with destroyed, lets initWithAppId run again after destroy; a second init without a
     * destroy in between is ignored.
     */
    private boolean initialized = false;

    private boolean destroyed = false;

    private boolean secureUpload = false;

    /**
     * Only submitUpload reads this, so with upload off, events are still saved to the database.
     */
    private boolean uploadEnabled = true;

    /**
     * Private log id of the last successfully uploaded batch.
     */
    private long lastUploadedPrivateId = -1;

    /**
     * publicData and configSp must exist before fillBasicInfo, which writes both fields and saves
     * them.
     */
    public void initWithAppId(Context context, String appId, String appName) {
        if (!initialized || destroyed) {
            initialized = true;
            this.context = context.getApplicationContext();
            configSp = new LogConfigSp(context.getApplicationContext());
            // A re-init after destroy replaces the public map and the buffer, so events still
            // buffered at destroy time are dropped.
            publicData = Collections.synchronizedMap(new HashMap<>());
            eventLogs = Collections.synchronizedList(new ArrayList<>());
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
            fillBasicInfo(appId, appName);
            startSaveThread();
            startUploadThread();
            startLoopCheck();
            destroyed = false;
        }
    }

    public void initWithAppKey(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void setUrlPath(String urlPath, boolean secure) {
        // A null or empty path keeps the previous URL, but the secure flag is always updated.
        if (!TextUtils.isEmpty(urlPath)) {
            this.uploadUrl = urlPath;
        }
        this.secureUpload = secure;
    }

    public DatabaseHelper getDatabaseHelper() {
        // Falls back to building a helper from the stored context when init has not created one.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }


    @Override
    public void setUserAccount(String userNick, String userId) {
        // Before init fills the map, the saved JSON is restored, so the account fields are merged
        // into the last saved public data instead of an empty map.
        if (publicData == null || publicData.isEmpty()) {
            publicData = loadBasicLog();
        }
        if (publicData != null) {
            if (!TextUtils.isEmpty(userNick)) {
                publicData.put("user_nick", userNick);
            } else {
                // An empty nick or id stores null over any earlier value, so clearing the account
                // overwrites the old one.
                publicData.put("user_nick", null);
            }

            if (!TextUtils.isEmpty(userId)) {
                publicData.put("user_id", userId);
            } else {
                publicData.put("user_id", null);
            }
            persistBasicLog();
        }
    }

    @Override
    public void setChannel(String channel) {
        // Unlike setUserAccount, this does nothing before init has created the map; it overrides
        // the channel that fillBasicInfo read from LogHubUtil.
        if (publicData != null) {
            publicData.put("channel", channel);
            persistBasicLog();
        }
    }

    @Override
    public void setAppVersion(String appVersion, int versionCode) {
        if (publicData != null) {
            publicData.put("app_version", appVersion);
            publicData.put("version_code", String.valueOf(versionCode));
            persistBasicLog();
        }
    }

    @Override
    public void turnOnDebugLog() {
        DebugLogger.LOG_ON = true;
    }

    @Override
    public void turnOffDebugLog() {
        DebugLogger.LOG_ON = false;
    }

    @Override
    public void turnOnUpload() {
        uploadEnabled = true;
    }

    @Override
    public void turnOffUpload() {
        uploadEnabled = false;
    }

    @Override
    public void clearExpiredData(boolean force) {
        // Runs at most once per day (86,400,000 ms since the last recorded clear) unless forced.
        // For example, a last clear at 1,000 ms and a current time of 86,401,000 ms is exactly one
        // day and passes.
        if ((System.currentTimeMillis() - configSp.getLastClearExpiredTime() >= 24 * 60 * 60 * 1000) || force) {
            if (clearingExpired.compareAndSet(false, true)) {
                // The time is recorded before the task runs, so the next daily window counts from
                // the start of this clear.
                configSp.setLastClearExpiredTime(System.currentTimeMillis());
                // Calls run directly, so the clear happens on the calling thread; from UploadTask,
                // that is the upload thread.
                new ClearExpiredTask().run();
                clearingExpired.set(false);
            }
        }
    }

    private void fillBasicInfo(String appID, String appName) {
        if (publicData != null) {
            publicData.put("app_id", appID);
            publicData.put("app_name", appName);
            // Write basic information
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            publicData.put("brand", Build.BRAND);
            publicData.put("device_model", Build.MODEL);
            // Height comes first, giving values such as 2340*1080 on a portrait phone.
            publicData.put("resolution", dm.heightPixels + "*" + dm.widthPixels);
            publicData.put("os", "Android");
            publicData.put("os_version", Build.VERSION.RELEASE);
            publicData.put("carrier", LogHubUtil.getNetOperator(context));
            publicData.put("sdk_version", "5.2");
            publicData.put("channel", String.valueOf(LogHubUtil.getChannel(context)));
            // If either lookup throws, those keys are left out, but the other fields are still
            // saved below.
            try {
                publicData.put("uuid", configSp.getUUID());
                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                publicData.put("android_id", androidID);
            } catch (Exception e) {
            }
            persistBasicLog();
        }
    }

    /**
     * 持久化公共字段
     */
    private void persistBasicLog() {
        if (publicData != null) {
            try {
                // The whole map is saved on every change; on failure the stack trace is printed
                // and the earlier saved copy stays.
                Gson gson = GsonUtil.createGson();
                String json = gson.toJson(publicData);
                configSp.saveBasicLog(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads storage only when the map in memory is missing or empty; otherwise it returns the
     * current map unchanged.
     */
    private Map<String, String> loadBasicLog() {
        if (publicData == null || publicData.isEmpty()) {
            try {
                String json = configSp.getBasicLog();
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        publicData = gson.fromJson(json, createMapType());
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publicData;
    }

    private void cacheEventLog(Map<String, String> eventMap) {
        // Before init this creates a plain list, which the lock still guards.
        if (eventLogs == null) {
            eventLogs = new ArrayList<>();
        }
        if (eventMap != null) {
            synchronized (lock) {
                eventLogs.add(eventMap);
            }
        }
        // The threshold is checked on every add, so the 20th buffered event starts a flush.
        checkSaveToDb(false);
    }

    @Override
    public void checkSaveToDb(boolean toSaveDBNow) {
        if (destroyed) {
            return;
        }

        List<Map<String, String>> logList = new ArrayList<Map<String, String>>();
        if (eventLogs != null) {
            DebugLogger.d(tag, "checkSaveToDb: eventMaps size = " + eventLogs.size() + ", toSaveDBNow = " + toSaveDBNow);
        }
        boolean haveLogCached = false;
        if (eventLogs != null) {
            synchronized (lock) {
                // Flushes at 20 or more events, or when forced. With 19 buffered and no force, the
                // buffer is left alone and nothing is saved.
                if (eventLogs.size() >= 20 || toSaveDBNow) {
                    for (int i = 0; i < eventLogs.size(); i++) {
                        // Null entries are skipped, so they never reach the database.
                        if (eventLogs.get(i) != null) {
                            logList.add(eventLogs.get(i));
                        }
                    }
                    DebugLogger.d(tag, "checkSaveToDb: logList size : " + logList.size());
                    if (logList.size() > 0) {
                        eventLogs.clear();
                    }
                    // Set even when the copy is empty. A forced flush of an empty buffer still
                    // submits a SaveTask, which then starts an upload; this is how the periodic
                    // check also starts uploads.
                    haveLogCached = true;
                }
            }
        }
        if (haveLogCached) {
            saveLogs(logList);
        }

    }

    @Override
    public void sendLog(Map<String, String> eventMap) {
        if (destroyed) {
            return;
        }
        if (eventMap != null) {
            // The id comes from the config store, or is -1 before init. UploadTask later compares
            // these ids to spot a batch that was sent but not removed.
            String logPrivateID = String.valueOf(nextPrivateLogId());
            DebugLogger.d("generateLogId: " + logPrivateID);
            // Writes the id into the caller's own map.
            eventMap.put("log_private_id", logPrivateID);

            cacheEventLog(eventMap);
        }
    }

    @Override
    public void sendLogToDB(Map<String, String> eventMap) {
        if (destroyed) {
            return;
        }
        // Skips the buffer and saves this one event through the save executor, with no upload
        // afterwards.
        if (eventMap != null) {
            String logPrivateID = String.valueOf(nextPrivateLogId());
            DebugLogger.d("generateLogId: " + logPrivateID);
            eventMap.put("log_private_id", logPrivateID);
            List<Map<String, String>> logList = new ArrayList<Map<String, String>>();
            logList.add(eventMap);
            saveLogs(logList, false);
        }

    }

    @Override
    public void clearAllLog() {
        LogHubDao.Instance().deleteAll();
        if (eventLogs != null) {
            eventLogs.clear();
        }
    }

    @Override
    public void startUploadTask() {
        if (destroyed) {
            return;
        }

        // With events buffered, a forced flush is enough, because its SaveTask starts the upload.
        // Only when the buffer is empty is an upload submitted directly.
        if (eventLogs != null && !eventLogs.isEmpty()) {
            checkSaveToDb(true);
        } else {
            submitUpload(new UploadTask());
        }
    }

    @Override
    public void destroy() {
        // The flag is set first so event calls stop at once. shutdownNow interrupts running tasks,
        // and queued saves or uploads never run.
        destroyed = true;
        stopUploadThread();
        stopSaveThread();
        stopLoopCheck();
    }

    @Override
    public void debugInfo() {
        // Writes the public data, the database rows and the buffered events into one debug log
        // entry; any exception is printed.
        try {
            List<String> allLogs = LogHubDao.Instance().getAllLogs();

            StringBuilder builder = new StringBuilder();
            builder.append("\npublic data:\n");
            if (publicData != null && !publicData.isEmpty()) {
                builder.append(GsonUtil.createGson().toJson(publicData));
                builder.append("\n");
            } else {
                builder.append("empty\n");
            }

            builder.append("\nlogs in db:=========\n");
            if (allLogs != null && !allLogs.isEmpty()) {
                for (int i = 0; i < allLogs.size(); i++) {
                    builder.append(i);
                    builder.append(" ");
                    builder.append(allLogs.get(i));
                    builder.append("\n");
                }
            } else {
                builder.append("empty\n");
            }
            builder.append("\nlogs in memory:=========\n");
            if (eventLogs != null && !eventLogs.isEmpty()) {
                for (int i = 0; i < eventLogs.size(); i++) {
                    Map<String, String> item = eventLogs.get(i);
                    builder.append(i);
                    builder.append(" ");
                    builder.append(GsonUtil.createGson().toJson(item));
                    builder.append("\n");
                }
            } else {
                builder.append("empty\n");
            }
            DebugLogger.d("DebugInfo", builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环调用checkSaveToDb方法, 检查是否需要保存到数据库
     */
    private void startLoopCheck() {
        // Stopping first means a call from UploadTask to change the interval replaces the old
        // schedule rather than adding a second one. The field is then null, so a new executor is
        // always made.
        stopLoopCheck();
        if (scheduledExecutor == null || scheduledExecutor.isShutdown()) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "logHub-loop-check-thread");
                }
            });

            scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    DebugLogger.d(tag, "schedule Check Task start");
                    try {
                        // Each tick forces a flush, and that flush's SaveTask starts an upload
                        // even when nothing is buffered.
                        checkSaveToDb(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30 * 1000 * multiple, 30 * 1000 * multiple, TimeUnit.MILLISECONDS);
        }
    }

    private void stopLoopCheck() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
        }
        scheduledExecutor = null;
    }

    private void startSaveThread() {
        stopSaveThread();
        // stopSaveThread has just set the field to null, so a new executor is always created.
        if (saveExecutor == null || saveExecutor.isShutdown()) {
            saveExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "logHub-save-thread");
                }
            });
        }
    }

    private void stopSaveThread() {
        if (saveExecutor != null) {
            saveExecutor.shutdownNow();
            saveExecutor = null;
        }
    }

    private void startUploadThread() {
        stopUploadThread();
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "logHub-upload-thread");
                }
            });
        }
    }

    private void stopUploadThread() {
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
            uploadExecutor = null;
        }
        // Reset so that after a re-init, uploads can be triggered again even if one was running
        // when the executor stopped.
        if (uploading != null) {
            uploading.set(false);
        }
    }

    private void submitUpload(Runnable runnable) {
        // With upload off, the task is dropped without notice.
        if (!uploadEnabled) {
            return;
        }
        if (uploadExecutor != null && !uploadExecutor.isShutdown()) {
            uploadExecutor.submit(runnable);
        }
    }

    private long nextPrivateLogId() {
        if (configSp != null) {
            // Returns -1 before init, when there is no config store.
            return configSp.getLogPrivateId();
        }
        return -1;
    }

    private void saveLogs(List<Map<String, String>> logList) {
        saveLogs(logList, true);
    }

    private void saveLogs(List<Map<String, String>> logList, boolean saveUploadAfter) {
        submitSave(new SaveTask(logList, saveUploadAfter));
    }

    /**
     * Turns each event map into JSON and inserts them all in one call; when saveUploadAfter is
     * set, it starts an upload after a successful insert or when the list is empty.
     */
    class SaveTask implements Runnable {
        private List<Map<String, String>> logs;
        private boolean saveUploadAfter;

        SaveTask(List<Map<String, String>> logs, boolean saveUploadAfter) {
            this.logs = logs;
            this.saveUploadAfter = saveUploadAfter;
        }

        @Override
        public void run() {
            saveToDb(logs);
        }

        private void saveToDb(List<Map<String, String>> eventMaps) {
            if (eventMaps != null && eventMaps.size() > 0) {
                List<String> jsonLogs = new ArrayList<String>();
                for (int i = 0; i < eventMaps.size(); i++) {
                    jsonLogs.add(GsonUtil.createGson().toJson(eventMaps.get(i)));
                }
                int result = LogHubDao.Instance().insertLogHubs(jsonLogs);
                // A result of zero or less starts no upload.
                if (result > 0) {
                    DebugLogger.d(tag, "SaveTask save db success");
                    if (saveUploadAfter) {
                        triggerUpload();
                    }
                }
            } else {
                // An empty list comes from a forced flush of an empty buffer, such as the periodic
                // check, so an upload is still attempted.
                if (saveUploadAfter) {
                    triggerUpload();
                }
            }
        }

        private void triggerUpload() {
            // Without a network, nothing is queued and the flag is left as it was, so the next
            // trigger tries again.
            boolean networkAvailable = LogHubUtil.networkIsAvailable(context);
            if (networkAvailable) {
                if (uploading.compareAndSet(false, true)) {
                    UploadTask uploadTask = new UploadTask();
                    submitUpload(uploadTask);
                } else {
                    DebugLogger.d(tag, "a UploadTask is Running");
                }
            } else {
                DebugLogger.d(tag, "doUpload network error");
            }
        }
    }

    /**
     * Sends database rows in batches until the table is empty, a batch fails all attempts, or the
     * per-run cap is reached; uploading is cleared when it ends.
     */
    class UploadTask implements Runnable {

        @Override
        public void run() {
            DebugLogger.d(tag, "UploadTask run: ");
            clearExpiredData(false);
            try {
                uploadLogs();
            } finally {
                // The finally block clears the flag even if the upload throws, so later triggers
                // are not blocked.
                uploading.set(false);
            }
        }

        private void uploadLogs() {
            publicData = loadBasicLog();
            if (publicData == null) {
                return;
            }
            // IMEI and IMSI are added at upload time, only when the map lacks them, and cached in
            // fields so each is looked up once.
            if (publicData.get("imei") == null) {
                if (TextUtils.isEmpty(imei)) {
                    imei = LogHubUtil.getIMEI(context);
                }
                if (!TextUtils.isEmpty(imei)) {
                    publicData.put("imei", imei);
                }
            }
            if (publicData.get("imsi") == null) {
                if (TextUtils.isEmpty(imsi)) {
                    imsi = LogHubUtil.getIMSI(context);
                }
                if (!TextUtils.isEmpty(imsi)) {
                    publicData.put("imsi", imsi);
                }
            }
            boolean needContinueUpload = true;
            int uploadCount = 0;

            while (needContinueUpload) {
                // Reads 40 rows per batch.
                List<String> allLogs = LogHubDao.Instance().queryLogs(40);
                if (allLogs != null && allLogs.size() > 0) {
                    uploadCount += allLogs.size();

                    // Cap the number of logs uploaded in one cycle.
                    if (uploadCount > 800) {
                        break;
                    }

                    List<Map<String, Object>> privateDatas = new ArrayList<Map<String, Object>>();
                    Gson gson = GsonUtil.createGson();
                    String lastLogItemTime = "";
                    long lastLogPrivateId = -1;
                    for (int i = 0; i < allLogs.size(); i++) {
                        String jsonLog = allLogs.get(i);
                        HashMap<String, Object> jsonToMap = null;
                        try {
                            // A row that fails to parse is left out of privateData.
                            jsonToMap = gson.fromJson(jsonLog, createMapType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonToMap != null) {
                            HashMap<String, Object> maps = new HashMap<String, Object>(jsonToMap);
                            Object customDataObj = jsonToMap.get("customData");
                            // customData stored as a nested JSON string is expanded into a map, so
                            // it is sent as an object rather than a string.
                            if (customDataObj instanceof String) {
                                maps.put("customData", gson.fromJson((String) customDataObj, new TypeToken<HashMap<String, String>>() {
                                }.getType()));
                            }

                            privateDatas.add(maps);
                            // Only the last row's timestamp is kept, and it is the value passed to
                            // delete. If that row fails to parse or has no timestamp, the time
                            // stays empty and the current time is used instead.
                            if (i == allLogs.size() - 1) {
                                // The last row's timestamp is read only when that row parsed.
                                Object timeObj = jsonToMap.get("local_timestamp");
                                if (timeObj != null) {
                                    lastLogItemTime = String.valueOf(timeObj);
                                }
                            }
                            Object idObj = jsonToMap.get("log_private_id");
                            if (idObj != null) {
                                // Reset first so that an id that fails to parse leaves -1 instead
                                // of an earlier row's id; the value ends as the id of the last row
                                // that has one.
                                lastLogPrivateId = -1;
                                try {
                                    lastLogPrivateId = Long.valueOf(String.valueOf(idObj));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }

                    // The same batch was already uploaded: clear the database.
                    if (lastUploadedPrivateId == lastLogPrivateId && lastLogPrivateId >= 0) {
                        // A match means the rows from the last successful post came back again
                        // after their delete, so all rows are dropped rather than sent twice, and
                        // the run ends.
                        LogHubDao.Instance().deleteAll();
                        lastUploadedPrivateId = -1;
                        break;
                    }

                    if (TextUtils.isEmpty(lastLogItemTime)) {
                        lastLogItemTime = String.valueOf(System.currentTimeMillis());
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("publicData", publicData);
                    params.put("privateData", privateDatas);

                    String json = gson.toJson(params);
                    DebugLogger.d(tag, "UploadTask api:" + uploadUrl + "\n" + "content:" + json);
                    // The JSON is compressed to a string by LogHubUtil and then wrapped in the
                    // data field of LogTrackData.
                    String encodeStr = LogHubUtil.compressForGzip(json);
                    DebugLogger.d(tag, "UploadTask encodeStr:" + encodeStr);

                    // after compress, encodeStr maybe null.
                    if (encodeStr == null) {
                        try {
                            // When compression fails, the batch is deleted by its timestamp
                            // without being posted, and the loop moves on with needContinueUpload
                            // still true.
                            LogHubDao.Instance().delete(Long.parseLong(lastLogItemTime));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // continue to upload other logs.
                        continue;
                    }

                    LogTrackData data = new LogTrackData();
                    data.data = encodeStr;
                    String dataJsonStr = gson.toJson(data);

                    int count = 0;
                    // Makes up to three attempts per batch.
                    while (count < 3) {
                        try {
                            String result = LogHubUtil.postUploadJson(uploadUrl, dataJsonStr, secureUpload);
                            DebugLogger.d(tag, "UploadTask result:" + result);
                            if (result != null) {
                                boolean resultCodeOK = false;
                                // An empty body counts as success. A non-empty body must be JSON
                                // whose resultCodeOK is true; a body without that key throws
                                // JSONException, which is caught below as a failure.
                                if (TextUtils.isEmpty(result)) {
                                    resultCodeOK = true;
                                } else {
                                    resultCodeOK = new JSONObject(result).getBoolean("resultCodeOK");
                                }
                                if (resultCodeOK) {
                                    // Remembered so the next batch can spot rows that survived the
                                    // delete below.
                                    lastUploadedPrivateId = lastLogPrivateId;
                                    if (!TextUtils.isEmpty(lastLogItemTime)) {
                                        try {
                                            LogHubDao.Instance().delete(Long.parseLong(lastLogItemTime));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    needContinueUpload = true;
                                    // The interval is reset only after a first-try success; a
                                    // success on the second attempt leaves multiple at 2.
                                    if (count == 0) {
                                        if (QBBMainLog.multiple == 2) {
                                            QBBMainLog.multiple = 1;
                                            startLoopCheck();
                                            DebugLogger.d(tag, "change loop check time to 30s");
                                        }
                                    }
                                    break;
                                } else {
                                    needContinueUpload = false;
                                }
                            } else {
                                needContinueUpload = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            needContinueUpload = false;
                        }
                        if (!needContinueUpload) {
                            // Each failure uses one attempt; after the third, the loop ends with
                            // needContinueUpload false.
                            count++;
                        } else {
                            break;
                        }
                    }
                    if (!needContinueUpload) {
                        // Once all three attempts fail, the outer loop ends as well and the check
                        // interval becomes 60 s. The rows stay in the database for the next run.
                        if (QBBMainLog.multiple == 1) {
                            QBBMainLog.multiple = 2;
                            startLoopCheck();
                            DebugLogger.d(tag, "change loop check time to 1min");
                        }

                    }
                } else {
                    // An empty table ends the run.
                    needContinueUpload = false;
                }
            }
        }
    }

    public void setContext(Context context) {
        // Stores the context exactly as given, whereas initWithAppId stores the application
        // context.
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    private Type createMapType() {
        // Used both for stored rows and for the saved public data.
        return new TypeToken<HashMap<String, Object>>() {
        }.getType();
    }

    private void submitSave(SaveTask saveTask) {
        // Saves submitted before init or after destroy are dropped without notice.
        if (saveExecutor != null && !saveExecutor.isShutdown()) {
            saveExecutor.submit(saveTask);
        }
    }

}
