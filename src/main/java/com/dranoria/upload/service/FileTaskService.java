/*
 * Takes image, audio and video upload jobs from bound clients, prepares each one locally and hands
 * the prepared configuration to UploadTaskService through its Binder interface. Incoming lists
 * pass a status and duplicate filter; then single-threaded priority producers put each job into
 * taskQueue and a placeholder into mTaskMap. One consumer loop drains the queue: jobs whose blocks
 * already exist are sent on, and the rest run as ImageTask or VideoTask, with transcoding videos
 * admitted one at a time through videoTransQueue. Queue edits and cancellation flags meet under
 * taskQueueLock, and work is requeued or buffered while uploadInterface is null.
 */
package com.dranoria.upload.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dw.core.utils.MD5Digest;
import com.dranoria.upload.IFileMessageReceiver;
import com.dranoria.upload.IFileTaskInterface;
import com.dranoria.upload.IUploadInterface;
import com.dranoria.upload.IUploadMessageReceiver;
import com.dranoria.upload.UploadErrorCode;
import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.SwitchConfig;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.manager.CallbackHelper;
import com.dranoria.upload.manager.DataBaseManager;
import com.dranoria.upload.manager.FileManager;
import com.dranoria.upload.manager.NetWorkManager;
import com.dranoria.upload.manager.ShutDownManager;
import com.dranoria.upload.manager.SwitchManager;
import com.dranoria.upload.task.BaseTask;
import com.dranoria.upload.task.ImageTask;
import com.dranoria.upload.task.ProducerTask;
import com.dranoria.upload.task.VideoTask;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.ProcessUtils;
import com.dranoria.upload.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileTaskService extends Service {
    private String TAG = FileTaskService.class.getSimpleName();
    /**
     * Clients registered through mBinder. Broadcasts to them are serialized on object because a
     * RemoteCallbackList allows only one beginBroadcast at a time until finishBroadcast is called.
     */
    private RemoteCallbackList<IFileMessageReceiver> listenerList = new RemoteCallbackList<>();
    /**
     * Static, so it outlives one service instance within the process. Producers offer here under
     * taskQueueLock and the startQueue loop polls it. Configs are also pushed back here when there
     * is no upload connection, to be polled again later.
     */
    private static ConcurrentLinkedQueue<UploadTaskConfig> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Configs parked here are moved into taskQueue and the queue is cleared, under taskQueueLock,
     * by checkNetWorkAndStart off a mobile network, by setWifiUpload(false) and by progress from a
     * wifi-controlled task.
     */
    private static ConcurrentLinkedQueue<UploadTaskConfig> tempTaskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Transcoding video configs waiting for the single transcode slot, kept in descending priority
     * by offerAndSortTaskConfig. Each end callback of a transcoding VideoTask polls the head of
     * this queue and starts it.
     */
    private static ConcurrentLinkedQueue<UploadTaskConfig> videoTransQueue = new ConcurrentLinkedQueue<>();
    /**
     * Work queue of producerExecutor, which the cancel paths walk to flag producers that have not
     * run yet. Without a comparator, a PriorityBlockingQueue orders by natural ordering, so
     * submitted runnables must be Comparable; each ProducerTask is built with its config's
     * priority.
     */
    private static PriorityBlockingQueue<Runnable> runnables;
    private AtomicBoolean serviceStop = new AtomicBoolean(false);
    private static ExecutorService producerExecutor;
    /**
     * Lets at most one consumer loop run on queueExecutor at a time. It belongs to the instance,
     * unlike the static taskQueue it guards.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private static ExecutorService queueExecutor;
    private ThreadPoolExecutor imageExecutor;
    private ExecutorService videoExecutor;
    /**
     * True while a transcoding VideoTask holds the slot. It is reset in onCreate so that a new
     * instance in the same process does not inherit a stale true.
     */
    private static AtomicBoolean videoTaskRunning = new AtomicBoolean(false);
    /**
     * Maps a task id to the task preparing it. A producer inserts an empty BaseTask placeholder.
     * doImageTask and addVideoTask then swap in the real task with replace, which succeeds only
     * while the entry still exists. Removing an entry before that swap therefore keeps the task
     * from ever running.
     */
    private final ConcurrentHashMap<Long, BaseTask> mTaskMap = new ConcurrentHashMap<>();
    /**
     * Configs buffered by addCacheMethod while uploadInterface is null. onServiceConnected sends
     * and clears them, and the cancel methods filter them.
     */
    private final List<UploadTaskConfig> mCacheInitList = Collections.synchronizedList(new ArrayList<UploadTaskConfig>());
    private IUploadInterface uploadInterface;
    private final Object object = new Object();
    /**
     * Held by producers while they check cancellation and offer, by the cancel methods while they
     * clear queues and flag producers, and by every path that flushes tempTaskQueue or
     * videoTransQueue.
     */
    private static final Object taskQueueLock = new Object(); // 自定义锁
    /**
     * Single-thread executor for deletions, created on first use. clearCancelTask and
     * findCacheConfig shut it down and null it after queuing work. ExecutorService.shutdown still
     * runs the tasks already submitted, and the next delTask creates a fresh executor.
     */
    private static ExecutorService delService;
    /**
     * Public static switch written by setWifiUpload. When true, a task that allows wifi control
     * and starts on a mobile network is marked true in netMobile.
     */
    public static boolean wifiUpload = false;
    /**
     * String ids of tasks accepted by filterTaskList and not yet released, used to drop duplicate
     * submissions. isAllClear reports 1 only when the list is empty. Error, stop and cancel
     * callbacks remove ids, and binder death clears the whole list.
     */
    private static final List<String> taskIdList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Per task id, true when the task started while wifiUpload was on, the task allowed wifi
     * control and the device was on a mobile network. sendTaskStart reads this flag and sends its
     * inverse to receivers.
     */
    public static ConcurrentHashMap<Long, Boolean> netMobile = new ConcurrentHashMap<>();

    static {
        // Loads the native library once, when the class is initialized and before any instance
        // exists. If loading fails, UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("veffwrapper");
    }

    /**
     * Runs on a Binder thread when the upload service's binder dies. It drops the dead connection
     * and queued work, flags waiting producers, stops every tracked task and forgets all ids, then
     * rebinds unless the user stopped the service.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            LogUtil.i("uploadService deathRecipient");
            if (uploadInterface != null){
                // Unlinking detaches this recipient from the dead binder. Setting the field to
                // null makes the other paths requeue or buffer until onServiceConnected runs
                // again.
                uploadInterface.asBinder().unlinkToDeath(this, 0);
                uploadInterface = null;
            }
            synchronized (taskQueueLock) {
                taskQueue.clear();
                videoTransQueue.clear();
                // Only producers still waiting in runnables are reached here. Each one that is
                // flagged returns at once when it runs, without queuing its config.
                for (Runnable runnable : runnables) {
                    //如果当前线程是优先级线程即还在生产阶段(开启生产的任务),取消该生产任务
                    if (runnable instanceof ProducerTask) {
                        ((ProducerTask) runnable).setCancel(true);
                    }
                }
            }
            // Placeholders and real tasks alike are stopped and their entries removed. A later
            // replace for those ids then returns null, so tasks built afterwards are not executed.
            if (!mTaskMap.isEmpty()) {
                synchronized (mTaskMap){
                    Iterator<Map.Entry<Long, BaseTask>> iterator = mTaskMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        BaseTask baseTask = iterator.next().getValue();
                        if (baseTask != null) {
                            baseTask.stop();
                        }
                        iterator.remove();
                    }
                }
            }
            mTaskMap.clear();
            // Clearing the ids lets the same tasks pass filterTaskList again when they are
            // resubmitted after reconnecting.
            taskIdList.clear();
            // Rebinding reuses connection, whose onServiceConnected registers messageReceiver and
            // the death link again.
            if (!ShutDownManager.isUserStop()) {
                bindService(new Intent(FileTaskService.this, UploadTaskService.class), connection, BIND_AUTO_CREATE);
            }
        }
    };

    /**
     * Callback object registered with the upload service in onServiceConnected. Only onResultMsg
     * and onTaskProgress change anything; the other callbacks return without effect, and onMsg
     * returns 0.
     */
    private IUploadMessageReceiver messageReceiver = new IUploadMessageReceiver.Stub() {
        @Override
        public int onMsg(int msgCode) throws RemoteException {
            return 0;
        }

        @Override
        public void onTaskEnd(long taskId, List<String> filePaths, String taskConfig) throws RemoteException {

        }

        @Override
        public void onResultMsg(long taskId, boolean result, String path, String ext, int resultCode, String fileUrl) throws RemoteException {
            // Only these two result codes touch local state: the local task with the same id is
            // stopped and its entry is removed from mTaskMap.
            if (resultCode == UploadErrorCode.UPLOAD_ERROR_FILE_BLOCK_NOT_EXIST || resultCode == UploadErrorCode.UPLOAD_NEED_CHANGE_HOST){
                if (!mTaskMap.isEmpty()){
                    synchronized (mTaskMap){
                        Iterator<Map.Entry<Long, BaseTask>> iterator = mTaskMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Long, BaseTask> next = iterator.next();
                            BaseTask baseTask = next.getValue();
                            Long key = next.getKey();
                            // Skips entries whose key differs from taskId or whose task is null.
                            // Example: with keys 5 and 7 and taskId 7, only the task under 7 is
                            // stopped and removed.
                            if (key!= null && taskId != key || baseTask == null){
                                continue;
                            }
                            baseTask.stop();
                            iterator.remove();
                        }
                    }
                }
            }
        }

        @Override
        public void onTaskProgress(long taskId, List<String> filePaths, long progress, long total) throws RemoteException {
            // Progress is acted on only for ids that have a stored config that allows wifi
            // control. Unknown ids return here.
            UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
            if (taskConfig == null){
                return;
            }
            if (taskConfig.isAllowWifiControl()) {
                // Progress from such a task moves every parked config into taskQueue and restarts
                // the consumer. This happens under the lock, so a cancel cannot interleave with
                // the move.
                synchronized (taskQueueLock) {
                    if (tempTaskQueue != null && !tempTaskQueue.isEmpty()) {
                        for (UploadTaskConfig uploadTaskConfig : tempTaskQueue) {
                            taskQueue.offer(uploadTaskConfig);
                        }
                    }
                    if (tempTaskQueue != null) {
                        tempTaskQueue.clear();
                    }
                    if (taskQueue != null && !taskQueue.isEmpty()) {
                        startQueue();
                    }
                    // 遍历 netMobile 集合, 存在移动网络标记时移除当前任务的标记
                    Iterator<Map.Entry<Long, Boolean>> iterator = netMobile.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, Boolean> entry = iterator.next();
                        Boolean value = entry.getValue();
                        if (value != null && value) {
                            netMobile.remove(taskId);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel(long taskId, String path, String ext, List<String> filePaths) throws RemoteException {

        }

        @Override
        public void onGroupProgress(String groupId, long pos, long total) throws RemoteException {

        }

        @Override
        public void onGroupEnd(String groupId, int result) throws RemoteException {

        }

        @Override
        public void onGroupSizeProgress(String groupId, long pos, long total) throws RemoteException {

        }

        @Override
        public void onRequestStart(String requestId) throws RemoteException {

        }

        @Override
        public void onRequestMsg(String requestId, boolean result, int pos, int code, String message, long response) throws RemoteException {

        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        videoTaskRunning.set(false);
        // The database is initialized before anything in this class reads task configs from it.
        DataBaseManager.init(Utils.getApp());
        LogUtil.i("file create");
        // Binding is asynchronous. Until onServiceConnected runs, uploadInterface stays null and
        // finished work is requeued or buffered.
        if (uploadInterface == null) {
            Intent intent = new Intent(this, UploadTaskService.class);
            bindService(intent, connection, BIND_AUTO_CREATE);
            LogUtil.i("file bind upload");
        }
        // The executors and runnables are static, so only the first instance in a process creates
        // them. Later instances reuse them unless onDestroy shut them down and set them to null.
        if (producerExecutor == null) {
            runnables = new PriorityBlockingQueue<>();
            // One worker with an unbounded priority queue. The first task goes straight to the new
            // worker thread; later ones wait and are taken in priority order, so producers run
            // strictly one at a time. The discard-oldest handler only comes into play when a
            // submission is rejected.
            producerExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                    runnables,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        if (queueExecutor == null) {
            // A single thread, together with isRunning, keeps the consumer loop sequential.
            queueExecutor = Executors.newSingleThreadExecutor();
        }
        if (videoExecutor == null) {
            videoExecutor = Executors.newSingleThreadExecutor();
        }
        if (imageExecutor == null) {
            // Up to four ImageTasks prepare files at once, while videos are prepared one at a time
            // on videoExecutor.
            imageExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
        }

    }

    /**
     * Called after each successful connect. It queues deletion of every stored task with status -2
     * without sending an error message, then shuts delService down so the queued deletions still
     * finish.
     */
    private void clearCancelTask() {
        List<UploadTaskConfig> taskConfigs2 = DataBaseManager.getAllTask();
        if (taskConfigs2 == null || taskConfigs2.isEmpty()) {
            return;
        }
        for (UploadTaskConfig uploadTaskConfig : taskConfigs2) {
            if (uploadTaskConfig.getStatus() == -2) {
                LogUtil.i("del config" + uploadTaskConfig.getTaskId() + "-status-" + uploadTaskConfig.getStatus()+"tag"+uploadTaskConfig.getTag());
                delTask(uploadTaskConfig.getTaskId(),false);
            }
        }
        if (delService != null){
            delService.shutdown();
            delService = null;
        }
    }

    /**
     * Restores stored tasks. With clear true, every stored task is deleted and reported as an
     * unknown error. Otherwise, tasks whose status is neither 6 nor -2 get sub-status 100 and are
     * resubmitted through addTask with loop true.
     */
    private void findCacheConfig(boolean clear) {
        LogUtil.i( "findCacheConfig");
        List<UploadTaskConfig> taskConfigs2 = DataBaseManager.getAllTask();
        if (taskConfigs2 == null || taskConfigs2.isEmpty()) {
            return;
        }
        List<UploadTaskConfig> taskConfigs = new ArrayList<>();
        for (UploadTaskConfig uploadTaskConfig : taskConfigs2) {
            LogUtil.i("findCacheConfig  tag -- "+uploadTaskConfig.getTag()+"-status-"+uploadTaskConfig.getStatus());
            if (clear){
                delTask(uploadTaskConfig.getTaskId(), true);
            }else{
                LogUtil.e(uploadTaskConfig.getTaskId() + "-status-" + uploadTaskConfig.getStatus());
                if (uploadTaskConfig.getStatus() != 6 && uploadTaskConfig.getStatus() != -2) {
                    taskConfigs.add(uploadTaskConfig);
                    DataBaseManager.setSubStatus(uploadTaskConfig.getTaskId(), 100);
                }
            }

        }
        if (delService != null){
            delService.shutdown();
            delService = null;
        }
        if (taskConfigs.size() > 0) {
            LogUtil.i("add cache task");
            addTask(taskConfigs, true);
        }
    }

    /**
     * Runs on delService so the caller returns at once. The config is read inside the runnable, so
     * if the task is already gone, sendErrorMsg receives null and returns without reporting.
     */
    private void delTask(final long taskId, final boolean isError) {
        if (delService == null){
            delService =Executors.newSingleThreadExecutor();
        }
        delService.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("file service cache del");
                // Minimum thread priority keeps cleanup from competing with preparation work.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
                if (isError) {
                    sendErrorMsg(taskConfig, UploadErrorCode.UPLOAD_UNKNOWN_ERROR, "unknown error");
                }
                FileManager.clearCache(taskId);
                DataBaseManager.clearTask(taskId);
            }
        });
    }


    /**
     * The order matters. Parked configs are flushed first when not on a mobile network, the list
     * is then filtered in place, and only the remaining configs get producers.
     */
    private void addTask(List<UploadTaskConfig> taskConfigList, boolean loop) {
        checkNetWorkAndStart();
        filterTaskList(taskConfigList);
        putTaskConfig(taskConfigList, loop);
    }

    // 过滤掉已完成、已取消以及正在进行中的任务, 其余任务记录为进行中
    private void filterTaskList(List<UploadTaskConfig> taskConfigList) {
        // Entries are removed through the iterator, so the caller's list is changed and must be
        // mutable. putTaskConfig then receives only the configs that passed.
        Iterator<UploadTaskConfig> iterator = taskConfigList.iterator();
        while (iterator.hasNext()) {
            UploadTaskConfig config = iterator.next();
            if (config.getStatus() != 6 && config.getStatus() != -2) {
                long taskId = config.getTaskId();
                // Holding the list lock makes the check and the add one step, so two concurrent
                // submissions of the same id cannot both pass.
                synchronized (taskIdList) {
                    boolean handled = false;
                    try {
                        // A task the upload service reports as running (return value 1) is dropped
                        // without being recorded. If the call throws RemoteException, the config
                        // falls through to the local duplicate check.
                        if (uploadInterface != null && uploadInterface.isTaskRunning(taskId) == 1) {
                            LogUtil.i("filterTaskList is running in uploadService");
                            iterator.remove();
                            handled = true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (handled) {
                        continue;
                    }
                    boolean doing = false;
                    // Ids are compared as strings. Example: if "42" is already listed, a config
                    // with taskId 42 is removed; otherwise "42" is added and the config is kept.
                    Iterator<String> idIterator = taskIdList.iterator();
                    while (idIterator.hasNext()) {
                        String id = idIterator.next();
                        if (id != null && TextUtils.equals(id, String.valueOf(taskId))) {
                            iterator.remove();
                            LogUtil.i("temp filterTaskList: remove task is doing" + config.getTaskId() + "--tag--"
                                    + config.getTag());
                            doing = true;
                            break;
                        }
                    }
                    if (!doing) {
                        taskIdList.add(String.valueOf(taskId));
                    }
                    continue;
                }
            }
            // Reached only for status 6 or -2, and such configs are always dropped.
            iterator.remove();
            LogUtil.i("filterTaskList: remove" + config.getTaskId() + "--tag--" + config.getTag() + "-status-"
                    + config.getStatus());
        }
    }

    /**
     * Without a connection the configs wait in mCacheInitList for onServiceConnected. Otherwise
     * they go straight to the upload service, and an exception is only logged.
     */
    private void addCacheMethod(List<UploadTaskConfig> taskConfigList) {
        if (uploadInterface == null){
            mCacheInitList.addAll(taskConfigList);
            return;
        }
        try{
            uploadInterface.addUploadTask(taskConfigList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * A null or empty list produces nothing. Each config gets its own ProducerTask carrying its
     * priority, so among producers still waiting, the higher priority runs first.
     */
    private void putTaskConfig(final List<UploadTaskConfig> taskConfigList, boolean loop) {
        if (taskConfigList == null) {
            return;
        }
        if (taskConfigList.isEmpty()) {
            return;
        }

        for (final UploadTaskConfig taskConfig : taskConfigList) {
            producerExecutor.execute(new ProducerTask(taskConfig.getPriority()) {
                @Override
                public void run() {
                    // The whole check-and-offer runs under taskQueueLock. A cancel therefore
                    // either flags this producer before it gets here, or finds the config already
                    // in taskQueue and mTaskMap.
                    synchronized (taskQueueLock) {
                        //这个if为生产过程中取消时跳到这个if
                        if (isCancel()) {
                            return;
                        }
                        // These lists hold the tags and groups that cancelByTag and cancelByGroup
                        // added to this producer while it waited.
                        List<String> cancelGroups2 = getCancelGroups();
                        List<String> cancelTags2 = getCancelTags();
                        LogUtil.d(TAG, "run: taskid--" + taskConfig.getTaskId());
                        //这个if为生产完成之后取消任务时走到这个if
                        if (taskConfig.getTag() != null) {
                            for (String tag : cancelTags2) {
                                if (taskConfig.getTag().equals(tag)) {
                                    return;
                                }
                            }
                        }

                        // A config is dropped if any of its groups matches any cancelled group.
                        // Example: groups a and b with cancelled group b returns without queuing.
                        String[] groupId = taskConfig.getGroupId();
                        if (groupId != null) {
                            for (String groupId2 : groupId) {
                                for (String cancelGroup : cancelGroups2) {
                                    if (cancelGroup != null && TextUtils.equals(groupId2, cancelGroup)) {
                                        return;
                                    }

                                }
                            }
                        }

                        //type默认为0
                        taskConfig.setTaskType(0);
                        //把这个任务塞到临时map中，供取消时使用
                        LogUtil.i(TAG, " task offer taskid" + taskConfig.getTaskId());
                        // The placeholder is put in the map before the config reaches taskQueue,
                        // so a cancel that runs while the config is queued can find and remove it.
                        synchronized (mTaskMap) {
                            mTaskMap.put(taskConfig.getTaskId(), new BaseTask() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                        taskQueue.offer(taskConfig);
                    }
                    // Called outside the lock. If the consumer is already running, this returns at
                    // once and that loop picks up the config.
                    startQueue();
                }
            });
        }
    }


    /**
     * compareAndSet from false to true lets exactly one caller submit the loop, and every other
     * caller returns.
     */
    private void startQueue() {
        if (!isRunning.compareAndSet(false, true)) {
            return;
        }
        queueExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (taskQueue != null) {
                    //如果队列已空则退出
                    if (taskQueue.isEmpty()) {
                        // The flag is cleared before the second emptiness check. A producer that
                        // offered just after the first check, and saw the flag still set, is not
                        // stranded: either its own startQueue wins the flag, or this loop takes
                        // the flag back and continues.
                        isRunning.set(false);
                        if (taskQueue.isEmpty() || !isRunning.compareAndSet(false, true)) {
                            return;
                        }
                        continue;
                    }
                    // poll can still return null if another thread cleared the queue after the
                    // emptiness check.
                    UploadTaskConfig uploadTaskConfig = taskQueue.poll();
                    if (uploadTaskConfig == null) {
                        continue;
                    }
                    ArrayList<UploadTaskConfig> uploadTaskConfigs = new ArrayList<>();
                    uploadTaskConfigs.add(uploadTaskConfig);
                    // Image and audio configs go to doImageTask and every other file type goes to
                    // doVideoTask, one config per call.
                    if (uploadTaskConfig.getFileType() == UploadTaskConfig.IMAGE || uploadTaskConfig.getFileType() == UploadTaskConfig.AUDIO) {
                        doImageTask(uploadTaskConfigs);
                    } else {
                        doVideoTask(uploadTaskConfigs);
                    }
                }
                isRunning.set(false);
            }
        });
    }

    /**
     * Each config whose blocks are all ready is handed to the upload service right away. Any other
     * config is prepared by an ImageTask on imageExecutor, whose callbacks report start, error,
     * finish, cancel and stop.
     */
    private void doImageTask(final ArrayList<UploadTaskConfig> taskList) {
        for (int i = 0; i < taskList.size(); i++) {
            final UploadTaskConfig finalConfig = taskList.get(i);
            if (finalConfig == null) {
                continue;
            }
            final boolean whole = checkSpiltWhole(finalConfig);
            if (whole) {
                LogUtil.i(TAG, "doImageTask: 分块完毕" + finalConfig.getTaskId());
                try {
                    if (uploadInterface == null) {
                        // Without a connection the config goes back on taskQueue and startQueue is
                        // called, so the consumer polls it again.
                        taskQueue.offer(finalConfig);
                        startQueue();
                    } else {
                        sendTaskToUpload(fitTaskConfig(finalConfig));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.i(TAG, "doImageTask: enter Executor");
                final ImageTask[] finaltask = {null};
                ImageTask task = new ImageTask(FileTaskService.this, finalConfig, new ImageTask.ImageTaskCallback() {
                    @Override
                    public void onStart(ImageTask imageTask) {
                        finaltask[0] = imageTask;
                        boolean value = false;
                        // Example: wifiUpload true, a config that allows wifi control and a mobile
                        // network give true; if any of the three is false, the value is false.
                        if (wifiUpload && finalConfig.isAllowWifiControl() && NetWorkManager.isMobileNetwork(FileTaskService.this)) {
                            value = true;
                        }
                        netMobile.put(finalConfig.getTaskId(), value);
                        sendTaskStart(finalConfig);
                    }

                    @Override
                    public void onError(int stepCode, String errStr) {
                        sendErrorMsg(finalConfig, stepCode, errStr);
                        // Errors release both the map entry and the duplicate-check id, so the
                        // same task can be submitted again.
                        mTaskMap.remove(finalConfig.getTaskId());
                        taskIdList.remove(String.valueOf(finalConfig.getTaskId()));
                    }

                    @Override
                    public void onFinish(UploadTaskConfig config) {
                        if (uploadInterface == null) {
                            LogUtil.i("tempQ image file Finish: addcache --tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                            // The map entry is dropped, but the id stays in taskIdList, so the
                            // requeued config is still treated as in progress by filterTaskList.
                            mTaskMap.remove(finalConfig.getTaskId());
                            taskQueue.offer(finalConfig);
                            startQueue();
                        } else {
                            try {
                                LogUtil.i("tempQ image file Finish: tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                                sendTaskToUpload(fitTaskConfig(config));
                                // Once the config is handed over, the local entry is removed. The
                                // id stays in taskIdList until a stop, cancel, error or binder
                                // death removes it.
                                mTaskMap.remove(finalConfig.getTaskId());
                                LogUtil.i("tempQ taskList isempty" +taskList.isEmpty());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onCancel(UploadTaskConfig config) {
                        if (config != null){
                            sendTaskCancel(config);
                            mTaskMap.remove(config.getTaskId());
                            taskIdList.remove(String.valueOf(config.getTaskId()));
                            LogUtil.i("tempQ image file Finish: tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                        }
                    }

                    @Override
                    public void onStop(UploadTaskConfig config) {
                        if (config != null){
                            mTaskMap.remove(config.getTaskId());
                            taskIdList.remove(String.valueOf(config.getTaskId()));
                            LogUtil.i("tempQ image file onstop: tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                        }
                    }
                });
                // Returns null when a cancel removed the entry in the meantime. In that case the
                // ImageTask is discarded without being executed.
                if (mTaskMap.replace(finalConfig.getTaskId(), task) != null) {
                    imageExecutor.execute(task);
                }
            }
        }
    }


    /**
     * Type-0 configs are checked for ready blocks: ready ones are sent, or requeued without a
     * connection, and the rest are prepared by VideoTask, with transcoding ones admitted one at a
     * time. Other task types are forwarded as they are, without fitTaskConfig.
     */
    private void doVideoTask(ArrayList<UploadTaskConfig> taskList) {
        LogUtil.e( "enter doVideoTask");
        for (int i = 0; i < taskList.size(); i++) {
            final UploadTaskConfig finalConfig = taskList.get(i);
            if (finalConfig.getTaskType() == 0) {
                boolean whole = checkSpiltWhole(finalConfig);
                if (whole) {
                    try {
                        if (uploadInterface == null) {
                            // Unlike doImageTask, this does not call startQueue. The consumer loop
                            // that called this method is still running and will poll the config
                            // again.
                            taskQueue.offer(finalConfig);
                            LogUtil.i(TAG, "doVideoTask: interface null offer queue taskid" + finalConfig.getTaskId());
                        } else {
                            LogUtil.i(TAG, "video task to upload tag--" + finalConfig.getTag() + "--taskid--" + finalConfig.getTaskId());
                            sendTaskToUpload(fitTaskConfig(finalConfig));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    boolean running = videoTaskRunning.get();
                    // 已有转码任务在进行时, 按优先级放入转码队列等待
                    if (running && finalConfig.getTaskType() == 0 && (finalConfig.isTransCode())) {
                        synchronized (taskQueueLock) {
                            LogUtil.i("offer transTask taskid -- " + finalConfig.getTaskId());
                            offerAndSortTaskConfig(videoTransQueue, finalConfig);
                        }
                        continue;
                    }
                    // The slot is taken here, before addVideoTask, so a later transcoding config
                    // polled by this loop goes to videoTransQueue. onStart sets the flag again.
                    if (finalConfig.isTransCode() && finalConfig.getTaskType() == 0) {
                        LogUtil.i("transTask running  set true");
                        videoTaskRunning.set(true);
                    }
                    addVideoTask(finalConfig);
                }
            } else {
                try {
                    if (uploadInterface == null) {
                        LogUtil.i(TAG, "2doVideoTask: interface null offer queue taskid" + finalConfig.getTaskId());
                        taskQueue.offer(finalConfig);
                    } else {
                        sendTaskToUpload(finalConfig);
                        LogUtil.i(TAG, "2video task to upload tag--" + finalConfig.getTag() + "--taskid--" + finalConfig.getTaskId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Builds a VideoTask whose callbacks keep the transcode slot moving. For a transcoding task,
     * error, stop, cancel and the final onFinish each poll videoTransQueue and start the next
     * config through this same method, or free the slot when nothing waits.
     */
    private void addVideoTask(final UploadTaskConfig uploadTaskConfig) {
        if (uploadTaskConfig == null) {
            return;
        }
        final VideoTask[] finalTask = {null};
        final VideoTask task = new VideoTask(this, uploadTaskConfig, new VideoTask.VideoTaskCallback() {
            @Override
            public void onStart(VideoTask videoTask) {
                finalTask[0] = videoTask;
                if (uploadTaskConfig.isTransCode()) {
                    videoTaskRunning.set(true);
                    LogUtil.i("onTaskStart videotask running set true on start");
                }
                boolean value = false;
                if (wifiUpload && uploadTaskConfig.isAllowWifiControl() && NetWorkManager.isMobileNetwork(FileTaskService.this)) {
                    value = true;
                }
                netMobile.put(uploadTaskConfig.getTaskId(), value);
                sendTaskStart(uploadTaskConfig);
            }

            @Override
            public void onError(boolean run, int stepCode, String errStr) {
                if (uploadTaskConfig.isTransCode()) {
                    UploadTaskConfig taskConfig = videoTransQueue.poll();
                    if (taskConfig != null) {
                        addVideoTask(taskConfig);
                    } else {
                        videoTaskRunning.set(false);
                        LogUtil.i("videotask running set false");
                    }
                }
                // sendErrorMsg marks the stored status -3; then both the id and the map entry are
                // released.
                sendErrorMsg(uploadTaskConfig, stepCode, errStr);
                taskIdList.remove(String.valueOf(uploadTaskConfig.getTaskId()));
                mTaskMap.remove(uploadTaskConfig.getTaskId());
            }

            @Override
            public void onFinish(UploadTaskConfig config, boolean isFinish) {
                try {
                    // Without a connection the config is queued rather than sent. onServiceConnected restarts
                    // the queue when taskQueue is not empty.
                    if (uploadInterface == null) {
                        LogUtil.i("video file Finish offer queue:--tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                        taskQueue.offer(config);
                        mTaskMap.remove(uploadTaskConfig.getTaskId());

                    } else {
                        LogUtil.i("video file Finish to upload:--tag--" + config.getTag() + "--taskid--" + config.getTaskId());
                        sendTaskToUpload(fitTaskConfig(config));

                        // Only the final call releases the map entry. Calls with isFinish false
                        // hand the config to the upload service and keep it.
                        if (isFinish) {
                            LogUtil.i("wifiUpload tag--" + config.getTag()+"-blkcount-" + config.getBlockCount());
                            mTaskMap.remove(uploadTaskConfig.getTaskId());
                        }
                    }
                    // The final call releases the transcode slot, with or without a connection.
                    if (isFinish) {
                        synchronized (taskQueueLock) {
                            if (config.isTransCode()) {
                                UploadTaskConfig taskConfig = videoTransQueue.poll();
                                if (taskConfig != null) {
                                    addVideoTask(taskConfig);
                                } else {
                                    videoTaskRunning.set(false);
                                    LogUtil.i("videotask running set false");
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onFinish: " + e.getMessage());
                }
            }

            @Override
            public void onStop(UploadTaskConfig config) {
                if (uploadTaskConfig.isTransCode()) {
                    UploadTaskConfig taskConfig = videoTransQueue.poll();
                    if (taskConfig != null) {
                        addVideoTask(taskConfig);
                    } else {
                        videoTaskRunning.set(false);
                        LogUtil.i("videotask running set false");
                    }
                }
                if (uploadTaskConfig != null) {
                    taskIdList.remove(String.valueOf(uploadTaskConfig.getTaskId()));
                    mTaskMap.remove(uploadTaskConfig.getTaskId());
                }
            }

            @Override
            public void onCancel(UploadTaskConfig config) {
                if (uploadTaskConfig != null) {
                    taskIdList.remove(String.valueOf(uploadTaskConfig.getTaskId()));
                    mTaskMap.remove(uploadTaskConfig.getTaskId());
                }
                if (uploadTaskConfig.isTransCode()) {
                    UploadTaskConfig taskConfig = videoTransQueue.poll();
                    if (taskConfig != null) {
                        addVideoTask(taskConfig);
                    } else {
                        videoTaskRunning.set(false);
                        LogUtil.i("videotask running set false");
                    }
                }
                sendTaskCancel(uploadTaskConfig);
            }
        });
        finalTask[0] = task;
        // Returns null when a cancel removed the placeholder, so the VideoTask is never executed.
        // Only a live entry is logged and run.
        if (mTaskMap.replace(uploadTaskConfig.getTaskId(), task) != null) {
            LogUtil.i("videotask add id--" + uploadTaskConfig.getTaskId());
            videoExecutor.execute(task);
        }
    }


    /**
     * Reports a task start to the in-process listener from CallbackHelper and to every registered
     * receiver. The path comes from the content Uri when origin type is 1, otherwise from the file
     * path, otherwise from the url path. Receivers get the config's pathMd5, not the path.
     */
    private void sendTaskStart(UploadTaskConfig taskConfig) {
        if (taskConfig == null){
            return;
        }
        String path = null;
        if (taskConfig.getOriginType() == 1) {
            Uri fileUri = taskConfig.getFileUri();
            if (fileUri != null) {
                path = fileUri.getPath();
            }
        } else if (!TextUtils.isEmpty(taskConfig.getFilePath())){
            path = taskConfig.getFilePath();
        } else if (!TextUtils.isEmpty(taskConfig.getUrlPath())){
            path = taskConfig.getUrlPath();
        }
        String pathMd5 = taskConfig.getPathMd5();
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onTaskStart(taskConfig.getTaskId(), taskConfig.getTag(), taskConfig.getGroupId(), path, pathMd5, taskConfig.getExt(), CallbackHelper.getHttpConfig());
        }
        synchronized (object) {
            int N = listenerList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IFileMessageReceiver receiver = listenerList.getBroadcastItem(i);
                if (receiver != null) {
                    try {
                        // A missing netMobile entry is recomputed from the same three conditions.
                        // Receivers get the inverse, so a task on a mobile network under wifi
                        // control reports false. A RemoteException from one receiver is logged,
                        // and the rest are still called.
                        Boolean value = netMobile.get(taskConfig.getTaskId());
                        if (value == null){
                            if (wifiUpload && taskConfig.isAllowWifiControl() && NetWorkManager.isMobileNetwork(FileTaskService.this)) {
                                value = true;
                            }
                            else {
                                value = false;
                            }
                        }
                        receiver.onTaskStart(taskConfig.getTaskId(), pathMd5, taskConfig.getExt(), !value);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
            listenerList.finishBroadcast();
        }
    }

    /**
     * Uses the same path derivation and in-process notification as sendTaskStart, but remote
     * receivers get onTaskUploadStart, which carries no network flag.
     */
    private void sendTaskUploadStart(UploadTaskConfig taskConfig) {
        if (taskConfig == null){
            return;
        }
        String path = null;
        if (taskConfig.getOriginType() == 1) {
            Uri fileUri = taskConfig.getFileUri();
            if (fileUri != null) {
                path = fileUri.getPath();
            }
        } else if (!TextUtils.isEmpty(taskConfig.getFilePath())){
            path = taskConfig.getFilePath();
        } else if (!TextUtils.isEmpty(taskConfig.getUrlPath())){
            path = taskConfig.getUrlPath();
        }
        String pathMd5 = taskConfig.getPathMd5();
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onTaskStart(taskConfig.getTaskId(), taskConfig.getTag(), taskConfig.getGroupId(), path, pathMd5, taskConfig.getExt(), CallbackHelper.getHttpConfig());
        }
        synchronized (object) {
            int N = listenerList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IFileMessageReceiver receiver = listenerList.getBroadcastItem(i);
                if (receiver != null) {
                    try {
                        receiver.onTaskUploadStart(taskConfig.getTaskId(), pathMd5, taskConfig.getExt());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
            listenerList.finishBroadcast();
        }
    }

    private void sendTaskCancel(UploadTaskConfig config) {

    }

    /**
     * Sets the stored task status to -3 before notifying anyone. The in-process listener gets an
     * empty url and -1 as its last two arguments.
     */
    private void sendErrorMsg(UploadTaskConfig taskConfig, int errorCode, String errStr) {
        if (taskConfig == null){
            return;
        }
        LogUtil.e("errorCode" + errorCode + "tag -- "+ taskConfig.getTag() + "taskId -- " + taskConfig.getTaskId());
        DataBaseManager.updateTaskStatus(taskConfig.getTaskId(), -3);
        String path = null;
        if (taskConfig.getOriginType() == 1) {
            Uri fileUri = taskConfig.getFileUri();
            if (fileUri != null) {
                path = fileUri.getPath();
            }
        } else if (!TextUtils.isEmpty(taskConfig.getFilePath())){
            path = taskConfig.getFilePath();
        } else if (!TextUtils.isEmpty(taskConfig.getUrlPath())){
            path = taskConfig.getUrlPath();
        }
        // Unlike the start messages, the MD5 here is computed from the derived path in UTF-8
        // rather than read from the config.
        String pathMd5 = MD5Digest.MD5Encode(path, "utf-8");
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onResult(taskConfig.getTaskId(), taskConfig.getTag(), taskConfig.getGroupId(), false,
                    path, pathMd5, taskConfig.getExt(), errorCode, errStr, CallbackHelper.getHttpConfig(), "", -1);
        }
        synchronized (object) {
            int N = listenerList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IFileMessageReceiver receiver = listenerList.getBroadcastItem(i);
                if (receiver != null) {
                    try {
                        receiver.onResultMsg(taskConfig.getTaskId(), false, pathMd5, taskConfig.getExt(), errorCode, errStr);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
            listenerList.finishBroadcast();
        }
    }

    /**
     * Connection to the upload service, used both at creation and when rebinding after binder
     * death.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when the binder is in the same process and a
            // proxy otherwise.
            uploadInterface = IUploadInterface.Stub.asInterface(service);
            if (uploadInterface != null) {
                try {
                    // The receiver and death link are set up before the flush, so results for the
                    // flushed tasks already reach messageReceiver.
                    uploadInterface.registerReceiveListener(messageReceiver);
                    uploadInterface.asBinder().linkToDeath(deathRecipient, 0);
                    LogUtil.i(TAG, "onServiceConnected: ");
                    // Configs buffered while disconnected are sent in one call and the buffer is
                    // cleared. A RemoteException skips the clear, the queue restart and
                    // clearCancelTask.
                    if (!mCacheInitList.isEmpty()) {
                        uploadInterface.addUploadTask(mCacheInitList);
                        mCacheInitList.clear();
                    }
                    if (!taskQueue.isEmpty()) {
                        startQueue();
                    }
                    clearCancelTask();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "onServiceConnected: error");
                }
            } else {
                LogUtil.i(TAG, "onServiceConnected: null");
            }
        }

        // Nothing is reset here; loss of the upload service is handled by deathRecipient.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Binder interface returned by onBind. Its methods run on Binder threads, concurrently with
     * the producer, consumer and task threads.
     */
    IFileTaskInterface.Stub mBinder = new IFileTaskInterface.Stub() {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                Log.e("MyClass", "Unexpected remote exception", e);
                throw e;
            }
        }
        // uploadImage and uploadVideo both go through addTask. Each config's file type, not the
        // method called, later decides between image and video handling.
        @Override
        public void uploadImage(final List<UploadTaskConfig> taskConfigList) throws RemoteException {
            if (LogUtil.isOpen() ) {
                if (taskConfigList != null && !taskConfigList.isEmpty()){
                    for (UploadTaskConfig config : taskConfigList) {
                        LogUtil.i("temp enter image enter fileService--" + config.getTaskId() + "--" + config.getTag());
                    }
                }
            }
            addTask(taskConfigList, false);
        }

        @Override
        public void uploadVideo(final List<UploadTaskConfig> taskConfigList) throws RemoteException {
            if (taskConfigList != null && !taskConfigList.isEmpty()){
                for (UploadTaskConfig config : taskConfigList) {
                    if (LogUtil.isOpen()){
                        LogUtil.i("temp enter video fileService--" + config.getTaskId() + "--" + config.getTag());
                    }
                }
            }
            addTask(taskConfigList, false);
        }

        // A null config is ignored and the previous one stays in CallbackHelper.
        @Override
        public void setHttpConfig(final HttpConfig config) throws RemoteException {
            if (config == null){
                return;
            }
            CallbackHelper.setHttpConfig(config);
        }

        // Queues are cleared and pending producers flagged under taskQueueLock. Then running tasks
        // and placeholders are cancelled, the connection buffer is cleared, and the upload service
        // is told to cancel too. This runs even when the task map is empty.
        @Override
        public void cancelAll() throws RemoteException {
            if (mTaskMap == null) {
                return;
            }
            LogUtil.i(TAG, "BTFileUploader cancelAll: " + mTaskMap.size());
            synchronized (taskQueueLock) {
                //移除上传队列
                if (taskQueue != null) {
                    taskQueue.clear();
                }
                if (videoTransQueue != null) {
                    videoTransQueue.clear();
                }
                if (tempTaskQueue != null) {
                    tempTaskQueue.clear();
                }
                if (runnables != null) {
                    for (Runnable runnable : runnables) {
                        if (runnable instanceof ProducerTask) {
                            ((ProducerTask) runnable).setCancel(true);
                        }
                    }
                }

            }

            if (mTaskMap != null && !mTaskMap.isEmpty()) {
                synchronized (mTaskMap) {
                    Iterator<Map.Entry<Long, BaseTask>> iterator = mTaskMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, BaseTask> entry = iterator.next();
                        BaseTask baseTask = entry.getValue();
                        // cancel is called on placeholders and real tasks alike. If a task's own
                        // cancel callback later removes its id again, List.remove of an absent
                        // element has no effect.
                        baseTask.cancel();
                        taskIdList.remove(String.valueOf(entry.getKey()));
                        iterator.remove();
                    }
                }
                mTaskMap.clear();
            }
            if (mCacheInitList != null) {
                mCacheInitList.clear();
            }

            if (uploadInterface != null) {
                // The upload service is told to cancel only after local queues, tasks and the
                // buffer are cleared.
                uploadInterface.cancelAll();
            }
        }

        // Cancels every task stored with this tag. It removes matching configs from the three
        // queues, adds the tag to each waiting producer, cancels matching map entries and drops
        // buffered configs with the tag. An empty tag, or no stored config for it, returns without
        // effect.
        @Override
        public void cancelByTag(String tag,List<UploadTaskConfig> taskConfigList) throws RemoteException {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            List<UploadTaskConfig> configs = DataBaseManager.getTaskConfig(tag);
            if (configs == null || configs.isEmpty()) {
                return;
            }
            /**
             * 1. 队列移除任务
             */
            synchronized (taskQueueLock) {
                if (taskQueue != null && !taskQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = taskQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String tag2 = next.getTag();
                        // Calling equals on the argument means configs with a null tag never
                        // match.
                        if (tag.equals(tag2)) {
                            iterator.remove();
                        }
                    }
                }
                if (videoTransQueue != null && !videoTransQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = videoTransQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String tag2 = next.getTag();
                        if (tag.equals(tag2)) {
                            iterator.remove();
                        }
                    }
                }
                if (tempTaskQueue != null && !tempTaskQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = tempTaskQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String tag2 = next.getTag();
                        if (tag.equals(tag2)) {
                            iterator.remove();
                        }
                    }
                }
                if (runnables != null) {
                    for (Runnable runnable : runnables) {
                        if (runnable instanceof ProducerTask) {
                            ((ProducerTask) runnable).addCancelTags(tag);
                        }
                    }
                }
            }
            if (!configs.isEmpty()) {
                synchronized (mTaskMap) {
                    if (mTaskMap != null && !mTaskMap.isEmpty()) {
                        Iterator<Map.Entry<Long, BaseTask>> iterator = mTaskMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Long, BaseTask> next = iterator.next();
                            for (UploadTaskConfig uploadTaskConfig : configs) {
                                long taskId = uploadTaskConfig.getTaskId();
                                BaseTask baseTask = next.getValue();
                                Long key = next.getKey();
                                // Each map key is compared with each stored id of the tag.
                                // Example: stored ids 3 and 9 cancel map entries 3 and 9 and leave
                                // entry 5.
                                if ((key == null || key == taskId) && baseTask != null) {
                                    baseTask.cancel();
                                    iterator.remove();
                                    LogUtil.i("cancelByTag taskid" + taskId);
                                }
                            }
                        }
                    }
                }

            }

            if (mCacheInitList != null && !mCacheInitList.isEmpty()) {
                // Iterating a synchronizedList requires locking the list itself, or concurrent
                // adds could break the iteration.
                synchronized (mCacheInitList) {
                    Iterator<UploadTaskConfig> iterator = mCacheInitList.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String tag2 = next.getTag();
                        if (tag.equals(tag2)) {
                            LogUtil.i("cancelByTag taskid cacheInitList" + next.getTaskId());
                            iterator.remove();
                        }
                    }
                }
            }
        }

        // Follows the same steps as cancelByTag for a group id, matching any entry in a config's
        // group array, and returns early when nothing is stored for the group.
        @Override
        public void cancelByGroup(String groupId, List<UploadTaskConfig> taskConfigList) throws RemoteException {
            LogUtil.i(TAG + " -- cancelByGroup: groupid" + groupId);
            List<UploadTaskConfig> configs = DataBaseManager.getGroupTaskConfigs(groupId);
            if (configs == null || configs.isEmpty()) {
                return;
            }
            synchronized (taskQueueLock) {
                if (taskQueue != null && !taskQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = taskQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String[] groupIds = next.getGroupId();
                        if (groupIds != null) {
                            for (String s : groupIds) {
                                if (TextUtils.equals(s, groupId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (videoTransQueue != null && !videoTransQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = videoTransQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String[] groupIds = next.getGroupId();
                        if (groupIds != null) {
                            for (String s : groupIds) {
                                if (TextUtils.equals(s, groupId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (tempTaskQueue != null && !tempTaskQueue.isEmpty()) {
                    Iterator<UploadTaskConfig> iterator = tempTaskQueue.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String[] groupIds = next.getGroupId();
                        if (groupIds != null) {
                            for (String s : groupIds) {
                                if (TextUtils.equals(s, groupId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (runnables != null) {
                    for (Runnable runnable1 : runnables) {
                        if (runnable1 instanceof ProducerTask) {
                            ((ProducerTask) runnable1).addCancelGroups(groupId);
                        }
                    }
                }
            }

            if (mTaskMap != null && !mTaskMap.isEmpty()) {
                synchronized (mTaskMap) {
                    Iterator<Map.Entry<Long, BaseTask>> iterator = mTaskMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, BaseTask> next = iterator.next();
                        for (UploadTaskConfig taskConfig : configs) {
                            long taskId = taskConfig.getTaskId();
                            Long key = next.getKey();
                            BaseTask value = next.getValue();
                            if ((key == null || key == taskId) && value != null) {
                                value.cancel();
                                iterator.remove();
                                LogUtil.i("cancel task remove" + taskId);
                                // break after the removal, so each map entry is removed at most
                                // once.
                                break;
                            }
                        }
                    }
                }

            }

            // Unlike in cancelByTag, the list lock is taken even when the buffer is empty.
            synchronized (mCacheInitList) {
                if (mCacheInitList != null && !mCacheInitList.isEmpty()) {

                    Iterator<UploadTaskConfig> iterator = mCacheInitList.iterator();
                    while (iterator.hasNext()) {
                        UploadTaskConfig next = iterator.next();
                        String[] groupId1 = next.getGroupId();
                        if (groupId1 != null) {
                            for (String s : groupId1) {
                                if (TextUtils.equals(s, groupId)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void registerReceiveListener(IFileMessageReceiver listener) throws RemoteException {
            // RemoteCallbackList tracks each listener's binder and drops the listener when its
            // client process dies.
            listenerList.register(listener);
        }

        @Override
        public void unregisterReceiveListener(IFileMessageReceiver listener) throws RemoteException {
            listenerList.unregister(listener);
        }

        // Returns 1 when no accepted task id remains and 0 otherwise. Remaining ids are logged
        // first.
        @Override
        public int isAllClear() throws RemoteException {
            synchronized (taskIdList){
                if (taskIdList != null && !taskIdList.isEmpty()) {
                    for (String string : taskIdList) {
                        LogUtil.i("isAllClear file " + " -- " + string);
                    }
                }
                if (taskIdList.isEmpty()) {
                    return 1;
                }
            }
            // 有任务
            return 0;
        }




        // Stores the flag for later starts. Turning it off moves every parked config into
        // taskQueue with step 7, clears all mobile marks and restarts the consumer. Turning it on
        // changes nothing already queued or running.
        @Override
        public void setWifiUpload(boolean wifiUpload2) throws RemoteException {
            LogUtil.i("wifiUpload setWifiUpload --"+wifiUpload2);
            wifiUpload = wifiUpload2;
            if (!wifiUpload2) {
                synchronized (taskQueueLock) {
                    if (tempTaskQueue != null && !tempTaskQueue.isEmpty()) {
                        for (UploadTaskConfig uploadTaskConfig : tempTaskQueue) {
                            taskQueue.offer(uploadTaskConfig);
                            sendStep(uploadTaskConfig, 7, "wifi switch setWifiUpload --"+wifiUpload2);
                        }
                    }
                    if (tempTaskQueue != null) {
                        tempTaskQueue.clear();
                    }

                    netMobile.clear();
                    if (taskQueue != null && !taskQueue.isEmpty()) {
                        startQueue();
                    }
                }
            }
        }

        // Checks the network again and, when it is not mobile, releases parked configs through
        // checkNetWorkAndStart.
        @Override
        public void switchNetWork() throws RemoteException {
            LogUtil.i("wifiUpload switchNetWork network--" + NetWorkManager.isMobileNetwork(FileTaskService.this));
            checkNetWorkAndStart();
        }

        // A null config is ignored; otherwise it is stored in SwitchManager.
        @Override
        public void setSwitchConfig(SwitchConfig switchConfig) throws RemoteException {
            if (switchConfig == null){
                return;
            }
            SwitchManager.setConfig(switchConfig);
        }

    };


    /**
     * Returns the result of super, and the default Service.onUnbind returns false, so onRebind is
     * not requested for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Marks the service stopped, tells ShutDownManager that no user binding remains and unbinds
     * from the upload service. Only when the user asked to stop does it unregister the receiver,
     * shut down the static producer and queue executors and kill the current process. Otherwise
     * the static queues and executors stay for the next instance.
     */
    @Override
    public void onDestroy() {
        serviceStop.set(true);
        LogUtil.e(TAG, "onDestroy: file service");
        ShutDownManager.setUserBindService(false);
        // 解除绑定
        if (connection != null) {
            unbindService(connection);
        }
        /**
         * 是否杀死
         */
        if (ShutDownManager.isUserStop()) {
            // The receiver is unregistered only while the remote binder is still alive, so no call
            // is made into a dead binder.
            if (uploadInterface != null && uploadInterface.asBinder().isBinderAlive()) {
                try {
                    uploadInterface.unregisterReceiveListener(messageReceiver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            if (null != producerExecutor) {
                producerExecutor.shutdownNow();
                producerExecutor = null;
            }
            if (null != queueExecutor) {
                // shutdownNow interrupts the worker and drops tasks that have not run. Setting the
                // fields to null lets a later onCreate build new executors.
                queueExecutor.shutdownNow();
                queueExecutor = null;
            }
            /**
             * 只杀死自己的进程
             */
            ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null && processes.size() != 0) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Processes are matched by name against the current process name, so only this
                    // process is killed, which also discards all static state.
                    if (process.processName.equals(ProcessUtils.getCurrentProcessName())) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Forwards a step code only to the in-process listener; registered remote receivers are not
     * notified.
     */
    private void sendStep(final UploadTaskConfig uploadTaskConfig, int stepCode, String errStr) {
        if (uploadTaskConfig == null) {
            return;
        }
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onStep(uploadTaskConfig.getTaskId(), uploadTaskConfig.getTag(), uploadTaskConfig.getGroupId(), uploadTaskConfig.getPathMd5(), stepCode, errStr);
        }

    }

    // 把处理好的任务交给上传进程
    private void sendTaskToUpload(UploadTaskConfig uploadTaskConfig) throws RemoteException {
        // Every caller checks uploadInterface first and wraps this call in a catch of Exception,
        // which also covers a connection set to null in between.
        uploadInterface.start(uploadTaskConfig);
    }


    // 分块数达到100时, 先存库再只传递精简后的配置
    private UploadTaskConfig fitTaskConfig(UploadTaskConfig uploadTaskConfig) {
        // Example: a config with 120 blocks is saved with updateUploadTask, and a new config
        // carrying only status, id, tag, path MD5, groups and from 1 is sent instead. A config
        // with 99 blocks is sent as it is with from 0. Null input returns null.
        if (uploadTaskConfig == null) {
            return null;
        }
        List<FileBlock> fileBlockList = uploadTaskConfig.getFileBlockList();
        if (fileBlockList != null && fileBlockList.size() >= 100) {
            DataBaseManager.updateUploadTask(uploadTaskConfig);
            UploadTaskConfig config = new UploadTaskConfig();
            config.setStatus(uploadTaskConfig.getStatus());
            config.setTaskId(uploadTaskConfig.getTaskId());
            config.setTag(uploadTaskConfig.getTag());
            config.setPathMd5(uploadTaskConfig.getPathMd5());
            config.setGroupId(uploadTaskConfig.getGroupId());
            config.setFrom(1);
            return config;
        } else {
            uploadTaskConfig.setFrom(0);
            return uploadTaskConfig;
        }
    }

    /**
     * Decides whether every block of the config already exists on disk. As a side effect, it
     * records in leftBlockNum how many blocks are still outstanding.
     */
    private static boolean checkSpiltWhole(UploadTaskConfig config) {

        // Status 0 or 1 means not ready. Negative statuses and statuses of 2 or more go on to the
        // block checks.
        if (config.getStatus() < 2 && config.getStatus() > -1) {
            return false;
        }
        int blockCount = config.getBlockCount();
        if (blockCount <= 0) {
            return false;
        }
        List<FileBlock> fileBlockList = config.getFileBlockList();
        if (fileBlockList == null) {
            return false;
        }
        int size = fileBlockList.size();
        // The declared count must equal the list size. Example: blockCount 4 with 3 blocks in the
        // list is not ready.
        if (size == 0 || blockCount != size) {
            return false;
        }

        boolean split = true;
        int num = 0;
        // The loop does not stop at the first missing block, so every path is logged. Null blocks
        // and blocks with an empty path are not counted. Example: three existing files with
        // statuses 5, 2 and 6 return true with leftBlockNum 1.
        for (FileBlock fileBlock : fileBlockList) {
            if (fileBlock == null) {
                split = false;
                continue;
            }
            String path = fileBlock.getPath();
            if (TextUtils.isEmpty(path)) {
                split = false;
                continue;
            }
            File file = new File(path);
            LogUtil.i(path + "exist" + file.exists());
            if (!file.exists()) {
                split = false;
            }
            if (fileBlock.getStatus() != 5 && fileBlock.getStatus() != 6) {
                num = num + 1;
            }
        }
        // The early returns above leave leftBlockNum unchanged; only a config that reaches the
        // loop gets a new count.
        config.setLeftBlockNum(num);
        return split;
    }

    /**
     * Off a mobile network, every parked config returns to taskQueue with step 8, all mobile marks
     * are cleared and the consumer is restarted. On a mobile network this does nothing.
     */
    private void checkNetWorkAndStart() {
        boolean mobileNetwork = NetWorkManager.isMobileNetwork(FileTaskService.this);
        if (!mobileNetwork) {
            synchronized (taskQueueLock) {
                if (tempTaskQueue != null && !tempTaskQueue.isEmpty()) {
                    for (UploadTaskConfig uploadTaskConfig : tempTaskQueue) {
                        taskQueue.offer(uploadTaskConfig);
                        sendStep(uploadTaskConfig, 8, "wifi status change switch--" + wifiUpload);
                    }
                }
                if (tempTaskQueue != null){
                    tempTaskQueue.clear();
                }
                netMobile.clear();
                if (taskQueue != null && !taskQueue.isEmpty()) {
                    startQueue();
                }

            }

        }
    }

    /**
     * The lock is reentrant, so callers that already hold it, as doVideoTask does, enter again
     * without blocking. Collections.sort is stable, so equal priorities keep arrival order.
     * Example: queued priorities 3 and 1 plus a new 5 become 5, 3, 1, and a new 3 would land after
     * the existing 3.
     */
    private void offerAndSortTaskConfig(ConcurrentLinkedQueue<UploadTaskConfig> queue, UploadTaskConfig config) {
        synchronized (taskQueueLock) {
            if (queue == null || config == null) {
                return;
            }
            queue.offer(config);
            // 按优先级从高到低重新排列队列
            List<UploadTaskConfig> tempList = new ArrayList<>(queue);
            Collections.sort(tempList, new Comparator<UploadTaskConfig>() {
                @Override
                public int compare(UploadTaskConfig o1, UploadTaskConfig o2) {
                    return Integer.compare(o2.getPriority(), o1.getPriority());
                }
            });
            queue.clear();
            for (UploadTaskConfig task : tempList) {
                queue.offer(task);
            }
        }
    }

}
