/*
 * Uploads files to a server in blocks, as a bound Android service driven by the binder calls start
 * and cancel. A start call registers the task, sets up its counters and queues a job on
 * queueExecutor; that job fills the task's block queue and calls doTask. doTask obtains an upload
 * tag through getFid if none is stored, then moves the task's blocks into the shared blockQueue.
 * The worker loops of startBlockUpload send each block through fileUpload, and the success that
 * brings currentSizeMap up to totalSizeMap triggers taskEnd, which sends the completion request.
 * Per-task state is spread over maps keyed by task id; removeTask clears it, and queueSwitch
 * pauses or resumes the feeding and sending.
 */
package com.dranoria.upload.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dw.core.utils.GsonUtil;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.dranoria.upload.IUploadInterface;
import com.dranoria.upload.IUploadMessageReceiver;
import com.dranoria.upload.ServerException;
import com.dranoria.upload.UploadErrorCode;
import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.MessageModel;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.manager.BroadcastManager;
import com.dranoria.upload.manager.CallbackHelper;
import com.dranoria.upload.manager.CloneManager;
import com.dranoria.upload.manager.DataBaseManager;
import com.dranoria.upload.manager.FileManager;
import com.dranoria.upload.manager.HttpManager;
import com.dranoria.upload.manager.ShutDownManager;
import com.dranoria.upload.model.CommonRes;
import com.dranoria.upload.model.FileData;
import com.dranoria.upload.model.FileDataRes;
import com.dranoria.upload.model.ServerRes;
import com.dranoria.upload.task.ProducerTask;
import com.dranoria.upload.uploadInterface.HttpCallback;
import com.dranoria.upload.uploadInterface.IHttpManager;
import com.dranoria.upload.uploadInterface.UploadCallback;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.ProcessUtils;
import com.dranoria.upload.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class UploadTaskService extends Service {

    private String TAG = UploadTaskService.class.getSimpleName();

    /**
     * Listeners registered across processes through the binder; onCreate hands this same list to
     * BroadcastManager.init.
     */
    private RemoteCallbackList<IUploadMessageReceiver> listenerList = new RemoteCallbackList<>();

    /**
     * Created and initialised in onCreate, so binder calls made before onCreate has run have no
     * client to use; server lookup, upload init, block parts, completion and per-task cancel all
     * go through it.
     */
    private IHttpManager httpManager;

    /**
     * Set true only in onDestroy; the block worker loops and the per-task feeding loops in doTask
     * test it on every pass and stop once it is set.
     */
    private AtomicBoolean serviceStop = new AtomicBoolean(false);

    /**
     * Number of successful block uploads a task needs before taskEnd runs. start puts -1 first,
     * then leftBlockNum when that is positive, else blockCount; a target of -1 is never equalled
     * by a count that starts at 0.
     */
    private final ConcurrentHashMap<Long, Integer> totalSizeMap = new ConcurrentHashMap<>();

    /**
     * Block total of the whole file, handed to taskEnd as the block's total number. It is -1 until
     * start sees a positive blockCount; if the entry is gone at the final success, taskEnd is not
     * called.
     */
    private final ConcurrentHashMap<Long, Integer> blockCountMap = new ConcurrentHashMap<>();

    /**
     * Count of successful block uploads per task, set to 0 in start and raised under the object
     * lock in fileUpload; a missing entry tells fileUpload the task was removed, so the success is
     * ignored.
     */
    private final ConcurrentHashMap<Long, Integer> currentSizeMap = new ConcurrentHashMap<>();

    /**
     * Upload tag and name per task, from getFid or restored in start from the saved config; doTask
     * copies both onto every block it forwards.
     */
    private ConcurrentHashMap<Long, FileData> fidMap = new ConcurrentHashMap<>();

    /**
     * Pending blocks per task. A present entry is also the sign that the task is still live:
     * doTask's loop breaks, and the error callbacks of fileUpload and taskEnd return, once it is
     * removed.
     */
    private ConcurrentHashMap<Long, ConcurrentLinkedQueue<FileBlock>> queueMap = new ConcurrentHashMap<>();

    /**
     * Shared hand-off between the doTask feeding loops, which offer blocks, and the
     * startBlockUpload workers, which poll them.
     */
    private ConcurrentLinkedQueue<FileBlock> blockQueue = new ConcurrentLinkedQueue<>();


    /**
     * Runs doTask feeding loops; each loop keeps its thread until its task is paused or removed,
     * so at most fileMaxSize tasks are fed at once and later ones wait in the executor queue.
     */
    private ThreadPoolExecutor uploadAsyncExecutor;

    /**
     * Holds the uploadMaxSize block worker loops started in onCreate.
     */
    private ThreadPoolExecutor blockUploadExecutor;

    /**
     * Single thread, so completion requests and their retries run one after another in submission
     * order.
     */
    private ExecutorService endUploadExecutor;

    /**
     * Thread count of uploadAsyncExecutor, which caps how many tasks feed blocks at the same time.
     */
    private final static int fileMaxSize = 3;

    /**
     * Thread count of blockUploadExecutor and number of worker loops, so at most this many block
     * uploads are started in parallel.
     */
    private final static int uploadMaxSize = 3;

    /**
     * Shared lock for changes that touch several per-task maps together: removeTask, pauseTask,
     * block success counting, start's setup, cancelAll and the failure sweep in getServerHost.
     */
    private final Object object = new Object();

    /**
     * Failed getFid attempts per task; the count starts at 1 on the first failure and the task
     * fails once it passes retryThreshold.
     */
    private ConcurrentHashMap<Long, AtomicInteger> startRetryMap = new ConcurrentHashMap<>();


    /**
     * Failed completion requests per task, counted the same way as startRetryMap.
     */
    private ConcurrentHashMap<Long, AtomicInteger> endRetryMap = new ConcurrentHashMap<>();

    /**
     * With 3, getFid and the completion request fail the task on the fourth failure (counts 1, 2,
     * 3 retry, 4 exceeds), while a block is retried while its count is below 3, so it is sent
     * three times at most before the task pauses.
     */
    private int retryThreshold = 3;

    /**
     * Ids of cancelled tasks; error callbacks that find their id here return without retrying or
     * reporting. Iteration is wrapped in synchronized on the list itself, which a synchronized
     * list requires.
     */
    private final List<Long> mCancelList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by setHttpConfig; start spins until it holds a value.
     */
    private AtomicReference<HttpConfig> mConfig = new AtomicReference<>();

    /**
     * Default upload host taken from the config, used by every task that is not a "file" farm task
     * in region mode.
     */
    private AtomicReference<String> hostConfig = new AtomicReference<>();

    private static AtomicReference<String> hostRegion = new AtomicReference<>();


    /**
     * Failures of getServerHost in a row; it allows up to three further requests in region mode
     * and is set back to 0 when the lookup gives up.
     */
    private static AtomicInteger hostRetryTime = new AtomicInteger();

    static {
        // Runs once when the class is initialised, before any instance code; if the library cannot
        // be loaded, the class fails to initialise with an UnsatisfiedLinkError.
        System.loadLibrary("veffwrapper");
    }

    /**
     * Region mode needs a config to be set and to ask for the region file; before setHttpConfig
     * this is false, so the default host is used.
     */
    private boolean canUseRegionFile() {
        return mConfig != null && mConfig.get() != null && mConfig.get().isUseRegionFile();
    }

    /**
     * Block indices already handed to start for each task; a later start call for the same id uses
     * it to drop blocks it has already seen.
     */
    private static ConcurrentHashMap<Long, Set<Integer>> aliveBlocks = new ConcurrentHashMap<>();

    /**
     * Tasks counted as running: isTaskRunning and isAllClear read it, start's host wait watches
     * it, and removeRunningTaskId deletes from it.
     */
    private static ConcurrentHashMap<Long, UploadTaskConfig> taskMap = new ConcurrentHashMap<>();

    /**
     * Main-looper handler, created on first use in stopAllAndRestart to post result messages.
     */
    private Handler handler;

    /**
     * Source of ids that pair each sendRequestStart message with its later sendRequestMsg message.
     */
    private static AtomicLong mRequestId = new AtomicLong();

    /**
     * On/off switch per task. doTask turns it on; pauseTask and removeTask remove it. Blocks
     * reaching fileUpload or a worker while it is off are put back on the task's queue.
     */
    private static ConcurrentHashMap<Long, Boolean> queueSwitch = new ConcurrentHashMap<>();

    /**
     * Holds TASK_STATUS_ALREADY_EXIST or TASK_STATUS_END per task id, read by start to decide how
     * to treat repeated block lists.
     */
    private static ConcurrentHashMap<Long, Integer> taskStatusMap = new ConcurrentHashMap<>();

    /**
     * Asks the front host for the region upload server. A good reply sets hostRegion and saves it;
     * on failure it calls itself again, up to three more times in region mode, then fails and
     * removes every task in taskMap whose farm is "file".
     */
    private void getServerHost() {
        if (mConfig == null || mConfig.get() == null) {
            return;
        }

        long requestId = mRequestId.incrementAndGet();
        String fullUrl = mConfig.get().getFileFontHost() + "/file/upload/server/get";
        // An empty path and a file type of -1 are sent, and sendRequestStart then leaves the file
        // type unset.
        sendRequestStart(fullUrl, "", -1, requestId);
        httpManager.getServer(mConfig.get().getFileFontHost(), 1, "tag", new HttpCallback<ServerRes>() {
            @Override
            public void onSuccess(ServerRes serverRes, int code) {
                // Null replies are routed through onError so they count against the retry limit
                // like network errors.
                if (serverRes == null) {
                    onError(new Exception("server null"), code);
                    return;
                }
                if (serverRes.getServer() == null) {
                    onError(new Exception("server null"), code);
                    return;
                }
                String host = serverRes.getServer().getServer();
                // A nonzero rc or empty host becomes a ServerException; onError skips its own
                // request message for that type, and the message is sent just below instead.
                if (serverRes.getRc() != 0 || TextUtils.isEmpty(host)) {
                    onError(new ServerException(String.valueOf(serverRes.getRc())), code);
                } else {
                    // Only this branch sets the host; the error branch leaves hostRegion as it
                    // was.
                    hostRegion.set("https://" + host);
                    ShutDownManager.saveHost(hostRegion.get());
                    LogUtil.i("getServer" + hostRegion.get());
                }
                sendRequestMsg(fullUrl, code, serverRes.getRc(), serverRes.getErrorInfo(), 0, requestId);
            }

            @Override
            public void onError(Exception e, int code) {
                // Non-server errors send the request message here, because the success path's
                // message at the end of onSuccess is not reached for them.
                if (!(e instanceof ServerException)) {
                    sendRequestMsg(fullUrl, code, -1, e.getMessage(), 0, requestId);
                }
                LogUtil.e(TAG, "host: " + e.getMessage());
                // Example: with region mode on, failures one to three request again (counts 1, 2,
                // 3); the fourth makes the count 4, resets it and runs the sweep below.
                if (canUseRegionFile() && hostRetryTime.incrementAndGet() <= 3) {
                    getServerHost();
                } else {
                    hostRetryTime.set(0);
                    // The sweep holds the shared lock so it does not interleave with start's setup
                    // or another removal; removing the task from taskMap also ends start's wait
                    // for a host.
                    synchronized (object) {
                        for (Map.Entry<Long, UploadTaskConfig> entry : taskMap.entrySet()) {
                            UploadTaskConfig value = entry.getValue();
                            if (value != null && TextUtils.equals("file", value.getFarm())) {
                                Long key = entry.getKey();
                                if (key == null) {
                                    key = 0L;
                                }
                                removeTask(key);
                                sendResultMsg(key, false
                                        , value.getPathMd5()
                                        , value.getExt(), code
                                        , "upload host not get" + e.getMessage()
                                        , "", -1);
                                removeRunningTaskId(key);
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks the host to open a multipart upload for the task and stores the returned FileData in
     * fidMap. Failures are retried by calling this method again with the same arguments; after
     * retryThreshold failures the task is paused and reported as failed. doTask reads fidMap as
     * soon as this call returns.
     */
    private void getFid(String host, int protocol, String farm, String duration, long taskId, String md5, String ext, String filePath, int fileType) {
        sendStep(taskId, 10, "getFid start");
        long requestId = mRequestId.incrementAndGet();

        String fullUrl = host + "/file/init/multipart/upload";
        sendRequestStart(fullUrl, filePath, fileType, requestId);
        // The stored time is read by start to drop a tag older than 29 days and by taskEnd to
        // compute the cost time of the result.
        setFidTime(taskId);

        LogUtil.i("host --" + host + "-protocol--farm-" + farm);

        httpManager.getUploadFileData(host, protocol, ext, farm, taskId, new HttpCallback<FileDataRes>() {
            @Override
            public void onSuccess(FileDataRes fileDataRes, int code) {
                if (fileDataRes == null) {
                    LogUtil.i("getfid json null");
                    onError(null, code);
                    return;
                }
                // rc 0 counts as success only when both the file data and its upload tag are
                // present; otherwise onError is called and this method returns before the request
                // message.
                if (fileDataRes.getRc() == 0) {
                    sendStep(taskId, 11, "getFid end");
                    if (fileDataRes.getFileData() == null) {
                        onError(null, code);
                        LogUtil.i("getfid filedata null");
                        return;
                    }
                    if (fileDataRes.getFileData().getUploadTag() == null) {
                        LogUtil.i("getfid fid null");
                        onError(null, code);
                        return;
                    }
                    fidMap.put(taskId, fileDataRes.getFileData());
                } else if (fileDataRes.getRc() >= 1000 && fileDataRes.getRc() != 6022 || TextUtils.isEmpty(hostRegion.get())) {
                    onError(new ServerException(fileDataRes.getRc(),
                            fileDataRes.getErrorInfo()), code);
                } else {
                    stopAllAndRestart(fileDataRes);
                }

                LogUtil.i("upload service" + code + "----" + fileDataRes.getRc() + "----");
                // Sent after the branches, which is why onError skips its own message for
                // ServerException.
                sendRequestMsg(fullUrl, code, fileDataRes.getRc(), fileDataRes.getErrorInfo(), 0, requestId);
            }

            @Override
            public void onError(Exception e, int code) {
                if (e == null) {
                    e = new Exception();
                }
                boolean isServerException = e instanceof ServerException;
                if (!isServerException) {
                    sendRequestMsg(fullUrl, code, -1, e.getMessage(), 0, requestId);
                }

                // A cancelled task neither retries nor reports; the request message above has
                // already gone out.
                synchronized (mCancelList) {
                    for (Long id : mCancelList) {
                        if (taskId == id) {
                            return;
                        }
                    }
                }
                LogUtil.e(TAG, "onError: " + taskId + "--" + e.getMessage());
                // The counter is created at 1 on the first failure and put back into the map on
                // every failure.
                AtomicInteger atomicInteger = startRetryMap.get(taskId);
                if (atomicInteger == null) {
                    atomicInteger = new AtomicInteger(1);
                } else {
                    atomicInteger.incrementAndGet();
                }
                startRetryMap.put(taskId, atomicInteger);
                if (atomicInteger.get() > retryThreshold) {
                    startRetryMap.remove(taskId);
                    // pauseTask removes the switch and cancels requests, but the task's queue and
                    // counters stay, so a later start can resume.
                    pauseTask(taskId);
                    int errorCode = UploadErrorCode.UPLOAD_VIDEO_REQUEST_FID_ERROR;
                    if (isServerException) {
                        errorCode = ((ServerException) e).getCode();
                    }
                    sendResultMsg(taskId, false
                            , md5
                            , ext, errorCode
                            , e.getMessage(), "", -1);
                    removeRunningTaskId(taskId);
                } else {
                    // Each retry is a fresh request with a new request id and a new start message.
                    getFid(host, protocol, farm, duration, taskId, md5, ext, filePath, fileType);
                }
            }

            @Override
            public void onComplete() {


            }
        });
    }

    /**
     * Sends the completion request for a task whose blocks are all uploaded. Async video tasks
     * first have their blocks merged into one file, whose path is saved to the task config; a
     * failed merge fails and removes the task. Video width and height are then read and sent with
     * the request on endUploadExecutor, and the reply decides between success, failure codes,
     * retry or a host reset.
     */
    private void taskEnd(final FileBlock block) {

        String finalHost;

        // Host choice matches fileUpload and doTask, so the completion goes to the host that holds
        // the parts.
        if (canUseRegionFile() && TextUtils.equals("file", block.getFarm())) {
            finalHost = hostRegion.get();
        } else {
            finalHost = hostConfig.get();
        }
        String fullUrl = finalHost + "/file/complete/multipart/upload";
        long requestId = mRequestId.incrementAndGet();
        sendRequestStart(fullUrl, block.getParentPath(), block.getFileType(), requestId);

        String uploadName = block.getUploadFileName();
        int totalNum = block.getTotalNum();
        String ext = block.getExt();
        String uploadTag = block.getUploadTag();
        LogUtil.i("taskEnd: " + uploadTag + "--" + uploadName + "--" + totalNum + "--" + ext);
        String mergePath = null;
        // Merging happens on the calling thread, which for the last block is the worker that
        // counted it, while holding the shared lock.
        if (block.getFileType() == UploadTaskConfig.VIDEO && block.isTaskAsyn()) {
            mergePath = FileManager.getMergePath(block.getBlockDir());
            if (FileManager.assemblyFileFromBlocks(block.getTaskId(), mergePath)) {
                UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(block.getTaskId());
                if (taskConfig != null) {
                    taskConfig.setMergePath(mergePath);
                    DataBaseManager.saveUploadTask(taskConfig);
                }
            } else {
                int errorCode = UploadErrorCode.UPLOAD_ERROR_ASSEMBLE;
                removeTask(block.getTaskId());
                sendResultMsg(block.getTaskId(), false, null, block.getExt(),
                        errorCode, "assemble video file fail", block.getUploadTag(), -1);
                removeRunningTaskId(block.getTaskId());
                return;
            }
            // After a merge the result messages for this block carry a null md5.
            block.setBlockMd5(null);
        }
        sendStep(block.getTaskId(), 13, "upload end start");
        int finalW = 0;
        int finalH = 0;
        if (block.getFileType() == UploadTaskConfig.VIDEO) {
            try {
                // Dimensions come from the merged file for async tasks and from the original file
                // otherwise; a missing file leaves both at 0.
                String path = block.isTaskAsyn() ? mergePath : block.getParentPath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(path);
                    if (mediaInfo.isSupport()) {
                        // Example: a 1920x1080 stream with rotation 90 is reported as width 1080
                        // and height 1920.
                        if (mediaInfo.mVideoRotation == 90 || mediaInfo.mVideoRotation == 270) {
                            finalW = mediaInfo.mVideoHeight;
                            finalH = mediaInfo.mVideoWidth;
                        } else {
                            finalW = mediaInfo.mVideoWidth;
                            finalH = mediaInfo.mVideoHeight;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading media info leaves the size at 0 by 0, and the request
                // is still sent.
                e.printStackTrace();
            }
        }
        // Effectively final copies so the runnable below can capture the measured size.
        int width = finalW;
        int height = finalH;
        endUploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("taskEnd:md5 upload" + block.getBlockMd5());
                httpManager.fileUploadEnd(finalHost, block.getProtocol(), block.getFarm(), uploadTag, uploadName
                        , totalNum, ext, block.getOrgFid(), block.getOrgSecret(),
                        block.getTaskId(), width, height, new HttpCallback<FileDataRes>() {
                            @Override
                            public void onSuccess(FileDataRes httpResult, int code) {
                                // A null reply is treated as an error and counts against the
                                // completion retry limit.
                                if (httpResult == null) {
                                    onError(null, code);
                                    return;
                                }
                                LogUtil.i("onend onSuccess: end -- taskId" + block.getTaskId() + "--totalNum--" +
                                        totalNum);
                                if (httpResult.getRc() == 0 && httpResult.getFileData() != null) {
                                    FileData fileDataResult = httpResult.getFileData();
                                    LogUtil.i(TAG, "onSuccess: " + fileDataResult.getFid());
                                    LogUtil.isOpen();

                                    // The returned config must not be null, as its fid time is
                                    // read for the cost time in the next call.
                                    UploadTaskConfig taskConfig = setTaskEndAndSaveFileData(block.getTaskId(), fileDataResult);
                                    removeTask(block.getTaskId());
                                    sendResultMsg(block.getTaskId(), true
                                            , block.getBlockMd5()
                                            , block.getExt(), 0, "", uploadTag, System.currentTimeMillis() - taskConfig.getFidTime());
                                    // The end broadcast follows the result message, and both come
                                    // after removeTask has cleared the in-memory state.
                                    sendEndBroadcast(block.getTaskId(), block.getGroupId(), fileDataResult);

                                    LogUtil.i("taskStatusMap add taskid -- " + block.getTaskId() + "-status-" + TASK_STATUS_END);
                                    // Written after removeTask, which clears taskStatusMap, so the
                                    // END status stays recorded for this id.
                                    taskStatusMap.put(block.getTaskId(), TASK_STATUS_END);
                                    removeRunningTaskId(block.getTaskId());

                                } else if (httpResult.getRc() == 6011 || httpResult.getRc() == 6024
                                        || httpResult.getRc() == 6013 || httpResult.getRc() == 6016) {
                                    // For rc 6011, 6024, 6013 and 6016 the task fails without
                                    // retry, its block files are deleted and its progress is
                                    // reset.
                                    removeTask(block.getTaskId());
                                    FileManager.clearBlockFiles(block.getTaskId());
                                    sendResultMsg(block.getTaskId(), false
                                            , block.getBlockMd5()
                                            , block.getExt(), httpResult.getRc()
                                            , httpResult.getErrorInfo(), uploadTag, -1);
                                    resetTaskProgress(block.getTaskId());
                                    removeRunningTaskId(block.getTaskId());
                                } else if (httpResult.getRc() == 6004) {
                                    removeTask(block.getTaskId());
                                    FileManager.clearCache(block.getTaskId());
                                    sendResultMsg(block.getTaskId(), false
                                            , block.getBlockMd5()
                                            , block.getExt(), httpResult.getRc()
                                            , httpResult.getErrorInfo(), uploadTag, -1);
                                    resetTaskProgress(block.getTaskId());
                                    removeRunningTaskId(block.getTaskId());
                                } else if (httpResult.getRc() >= 1000 && httpResult.getRc() != 6022 || TextUtils.isEmpty(hostRegion.get())) {
                                    // rc 6028 and 6027 also clear the stored fid, so the next
                                    // start has to request a new upload tag.
                                    if (httpResult.getRc() == 6028
                                            || httpResult.getRc() == 6027) {
                                        removeTask(block.getTaskId());
                                        FileManager.clearBlockFiles(block.getTaskId());
                                        DataBaseManager.clearFid(block.getTaskId());
                                        sendResultMsg(block.getTaskId(), false
                                                , block.getBlockMd5()
                                                , block.getExt(), httpResult.getRc()
                                                , httpResult.getErrorInfo(), uploadTag, -1);
                                        removeRunningTaskId(block.getTaskId());
                                    } else {
                                        // Any other code in this range goes through onError and
                                        // its retry count.
                                        onError(new ServerException(httpResult.getRc(),
                                                httpResult.getErrorInfo()), code);
                                    }
                                } else {
                                    // Codes below 1000, and 6022, reset all "file" farm tasks
                                    // instead of retrying, when a region host is set; with none
                                    // they are retried as errors above.
                                    stopAllAndRestart(httpResult);
                                }
                                LogUtil.i("upload service endResult:-- " + httpResult.getRc() + "-" +
                                        "-" + httpResult.getErrorInfo() + "---"
                                        + block.getTaskId() + "--" + block.getUploadTag() + "--tag");
                                sendRequestMsg(fullUrl, code, httpResult.getRc(), httpResult.getErrorInfo(), 0, requestId);
                            }

                            @Override
                            public void onError(Exception e, int code) {
                                // Callbacks may pass a null exception; a blank one is used so the
                                // message and type checks below work.
                                if (e == null) {
                                    e = new Exception();
                                }
                                boolean isServerException = e instanceof ServerException;
                                if (!isServerException) {
                                    sendRequestMsg(fullUrl, code, -1, e.getMessage(), 0, requestId);
                                }
                                // No queue means the task was removed or cancelled, so there is no
                                // retry; the zero-remaining path in start puts an empty queue for
                                // this reason.
                                if (queueMap != null && queueMap.get(block.getTaskId()) == null) {
                                    return;
                                }
                                synchronized (mCancelList) {
                                    for (Long id : mCancelList) {
                                        if (block.getTaskId() == id) {
                                            return;
                                        }
                                    }
                                }
                                // Example: failures one to three queue another taskEnd; the fourth
                                // reaches 4, clears the counter and fails the task.
                                AtomicInteger atomicInteger = endRetryMap.get(block.getTaskId());
                                if (atomicInteger == null) {
                                    atomicInteger = new AtomicInteger(1);
                                } else {
                                    atomicInteger.incrementAndGet();
                                }
                                endRetryMap.put(block.getTaskId(), atomicInteger);
                                if (atomicInteger.get() > retryThreshold) {
                                    endRetryMap.remove(block.getTaskId());
                                    int errorCode = UploadErrorCode.UPLOAD_VIDEO_REQUEST_END_ERROR;
                                    if (isServerException) {
                                        errorCode = ((ServerException) e).getCode();
                                    }
                                    removeTask(block.getTaskId());
                                    sendResultMsg(block.getTaskId(), false
                                            , block.getBlockMd5()
                                            , block.getExt(), errorCode
                                            , e.getMessage(), uploadTag, -1);
                                    removeRunningTaskId(block.getTaskId());
                                } else {
                                    // The retry runs taskEnd again on the single end thread, so
                                    // the merge, media read and host choice are all repeated.
                                    endUploadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            taskEnd(block);
                                        }
                                    });
                                }
                                LogUtil.e(TAG, "onend onerror: ");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    /**
     * Sends one block if its task is switched on, otherwise puts it back on the task's queue. A
     * memory block is a byte range of the original file or URI; other blocks are separate files. A
     * missing source fails the task. Success is counted toward completion, and errors retry the
     * block before the task is paused.
     */
    private void fileUpload(final FileBlock block) {
        boolean isMemory = block.isUseMemoryBlock();
        LogUtil.i("taskid --" + block.getTaskId() + "isUseMemoryBlock --" + isMemory);
        LogUtil.i("alive blocks index--" + block.getIndex());
        LogUtil.i("block result file upload enter queueSwitch -- " + queueSwitch.get(block.getTaskId()));
        // Checked on entry and again in the error path, because a pause can arrive while the
        // request is running.
        Boolean isRunning = queueSwitch.get(block.getTaskId());
        if (isRunning != null && isRunning == true) {

            String uploadTag = block.getUploadTag();
            String uploadName = block.getUploadFileName();
            int protocol = block.getProtocol();
            String ext = block.getExt();
            // Origin type 1 selects the URI branch: existence checks, stream opening and the md5
            // stream all go through the content resolver.
            boolean isUri = block.getOriginType() == 1;
            Uri uri = block.getOriginFileUri();
            File file = null;
            String path;
            // Memory blocks read from the whole original file at the parent path; other blocks
            // read their own block file.
            if (isMemory) {
                path = block.getParentPath();
                file = new File(path);
            } else {
                path = block.getPath();
                file = new File(path);
            }
            try {
                boolean fileExists = isMemory ? (isUri ? FileManager.isFileExist(this, uri) : file.exists()) : file
                        .exists();
                if (!fileExists) {
                    // If the switch is gone the task was paused or removed meanwhile, so the
                    // missing file is dropped without a result.
                    if (queueSwitch.get(block.getTaskId()) == null) {
                        return;
                    }
                    httpManager.cancel(block.getTaskId());
                    removeTask(block.getTaskId());
                    sendResultMsg(block.getTaskId(), false
                            , block.getBlockMd5()
                            , block.getExt(), isMemory ? UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST : UploadErrorCode.UPLOAD_ERROR_FILE_BLOCK_NOT_EXIST,
                            isMemory ? "memory upload file not exist" + path : "block file not exist" + path, uploadTag,
                            -1);
                    removeRunningTaskId(block.getTaskId());
                    return;
                }
            } catch (SecurityException exception) {
                // A SecurityException from the URI check is only printed, and the code goes on to
                // open the stream.
                exception.printStackTrace();
            }
            String finalHost;

            if (canUseRegionFile() && TextUtils.equals("file", block.getFarm())) {
                finalHost = hostRegion.get();
            } else {
                finalHost = hostConfig.get();
            }
            String fullUrl = finalHost + "/file/multipart/upload/part";
            long requestId = mRequestId.incrementAndGet();
            sendRequestStart(fullUrl, block.getParentPath(), block.getFileType(), requestId);
            int index = block.getIndex();
            long taskId = block.getTaskId();
            // Set to 4 while the part is in flight and to 5 after success; start's job skips
            // blocks with status 5 or 6.
            block.setStatus(4);
            block.setHost(finalHost);

            String blockMd5;
            InputStream inputStream = null;

            // A stream that cannot be opened fails the task with UPLOAD_ERROR_FILE_NOT_EXIST,
            // after the same switch check as above.
            try {
                if (isUri && isMemory) {
                    inputStream = getContentResolver().openInputStream(uri);
                } else {
                    inputStream = new FileInputStream(path);
                }
            } catch (FileNotFoundException noFoundException) {
                noFoundException.printStackTrace();
                if (queueSwitch.get(block.getTaskId()) == null) {
                    return;
                }
                httpManager.cancel(block.getTaskId());
                removeTask(block.getTaskId());
                sendResultMsg(block.getTaskId(), false
                        , block.getBlockMd5()
                        , block.getExt(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST,
                        "memory upload file not exist" + path, uploadTag,
                        -1);
                removeRunningTaskId(block.getTaskId());
                return;
            }
            // The md5 of a memory block covers only its range, read from a second stream; any
            // failure leaves it null and the part is still sent.
            if (isMemory) {
                InputStream memoryStream = null;
                try {
                    memoryStream = isUri ? getContentResolver().openInputStream(uri) : new FileInputStream(path);
                    blockMd5 = FileManager.getFileMD5(memoryStream, block.getMemoryStart(), block.getMemoryEnd());
                } catch (Exception e) {
                    blockMd5 = null;
                    e.printStackTrace();
                } finally {
                    if (memoryStream != null) {
                        try {
                            memoryStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                blockMd5 = FileManager.getFileMD5ToString(path);
            }
            // For memory blocks the stream opened above is closed, and the upload gets the file
            // path, or the URI when isUri, plus the range. For block files the open stream is
            // passed and path and uri are null.
            if (isMemory) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                path = isUri ? null : block.getParentPath();
                uri = isUri ? uri : null;
            } else {
                path = null;
                uri = null;
            }

            String blockMd51 = blockMd5;

            // The task id is passed twice; the callbacks below report progress, success and errors
            // for this part.
            httpManager.uploadFile(finalHost, protocol, inputStream, path, uri, isMemory, block.getMemoryStart(), block.getMemoryEnd(),
                    uploadTag, uploadName, ext
                    , block.getFarm(), index, blockMd5, block.getTaskId(), block.getGroupId(), taskId, new UploadCallback<CommonRes>() {
                        @Override
                        public void onSuccess(CommonRes httpResult, int code) {
                            // A null reply is handled as an error so it goes through the block's
                            // retry count.
                            if (httpResult == null) {
                                LogUtil.i("block result json == null");
                                onError(null, code);
                                return;
                            }
                            long startTime = System.currentTimeMillis();
                            LogUtil.i("block result" + httpResult.getRc() + "--index--" + block.getIndex()
                                    + "-blockmd5-" + blockMd51 + " -- taskid --" + block.getTaskId() + "-fid-" +
                                    uploadTag);
                            // Counting holds the shared lock so two workers finishing at once
                            // cannot both miss, or both reach, the target.
                            if (httpResult.getRc() == 0) {
                                synchronized (object) {
                                    Integer progress = currentSizeMap.get(taskId);
                                    if (progress == null) {
                                        // A missing counter means the task was removed meanwhile:
                                        // the success is dropped and no request message is sent
                                        // for it.
                                        return;
                                    }
                                    progress = (progress + 1);
                                    currentSizeMap.put(taskId, progress);
                                    block.setStatus(5);
                                    block.setHost(finalHost);
                                    updateBlockStatus(block);
                                    System.currentTimeMillis();
                                    LogUtil.i("block result upload success currentSize--" + progress + "-total-" +
                                            totalSizeMap.get(taskId));
                                    // Objects.equals compares the values of the boxed Integers,
                                    // since == would compare references outside the small cached
                                    // range. Example: target 5, and the fifth success makes the
                                    // count 5, so taskEnd runs.
                                    if (Objects.equals(progress, totalSizeMap.get(taskId))) {
                                        Integer total = blockCountMap.get(taskId);
                                        if (total == null) {
                                            return;
                                        }
                                        // The total comes from blockCountMap, not the target.
                                        // Example: blockCount 10 with 4 blocks left gives target 4
                                        // but total 10.
                                        block.setTotalNum(total);
                                        // Called while holding the shared lock, so a merge for an
                                        // async video also runs under it.
                                        taskEnd(block);
                                    }
                                }

                            } else {
                                // Same grouping as in getFid: (rc >= 1000 and rc != 6022) or no
                                // region host; other codes reset every "file" task.
                                if (httpResult.getRc() >= 1000 && httpResult.getRc() != 6022 || TextUtils.isEmpty(hostRegion.get())) {
                                    onError(new ServerException(httpResult.getRc(),
                                            httpResult.getErrorInfo()), code);
                                } else {
                                    stopAllAndRestart(httpResult);
                                }
                            }
                            sendRequestMsg(fullUrl, code, httpResult.getRc(), httpResult.getErrorInfo(), block.getTotalSize(), requestId);
                            LogUtil.i(TAG, "file upload cost success: " + (System.currentTimeMillis() - startTime));
                        }

                        @Override
                        public void onError(Exception e, int code) {
                            if (e == null) {
                                e = new Exception();
                            }
                            LogUtil.i(TAG, "file upload cost error: " + e.getMessage());
                            boolean isServerException = e instanceof ServerException;
                            if (!isServerException) {
                                sendRequestMsg(fullUrl, code, -1, e.getMessage(), block.getTotalSize(), requestId);
                            }
                            LogUtil.e(TAG, "block onErrorMsg: " + e.getMessage());
                            // No queue means the task was removed, so the block is neither retried
                            // nor put back.
                            if (queueMap != null && queueMap.get(block.getTaskId()) == null) {
                                return;
                            }
                            synchronized (mCancelList) {
                                for (Long id : mCancelList) {
                                    if (block.getTaskId() == id) {
                                        return;
                                    }
                                }
                            }
                            // The retry count lives on the block itself, so it survives being put
                            // back on the queue.
                            int retryTime = block.getRetryTime() + 1;

                            block.setRetryTime(retryTime);
                            LogUtil.e(TAG, "block onError: retrytime" + retryTime + "-index-" + index);
                            // A paused or removed task gets the block back on its queue, if the
                            // queue still exists, and no retry is made.
                            synchronized (object) {
                                Boolean isRunning = queueSwitch.get(block.getTaskId());
                                if (isRunning == null || isRunning == false) {
                                    ConcurrentLinkedQueue<FileBlock> queue = queueMap.get(block.getTaskId());
                                    if (queue != null) {
                                        LogUtil.e(TAG, "onError: offer1" + block.getIndex());
                                        queue.offer(block);
                                    }
                                    return;
                                }
                            }
                            // Example: starting from 0, the first and second failures (counts 1
                            // and 2) resend at once; the third reaches 3 and pauses the task.
                            if (retryTime < retryThreshold) {
                                LogUtil.e(TAG, "block onError: retry enter index--" + index);
                                fileUpload(block);
                            } else {
                                // The block returns to the queue with its count reset, so a later
                                // start resends it with fresh attempts.
                                synchronized (object) {
                                    pauseTask(taskId);
                                    block.setRetryTime(0);
                                    ConcurrentLinkedQueue<FileBlock> queue = queueMap.get(block.getTaskId());
                                    if (queue != null) {
                                        LogUtil.e(TAG, "onError: offer2" + block.getIndex());
                                        queue.offer(block);
                                    }
                                }
                                LogUtil.e(TAG, "onError: file upload retry error");
                                int errorCode = UploadErrorCode.UPLOAD_VIDEO_REQUEST_FILE_UPLOAD_ERROR;
                                if (isServerException) {
                                    errorCode = ((ServerException) e).getCode();
                                }
                                // The failure is reported after the pause, and the task leaves
                                // taskMap, so isTaskRunning then returns 0 for it.
                                sendResultMsg(block.getTaskId(),
                                        false, block.getBlockMd5(),
                                        block.getExt(), errorCode, e.getMessage(), uploadTag, -1);
                                removeRunningTaskId(taskId);
                            }
                        }

                        @Override
                        public void onProgress(long progress, long uniqueId, long total, String[] groupId, int code) {
                            // Progress goes straight to BroadcastManager; nothing in this method
                            // counts it.
                            updateProgress(total, groupId, progress, uniqueId, code);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Switch off: the block waits on its task's queue until a later start turns the task
            // on again.
            ConcurrentLinkedQueue<FileBlock> queue = queueMap.get(block.getTaskId());
            if (queue != null) {
                LogUtil.i("block result file upload enter offer -- " + block.getIndex());
                queue.offer(block);
            }
        }
    }

    /**
     * Starts one feeding loop per task on uploadAsyncExecutor. The loop fetches the upload tag
     * through getFid if none is stored, then moves blocks from the task's queue into blockQueue
     * with the tag and name stamped on. It breaks when the task's queue is removed and returns
     * when the switch goes off or the service stops.
     */
    private void doTask(final UploadTaskConfig taskConfig) {

        // A task whose switch is already on already has a feeding loop, so a second call returns
        // here.
        Boolean isRunning = queueSwitch.get(taskConfig.getTaskId());
        if (isRunning != null && isRunning == true) {
            if (taskConfig.getFileBlockList() != null && !taskConfig.getFileBlockList().isEmpty()) {
                LogUtil.i("dotask return index -- " + taskConfig.getFileBlockList().get(0).getIndex() + "thread--" +
                        Thread.currentThread().getName());
                return;
            } else {
                return;
            }
        }
        // The switch is turned on before the host and queue checks, and stays on if the method
        // returns at the queue check below.
        queueSwitch.put(taskConfig.getTaskId(), true);

        final long taskId = taskConfig.getTaskId();
        final String farm = taskConfig.getFarm();
        final String duration = taskConfig.getDuration();
        final int protocol = taskConfig.getProtocol();

        // Status 3 is broadcast only, not written to the database.
        BroadcastManager.updateTaskStatus(taskId, 3);
        String finalHost;

        if (canUseRegionFile() && TextUtils.equals("file", taskConfig.getFarm())) {
            finalHost = hostRegion.get();
        } else {
            finalHost = hostConfig.get();
        }
        // The queue is built by start's ProducerTask before it calls doTask; without it nothing is
        // scheduled.
        ConcurrentLinkedQueue<FileBlock> taskConfigs = queueMap.get(taskId);
        if (taskConfigs == null) {
            return;
        }
        sendStep(taskId, 12, "upload file block start");
        uploadAsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                FileData fileData = fidMap.get(taskId);

                if (fileData == null) {
                    // The first block's md5 and ext are passed to getFid; peek leaves the block on
                    // the queue.
                    FileBlock block = taskConfigs.peek();
                    if (block != null) {
                        getFid(finalHost, protocol, farm, duration, taskId, block.getBlockMd5(), block.getExt(), taskConfig.getUploadPath(), taskConfig.getFileType());
                    }
                    // fidMap is read again right after getFid; if the entry is still absent, this
                    // run ends without feeding any block.
                    fileData = fidMap.get(taskId);
                    if (fileData == null) {
                        return;
                    }
                }
                Boolean isRunning;
                FileBlock block = null;
                // The loop does not wait between polls, so an empty task queue is polled again at
                // once until a block, a pause or removal arrives.
                while (!serviceStop.get()) {
                    isRunning = queueSwitch.get(taskConfig.getTaskId());
                    if (isRunning != null && isRunning == true) {
                        block = taskConfigs.poll();
                        ConcurrentLinkedQueue<FileBlock> taskConfigQueue = queueMap.get(taskId);
                        if (taskConfigQueue != null) {
                            if (block != null) {
                                LogUtil.d("block result queue loop1 --" + block.getIndex());
                                // Blocks carry the tag and name from this task's FileData, which
                                // the part and completion requests need.
                                block.setUploadFileName(fileData.getName());
                                block.setUploadTag(fileData.getUploadTag());
                                LogUtil.e(TAG, "fid: " + block.getUploadTag() + "---" + block.getUploadFileName());
                                blockQueue.offer(block);
                            }
                        } else {
                            LogUtil.d("queue break queueMao.get(taskid) == null" + taskConfig.getTaskId());
                            // The task's queue was removed, so the loop ends while the switch may
                            // still be on.
                            break;
                        }
                    } else {
                        LogUtil.d("queue break swith ==null or false" + taskConfig.getTaskId());
                        return;
                    }
                }
                if (block != null) {
                    sendCancel(taskId);
                }


            }
        });
    }

    private void checkoutTaskCancel(int code) {
    }

    private void startBlockUpload() {
        // Each loop runs until the service is destroyed, so these uploadMaxSize tasks hold every
        // thread of blockUploadExecutor until then.
        for (int i = 0; i < uploadMaxSize; i++) {
            // Effectively final copy of the loop index for the thread name set below.
            int tag = i;
            blockUploadExecutor.execute(() -> {
                while (!serviceStop.get()) {
                    FileBlock block = blockQueue.poll();
                    if (block != null) {
                        // A worker that was idle at low priority goes back to normal priority and
                        // takes a name when it gets a block.
                        if (Thread.currentThread().getPriority() != Thread.NORM_PRIORITY) {
                            try {
                                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                                Thread.currentThread().setName("blocking thread" + tag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtil.d(TAG, "startBlockUpload: block poll" + block.getIndex());
                        long taskId = block.getTaskId();
                        // Work goes ahead only while the task's switch is on; blocks of paused
                        // tasks go back to their queue.
                        Boolean isRunning = queueSwitch.get(taskId);
                        if (isRunning != null && isRunning == true) {
                            ConcurrentLinkedQueue<FileBlock> queue = queueMap.get(taskId);
                            // The map is read a second time; if the queue is still absent the
                            // block is dropped, because the task was removed.
                            if (queue == null) {
                                queue = queueMap.get(taskId);
                                if (queue != null) {
                                    queue.offer(block);
                                }
                                continue;
                            }
                            LogUtil.d("block result queue loop2 --" + block.getIndex());
                            fileUpload(block);
                        } else {
                            // Blocks of paused tasks wait on their task's queue; blocks of removed
                            // tasks are dropped.
                            ConcurrentLinkedQueue<FileBlock> queue = queueMap.get(taskId);
                            if (queue != null) {
                                queue.offer(block);
                            }
                        }
                    } else {
                        // idle workers drop to a low priority while the queue is empty
                        if (Thread.currentThread().getPriority() != 2) {
                            try {
                                Thread.currentThread().setPriority(2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Yields between polls instead of blocking, as ConcurrentLinkedQueue has
                        // no waiting take.
                        Thread.yield();

                    }
                }
            });
        }
    }

    /**
     * Sets up the service in dependency order: database, saved region host, HTTP client, broadcast
     * manager with the listener list, then the executors, and finally starts the block workers,
     * which hold every thread of blockUploadExecutor.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DataBaseManager.init(getApplicationContext());
        // The saved region host lets tasks in region mode skip the server lookup after a restart.
        hostRegion.set(ShutDownManager.getHost());
        httpManager = new HttpManager();
        httpManager.init();
        BroadcastManager.init(listenerList);
        // A PriorityBlockingQueue with no comparator orders its elements by their own comparison
        // and needs them to be Comparable, so start's ProducerTask jobs are taken in that order.
        runnables = new PriorityBlockingQueue<>();
        // One thread runs start's jobs one at a time. Because the queue is unbounded, tasks are
        // rejected only after shutdown, and the discard policy then drops them silently.
        queueExecutor = new ThreadPoolExecutor(1,
                1,
                60L, TimeUnit.SECONDS,
                runnables,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        uploadAsyncExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(fileMaxSize);
        blockUploadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(uploadMaxSize);
        endUploadExecutor = Executors.newSingleThreadExecutor();
        // Must come after blockUploadExecutor is created, because the loops are submitted to it.
        startBlockUpload();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, so all clients share one set of tasks.
        return mBinder;
    }


    /**
     * Runs the ProducerTask jobs queued by start, one at a time.
     */
    private ExecutorService queueExecutor;

    /**
     * Static and replaced in each onCreate; cancel, cancelByGroup and cancelAll walk it to mark
     * jobs that have not run yet.
     */
    private static PriorityBlockingQueue<Runnable> runnables;


    private IUploadInterface.Stub mBinder = new IUploadInterface.Stub() {

        @Override
        public void addUploadTask(List<UploadTaskConfig> taskConfigs) throws RemoteException {
        }

        // Registers a task and schedules its blocks, on the binder thread, which it may block. It
        // reloads the config when asked, needs a saved config, spins until a config is set, and
        // may wait for the region host. It resets the upload tag when the host changed or is over
        // 29 days old, sets up counters and queued work under the shared lock, and then queues a
        // job that fills the task's queue and calls doTask.
        @Override
        public void start(final UploadTaskConfig uploadTaskConfig) throws RemoteException {

            if (uploadTaskConfig == null) {
                return;
            }
            // Put before any lookup, so isTaskRunning reports the task even while start is still
            // waiting.
            taskMap.put(uploadTaskConfig.getTaskId(), uploadTaskConfig);
            UploadTaskConfig taskConfig = uploadTaskConfig;
            // From value 1 replaces the passed config with the one in the database; if none is
            // there, the task is dropped quietly.
            if (taskConfig.getFrom() == 1) {
                taskConfig = DataBaseManager.getTaskConfig(uploadTaskConfig.getTaskId());

                if (taskConfig == null) {

                    removeRunningTaskId(uploadTaskConfig.getTaskId());
                    return;
                }
            }
            if (taskConfig.getFileType() == UploadTaskConfig.VIDEO && taskConfig.isTransCode()) {
                DataBaseManager.updateUploadTask(CloneManager.getCloneConfigInUpload(taskConfig));
            }
            // A task with no saved config is not started; its cache is cleared and no result is
            // sent.
            UploadTaskConfig saveConfig = DataBaseManager.getTaskConfig(taskConfig.getTaskId());
            if (saveConfig == null) {
                FileManager.clearCache(taskConfig);
                removeRunningTaskId(taskConfig.getTaskId());
                LogUtil.e("-wifiUpload- start: saveConfig is null return tag--" + taskConfig.getTag() + "--taskid--"
                        + taskConfig.getTaskId());
                return;
            }
            LogUtil.i(TAG + "start taskid" + saveConfig.getTaskId() + "--status--" +
                    saveConfig.getStatus() + "-subStatus-" + saveConfig.getSubStatus());

            String farm = taskConfig.getFarm();
            // Left only by the break after scheduling or by a return; while mConfig is unset it
            // spins with no pause.
            while (true) {
                if (mConfig != null && mConfig.get() != null) {
                    taskMap.put(saveConfig.getTaskId(), saveConfig);
                    // In region mode with no region host yet, the caller waits until getServerHost
                    // has stored a host, or the task was removed, before a host is chosen below.
                    if (canUseRegionFile() && TextUtils.isEmpty(hostRegion.get()) && TextUtils.equals("file", farm)) {
                        // The cast selects List.remove(Object), removing the id by value rather
                        // than using it as an index; error callbacks for this run are no longer
                        // silenced.
                        mCancelList.remove((Long) saveConfig.getTaskId());
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        Future<String> future = executorService.submit(() -> {
                            getServerHost();
                            return "success";
                        });
                        executorService.shutdown();
                        try {
                            // future.get only waits until getServerHost returns; the reply may
                            // still be pending, which is why the poll below follows.
                            future.get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        while (TextUtils.isEmpty(hostRegion.get()) && taskMap.containsKey(saveConfig.getTaskId())) {
                            Thread.yield();
                        }
                        // Still empty here means the task left taskMap, as the failure sweep in
                        // getServerHost does, so start returns.
                        if (TextUtils.isEmpty(hostRegion.get())) {
                            return;
                        }
                    }
                    String finalHost;
                    if (canUseRegionFile() && TextUtils.equals("file", farm)) {
                        finalHost = hostRegion.get();
                    } else {
                        finalHost = hostConfig.get();
                    }
                    // A saved host that differs from the current one makes the saved tag useless:
                    // the stored fid and host are cleared, every block goes back to status 2 with
                    // size 0, and leftBlockNum -1 makes the block count decide the target.
                    if (!TextUtils.isEmpty(taskConfig.getHost()) && !TextUtils.equals(finalHost, taskConfig.getHost())) {
                        UploadTaskConfig updateConfig = DataBaseManager.clearFidAndHost(taskConfig.getTaskId());
                        if (updateConfig != null) {
                            taskMap.put(updateConfig.getTaskId(), updateConfig);
                        }
                        taskConfig.setLeftBlockNum(-1);
                        taskConfig.setHost(null);
                        taskConfig.setUploadTag("");
                        taskConfig.setUploadFileName(null);
                        List<FileBlock> fileBlockList = taskConfig.getFileBlockList();
                        if (fileBlockList != null) {
                            for (FileBlock block : fileBlockList) {
                                block.setStatus(2);
                                block.setHost(null);
                                block.setCurrentSize(0);
                                block.setUploadFileName("");
                                block.setUploadTag("");
                            }
                        }
                    }
                    // 29 days is 2,505,600,000 ms; the 29L literal keeps the product in long,
                    // since it is larger than Integer.MAX_VALUE and would overflow as an int.
                    if (taskConfig.getFidTime() > 0 && System.currentTimeMillis() - taskConfig.getFidTime() > 29L * 24 * 3600 * 1000) {
                        LogUtil.e("enter change fid");
                        UploadTaskConfig updateConfig = DataBaseManager.clearFid(taskConfig.getTaskId());
                        if (updateConfig != null) {
                            taskMap.put(updateConfig.getTaskId(), updateConfig);
                        }
                        taskConfig.setLeftBlockNum(-1);
                        taskConfig.setUploadTag(null);
                        taskConfig.setUploadFileName("");
                        List<FileBlock> fileBlockList = taskConfig.getFileBlockList();
                        if (fileBlockList != null) {
                            for (FileBlock block : fileBlockList) {
                                block.setStatus(2);
                                block.setCurrentSize(0);
                                block.setUploadFileName("");
                                block.setUploadTag("");
                            }
                        }
                    }
                    long taskId = taskConfig.getTaskId();
                    int blockCount = taskConfig.getBlockCount();
                    // From here on the block list must not be null; the logging, the loop that
                    // records indices and the zero-remaining path all use it directly.
                    LogUtil.i("total" + taskConfig.getTotalSize() + "-size-" + taskConfig.getFileBlockList().size());
                    BroadcastManager.addTaskConfig(saveConfig);
                    // Same by-value removal as above, so error callbacks for this task are no
                    // longer silenced.
                    mCancelList.remove((Long) taskId);
                    synchronized (object) {
                        List<FileBlock> fileBlockList = taskConfig.getFileBlockList();
                        // A single-block transcoded video with encodeOrder 1 makes all in-memory
                        // state for the id be dropped first, so it starts with fresh counters and
                        // a new queue.
                        if (fileBlockList != null && fileBlockList.size() == 1) {
                            int encodeOrder = fileBlockList.get(0).getEncodeOrder();
                            if (taskConfig.getFileType() == UploadTaskConfig.VIDEO && taskConfig.isTransCode() && encodeOrder == 1) {
                                LogUtil.e("video task first block enter remove taskid -- " + taskId);
                                httpManager.cancel(taskId);
                                queueMap.remove(taskId);
                                totalSizeMap.remove(taskId);
                                blockCountMap.remove(taskId);
                                currentSizeMap.remove(taskId);
                                aliveBlocks.remove(taskId);
                                taskStatusMap.remove(taskId);
                                queueSwitch.remove(taskId);
                            }
                        }
                        LogUtil.i("upload service---" + taskId + "---" + taskConfig.getTag());
                        // A task with no recorded status counts as 0.
                        Integer taskStatus = taskStatusMap.get(taskId);
                        taskStatus = taskStatus == null ? 0 : taskStatus;
                        // A set of indices means start ran before for this id, so leftBlockNum is
                        // made -1 and repeated blocks are removed.
                        Set<Integer> aliveIndex = aliveBlocks.get(taskId);
                        if (aliveIndex != null) {
                            LogUtil.i("alive blocks enter");
                            taskConfig.setLeftBlockNum(-1);
                            List<FileBlock> blockList = taskConfig.getFileBlockList();
                            if (blockList != null) {
                                // Once a task is marked ALREADY_EXIST, a later start adds no
                                // blocks at all, as its whole list is cleared.
                                if (taskStatus == TASK_STATUS_ALREADY_EXIST) {
                                    blockList.clear();
                                    LogUtil.i("alive blocks clear block");
                                } else {
                                    // Otherwise only blocks whose index was seen before are
                                    // dropped. Example: seen {0, 1} and a list with indices 1, 2
                                    // leaves block 2.
                                    for (Iterator<FileBlock> it = blockList.iterator(); it.hasNext(); ) {
                                        FileBlock block = it.next();
                                        for (Integer index : aliveIndex) {
                                            if (block.getIndex() == index) {
                                                LogUtil.i("alive blocks romove block index: " + index);
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The first start with a positive block count marks the task
                        // ALREADY_EXIST.
                        if (blockCount > 0) {
                            if (taskStatus == 0) {
                                taskStatusMap.put(taskId, TASK_STATUS_ALREADY_EXIST);
                            }
                        }
                        if (aliveIndex == null) {
                            aliveIndex = new HashSet<>();
                        }
                        // The indices of this call's blocks are added, so a later call can drop
                        // them.
                        for (FileBlock block : taskConfig.getFileBlockList()) {
                            aliveIndex.add(block.getIndex());
                        }
                        aliveBlocks.put(taskId, aliveIndex);
                        // This value is read before the placeholder is put, so null here means
                        // this is the task's first setup.
                        Integer total = totalSizeMap.get(taskId);
                        if (total == null) {
                            totalSizeMap.put(taskId, -1);
                            blockCountMap.put(taskId, -1);
                            LogUtil.i("uplaod service enter init taskid" + taskId);
                        }
                        if (currentSizeMap.get(taskId) == null) {
                            currentSizeMap.put(taskId, 0);
                        }

                        // Zero left is reachable only when no earlier start set leftBlockNum to
                        // -1. The first block then goes straight to taskEnd, so the list must not
                        // be empty, and the empty queue keeps taskEnd's retries from seeing a
                        // removed task.
                        int leftBlockNum = taskConfig.getLeftBlockNum();
                        if (leftBlockNum == 0) {
                            FileBlock block = taskConfig.getFileBlockList().get(0);
                            block.setTotalNum(blockCount);
                            queueMap.put(taskId, new ConcurrentLinkedQueue<>());
                            taskEnd(block);
                            LogUtil.i("leftBlockNum == 0 return");
                            return;
                        } else if (leftBlockNum > 0) {
                            totalSizeMap.put(taskId, leftBlockNum);
                        } else if (blockCount > 0 && (total == null || total < 0)) {
                            totalSizeMap.put(taskId, blockCount);
                        }
                        if (blockCount > 0) {
                            blockCountMap.put(taskId, blockCount);
                            LogUtil.i("upload service blockcount" + blockCount + "--tag--" + taskConfig.getTag() + "--taskid--" + taskId);
                        }
                    }
                    if (LogUtil.isOpen()) {
                        List<FileBlock> fileBlocks = taskConfig.getFileBlockList();
                        if (fileBlocks != null && !fileBlocks.isEmpty()) {
                            for (FileBlock fileBlock : fileBlocks) {
                                LogUtil.i("index--" + fileBlock.getIndex() + "--fid--" + fileBlock.getUploadTag()
                                        + "-secret-" + fileBlock.getUploadFileName());
                            }
                        }
                    }
                    // A tag and name saved earlier go into fidMap, so doTask skips getFid when the
                    // task resumes.
                    String uploadTag = taskConfig.getUploadTag();
                    String uploadName = taskConfig.getUploadFileName();
                    LogUtil.i("--fid--" + uploadTag + "--secret--" + uploadName);
                    if (blockCount > 0 && !TextUtils.isEmpty(uploadTag) && !TextUtils.isEmpty(uploadName)) {
                        FileData fileData = new FileData();
                        fileData.setUploadTag(uploadTag);
                        fileData.setName(uploadName);
                        fidMap.put(taskConfig.getTaskId(), fileData);
                    }
                    UploadTaskConfig finalUploadTaskConfig = taskConfig;

                    // The job is ordered in queueExecutor by the saved config's priority; cancel
                    // calls can mark it before it runs.
                    queueExecutor.execute(new ProducerTask(saveConfig.getPriority()) {
                        @Override
                        public void run() {
                            // A job marked by cancelAll, or by cancel or cancelByGroup for this id
                            // or one of its groups, returns without building a queue.
                            if (isCancel()) {
                                return;
                            }
                            List<String> groups = getCancelGroups();
                            for (Long id : getCancelIds()) {
                                if (id == finalUploadTaskConfig.getTaskId()) {
                                    return;
                                }
                            }
                            String[] groupId = finalUploadTaskConfig.getGroupId();
                            boolean isReturn = false;
                            if (groupId != null) {
                                for (String group : groupId) {
                                    for (String cancelGroup : groups) {
                                        if (cancelGroup != null) {
                                            if (TextUtils.equals(group, cancelGroup)) {
                                                isReturn = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (isReturn) {
                                return;
                            }
                            // Blocks with status 5 or 6 are skipped; the rest are set to 3 and go
                            // either into a new queue or the one left by a pause.
                            ConcurrentLinkedQueue<FileBlock> taskConfigQueue = queueMap.get(taskId);
                            if (taskConfigQueue == null) {
                                ConcurrentLinkedQueue<FileBlock> queue = new ConcurrentLinkedQueue<>();
                                FileBlock block = null;
                                List<FileBlock> allFileBlocks = finalUploadTaskConfig.getFileBlockList();
                                for (int i = 0, l = allFileBlocks.size(); i < l; i++) {
                                    block = allFileBlocks.get(i);
                                    if (block.getStatus() == 5
                                            || block.getStatus() == 6) {
                                        continue;
                                    }
                                    block.setStatus(3);
                                    queue.offer(block);
                                    LogUtil.i("block result  new queue block enter queue" + block.getIndex());
                                }
                                queueMap.put(taskId, queue);
                            } else {
                                for (FileBlock block : finalUploadTaskConfig.getFileBlockList()) {
                                    if (block.getStatus() == 5 || block.getStatus() == 6) {
                                        continue;
                                    }
                                    LogUtil.i("block result block enter queue" + block.getIndex());
                                    block.setStatus(3);
                                    taskConfigQueue.offer(block);
                                }
                                queueMap.put(taskId, taskConfigQueue);
                            }
                            LogUtil.i("upload service start queue-tag--" + finalUploadTaskConfig.getTag() + "--taskid--" +
                                    finalUploadTaskConfig.getTaskId());

                            // Status and sub status come from the saved config read at the top of
                            // start.
                            int status = saveConfig.getStatus();
                            int subStatus = saveConfig.getSubStatus();
                            // -3 is the status sendResultMsg stores for failed tasks; such a task
                            // only runs again when its sub status is 100, otherwise its queue is
                            // built but not fed.
                            if (status != -3) {
                                doTask(finalUploadTaskConfig);
                            } else {
                                if (subStatus == 100) {
                                    doTask(finalUploadTaskConfig);
                                    LogUtil.i("tempQ do task normal " + saveConfig.getTaskId() + "--" + saveConfig.getTag
                                            ());
                                }
                            }
                        }
                    });
                    // The only normal exit from the wait loop, after the job is queued.
                    break;
                }
                // Printed on every pass, since the loop has no sleep while it waits for
                // setHttpConfig.
                LogUtil.i("httpconfig is null wait");

            }
        }


        // Cancels every task, adds them to the cancel list and marks their groups as cancelled.
        @Override
        public void cancelAll() throws RemoteException {
            UploadTaskService.this.cancelAll(true);
        }

        // Cancels every task stored under the tag, one by one through cancel; nothing happens when
        // none is found.
        @Override
        public void cancelByTag(String tag, List<UploadTaskConfig> configs) throws RemoteException {
            List<UploadTaskConfig> taskConfigs = DataBaseManager.getTaskConfig(tag);
            if (taskConfigs == null || taskConfigs.isEmpty()) {
                return;
            }
            for (UploadTaskConfig taskConfig : taskConfigs) {
                cancel(taskConfig.getTaskId());
            }
        }

        // The group's tasks are read from the database; when none are found, even the group status
        // is left as is.
        @Override
        public void cancelByGroup(String group, List<UploadTaskConfig> configs) throws RemoteException {
            List<UploadTaskConfig> taskConfigs = DataBaseManager.getGroupTaskConfigs(group);
            if (taskConfigs == null || taskConfigs.isEmpty()) {
                return;
            }
            UploadTaskService.this.cancelByGroup(group, taskConfigs);
        }

        @Override
        public void registerReceiveListener(IUploadMessageReceiver listener) throws RemoteException {
            listenerList.register(listener);
        }

        @Override
        public void unregisterReceiveListener(IUploadMessageReceiver listener) throws RemoteException {
            listenerList.unregister(listener);
        }

        // Stores the config for the callbacks, the HTTP client and this service. Setting mConfig
        // releases start's wait loop. In region mode with no host yet, the lookup runs on a
        // single-thread executor that is shut down at once, so its thread ends after the one job.
        @Override
        public void setHttpConfig(HttpConfig config) throws RemoteException {
            if (config == null) {
                return;
            }
            LogUtil.i("upload service set httpconfig");
            CallbackHelper.setHttpConfig(config);
            httpManager.setHttpConfig(config);
            mConfig.set(config);
            hostConfig.set(config.getHost());
            LogUtil.i("upload service set httpconfig end");
            if (canUseRegionFile() && TextUtils.isEmpty(hostRegion.get())) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        getServerHost();
                    }
                });
                executorService.shutdown();
            }
        }

        // Returns 1 when no task is registered and 0 otherwise.
        @Override
        public int isAllClear() throws RemoteException {
            if (taskMap.isEmpty()) {
                return 1;
            }
            return 0;
        }

        // Does nothing if onCreate has not created the HTTP client yet.
        @Override
        public void switchNetWork() throws RemoteException {
            if (httpManager == null) {
                return;
            }
            httpManager.changeNewWorkType();
        }

        // Returns 1 while the id is in taskMap, which includes a task still waiting inside start.
        @Override
        public int isTaskRunning(long taskId) throws RemoteException {
            if (taskMap.get(taskId) != null) {
                LogUtil.i("isTaskRunning return 1 taskid -- " + taskId);
                return 1;
            }
            return 0;
        }
    };

    /**
     * Cancels requests for every registered task and marks every pending start job as cancelled.
     * When isCancelTask is set, each task with a queue goes on the cancel list and its groups get
     * status -2. It then clears the per-task maps under the shared lock; taskStatusMap and the
     * retry counters are left as they are.
     */
    private void cancelAll(boolean isCancelTask) {
        LogUtil.i(TAG + "--cancelAll: ");
        Set<Long> keys = taskMap.keySet();
        if (keys != null && !keys.isEmpty()) {
            for (long key : keys) {
                LogUtil.i("uploadService cancel taskid -- " + key);
                httpManager.cancel(key);
            }
        }
        synchronized (object) {
            for (Runnable task : runnables) {
                if (task instanceof ProducerTask) {
                    ((ProducerTask) task).setCancel(true);
                }
            }
            if (isCancelTask) {
                // This walks queueMap, not taskMap, so tasks still inside start are not added to
                // the cancel list.
                for (long taskId : queueMap.keySet()) {
                    mCancelList.add(taskId);
                    UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
                    if (taskConfig != null) {
                        if (taskConfig.getGroupId() != null && taskConfig.getGroupId().length > 0) {
                            String[] groupId = taskConfig.getGroupId();
                            for (String group : groupId) {
                                updateGroupStatus(group, -2);
                            }
                        }
                    }
                }
            }


            // Clearing queueMap and queueSwitch ends the feeding loops, and makes workers drop the
            // blocks they poll after this.
            taskMap.clear();
            queueMap.clear();
            totalSizeMap.clear();
            blockCountMap.clear();
            currentSizeMap.clear();
            fidMap.clear();
            aliveBlocks.clear();
            queueSwitch.clear();
        }
    }

    /**
     * Marks the group on every pending start job, then cancels, removes and unregisters each given
     * task, and finally sets the group status to -2.
     */
    private void cancelByGroup(String group, List<UploadTaskConfig> taskConfigs) {
        LogUtil.e(TAG, "cancel: group" + group);
        for (Runnable task : runnables) {
            if (task instanceof ProducerTask) {
                ((ProducerTask) task).addCancelGroups(group);
            }
        }
        if (taskConfigs != null && !taskConfigs.isEmpty()) {
            for (UploadTaskConfig taskConfig : taskConfigs) {
                long taskId = taskConfig.getTaskId();
                mCancelList.add(taskId);
                removeTask(taskId);
                httpManager.cancel(taskId);
                removeRunningTaskId(taskId);
            }
        }
        updateGroupStatus(group, -2);
    }

    /**
     * The id goes on the cancel list before the request is cancelled, so the error callbacks the
     * cancel may trigger return quietly.
     */
    private void cancel(long taskId) {
        LogUtil.e(TAG, "cancel: " + taskId);
        mCancelList.add(taskId);
        removeTask(taskId);
        httpManager.cancel(taskId);
        // -2 is written to the database and broadcast; it is not -3, so sendResultMsg does not
        // treat the task as failed.
        updateTaskStatus(taskId, -2);
        for (Runnable task : runnables) {
            if (task instanceof ProducerTask) {
                ((ProducerTask) task).addCancelIds(taskId);
            }
        }
        removeRunningTaskId(taskId);
    }

    /**
     * Saves a block's status to the database after it uploads.
     */
    private void updateBlockStatus(FileBlock block) {
        DataBaseManager.updateBlockStatus(block);
    }

    /**
     * Writes the status to the database and broadcasts it, in that order.
     */
    private void updateTaskStatus(long taskId, int status) {
        DataBaseManager.updateTaskStatus(taskId, status);
        BroadcastManager.updateTaskStatus(taskId, status);
    }

    /**
     * Broadcasts status 6 and stores the returned file data as JSON with the end state; the stored
     * config comes back for the caller.
     */
    private UploadTaskConfig setTaskEndAndSaveFileData(long taskId, FileData fileData) {
        BroadcastManager.updateTaskStatus(taskId, 6);
        String json = GsonUtil.createGson().toJson(fileData);
        return DataBaseManager.setTaskEndAndFileData(taskId, json);
    }

    /**
     * Saves and broadcasts a group status; the cancel paths pass -2.
     */
    private void updateGroupStatus(String group, int status) {
        DataBaseManager.updateGroupStatus(group, status);
        BroadcastManager.updateGroupStatus(group, status);
    }

    /**
     * Records when the upload tag was requested, for the 29-day check and the cost time.
     */
    private void setFidTime(long taskId) {
        DataBaseManager.setFidTime(taskId, System.currentTimeMillis());
    }

    /**
     * Forwards upload progress unchanged to BroadcastManager.
     */
    private void updateProgress(long total, String[] groupId, long progress, long uniqueId, int code) {
        BroadcastManager.sendProgress(total, groupId, progress, uniqueId, code);
    }

    /**
     * Marks the start of a request. The file type is set only when positive, so getServerHost's -1
     * leaves it unset.
     */
    private void sendRequestStart(String fullUrl, String path, int fileType, long requestId) {
        MessageModel messageModel = new MessageModel();
        messageModel.setStart(true);
        messageModel.setName(fullUrl);
        messageModel.setPath(path);
        if (fileType > 0) {
            messageModel.setFileType(fileType);
        }
        messageModel.setRequestId(requestId);
        BroadcastManager.sendMessage(messageModel);
    }

    /**
     * Reports a request's outcome under the same request id; rc -1 is used for errors with no
     * server code.
     */
    private void sendRequestMsg(String fullUrl, int httpCode, int rc, String errorMsg, long size, long requestId) {
        MessageModel messageModel = new MessageModel();
        messageModel.setName(fullUrl);
        messageModel.setHttpcode(httpCode);
        messageModel.setRc(rc);
        messageModel.setErrorMsg(errorMsg);
        messageModel.setDataSize(size);
        messageModel.setRequestId(requestId);
        BroadcastManager.sendMessage(messageModel);
    }

    /**
     * Synchronized on the service, a different lock from object, so result messages go out one at
     * a time. An error result is dropped when the task's broadcast status is already -3. Example:
     * a second failure after the first one is not reported, while success results always go
     * through.
     */
    private synchronized void sendResultMsg(long taskId, boolean result, String md5, String ext, int errorCode,
                                            String errorMsg, String uploadTag, long costTime) {


        if (errorCode != 0 && BroadcastManager.getTaskConfigStatus(taskId) == -3) {
            LogUtil.i("sendResultMsg error return");
            return;
        }
        LogUtil.i(TAG, "sendResultMsg: result" + result + errorCode + "-taskid-" + taskId);
        MessageModel messageModel = new MessageModel();
        messageModel.setRequestType(-1);
        messageModel.setSuccess(result);
        messageModel.setFileExt(ext);
        messageModel.setErrorCode(errorCode);
        messageModel.setErrorMsg(errorMsg);
        messageModel.setTaskId(taskId);
        messageModel.setCostTime(costTime);
        if (!TextUtils.isEmpty(uploadTag)) {
            messageModel.setUploadTag(uploadTag);
        }
        // Any error stores -3, which also makes start skip the task later unless its sub status is
        // 100.
        if (errorCode != 0) {
            updateTaskStatus(taskId, -3);
        }
        // Only a missing block file resets progress here; other callers reset it themselves.
        if (errorCode == UploadErrorCode.UPLOAD_ERROR_FILE_BLOCK_NOT_EXIST) {
            BroadcastManager.resetTaskProgress(taskId);
        }
        BroadcastManager.sendMessage(messageModel);
    }

    /**
     * Resets the task's progress in BroadcastManager.
     */
    private void resetTaskProgress(long taskId) {
        BroadcastManager.resetTaskProgress(taskId);
    }

    /**
     * Broadcasts the task's end with its groups and the returned file data.
     */
    private void sendEndBroadcast(long taskId, String[] groupId, FileData fileData) {
        BroadcastManager.taskEnd(taskId, groupId, fileData);
    }

    /**
     * Clears every in-memory map of the task under the shared lock. Its taskMap entry and retry
     * counters stay; removeRunningTaskId handles taskMap.
     */
    private void removeTask(long taskId) {

        synchronized (object) {
            LogUtil.i("taskMap remove" + taskId);
            LogUtil.i("size" + taskMap.size());
            // Removing the queue and switch stops the feeding loop, and makes workers and error
            // callbacks drop later blocks of this task.
            queueMap.remove(taskId);
            totalSizeMap.remove(taskId);
            blockCountMap.remove(taskId);
            currentSizeMap.remove(taskId);
            fidMap.remove(taskId);
            aliveBlocks.remove(taskId);
            queueSwitch.remove(taskId);
            taskStatusMap.remove(taskId);
        }
    }

    /**
     * Turns the task off and cancels its requests, keeping its queue and counters so a later start
     * can resume where it stopped.
     */
    private void pauseTask(long taskId) {
        synchronized (object) {
            LogUtil.i("pause taskid -- " + taskId);
            LogUtil.i("taskMap remove" + taskId);
            queueSwitch.remove(taskId);
            httpManager.cancel(taskId);
        }
    }

    /**
     * The boxed key matches the Long keys of taskMap.
     */
    private void removeRunningTaskId(long taskId) {
        taskMap.remove((Long) taskId);
    }

    /**
     * Passes configs to BroadcastManager.
     */
    private void updateGroupData(List<UploadTaskConfig> uploadTaskConfigs) {
        BroadcastManager.addTaskConfigs(uploadTaskConfigs);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Setting serviceStop first makes the worker and feeding loops leave on their next pass. When
     * the user did not stop the service, queueExecutor and endUploadExecutor are left running.
     */
    @Override
    public void onDestroy() {
        serviceStop.set(true);
        LogUtil.i("onDestroy: upload service");
        super.onDestroy();
        // Task cleanup runs only for a user stop; otherwise only the worker executors are shut
        // down. cancelAll comes before the executors shut down, and the process is then killed.
        if (ShutDownManager.isUserStop()) {
            // The cancel flag decides whether cancelAll also adds tasks to the cancel list and
            // marks their groups.
            boolean isCancel = ShutDownManager.isCancel();
            cancelAll(isCancel);
            if (queueExecutor != null) {
                queueExecutor.shutdownNow();
                queueExecutor = null;
            }
            if (uploadAsyncExecutor != null) {
                uploadAsyncExecutor.shutdownNow();
                uploadAsyncExecutor = null;
            }
            if (blockUploadExecutor != null) {
                blockUploadExecutor.shutdownNow();
                blockUploadExecutor = null;
            }
            if (endUploadExecutor != null) {
                endUploadExecutor.shutdownNow();
                endUploadExecutor = null;
            }
            // Finds this app's processes and kills the one whose name matches the current process,
            // which ends this code too.
            ActivityManager activityManager = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();//获取运行的进程
            if (processInfoList != null && processInfoList.size() != 0) {
                for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                    if (process.processName.equals(ProcessUtils.getCurrentProcessName())) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
        } else {
            // Only the two pools are shut down here; the references stay set.
            if (uploadAsyncExecutor != null) {
                uploadAsyncExecutor.shutdownNow();
            }
            if (blockUploadExecutor != null) {
                blockUploadExecutor.shutdownNow();
            }
        }
    }

    private void saveUnFinishTask() {
        Gson gson = GsonUtil.createGson();
        gson.toJson(blockQueue);
        gson.toJson(totalSizeMap);
        gson.toJson(currentSizeMap);
        gson.toJson(fidMap);
        gson.toJson(queueMap);
    }

    /**
     * Drops the region host in memory and in storage, then cancels, silences and removes every
     * "file" farm task in taskMap. Each one has its stored fid and host cleared and gets an
     * UPLOAD_NEED_CHANGE_HOST result on the main thread, so the caller can start it again against
     * a new host.
     */
    private void stopAllAndRestart(CommonRes fileDataRes) {
        // Once the host has been cleared, later calls return here and do nothing.
        if (TextUtils.isEmpty(hostRegion.get())) {
            return;
        }
        hostRegion.set(null);
        ShutDownManager.delHost();
        Set<Long> taskIds = new HashSet<>();
        // Removing entries while iterating is allowed, because ConcurrentHashMap iterators are
        // weakly consistent.
        for (Map.Entry<Long, UploadTaskConfig> entry : taskMap.entrySet()) {
            UploadTaskConfig value = entry.getValue();
            if (TextUtils.equals("file", value.getFarm())) {
                Long key = entry.getKey();
                taskIds.add(key);
                // The cancel list is filled before removal, so error callbacks caused by the
                // cancel return quietly.
                httpManager.cancel(key);
                mCancelList.add(key);
                removeTask(key);
                removeRunningTaskId(key);
            }
        }
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }

        if (!taskIds.isEmpty()) {
            for (long taskId : taskIds) {
                // The database copy is reset to match what start does after a host change: no tag,
                // all blocks at status 2 and size 0.
                UploadTaskConfig taskConfig = DataBaseManager.clearFidAndHost(taskId);
                if (taskConfig != null) {
                    taskConfig.setLeftBlockNum(-1);
                    taskConfig.setUploadTag("");
                    taskConfig.setUploadFileName("");
                    List<FileBlock> blockList = taskConfig.getFileBlockList();
                    if (blockList != null) {
                        for (FileBlock block : blockList) {
                            block.setStatus(2);
                            block.setCurrentSize(0);
                            block.setUploadTag("");
                            block.setUploadFileName("");
                        }
                    }
                    // The upload tag was just set to "", so sendResultMsg leaves it unset; a task
                    // already at -3 gets no message, as this is an error result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendResultMsg(taskId
                                    , false, taskConfig.getPathMd5()
                                    , taskConfig.getExt()
                                    , UploadErrorCode.UPLOAD_NEED_CHANGE_HOST, fileDataRes.getErrorInfo(), taskConfig.getUploadTag(), -1);
                        }
                    });

                }
            }
        }
    }

    /**
     * Reads the task from the database on every call and reports the step only if a listener is
     * set. This class sends steps 10 and 11 around getFid, 12 when feeding starts, and 13 when
     * completion starts.
     */
    protected void sendStep(long taskId, int step, String tip) {
        UploadTaskConfig taskConfig = DataBaseManager.getTaskConfig(taskId);
        if (taskConfig == null) {
            return;
        }
        if (CallbackHelper.getMsgListener() != null) {
            CallbackHelper.getMsgListener().onStep(taskConfig.getTaskId(), taskConfig.getTag()
                    , taskConfig.getGroupId(), taskConfig.getPathMd5()
                    , step, tip);
        }
    }

    private void sendCancel(long taskId) {
    }

    /**
     * Set by start on the first call with a positive block count; later start calls for the id
     * then drop their whole block list.
     */
    private static final int TASK_STATUS_ALREADY_EXIST = 2;
    /**
     * Set after a successful completion; it stays after removeTask because it is written
     * afterwards.
     */
    private static final int TASK_STATUS_END = 3;
}
