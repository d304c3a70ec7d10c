/*
 * Runs, in the app's main process, a static front end that stores upload tasks in a database,
 * binds a file-processing service and an upload service over Binder, and relays their callbacks to
 * registered listeners. uploadFiles filters the configs and, on the single operate thread,
 * resubmits tags that already have stored records. It then queues one priority-ordered producer
 * task per remaining config. Each producer task converts its config to an UploadTaskConfig, saves
 * it and offers it to taskQueue, which startQueue drains into the file service one task at a time.
 * init must finish first, because every public operation returns early while initEnd is false.
 * When no stored task is left unfinished, a one-minute timer on a HandlerThread unbinds both
 * services.
 */
package com.dranoria.upload.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dranoria.upload.IFileMessageReceiver;
import com.dranoria.upload.IFileTaskInterface;
import com.dranoria.upload.IUploadInterface;
import com.dranoria.upload.IUploadMessageReceiver;
import com.dranoria.upload.UploadErrorCode;
import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.GroupTaskConfig;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.SwitchConfig;
import com.dranoria.upload.config.UploadConfig;
import com.dranoria.upload.config.UploadResult;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.service.FileTaskService;
import com.dranoria.upload.service.UploadTaskService;
import com.dranoria.upload.task.ProducerTask;
import com.dranoria.upload.uploadInterface.IHttpClient;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.ProcessUtils;
import com.dranoria.upload.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UploadManage {
    /**
     * The only message id shutDownHandler handles; startTimer and startInitTimer both post it, and
     * handling it calls closeService.
     */
    private static final int WHAT_TIMER = 1;
    /**
     * 60 * 1000 ms, so closeService runs one minute after the last startTimer call that found no
     * unfinished task, unless stopTimer removes the message first.
     */
    private static final long TIME_SPACE = 60 * 1000;
    /**
     * The same one-minute delay, used by startInitTimer, which posts the close message without
     * checking the database.
     */
    private static final long TIME_INIT_SPACE = 60 * 1000;


    private static String TAG = UploadManage.class.getName();

    /**
     * The file-service proxy. The field itself can also become null, because binderDied, stop and
     * closeService assign null to it, so every reader checks both the field and get();
     * onServiceConnected and checkProcessLive put a new reference back.
     */
    private static AtomicReference<IFileTaskInterface> fileTaskInterface = new AtomicReference<>();//文件处理服务
    /**
     * The upload-service proxy, handled the same way as fileTaskInterface: nulled by its death
     * recipient, stop and closeService, and recreated by connectionUpload or checkProcessLive.
     */
    private static AtomicReference<IUploadInterface> uploadInterface = new AtomicReference<>();//上传服务

    /**
     * Producer tasks offer into this queue, the startQueue loop polls one entry at a time, and
     * upload puts entries back when no file-service proxy exists.
     */
    private static ConcurrentLinkedQueue<UploadTaskConfig> taskQueue = new ConcurrentLinkedQueue();//后台线程会监听这个队列,不断取值执行
    /**
     * Held while a producer task checks the cancel lists and offers to taskQueue, and while the
     * cancel methods remove entries and mark pending producer tasks, so a task can't be enqueued
     * between those two cancel steps.
     */
    private static final Object taskQueueLock = new Object();


    /**
     * Single thread for cache-file and database deletions, so deletions queued by successive clear
     * calls run in the order they were queued; created by init or by the first clear method that
     * needs it.
     */
    private static ExecutorService delService;//清除缓存服务

    /**
     * Kept so both service connections can push it again whenever a service connects.
     */
    private static HttpConfig httpConfig;
    /**
     * Pushed to the file service by onServiceConnected if it has been set.
     */
    private static SwitchConfig switchConfig;

    /**
     * True from bindFileService until onServiceConnected, so bindServices and checkProcessLive do
     * not send a second bind while one is pending; binderDied clears it too.
     */
    private static AtomicBoolean fileServiceBinding = new AtomicBoolean(false);
    private static AtomicBoolean uploadServiceBinding = new AtomicBoolean(false);

    /**
     * Keyed by tag; uploadFiles stores the configs that reach the producer step, and both cancel
     * methods remove entries by tag.
     */
    private static ConcurrentHashMap<String, UploadConfig> configMap = new ConcurrentHashMap<>();
    /**
     * Serializes the whole-table database work in getEndTasks, getAllTask and
     * checkTaskAndBindService.
     */
    private static final Object updateLock = new Object();

    /**
     * Set at the start of init; cleared at once in non-main processes, and on the main-process
     * path only after the operate-thread task that reloads stored tasks and task ids.
     */
    private static AtomicBoolean initDoing = new AtomicBoolean(false);

    /**
     * Cached on every setWifiUpload call, and replayed in onServiceConnected.
     */
    private static boolean wifiUpload = false;
    /**
     * Set true when an http config could not be delivered to the upload service, and again by stop
     * and closeService, which drop the proxies.
     */
    private static boolean needSetHttp;

    /**
     * One worker whose waiting tasks sit in the runnables PriorityBlockingQueue; stop and release
     * shut it down, and getProducerExecutor builds a new one when the field is null.
     */
    private static ExecutorService producerExecutor;

    /**
     * Records, on each uploadFiles call, whether a file-service proxy was present at that moment.
     */
    private static boolean serviceExist = false;

    /**
     * Gate for the public API: init sets it false while it runs and true once its main-process
     * steps are done; it stays false in other processes.
     */
    private static boolean initEnd = false;

    /**
     * Handler on handlerThread's looper; closeService triggered by the timer runs on that thread,
     * not on the caller's.
     */
    private static Handler shutDownHandler;
    private static HandlerThread handlerThread;

    /**
     * Set when setNetWorkChange finds no file service and cleared once switchNetWork reaches one.
     */
    private static boolean netWorkNeedChange = false;
    //生产线程池的任务队列,取消时用于标记尚未执行的任务
    private static PriorityBlockingQueue<Runnable> runnables;

    /**
     * Set before queueExecutor receives the drain loop, so further startQueue calls return at once
     * while a loop is queued or running.
     */
    private static volatile boolean isRunning = false;
    /**
     * Single thread that runs the startQueue drain loop.
     */
    private static ExecutorService queueExecutor;

    /**
     * Single thread that runs the public operations in submission order, so a setHttpConfig call
     * made before uploadFiles is applied first.
     */
    private static ExecutorService operateExecutor;

    /**
     * The stored value is the elapsedRealtime of the send; sendTaskStart2 only checks whether the
     * tag's key is present.
     */
    private static ConcurrentHashMap<String, Long> sendStartRecordMap = new ConcurrentHashMap<>();//记录已发送onTaskStart2的tag,防止重复触发

    /**
     * On the file service's death: unlinks itself, drops the proxy and clears the binding flag,
     * then rebinds and reports a rebind unless ShutDownManager says the user stopped the service.
     */
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                fileTaskInterface.get().asBinder().unlinkToDeath(deathRecipient, 0);
                fileTaskInterface = null;
                fileServiceBinding.set(false);
            }
            if (!ShutDownManager.isUserStop()) {
                //服务被杀了,尝试重新绑定
                bindFileService();
                CallbackHelper.sendServiceReBind();
            }
        }
    };

    /**
     * The same death handling for the upload service: unlink, drop the proxy, clear its binding
     * flag, then rebind and report unless the user stopped it.
     */
    private static IBinder.DeathRecipient deathRecipientUpload = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (uploadInterface != null && uploadInterface.get() != null) {
                uploadInterface.get().asBinder().unlinkToDeath(deathRecipientUpload, 0);
                uploadInterface = null;
                uploadServiceBinding.set(false);
            }
            if (!ShutDownManager.isUserStop()) {
                //服务被杀了,尝试重新绑定
                bindUploadService();
                CallbackHelper.sendServiceReBind();
            }
        }
    };

    /**
     * Connection for the file service; every connect or reconnect replays the cached switch, http
     * and wifi settings and a network switch to the new process.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cleared before anything else so that, whatever follows, later checks are free to
            // bind again.
            fileServiceBinding.set(false);

            if (fileTaskInterface == null) {
                fileTaskInterface = new AtomicReference<>();
            }

            fileTaskInterface.set(IFileTaskInterface.Stub.asInterface(service));
            // A null proxy is reported through sendServiceError and ends the setup, so no listener
            // is registered and sendPrepared is not sent.
            if (fileTaskInterface.get() == null) {
                LogUtil.e("UploadManage", "onServiceConnected: miss permission");
                CallbackHelper.sendServiceError();
                return;
            }

            try {
                //服务连接成功后开始处理队列中等待的任务
                startQueue();
                fileTaskInterface.get().registerReceiveListener(messageReceiver);
                fileTaskInterface.get().asBinder().linkToDeath(deathRecipient, 0);

                if (switchConfig != null) {
                    fileTaskInterface.get().setSwitchConfig(switchConfig);
                }
                if (httpConfig != null) {
                    fileTaskInterface.get().setHttpConfig(httpConfig);
                }
                fileTaskInterface.get().setWifiUpload(wifiUpload);
                // Sent on every connect, so a network change recorded in netWorkNeedChange while
                // the service was gone reaches it here too.
                fileTaskInterface.get().switchNetWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CallbackHelper.sendPrepared();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives file-service callbacks across Binder and forwards them unchanged to CallbackHelper;
     * onMsg is ignored.
     */
    private static IFileMessageReceiver messageReceiver = new IFileMessageReceiver.Stub() {
        @Override
        public void onMsg(int msgType) throws RemoteException {

        }

        @Override
        public void onTaskStart(long taskId, String groupId, String tag, boolean isVideo) throws RemoteException {
            CallbackHelper.sendTaskStart(taskId, groupId, tag, isVideo);
        }

        @Override
        public void onTaskUploadStart(long taskId, String groupId, String tag) throws RemoteException {
            CallbackHelper.sendTaskUploadStart(taskId, groupId, tag);
        }

        @Override
        public void onResultMsg(long taskId, boolean fromMerge, String groupId, String tag, int msgId, String msg) throws RemoteException {
            CallbackHelper.sendResultMsg(taskId, fromMerge, groupId, tag, msgId, msg);
        }

        @Override
        public void onCancel(long taskId, String groupId, String tag, List<String> otherGroupIds) throws RemoteException {
            CallbackHelper.sendCancel(taskId, groupId, tag, otherGroupIds);
        }
    };

    /**
     * Receives upload-service callbacks; results, progress, group ends and cancels go to
     * CallbackHelper, and request callbacks are ignored.
     */
    private static IUploadMessageReceiver messageReceiverUpload = new IUploadMessageReceiver.Stub() {
        @Override
        public void onResultMsg(long taskId, boolean fromMerge, String groupId, String tag, int msgId, String msg) throws RemoteException {
            LogUtil.i("tempQ onResultMsg " + taskId + "--" + msgId);

            CallbackHelper.sendUploadResult(taskId, fromMerge, groupId, tag, msgId, msg);
        }

        @Override
        public void onRequestStart(String tag) throws RemoteException {

        }

        @Override
        public void onRequestMsg(String path, boolean success, int state, int msgId, String msg, long time) throws RemoteException {

        }

        @Override
        public void onTaskProgress(long taskId, List<String> groups, long current, long total) throws RemoteException {
            CallbackHelper.sendTaskProgress(taskId, groups, current, total);
        }

        @Override
        public void onGroupSizeProgress(String groupId, long current, long total) throws RemoteException {
            CallbackHelper.sendGroupSizeProgress(groupId, current, total);
        }

        @Override
        public void onGroupEnd(String groupId, int state) throws RemoteException {
            CallbackHelper.sendGroupEnd(groupId, state);
            // Only group state 1 arms the shutdown timer; startTimer still checks the database and
            // arms nothing while unfinished tasks remain.
            if (state == 1) {
                startTimer();
            }
        }

        @Override
        public void onGroupProgress(String groupId, long current, long total) throws RemoteException {
            CallbackHelper.sendGroupProgress(groupId, current, total);
        }

        @Override
        public void onTaskEnd(long taskId, List<String> groups, String tag) throws RemoteException {
            LogUtil.i("tempQ onTaskEnd" + taskId);
            CallbackHelper.sendTaskEnd(taskId, groups, tag);
        }

        @Override
        public int onMsg(int msgType) throws RemoteException {
            // Message type 1 from the upload service unbinds both services through closeService;
            // the method returns 0 for every type.
            if (msgType == 1) {
                //关闭服务
                closeService();
            }
            return 0;
        }

        @Override
        public void onCancel(long taskId, String groupId, String tag, List<String> otherGroupIds) throws RemoteException {
            CallbackHelper.sendUploadCancel(taskId, groupId, tag, otherGroupIds);
        }
    };

    /**
     * Connection for the upload service; unlike the file connection it sends no error or prepared
     * callback and does not start the queue, since upload sends tasks only to the file service.
     */
    private static ServiceConnection connectionUpload = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadServiceBinding.set(false);

            if (uploadInterface == null) {
                uploadInterface = new AtomicReference<>();
            }

            uploadInterface.set(IUploadInterface.Stub.asInterface(service));
            if (uploadInterface.get() == null) {
                LogUtil.e("UploadManage", "onServiceConnected: miss permission");
                return;
            }
            try {
                uploadInterface.get().registerReceiveListener(messageReceiverUpload);
                uploadInterface.get().asBinder().linkToDeath(deathRecipientUpload, 0);

                // Replays the cached http config to a newly connected upload service;
                // setHttpConfig skips the remote call when no proxy exists, so this is how it
                // arrives.
                if (httpConfig != null) {
                    uploadInterface.get().setHttpConfig(httpConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Application context set by init; both bind methods and unbindService do nothing while it is
     * null, which is the state release leaves behind.
     */
    private static Context mContext;

    /**
     * Initializes with log level 0.
     */
    public static int init(Context context) {
        return init(context, 0);
    }

    /**
     * Returns -1 for a null context, 0 after the main-process setup, or checkProcess's 1, 2 or 3
     * in any other process.
     */
    public static int init(Context context, int level) {
        if (context == null) {
            return -1;
        }
        // checkProcess reads the application through Utils.getApp, so it is set before the process
        // check.
        Utils.setApp(context.getApplicationContext());

        initDoing.set(true);
        setLogOn(level);
        // MMKV is initialized in every process, before the process check.
        MMKV.initialize(context);
        if (ProcessUtils.isMainProcess()) {
            // Public calls made while init runs see initEnd false and return without effect.
            initEnd = false;
            ShutDownManager.delHost();
            if (delService == null) {
                delService = Executors.newSingleThreadExecutor();
            }
            // Creates any of the operate, queue and producer executors that are null, for example
            // after stop.
            checkExecutors();
            mContext = context.getApplicationContext();

            // CallbackHelper and the database are set up only when no file-service proxy exists;
            // if one is still connected, listeners just receive sendPrepared again.
            if (fileTaskInterface == null || fileTaskInterface.get() == null) {
                _init(context.getApplicationContext(), null);
            } else {
                CallbackHelper.sendPrepared();
            }

            // Passes 0 to ShutDownManager, since setMemoryLimit forwards any value of 0 or more.
            setMemoryLimit(0L);

            checkTaskAndBindService();
            // Set while the database reload that checkTaskAndBindService queued may still be
            // running; initDoing is the flag that covers that part.
            initEnd = true;
            return 0;
        } else {
            //如果处于另外一个进程,不再需要初始化
            initDoing.set(false);

            //返回当前所在进程类型
            return checkProcess();
        }
    }

    /**
     * A null client is ignored; there is no initEnd check, so the client may be set before init.
     */
    public static void setHttpClient(IHttpClient client) {
        if (client == null) {
            return;
        }
        LogUtil.i("setHttpClient");
        HttpManagerWrapper.setClient(client);
    }

    public static void setLogOn(int level) {
        LogUtil.setLogFlag(level);
    }

    //连接服务
    private static void bindServices() {
        ShutDownManager.setUserBindService(false);
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (fileTaskInterface == null || fileTaskInterface.get() == null) {
                    if (!fileServiceBinding.get()) {
                        bindFileService();
                    }
                }
                if (uploadInterface == null || uploadInterface.get() == null) {
                    if (!uploadServiceBinding.get()) {
                        bindUploadService();
                    }
                }
            }
        });
    }

    /**
     * 取消全部任务,断开服务并关闭线程池
     */
    private static synchronized void stop() {
        LogUtil.i("stop");
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Listeners are unregistered only on a live binder, since a remote call on a dead
                // one throws.
                if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                    if (fileTaskInterface.get().asBinder().isBinderAlive()) {
                        try {
                            fileTaskInterface.get().unregisterReceiveListener(messageReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (uploadInterface != null && uploadInterface.get() != null) {
                    if (uploadInterface.get().asBinder().isBinderAlive()) {
                        try {
                            uploadInterface.get().unregisterReceiveListener(messageReceiverUpload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cancels while the proxies are still set, so the cancel reaches both services
                // before they are unbound.
                cancelAllSync();

                // Set before unbindService so the death recipients do not rebind the services.
                ShutDownManager.setUserStopService(true);
                ShutDownManager.setUserSetCancel(true);
                //准备断开连接
                unbindService();

                fileTaskInterface = null;
                uploadInterface = null;
                // Each executor is shut down and nulled so that checkExecutors builds new ones;
                // shutting down operateExecutor from its own task only interrupts this thread, and
                // the remaining lines still run.
                if (producerExecutor != null) {
                    producerExecutor.shutdownNow();
                    producerExecutor = null;
                }
                if (queueExecutor != null) {
                    queueExecutor.shutdownNow();
                    queueExecutor = null;
                }
                if (operateExecutor != null) {
                    operateExecutor.shutdownNow();
                    operateExecutor = null;
                }
                taskQueue.clear();
                // Marks the http config as not delivered, since the upload proxy is gone.
                needSetHttp = true;
            }
        });
    }

    /**
     * 更新http配置
     */
    public static void setHttpConfig(final HttpConfig config) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        if (config == null) {
            LogUtil.i("config -- null ");
            return;
        }
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The helper gets the config and the field is cached before any remote call, so a
                // later connectionUpload replays it even if this push fails.
                CallbackHelper.setHttpConfig(config);
                httpConfig = config;
                setHttpConfig(mContext, config);
                // Only the upload service receives the config here; needSetHttp stays unchanged if
                // the remote call throws.
                if (uploadInterface != null && uploadInterface.get() != null) {
                    try {
                        uploadInterface.get().setHttpConfig(config);
                        needSetHttp = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    needSetHttp = true;
                }
            }
        });
    }

    /**
     * 更新辅助设置配置
     *
     * @param config SwitchConfig
     */
    public static void setSwitchConfig(final SwitchConfig config) {

        // All these setters log and do nothing before init has finished; the config is not kept
        // for later.
        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        if (config == null) {
            LogUtil.i("config -- null ");
            return;
        }
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {

                switchConfig = config;
                // Without a connected file service the config is only kept; onServiceConnected
                // pushes it, as it does the http and wifi settings.
                if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                    try {
                        fileTaskInterface.get().setSwitchConfig(config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void setNetWorkChange() {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        LogUtil.i("setNetWorkChange");

        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no file service the change is recorded in netWorkNeedChange; the upload
                    // service is told only if it has a proxy, and an exception from the file
                    // service skips it.
                    if (fileTaskInterface == null || fileTaskInterface.get() == null) {
                        //服务停止了
                        netWorkNeedChange = true;
                    }
                    if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                        fileTaskInterface.get().switchNetWork();
                        netWorkNeedChange = false;
                    }
                    if (uploadInterface != null && uploadInterface.get() != null) {
                        uploadInterface.get().switchNetWork();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always cached for onServiceConnected, and also sent straight to a connected file service.
     */
    public static void setWifiUpload(final boolean b) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        LogUtil.i("setWifiUpload" + b);
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cached before the remote call, so a failing call still leaves the value for the
                // next onServiceConnected.
                wifiUpload = b;
                if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                    try {
                        fileTaskInterface.get().setWifiUpload(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    wifiUpload = b;
                }
            }
        });
    }

    /**
     * 按tag重置任务的重试计数
     */
    public static void resetRetryCountByTag(final String tag) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null tag is checked on the worker, so the task is queued but does
                // nothing.
                if (TextUtils.isEmpty(tag)) return;
                List<UploadTaskConfig> configs = DataBaseManager.getTaskConfig(tag);
                if (configs.isEmpty()) return;
                for (UploadTaskConfig config : configs) {
                    if (config == null) {
                        continue;
                    }
                    // Each stored task under the tag gets its start-enter time reset; null records
                    // are skipped.
                    DataBaseManager.resetStartEnterTime(config.getTaskId());
                }
            }
        });
    }

    public static void resetRetryCountByGroup(final String... groupIds) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        // A null array returns at once; each group id is looked up separately, and groups with no
        // records are skipped.
        if (groupIds == null) return;
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String id : groupIds) {
                    List<UploadTaskConfig> configs = DataBaseManager.getGroupTaskConfigs(id);
                    if (configs == null || configs.isEmpty()) continue;
                    for (UploadTaskConfig config : configs) {
                        DataBaseManager.resetStartEnterTime(config.getTaskId());
                    }
                }
            }
        });
    }

    /**
     * Filtering runs on the caller's thread and holds the class monitor, which uploadExistTasks
     * and stop also use; the resubmit, bind and producer steps then run on the operate thread.
     */
    public static synchronized void uploadFiles(final List<UploadConfig> configs) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }

        // Recorded before the empty-list return, so even an empty call updates it.
        serviceExist = !(fileTaskInterface == null || fileTaskInterface.get() == null);

        if (configs == null || configs.isEmpty()) {
            LogUtil.i("uploadFiles return");
            return;
        }

        try {
            // Works on a copy, so the caller's list is never changed by the filter or by the
            // removals below.
            final List<UploadConfig> tempList = new ArrayList<>(configs);
            // Drops configs whose tag the upload service reports as running or whose stored record
            // has status 6; this can make remote calls on the calling thread.
            filterTaskList(tempList);
            if (tempList.isEmpty()) {
                return;
            }
            // stop may have shut down and nulled the executors; this recreates them before
            // operateExecutor is used.
            checkExecutors();
            operateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    //在此处触发开始
                    Iterator<UploadConfig> iterator = tempList.iterator();
                    while (iterator.hasNext()) {
                        UploadConfig next = iterator.next();
                        if (LogUtil.isOpen()) {
                            LogUtil.i("TAGTEMP uploadFiles" + next.getTag());
                        }
                        // Announced before the existence check, so even a tag that is then
                        // resubmitted gets its one onTaskStart2.
                        sendTaskStart2(next);
                        // For example, with tag A unknown and tag B stored with status 0: B is
                        // resubmitted from its stored records and returns 1, so it is removed, and
                        // only A goes on to conversion.
                        int i = checkTaskExistAndUpload(next);
                        if (i == 1 || i == -1) {
                            //任务已存在并已处理,或配置为空
                            iterator.remove();
                        }
                    }

                    for (UploadConfig config : tempList) {
                        configMap.put(config.getTag(), config);
                    }
                    LogUtil.i("uploadFiles checkProcessLive");
                    //放在此位置等文件过滤完毕后开始检查启动服务
                    checkProcessLive();

                    // Returns without doing anything if producerExecutor is null.
                    changeAndPutTaskConfig(tempList);//这个通过线程池执行
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新提交数据库中已存在的任务
     */
    private static synchronized void uploadExistTasks(final List<UploadTaskConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            LogUtil.i("uploadExistTasks return");
            return;
        }
        if (LogUtil.isOpen()) {
            for (UploadTaskConfig config : configs) {
                LogUtil.i("uploadExistTasks" + config.getTag());
            }
        }

        checkExecutors();
        checkProcessLive();
        List<UploadTaskConfig> takConfigs = new ArrayList<>(configs);
        putTaskConfig(takConfigs);
    }

    /**
     * 按tag重新提交已存在的任务,不做过滤
     */
    private static synchronized void uploadExistTask(String tag) {
        List<UploadTaskConfig> configs = getTaskConfig(tag);
        uploadExistTasks(configs);
    }

    /**
     * 回调设置
     */
    public static void addProgressListener(ProgressListener listener) {
        // The listener methods ignore null and have no initEnd check, so listeners can be
        // registered before init.
        if (listener == null) return;
        CallbackHelper.addProgressListener(listener);
    }

    public static void removeProgressListener(ProgressListener listener) {
        if (listener == null) return;
        CallbackHelper.removeProgressListener(listener);
    }

    public static void addServiceListener(ServiceListener listener) {
        if (listener == null) return;
        CallbackHelper.addServiceListener(listener);
    }

    public static void removeServiceListener(ServiceListener listener) {
        if (listener == null) return;
        CallbackHelper.removeServiceListener(listener);
    }

    public static void setMessageListener(MessageListener listener) {
        if (listener == null) return;
        CallbackHelper.setMsgListener(listener);
    }

    /**
     * Delegates to the database without an initEnd check.
     */
    public static long createGroupId() {
        return DataBaseManager.createGroupId();
    }

    public static void cancelByTag(final String tag) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        // Removed at once on the caller's thread, before the queued cancellation runs.
        configMap.remove(tag);
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<UploadTaskConfig> configs = null;
                try {
                    // Queued entries with this tag are removed and pending producer tasks marked
                    // under the same lock producer tasks offer under. An empty tag returns from
                    // inside the try, so the finally block still runs and, with configs null, only
                    // calls startTimer.
                    synchronized (taskQueueLock) {
                        if (TextUtils.isEmpty(tag)) {
                            return;
                        }
                        removeTaskFromQueue(tag);
                        addCancelTag(tag);
                    }
                    configs = DataBaseManager.getTaskConfig(tag);
                    // Remote cancels are sent only when stored records exist for the tag.
                    if (configs != null && !configs.isEmpty()) {
                        if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                            fileTaskInterface.get().cancelByTag(tag, null);
                        }

                        if (uploadInterface != null && uploadInterface.get() != null) {
                            uploadInterface.get().cancelByTag(tag, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even if a remote cancel throws: each stored task is written with status
                    // -2, its cache cleared and a cancel message sent, and each of its groups gets
                    // a group-end-by-cancel callback.
                    if (configs != null && !configs.isEmpty()) {
                        for (UploadTaskConfig config : configs) {
                            if (config == null) continue;
                            long taskId = config.getTaskId();

                            DataBaseManager.updateTaskStatus(taskId, -2);
                            LogUtil.i("wifiUpload cancelByTag clear cache taskid -- " + taskId);

                            FileManager.clearCache(taskId);
                            sendCancelMsg(config);

                            String[] groupIds = config.getGroupId();
                            if (groupIds != null) {
                                for (String id : groupIds) {
                                    CallbackHelper.sendGroupEndByCancel(id);
                                }
                            }
                        }
                    }
                    startTimer();
                }
            }
        });
    }

    //按照groupId进行取消
    public static void cancelByGroupId(final String... groupIds) {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        if (groupIds == null) return;
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String id : groupIds) {
                    List<UploadTaskConfig> configs;
                    synchronized (taskQueueLock) {
                        removeGroupTaskFromQueue(id);
                        addCancelGroup(id);
                    }

                    configs = DataBaseManager.getGroupTaskConfigs(id);
                    if (configs != null && !configs.isEmpty()) {
                        try {
                            if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                                fileTaskInterface.get().cancelByGroup(id, null);
                            }
                            if (uploadInterface != null && uploadInterface.get() != null) {
                                uploadInterface.get().cancelByGroup(id, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.i("cancel by group exception");
                        } finally {
                            for (UploadTaskConfig config : configs) {
                                // The task's tag is also removed from configMap, so cancelling a
                                // group drops the stored configs of every tag it contains.
                                configMap.remove(config.getTag());
                                long taskId = config.getTaskId();
                                LogUtil.i("wifiUpload cancelByGroup clear cache taskid --" + taskId);
                                DataBaseManager.updateTaskStatus(taskId, -2);
                                FileManager.clearCache(taskId);
                                sendCancelMsg(config);
                            }
                            startTimer();
                        }
                    }
                }
            }
        });
    }

    public static void cancelAll() {

        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Cancel messages go out for every stored task before cancelAllSync clears the
                // database, since the records are needed to build them.
                List<UploadTaskConfig> configs = DataBaseManager.getAllTask();
                if (configs != null && !configs.isEmpty()) {
                    for (UploadTaskConfig config : configs) {
                        if (config == null) continue;
                        sendCancelMsg(config);
                    }
                }
                cancelAllSync();
            }
        });
    }

    /**
     * Under the lock, taskQueue is emptied and every waiting producer task is flagged cancelled;
     * then both services are told to cancel, and the finally block clears cache files, database
     * and host and calls startTimer even if a remote call threw.
     */
    private static void cancelAllSync() {
        synchronized (taskQueueLock) {
            removeAllFromQueue();
            taskCancelAll();
        }
        try {
            if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                fileTaskInterface.get().cancelAll();
            }
            if (uploadInterface != null && uploadInterface.get() != null) {
                uploadInterface.get().cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearAll();
            startTimer();
        }
    }

    /**
     * Returns null before init, rather than an empty list.
     */
    public static List<UploadTaskConfig> getTaskConfig(String tag) {
        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return null;
        }
        return DataBaseManager.getTaskConfig(tag);
    }

    /**
     * Uses only the first stored record for the tag; for example a record with 40 of 100 bytes
     * gives [40, 100], and no record gives [0, 0].
     */
    private static long[] getTaskProgress(String tag) {
        long[] ls = new long[2];
        List<UploadTaskConfig> taskConfigs = DataBaseManager.getTaskConfig(tag);
        long currentSize = 0;
        long allSize = 0;
        if (taskConfigs == null || taskConfigs.isEmpty()) return ls;
        UploadTaskConfig taskConfig = taskConfigs.get(0);
        currentSize = taskConfig.getCurrentSize();
        allSize = taskConfig.getTotalSize();
        ls[0] = currentSize;
        ls[1] = allSize;
        return ls;
    }

    /**
     * Counts stored tasks whose status is neither 6 nor -2; for example statuses 6, -2 and 0 give
     * a count of 1, so the result is false and startTimer arms nothing.
     */
    private static boolean checkTaskClear() {
        int size = 0;
        List<UploadTaskConfig> allTask = DataBaseManager.getAllTask();
        if (allTask != null && !allTask.isEmpty()) {
            for (UploadTaskConfig config : allTask) {
                if (config.getStatus() == 6 || config.getStatus() == -2) continue;
                ++size;
            }
        }
        return size <= 0;
    }

    /**
     * Runs synchronously on the caller's thread and reports only status-6 records. One
     * UploadResult object is reused for every call, so a callback must copy any values it keeps.
     * The upload path is the merge path when it is non-empty and the upload path otherwise. A
     * return of 1 or 2 schedules deletion of every task under that tag on delService.
     */
    public static void getEndTasks(EndCallback callback) {
        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        if (callback == null) return;
        List<UploadTaskConfig> configs;
        synchronized (updateLock) {
            configs = DataBaseManager.getAllTask();
        }

        if (configs != null && !configs.isEmpty()) {
            UploadResult result = new UploadResult();
            for (UploadTaskConfig config : configs) {
                if (config == null) continue;
                if (config.getStatus() == 6) {
                    result.setFileData(config.getFileData());
                    result.setTag(config.getTag());
                    String path = config.getMergePath();
                    String md5;
                    md5 = TextUtils.isEmpty(path) ? config.getUploadPath() : path;
                    result.setUploadPath(md5);

                    int i = callback.onEnd(result);
                    LogUtil.i("getEndTasks: " + i + "-tag-" + config.getTag());
                    if (i == 1 || i == 2) {
                        clearTask(result.getTag());
                    }
                }
            }
        }
    }

    /**
     * Like getEndTasks but reports records of every status and sets the status field instead of
     * the upload path; the same UploadResult is reused, and a return of 1 or 2 clears the tag's
     * tasks.
     */
    public static void getAllTask(EndCallback callback) {
        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return;
        }
        if (callback == null) return;
        List<UploadTaskConfig> configs;
        synchronized (updateLock) {
            configs = DataBaseManager.getAllTask();
        }

        if (configs != null && !configs.isEmpty()) {
            UploadResult result = new UploadResult();
            for (UploadTaskConfig config : configs) {
                result.setFileData(config.getFileData());
                result.setTag(config.getTag());
                result.setStatus(config.getStatus());
                int i = callback.onEnd(result);
                if (i == 1 || i == 2) {
                    clearTask(result.getTag());
                }
            }
        }
    }

    /**
     * Sums the sizes of the group's records, skipping null ones, status -2 and records without
     * group ids; for example 50/100 and 20/200 give [70, 300].
     */
    private static long[] getGroupProgress(final String groupId) {
        long currentSize = 0;
        long allSize = 0;
        long[] ls = new long[2];
        List<UploadTaskConfig> taskConfigs = DataBaseManager.getGroupTaskConfigs(groupId);
        if (taskConfigs == null || taskConfigs.isEmpty()) {
            ls[0] = currentSize;
            ls[1] = allSize;
            return ls;
        }
        for (UploadTaskConfig config : taskConfigs) {
            if (config == null || config.getStatus() == -2) continue;
            if (config.getGroupId() == null) continue;

            long taskCurrent = config.getCurrentSize();
            long taskTotal = config.getTotalSize();

            currentSize += taskCurrent;
            allSize += taskTotal;
        }
        ls[0] = currentSize;
        ls[1] = allSize;
        return ls;
    }

    /**
     * On the operate thread, does what stop does but keeps the executor fields after shutting two
     * of them down. It also nulls the context, http config and both receivers and releases
     * CallbackHelper, so later bind calls return at once.
     */
    private static void release() {
        getOperateExecutor();
        operateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (fileTaskInterface != null && fileTaskInterface.get() != null) {
                    if (fileTaskInterface.get().asBinder().isBinderAlive()) {
                        try {
                            fileTaskInterface.get().unregisterReceiveListener(messageReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (uploadInterface != null && uploadInterface.get() != null) {
                    if (uploadInterface.get().asBinder().isBinderAlive()) {
                        try {
                            uploadInterface.get().unregisterReceiveListener(messageReceiverUpload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                cancelAllSync();

                ShutDownManager.setUserStopService(true);
                ShutDownManager.setUserSetCancel(true);
                //准备断开连接
                unbindService();

                if (producerExecutor != null) {
                    producerExecutor.shutdownNow();
                }
                if (queueExecutor != null) {
                    queueExecutor.shutdownNow();
                }
                taskQueue.clear();

                mContext = null;
                httpConfig = null;
                messageReceiver = null;
                messageReceiverUpload = null;
                CallbackHelper.release();
            }
        });
    }

    /**
     * Sets up CallbackHelper, then opens the database from the context or, when a host is given,
     * from the host; init always passes null.
     */
    private static void _init(final Context context, final String host) {
        CallbackHelper.init();
        if (host == null) {
            DataBaseManager.init(context);
        } else {
            DataBaseManager.init(host);
        }
    }

    //检查两个服务是否保持连接,如果没有则尝试绑定
    private static void checkProcessLive() {
        ShutDownManager.setUserStopService(false);
        if (fileTaskInterface == null) {
            fileTaskInterface = new AtomicReference<>();
        }
        if (uploadInterface == null) {
            uploadInterface = new AtomicReference<>();
        }
        if (fileTaskInterface.get() == null) {
            if (!fileServiceBinding.get()) {
                bindFileService();
            }
        }
        if (uploadInterface.get() == null) {
            if (!uploadServiceBinding.get()) {
                bindUploadService();
            }
        }
    }

    /**
     * Called before work is queued on any of the three executors, since stop can leave them null.
     */
    private static void checkExecutors() {
        getOperateExecutor();
        getQueueExecutor();
        getProducerExecutor();
    }

    /**
     * Locks on the class, the same monitor the synchronized static methods hold, so two callers
     * cannot each create an executor.
     */
    private static void getOperateExecutor() {
        synchronized (UploadManage.class) {
            if (operateExecutor == null) {
                operateExecutor = Executors.newSingleThreadExecutor();
            }
        }
    }

    /**
     * Core and maximum size are both 1, so one producer task runs at a time while the rest wait in
     * the priority queue, which orders them by ProducerTask's natural ordering; the queue is kept
     * in runnables for the cancel helpers.
     */
    private static void getProducerExecutor() {
        synchronized (UploadManage.class) {
            if (producerExecutor == null) {
                runnables = new PriorityBlockingQueue<>();
                producerExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, runnables, new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
    }

    private static void getQueueExecutor() {
        synchronized (UploadManage.class) {
            if (queueExecutor == null) {
                queueExecutor = Executors.newSingleThreadExecutor();
            }
        }
    }

    /**
     * 注销监听并断开服务连接
     */
    private synchronized static void closeService() {
        LogUtil.i("closeService");
        if (fileTaskInterface != null && fileTaskInterface.get() != null) {
            if (fileTaskInterface.get().asBinder().isBinderAlive()) {
                try {
                    fileTaskInterface.get().unregisterReceiveListener(messageReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (uploadInterface != null && uploadInterface.get() != null) {
            if (uploadInterface.get().asBinder().isBinderAlive()) {
                try {
                    uploadInterface.get().unregisterReceiveListener(messageReceiverUpload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ShutDownManager.setUserStopService(true);
        ShutDownManager.setUserSetCancel(false);
        //准备断开连接
        unbindService();
        fileTaskInterface = null;
        uploadInterface = null;
        needSetHttp = true;
    }

    /**
     * Negative limits are ignored; zero and above go to ShutDownManager.
     */
    public static void setMemoryLimit(final long mLimit) {
        if (mLimit >= 0) {
            ShutDownManager.setMemoryLimit(mLimit);
        }
    }

    /**
     * Queues one ProducerTask per config, using the config's priority, so higher-priority configs
     * leave the pool's queue first.
     */
    private static void changeAndPutTaskConfig(final List<UploadConfig> configs) {
        if (producerExecutor == null) return;
        if (configs == null) return;
        if (configs.isEmpty()) return;
        for (final UploadConfig uploadConfig : configs) {
            producerExecutor.execute(new ProducerTask(uploadConfig.getPriority()) {
                @Override
                public void run() {
                    synchronized (taskQueueLock) {
                        // The cancel flag is checked at the start and again after each slow step,
                        // because taskCancelAll can set it on a waiting task at any time before it
                        // runs.
                        if (isCancel()) {
                            return;
                        }

                        // The running task has already left runnables, so it never gets new cancel
                        // marks. Because the whole check and offer hold taskQueueLock, a cancel
                        // that comes later removes the offered entry from taskQueue instead.
                        List<String> cancelGroupIds = getCancelGroups();
                        List<String> cancelTags = getCancelTags();

                        // Checked again here because the tag may have been stored or resubmitted
                        // since uploadFiles filtered it; 1 or -1 ends the task without creating a
                        // second record.
                        int state = checkTaskExistAndUpload(uploadConfig);
                        if (state == 1 || state == -1) {
                            //已经在上传过程中,不重复处理
                            return;
                        }
                        // Null when the config has no file path, url path or uri; changeData has
                        // then already sent the error callback.
                        UploadTaskConfig config = changeData(uploadConfig);

                        if (config == null) {
                            //文件找不到了,无法正常上传
                            return;
                        }
                        if (isCancel()) {
                            return;
                        }
                        if (config.getTag() != null) {
                            for (String cancel : cancelTags) {
                                if (config.getTag().equals(cancel)) {
                                    return;
                                }
                            }
                        }

                        String[] groupIds = config.getGroupId();
                        if (groupIds != null) {
                            for (String id : groupIds) {
                                for (String cancel : cancelGroupIds) {
                                    if (cancel == null) continue;
                                    if (TextUtils.equals(id, cancel)) {
                                        return;
                                    }
                                }
                            }
                        }
                        if (isCancel()) {
                            return;
                        }
                        // Saved before it is offered, so checkTaskClear sees the task; stopTimer
                        // then keeps a pending close from unbinding the services while work is
                        // queued.
                        saveData(config);
                        stopTimer();
                        taskQueue.offer(config);
                    }

                    // Called outside the lock; if a drain loop is already running, this returns at
                    // once and the loop picks up the new entry.
                    startQueue();//开始执行上传
                }
            });
        }
    }

    /**
     * Same checks as changeAndPutTaskConfig except the existence recheck, conversion and saving,
     * since these records already exist; the cancel lists still apply.
     */
    private static void putTaskConfig(final List<UploadTaskConfig> configs) {
        //已保存的任务直接入队,不需要变换参数和保存
        if (producerExecutor == null) return;
        if (configs == null) return;
        if (configs.isEmpty()) return;
        for (final UploadTaskConfig taskConfig : configs) {
            producerExecutor.execute(new ProducerTask(taskConfig.getPriority()) {
                @Override
                public void run() {
                    synchronized (taskQueueLock) {
                        if (isCancel()) {
                            return;
                        }
                        List<String> cancelGroupIds = getCancelGroups();
                        List<String> cancelTags = getCancelTags();

                        if (taskConfig.getTag() != null) {
                            for (String cancel : cancelTags) {
                                if (taskConfig.getTag().equals(cancel)) {
                                    return;
                                }
                            }
                        }

                        String[] groupIds = taskConfig.getGroupId();
                        if (groupIds != null) {
                            for (String id : groupIds) {
                                for (String cancel : cancelGroupIds) {
                                    if (cancel == null) continue;
                                    if (TextUtils.equals(id, cancel)) {
                                        return;
                                    }
                                }
                            }
                        }
                        if (isCancel()) {
                            return;
                        }
                        taskQueue.offer(taskConfig);
                    }

                    startQueue();//开始执行上传
                }
            });
        }
    }

    /**
     * Without a file-service proxy every config goes back into taskQueue. Otherwise each task's
     * group ids are removed from CallbackHelper first. VIDEO tasks go to uploadVideo and every
     * other type, audio included, to uploadImage, images first. Each remote call has its own try,
     * so a failure of one does not stop the other.
     */
    private static void upload(List<UploadTaskConfig> configs) {
        LogUtil.i("uploadmanage enter upload");
        if (fileTaskInterface == null || fileTaskInterface.get() == null) {
            //服务未连接,重新放回队列
            for (UploadTaskConfig config : configs) {
                taskQueue.offer(config);
            }
        } else {
            List<UploadTaskConfig> configsVideo = new ArrayList<>();
            List<UploadTaskConfig> configsImage = new ArrayList<>();
            for (UploadTaskConfig config : configs) {
                String[] groupIds = config.getGroupId();
                if (groupIds == null) continue;
                for (String id : groupIds) {
                    CallbackHelper.deleteGroupId(id);
                }

                if (config.getFileType() == UploadTaskConfig.VIDEO) {
                    configsVideo.add(config);
                } else {
                    configsImage.add(config);
                }
                LogUtil.i("upload fileType" + config.getFileType() + "tag" + config.getTag());
            }
            if (!configsImage.isEmpty()) {
                try {
                    fileTaskInterface.get().uploadImage(configsImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!configsVideo.isEmpty()) {
                try {
                    fileTaskInterface.get().uploadVideo(configsVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new task record with a fresh task id from the database and status 0, copying the
     * compression, video, watermark, protocol and credential fields. The current version is
     * stamped on it, and the upgrade check compares stored versions against it. A file type other
     * than IMAGE, VIDEO or AUDIO leaves the task's type unset.
     */
    private static UploadTaskConfig changeData(UploadConfig config) {
        if (config == null) return null;
        UploadTaskConfig taskConfig = new UploadTaskConfig();
        String path = config.getFilePath();
        String upath = config.getUrlPath();
        Uri uri = config.getFileUri();
        // All three sources empty means there is nothing to read, so an error is sent with task id
        // -1 and no record is created.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(upath) && uri == null) {
            //无法正常上传文件,文件不存在
            CallbackHelper.sendError(-1, config.getGroupIds(), config.getTag(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, config.getFilePath(), "file not exist uploadconfig");
            return null;
        }

        taskConfig.setFilePath(config.getFilePath());

        taskConfig.setTaskId(DataBaseManager.createTaskId());
        taskConfig.setGroupId(config.getGroupIds());
        taskConfig.setWidth(config.getCompressWidth());
        taskConfig.setHeight(config.getCompressHeight());
        taskConfig.setPhotoSize(config.getPhotoSize());
        taskConfig.setTag(config.getTag());
        taskConfig.setStatus(0);
        if (!TextUtils.isEmpty(config.getFilePath())) {
            File file = new File(config.getFilePath());
            // File.length returns 0 for a missing file, so a path that no longer exists gives a
            // total size of 0 rather than an error; a uri or url source leaves the size unset.
            taskConfig.setTotalSize(file.length());
        }
        taskConfig.setExt(FileUtils.getFileType(taskConfig.getFilePath()));

        taskConfig.setTransCode(config.isTransCode());
        taskConfig.setVideoStart(config.getVideoStart());
        taskConfig.setVideoEnd(config.getVideoEnd());
        taskConfig.setHWDecodec(config.isHWDecodec());
        taskConfig.setHighDefinition(config.isHighDefinition());
        taskConfig.setCrf(config.getCrf());
        taskConfig.setBlockSize(config.getBlockSize());
        taskConfig.setVideoFpsNum(config.getVideoFpsNum());
        taskConfig.setVideoFpsDen(config.getVideoFpsDen());
        taskConfig.setVideoBitrate(config.getVideoBitrate());
        taskConfig.setSwCoderOnly(config.isSwCoderOnly());

        taskConfig.setImageQuality(config.getQuality());
        switch (config.getFileType()) {
            case IMAGE:
                taskConfig.setFileType(UploadTaskConfig.IMAGE);
                break;
            case VIDEO:
                taskConfig.setFileType(UploadTaskConfig.VIDEO);
                break;
            case AUDIO:
                taskConfig.setFileType(UploadTaskConfig.AUDIO);
                break;
        }
        taskConfig.setAddWaterMark(config.isAddWaterMark());
        taskConfig.setWaterMarkLocation(config.getWaterMarkLocation());
        taskConfig.setWaterMarkText(config.getWaterMarkText());
        taskConfig.setWaterMarkIcon(config.getWaterMarkIcon());
        taskConfig.setWaterMarkIcon2(config.getWaterMarkIcon2());
        taskConfig.setWaterMarkChart(config.getWaterMarkChart());
        taskConfig.setWaterMarkChart2(config.getWaterMarkChart2());
        taskConfig.setWaterMarkLocationEvent(config.getWaterMarkLocationEvent());
        taskConfig.setWaterMarkTextEvent(config.getWaterMarkTextEvent());

        taskConfig.setProtocol(config.getProtocol());
        taskConfig.setUrlPath(config.getUrlPath());
        taskConfig.setFarm(config.getFarm());
        taskConfig.setOrgFid(config.getOrgFid());
        taskConfig.setOrgSecret(config.getOrgSecret());
        taskConfig.setDuration(config.getDuration());
        taskConfig.setBlockMode(config.getBlockMode());
        taskConfig.setOriginType(config.isUseUri() ? 1 : 0);
        taskConfig.setFileUri(config.getFileUri());
        taskConfig.setVersion(ShutDownManager.getCurrentVersion());
        taskConfig.setDecodeThreadNum(config.getDecodeThreadNum());
        taskConfig.setEncodeThreadNum(config.getEncodeThreadNum());
        taskConfig.setUseOriginFileWhileCompressError(config.isUseOriginFileWhileCompressError());

        taskConfig.setPriority(config.getPriority());
        taskConfig.setAllowWifiControl(config.isAllowWifiControl());

        return taskConfig;
    }

    /**
     * Writes the task record, then the tag index and the group index, which getTaskConfig,
     * getTaskIdByTag and the group lookups read.
     */
    private static void saveData(UploadTaskConfig config) {
        DataBaseManager.saveUploadTask(config);
        DataBaseManager.saveTaskTag(config);
        DataBaseManager.addTaskIdByGroup(config.getTaskId(), config.getGroupId());
    }

    /**
     * When the stored version is older than the current one, it clears the database at once under
     * updateLock. Cache-file deletion and saving the new version are then queued on delService.
     * Otherwise it reloads all tasks and task ids on the operate thread and then clears initDoing.
     */
    private static void checkTaskAndBindService() {
        //如果版本升级,清除数据库和缓存文件并保存新版本
        ShutDownManager.setUserStopService(false);

        if (ShutDownManager.getVersion() < ShutDownManager.getCurrentVersion()) {
            synchronized (updateLock) {
                DataBaseManager.clearAll();
            }
            if (delService != null) {
                delService.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileManager.clearAllCacheFiles();
                        ShutDownManager.saveVersion();
                    }
                });
            }
        } else {
            getOperateExecutor();
            operateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (updateLock) {
                        DataBaseManager.getAllTaskAndInitTaskId();
                    }

                    initDoing.set(false);
                }
            });
        }
    }

    /**
     * The binding flag is set before the bind so concurrent checks skip a second one;
     * BIND_AUTO_CREATE starts the service process if it is not running.
     */
    private static void bindFileService() {
        if (mContext == null) return;
        LogUtil.i("bindFileService: ");
        fileServiceBinding.set(true);
        Intent intent = new Intent(mContext, FileTaskService.class);
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same as bindFileService, for the upload service and connectionUpload.
     */
    private static void bindUploadService() {
        if (mContext == null) return;
        LogUtil.i("bindUploadService: ");
        uploadServiceBinding.set(true);
        Intent intent = new Intent(mContext, UploadTaskService.class);
        mContext.bindService(intent, connectionUpload, Context.BIND_AUTO_CREATE);
    }

    /**
     * 按照groupId获取任务状态的结果
     *
     * @param groupId 组id
     * @return 任务列表
     */
    public static List<UploadTaskConfig> getTasksByGroup(String groupId) {
        // Returns null before init, otherwise the stored records for the group.
        if (!initEnd) {
            LogUtil.e("UploadManage uninit");
            return null;
        }
        return DataBaseManager.getGroupTaskConfigs(groupId);
    }

    /**
     * 按照tag清除任务
     */
    static void clearTask(final String tag) {
        HashSet<Long> ids = DataBaseManager.getTaskIdByTag(tag);
        if (ids == null || ids.isEmpty()) return;
        for (long id : ids) {
            clearTask(id, null);
        }
    }

    /**
     * 按照groupId清除任务
     */
    static void clearGroup(final String groupId) {
        LogUtil.i("uploadmanager clearTaskCache groupid -- " + groupId);

        GroupTaskConfig config = DataBaseManager.getGroupConfig(groupId);
        if (config != null && config.getList() != null) {
            for (long id : config.getList()) {
                UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(id);
                clearTaskCache(taskConfig);
            }
        }
        DataBaseManager.clearTaskByGroup(groupId);
    }

    /**
     * Runs synchronously on the calling thread; cancelAllSync calls it from the operate thread.
     */
    static void clearAll() {
        FileManager.clearAllCacheFiles();
        DataBaseManager.clearAll();
        ShutDownManager.delHost();
    }

    static void clearAllDB() {
        DataBaseManager.clearAll();
    }

    /**
     * The cache is cleared on delService, so the method returns before the files are gone.
     */
    static void clearTaskCache(final UploadTaskConfig config) {
        LogUtil.d("uploadmanager clearTaskCache enter taskid");
        if (delService == null) {
            delService = Executors.newSingleThreadExecutor();
        }
        delService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("uploadmanager run del cache");
                FileManager.clearCache(config);
            }
        });
    }

    static void clearTaskDB(final long taskId) {
        LogUtil.d("uploadmanager clearTaskDB enter taskid -- " + taskId);
        if (delService == null) {
            delService = Executors.newSingleThreadExecutor();
        }
        delService.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseManager.clearTask(taskId);
            }
        });
    }

    /**
     * On one delService task, clears the cache by config, then by id, then deletes the database
     * record, so the record stays until its files have been cleared.
     */
    static void clearTask(final long taskId, final UploadTaskConfig config) {
        LogUtil.d("uploadmanager clearTask taskid" + taskId);
        if (delService == null) {
            delService = Executors.newSingleThreadExecutor();
        }

        delService.execute(new Runnable() {
            @Override
            public void run() {
                FileManager.clearCache(config);
                FileManager.clearCache(taskId);
                DataBaseManager.clearTask(taskId);
            }
        });
    }

    /**
     * Deletes the task record on the calling thread instead of delService.
     */
    static void clearTaskSync(long taskId) {
        DataBaseManager.clearTask(taskId);
    }

    private static void unbindService() {
        if (mContext == null) return;
        // The stop flag is set before unbinding so the death recipients do not rebind.
        ShutDownManager.setUserStopService(true);
        try {
            mContext.unbindService(connection);
            mContext.unbindService(connectionUpload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An instance method: scans the running app processes for this pid and returns its name, or
     * null when the list is null or has no match.
     */
    private String getProcessName(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();
        if (procList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 使用线程池模拟任务队列执行
     */
    private static void startQueue() {
        LogUtil.i("uploadmanage startQueue");
        if (isRunning) return;
        isRunning = true;
        checkExecutors();
        queueExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                while (true) {
                    if (taskQueue == null) break;
                    // isRunning is cleared before the queue is checked again, so an entry offered
                    // after the empty check still gets a new drain loop instead of waiting in the
                    // queue.
                    if (taskQueue.isEmpty()) {
                        isRunning = false;
                        if (!taskQueue.isEmpty()) startQueue();
                        return;
                    }
                    UploadTaskConfig uploadTaskConfig = taskQueue.poll();
                    if (uploadTaskConfig == null) {
                        isRunning = false;
                        if (!taskQueue.isEmpty()) startQueue();
                        return;
                    }
                    List<UploadTaskConfig> list = new ArrayList<>();
                    list.add(uploadTaskConfig);
                    upload(list);
                }
                isRunning = false;
            }
        });
    }

    /**
     * ConcurrentLinkedQueue's iterator allows removal while other threads offer; entries added
     * after iteration starts may not be seen.
     */
    private static void removeTaskFromQueue(String tag) {
        if (TextUtils.isEmpty(tag) || taskQueue == null) return;
        Iterator<UploadTaskConfig> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            UploadTaskConfig config = iterator.next();
            if (config == null) continue;
            if (tag.equals(config.getTag())) {
                iterator.remove();
            }
        }
    }

    /**
     * The parameter is a group id; every queued entry that lists it among its group ids is
     * removed.
     */
    private static void removeGroupTaskFromQueue(String tag) {
        if (TextUtils.isEmpty(tag) || taskQueue == null) return;
        Iterator<UploadTaskConfig> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            UploadTaskConfig config = iterator.next();
            if (config == null) continue;
            if (config.getGroupId() == null) continue;
            for (String id : config.getGroupId()) {
                if (TextUtils.equals(id, tag)) {
                    iterator.remove();
                }
            }
        }
    }

    private static void removeAllFromQueue() {
        taskQueue.clear();
    }

    /**
     * Marks only producer tasks still waiting in runnables; the running task is handled by
     * taskQueueLock, as noted in changeAndPutTaskConfig.
     */
    private static void addCancelTag(String tag) {
        if (runnables == null) return;
        for (Runnable runnable : runnables) {
            if (runnable instanceof ProducerTask) {
                ProducerTask task = (ProducerTask) runnable;
                task.addCancelTags(tag);
            }
        }
    }

    private static void addCancelGroup(String groupId) {
        if (runnables == null) return;
        for (Runnable runnable : runnables) {
            if (runnable instanceof ProducerTask) {
                ProducerTask task = (ProducerTask) runnable;
                task.addCancelGroups(groupId);
            }
        }
    }

    /**
     * Sets the cancel flag on every waiting producer task, which then returns at its next isCancel
     * check without queuing anything.
     */
    private static void taskCancelAll() {
        if (runnables == null) return;
        for (Runnable runnable : runnables) {
            if (runnable instanceof ProducerTask) {
                ProducerTask task = (ProducerTask) runnable;
                task.setCancel(true);
            }
        }
    }

    /**
     * Compares the process name with the package name plus a suffix; for a package named pkg,
     * process pkg:file gives 1, pkg:upload gives 2, and pkg or any other name gives 3.
     */
    private static int checkProcess() {

        ActivityManager am = (ActivityManager) Utils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningAppProcesses();
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        String packageName = Utils.getApp().getPackageName();
        if (currentProcessName != null) {
            if (currentProcessName.equals(packageName + ":file")) {
                //文件处理进程
                return 1;
            } else if (currentProcessName.equals(packageName + ":upload")) {
                //上传进程
                return 2;
            }
        }
        //其他进程
        return 3;
    }

    /**
     * Creates the thread and handler once; later calls return without change, so every timer
     * message runs on the same looper.
     */
    private static void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("timer handler");
            handlerThread.start();
            shutDownHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    int what = msg.what;
                    if (what == WHAT_TIMER) {
                        //timer message
                        closeService();
                    }
                }
            };
        }
    }


    /**
     * 延时关闭服务,不检查是否还有未完成的任务
     */
    private static void startInitTimer() {
        LogUtil.i("startInitTimer");
        initHandler();
        shutDownHandler.removeMessages(WHAT_TIMER);
        Message message = shutDownHandler.obtainMessage(WHAT_TIMER);
        shutDownHandler.sendMessageDelayed(message, TIME_INIT_SPACE);
    }

    /**
     * 延时关闭服务
     */
    private static void startTimer() {
        LogUtil.i("startTimer");
        initHandler();
        if (checkTaskClear()) {
            //还有任务存在的情况下不启动关闭
            shutDownHandler.removeMessages(WHAT_TIMER);
            Message message = shutDownHandler.obtainMessage(WHAT_TIMER);
            shutDownHandler.sendMessageDelayed(message, TIME_SPACE);
        }
    }

    /**
     * 取消延时关闭服务
     */
    private static void stopTimer() {
        LogUtil.i("stop timer");
        initHandler();
        if (shutDownHandler == null) return;
        shutDownHandler.removeMessages(WHAT_TIMER);
    }


    /**
     * Returns new objects carrying only the task id and group ids of each input; null or empty
     * input gives an empty list.
     */
    private static List<UploadTaskConfig> fitTaskConfig(List<UploadTaskConfig> configs) {
        List<UploadTaskConfig> configList = new ArrayList<>();
        if (configs == null || configs.isEmpty()) return configList;
        for (UploadTaskConfig config : configs) {
            UploadTaskConfig uploadTaskConfig = new UploadTaskConfig();
            uploadTaskConfig.setTaskId(config.getTaskId());
            uploadTaskConfig.setGroupId(config.getGroupId());
            configList.add(uploadTaskConfig);
        }
        return configList;
    }

    /**
     * Origin type 1 takes the uri's path; otherwise the file path, or the url path when the file
     * path is empty. The MD5 of that path goes out with the task id, tag and groups.
     */
    private static void sendCancelMsg(UploadTaskConfig config) {
        String path = null;
        if (config.getOriginType() == 1) {
            Uri uri = config.getFileUri();
            if (uri != null) {
                path = uri.getPath();
            }
        } else {
            if (!TextUtils.isEmpty(config.getFilePath())) {
                path = config.getFilePath();
            } else if (!TextUtils.isEmpty(config.getUrlPath())) {
                path = config.getUrlPath();
            }
        }
        String filePath = MD5Digest.MD5Encode(path, "utf-8");
        CallbackHelper.sendCancelMsg(config.getTaskId(), config.getTag(), config.getGroupId(), filePath);
    }

    /**
     * 1 在数据库找到任务且正在上传、已完成或已重新提交
     * 0 不存在上传的任务,直接开始
     * -1 配置为空
     */
    private static int checkTaskExistAndUpload(UploadConfig config) {
        if (config == null) {
            return -1;
        }
        List<UploadTaskConfig> configs = DataBaseManager.getTaskConfig(config.getTag());
        if (configs == null || configs.isEmpty()) {
            return 0;
        } else {
            for (UploadTaskConfig taskConfig : configs) {
                try {
                    // An exception here, including a null uploadInterface field, is caught, and
                    // the status checks below still run.
                    if (uploadInterface.get() != null) {
                        int result = uploadInterface.get().isTaskRunning(taskConfig.getTaskId());
                        if (result == 1) {
                            //正在上传
                            return 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (taskConfig.getStatus() == 6) {
                    return 1;
                }
                if (taskConfig.getStatus() == -3) {
                    //重置任务,并重新开始
                    DataBaseManager.setSubStatus(taskConfig.getTaskId(), 100);
                    uploadExistTask(config.getTag());
                    LogUtil.i("uploadExistTask tag" + taskConfig.getTag());
                    return 1;
                }
                if (taskConfig.getStatus() == -2) {
                    //清除任务,重新开始
                    FileManager.clearCache(taskConfig.getTaskId());
                    DataBaseManager.clearTask(taskConfig.getTaskId());
                    return 0;
                }
                DataBaseManager.setSubStatus(taskConfig.getTaskId(), 100);
                uploadExistTask(config.getTag());
                LogUtil.i("uploadExistTask tag" + taskConfig.getTag());
                return 1;
            }
        }
        return 0;
    }

    /**
     * Removes a config whose tag has a stored record that the upload service reports as running or
     * that has status 6; tags with no stored record stay. For example, [A running, B status 0]
     * becomes [B].
     */
    private static void filterTaskList(List<UploadConfig> tempList) {
        if (tempList == null || tempList.isEmpty()) return;
        Iterator<UploadConfig> iterator = tempList.iterator();
        while (iterator.hasNext()) {
            UploadConfig next = iterator.next();
            if (next == null) continue;
            List<UploadTaskConfig> configs = DataBaseManager.getTaskConfig(next.getTag());
            if (configs.isEmpty()) continue;
            for (UploadTaskConfig taskConfig : configs) {
                try {
                    if (uploadInterface.get() != null) {
                        int result = uploadInterface.get().isTaskRunning(taskConfig.getTaskId());
                        if (result == 1) {
                            //正在上传
                            iterator.remove();
                            continue;
                        }
                    }
                    if (taskConfig.getStatus() == 6) {
                        //已经上传完成的
                        iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends onTaskStart2 at most once per tag in this process. The tag is recorded only when a
     * MessageListener is set, so a tag sent before any listener exists is announced on a later
     * submission. When FileUtils.getFileType throws, the type falls back to .jpg, .mp4 or .mp3 by
     * the config's file type.
     */
    private static void sendTaskStart2(UploadConfig config) {
        if (config == null) return;
        String tag = config.getTag();
        Long aLong = sendStartRecordMap.get(tag);
        if (aLong != null) return;

        String path = null;
        if (config.isUseUri()) {
            Uri uri = config.getFileUri();
            if (uri != null) {
                path = uri.getPath();
            }
        } else {
            if (!TextUtils.isEmpty(config.getFilePath())) {
                path = config.getFilePath();
            } else if (!TextUtils.isEmpty(config.getUrlPath())) {
                path = config.getUrlPath();
            }
        }
        String filePath = MD5Digest.MD5Encode(path, "utf-8");

        String type = null;
        try {
            type = FileUtils.getFileType(path);
        } catch (Exception e) {
            switch (config.getFileType()) {
                case IMAGE:
                    type = ".jpg";
                    break;
                case VIDEO:
                    type = ".mp4";
                    break;
                case AUDIO:
                    type = ".mp3";
                    break;
            }
        }
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onTaskStart2(tag, path, filePath, type);
            sendStartRecordMap.put(tag, SystemClock.elapsedRealtime());
        }
    }

    private static void setHttpConfig(Context context, HttpConfig httpConfig) {
    }


    /**
     * Registered through addProgressListener; the int returned by onGroupTaskEnd, onTaskEnd and
     * onError goes back to CallbackHelper, which invokes these methods.
     */
    public interface ProgressListener {
        public void onTaskStart(long taskId, String groupId, String tag, List<String> groupIds, boolean isVideo);

        public void onTaskUploadStart(long taskId, String groupId, String tag, List<String> groupIds);

        public void onTaskProgress(long taskId, String groupId, String tag, List<String> groupIds, long current, long total);

        public void onGroupProgress(String groupId, long current, long total);

        public void onGroupSizeProgress(String groupId, long current, long total);

        public int onGroupTaskEnd(String groupId, boolean success);

        public int onTaskEnd(long taskId, String groupId, String tag, String value, List<String> otherGroupIds, String filePath);

        public int onError(long taskId, String groupId, String tag, List<String> otherGroupIds, int errorCode, String error);

        public void onCancel(long taskId, String groupId, String tag, List<String> otherGroupIds);
    }

    /**
     * Registered through addServiceListener; onPrepared follows a file-service connect or a
     * repeated init, onError a null file-service proxy, and onServiceReBind a rebind after a
     * service death.
     */
    public interface ServiceListener {
        public void onPrepared();

        public void onError();

        public void onServiceReBind();
    }

    /**
     * The single listener set by setMessageListener; onTaskStart2 is called directly from
     * sendTaskStart2, and the other methods are called by CallbackHelper.
     */
    public interface MessageListener {
        public void onResult(long taskId, String tag, String[] groupIds, boolean fromMerge, String extra, String uploadPath, String filePath, int status, String code, HttpConfig config, String json, long dur);

        public void onCancel(long taskId, String tag, String[] groupId, String filePath);

        public void onStep(long taskId, String tag, String[] groupId, String filePath, int status, String msg);

        public void onTaskStart(long taskId, String tag, String[] groupId, String filePath, String md5, String fileType, HttpConfig config);

        public void onTaskUploadStart(long taskId, String tag, String[] groupId, String filePath, String md5, String fileType, HttpConfig config);

        public void onTaskStart2(String tag, String filePath, String md5, String fileType);

        public void onRequestMessage(String tag, int status, int type, String url, long time, HttpConfig config, long dur);

        public void onRequestStart(String tag, String path, FileType type, HttpConfig config, long dur);
    }

    /**
     * Returning 1 or 2 from onEnd makes getEndTasks and getAllTask delete every stored task under
     * the result's tag.
     */
    public interface EndCallback {
        public int onEnd(UploadResult result);
    }
}
