/*
 * Uploads one video in blocks while it is being transcoded. run checks the local file and asks the
 * server for a file id and secret. It then probes the media and starts a TVideoSplitter that
 * writes block files into a temp directory named after that id. Each block the splitter reports
 * becomes a BlockUploadTask on a five-thread pool shared by every instance; the task records the
 * block in the block table, uploads it with retries, then tries to assemble. Stops and failures
 * set splitterStopped and cancel tasks through stopUploadTasks, and the done notification passes
 * through doneNotified at most once.
 */
package com.dw.btime.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TVideoSplitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TransBlockFileUploadRunnable extends BlockFileUploadBaseRunnable
        implements TVideoSplitter.TVideoSplitterCallback {
    private static final String logTag = TransBlockFileUploadRunnable.class.getSimpleName();
    /**
     * Starts true and is cleared by the first zero-length block reported to onOneBlockReady, so
     * the empty-block diagnostic goes to the server only once per upload.
     */
    private boolean emptyBlockLogged = true;
    /**
     * Wall-clock millis taken just before the splitter starts; the split duration logged by
     * onOneBlockReady and onError is measured from it.
     */
    private long splitStartTime;

    /**
     * Stays 0 until the task for the last block sets it to that block's index + 1. Until then
     * assembleBlocks can never see a matching row count, because the table holds at least one row.
     */
    private int blockCount;

    /**
     * Guards only the snapshot and cancel loop in stopUploadTasks.
     */
    private final Object stateLock = new Object();
    /**
     * Together with assemblyDone, this lets only one task join the blocks and call end, even when
     * two tasks pass the completeness check at once.
     */
    private final Object assemblyLock = new Object();

    private volatile boolean assemblyDone;
    /**
     * Starts true; the notifyFileUploadDone override flips it to false on the first call, and
     * later calls are dropped.
     */
    private AtomicBoolean doneNotified = new AtomicBoolean(true);

    /**
     * Set by stopVideoSplitter, onError and failing block tasks. Once set, onOneBlockReady queues
     * no more blocks, and a stop or state-6 progress report finishes the upload.
     */
    private boolean splitterStopped = false;//标记文件分割是否被停止
    /**
     * Set when onProgress reports state 4 (stop), or state 4 or 6 after splitterStopped.
     * checkIfAlreadyStopped uses it to decide whether an exiting task must report completion.
     */
    private volatile boolean alreadyStopped = false;//标记Splitter是否已经停止

    private TVideoSplitter videoSplitter;

    /**
     * Tasks that are queued or running. queueBlockUpload creates it lazily and adds each task
     * before executing it, and each task removes itself on exit, so an empty list after a removal
     * means no other block is still in flight.
     */
    private Vector<BlockUploadTask> uploadTasks;

    private static AtomicInteger threadCounter = new AtomicInteger();
    /**
     * Static, so every instance shares one pool of five threads whose idle threads time out after
     * 10 seconds. The work queue has no capacity limit, so blocks beyond five wait rather than
     * being rejected.
     */
    private static ExecutorService uploadExecutor;
    private static LinkedBlockingQueue<Runnable> workQueue;

    /**
     * splitStartTimeSec and splitEndTimeSec go only to the superclass; run reads the trim range
     * from the local file's video start and end positions instead.
     */
    public TransBlockFileUploadRunnable(LocalFileData localFile, long itemId,
                                        FileUploadListener listener, long splitStartTimeSec, long splitEndTimeSec) {
        super(localFile, itemId, listener, splitStartTimeSec, splitEndTimeSec);
        // The first instance built creates the shared pool; later instances reuse it.
        if (uploadExecutor == null) {
            workQueue = new LinkedBlockingQueue<>();
            uploadExecutor = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, workQueue,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "BT-TRANS-Upload" + threadCounter.getAndIncrement());
                            return thread;
                        }
                    });
            ((ThreadPoolExecutor) uploadExecutor).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * External stop. The splitter fields change only if a splitter was built, but queued upload
     * tasks are cancelled in every case.
     */
    public void stopVideoSplitter() {
        if (videoSplitter != null) {
            mRunning = false;

            videoSplitter.stop();
            // Nulling the field is why stopSplitter copies it into a local before calling stop.
            videoSplitter = null;
            splitterStopped = true;
        }

        stopUploadTasks();
    }

    /**
     * Reads the field once, so a concurrent stopVideoSplitter cannot null it between check and
     * call.
     */
    private void stopSplitter() {
        TVideoSplitter splitter = videoSplitter;
        if (splitter != null) {
            splitter.stop();
        }
    }

    /**
     * One fixed file in the log cache directory. run hands it to the splitter as its log, and
     * sendSplitterLog reads it and then deletes it.
     */
    private static String getSplitterLogPath() {
        String dir = FileConfig.getLogCacheDir();
        String filePath = dir + File.separator + "video_splitter.log";
        return filePath;
    }

    /**
     * Discards leftovers of an earlier attempt whose split never reached its last block. Only when
     * table rows exist for this temp path, the video needs the splitter, and no last block was
     * recorded, it deletes the first row's fid temp folder (fid 0 if that row is null) and all
     * rows for the path.
     */
    private void clearStaleBlocks(String videoTempPath) {
        TableBlockUpload uploadTB = TableBlockUpload.Instance();
        BlockUploadDBAdapter blockAdapter = BlockUploadDBAdapter.Instance();

        ArrayList<FileBlock> blocks = uploadTB.getFileBlocks(blockAdapter, videoTempPath);
        boolean needSplitter = VideoConfig.needVideoSplitter(mLocalFile);
        // Without this, assembleBlocks could count stale rows from a different fid and temp folder
        // alongside the new ones.
        if (blocks.size() > 0 && needSplitter && !uploadTB.haveLastBlocks(blockAdapter, videoTempPath)) {
            FileBlock block = blocks.get(0);
            long fid = block != null ? block.fileId : 0;

            File videoTemp = new File(getTempPath(fid));
            FileUtils.deleteFolder(videoTemp);
            uploadTB.delete(blockAdapter, videoTempPath);
            blocks.clear();
        }
    }

    @Override
    public void run() {
        UploadLogger.upload(mLocalFile, "3_13", "TransBlockFileUploadRunnable start");
        // With no local file there is nothing to upload or report, so the method returns without a
        // done notification.
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }
        farm = mLocalFile.getFarm();
        // Cancellation is checked again before each costly stage (probe, server start, splitter
        // build), so a cancel that arrives mid-run still stops before the splitter starts.
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_14", "TransBlockFileUploadRunnable isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }

        String vtempPath = mLocalFile.getUploadTempPath();
        // inputFile begins as the upload temp path and may be replaced by the source path if only
        // the source probes as supported.
        String inputFile = mLocalFile.getUploadTempPath();
        String srcpath = mLocalFile.getSrcFilePath();

        clearStaleBlocks(vtempPath);
        // Stale rows must go before the file id is requested, because the block rows written later
        // are keyed by the same temp path.
        deleteDBOrFileCacheV1(vtempPath);

        int softwareStart = V.toInt(mLocalFile.getVideoStartPos());
        int softwareEnd = V.toInt(mLocalFile.getVideoEndPos());

        File mp4File = new File(inputFile);
        // A missing or invalid input ends the upload with error -702 before any server call.
        if (isInvalidFile(mp4File)) {
            UploadLogger.upload(mLocalFile, "3_15", "TransBlockFileUploadRunnable file not exist");
            logVideoConvertResult(inputFile, 0, "no_video");
            notifyFileUploadDone(mLocalFile, null, null);
            AliAnalytics.logFileUploadError(mLocalFile, mFileId, BLOCK_SIZE,
                    mLocalFile.getServerHost(), -702, "Split", mFarmType);
            return;
        }

        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_16", "TransBlockFileUploadRunnable isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }

        // Fills mHost; the value is kept on the local file and copied into every FileBlock the
        // tasks build.
        getServerHost();
        if (TextUtils.isEmpty(mHost)) {
            UploadLogger.upload(mLocalFile, "3_17", "TransBlockFileUploadRunnable host is empty");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        mLocalFile.setServerHost(mHost);

        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_start");
        // Asks the server for the file id and secret that every block upload and the final end
        // call use.
        FileDataRes fileRes = start();
        if (fileRes == null) {
            UploadLogger.upload(mLocalFile, "3_18", "start res=null");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }

        FileData fileData = fileRes.getFileData();
        if (isInValidFileData(fileData)) {
            UploadLogger.upload(mLocalFile, "3_19", "start fileData info not collect");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_end");

        // The secret and fid must be set before the splitter starts, since block tasks read them
        // when building FileBlock records.
        mSecret = fileData.getSecret();
        mFileId = fileData.getFid();
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_20", "TransBlockFileUploadRunnable isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }

        TMediaInfo tMediaInfo = ImageLoaderUtil.getMediaInfoWithReason(inputFile);

        boolean hasReTry = false;
        // If the temp file cannot be probed or is unsupported and the source path is a different
        // file, the source is probed instead and hasReTry records that the fallback happened.
        if (tMediaInfo == null || !tMediaInfo.isSupport()) {
            if (!TextUtils.equals(srcpath, inputFile)) {
                tMediaInfo = ImageLoaderUtil.getMediaInfoWithReason(srcpath);
                hasReTry = true;
            }
        }

        // Neither probe gave supported media: the reason comes from the null result or the
        // unsupported code and text, and the upload ends with error -500.
        if (tMediaInfo == null || !tMediaInfo.isSupport()) {
            HashMap<String, String> errorMap = new HashMap<>();
            if (tMediaInfo == null) {
                logVideoConvertResult(inputFile, 0, "no_video");
                UploadLogger.upload(mLocalFile, "3_21", "trans run: TMediaInfo is null");
                errorMap.put("Reason", "TMediaInfo is null");
            } else {
                String unSupportReason = tMediaInfo.getUnSupportReason();
                logVideoConvertResult(inputFile, 0, unSupportReason);
                UploadLogger.upload(mLocalFile, "3_21", "trans run: TMediaInfo not support with reason : " + tMediaInfo.getUnSupportReason() + "\n " + tMediaInfo.toString());
                errorMap.put("Reason", tMediaInfo.getUnSupportCode()
                        + " " + tMediaInfo.getUnSupportReason());
            }
            notifyFileUploadDone(mLocalFile, null, null);
            AliAnalytics.logFileUploadError(mLocalFile, V.toLong(mLocalFile.getFid(), -1), -1, mLocalFile.getServerHost(),
                    -500, "Split", errorMap, mFarmType);
            return;
        } else if (hasReTry){
            String tempPath = tryGetSrcPath(hasReTry, srcpath);
            if (tempPath != null) {
                inputFile = tempPath;
            }
        }

        logVideoInfo(tMediaInfo);
        logSmallVideoFile(inputFile);

        // The splitter start is moved back by the amount Utils.getKeyFrame returns, e.g. a start
        // of 5000 and a returned 200 give mStart 4800. mLen still uses the unadjusted range, e.g.
        // end 15000 gives 10000.
        int STREAM_STEP_LOCAL = Utils.getKeyFrame(srcpath, softwareStart, softwareEnd, true);
        int stream_start_pos = softwareStart - STREAM_STEP_LOCAL;

        // The output directory is named after the fid just issued; getTempPath(mFileId) is reused
        // later to delete it after assembly.
        String tempPath = getTempPath(mFileId);
        File mTempFile = new File(tempPath);
        mTempFile.mkdirs();
        // The log cache directory must exist before the splitter writes its log file there.
        new File(FileConfig.getLogCacheDir()).mkdirs();
        TVideoSplitter.TVideoSplitterParam param = new TVideoSplitter.TVideoSplitterParam();
        param.mInputFile = inputFile;
        param.mOutDir = tempPath;

        param.mCreationTime = BTDateUtils.transferUTC2GMT(tMediaInfo.mCreationTime);

        param.mStart = stream_start_pos;
        param.mLen = softwareEnd - softwareStart;
        param.mBlockSize = BLOCK_SIZE;
        param.mBlockExt = "blk";// 块标示，分隔子文件
        param.mHWDecodec = false;

        // Output limits come from a size level chosen by the source width and height. The literal
        // second arguments describe 960x540 (540 * 16 / 9 = 960) at 1280000.
        ClientVideoBitrateData levelData = VideoConfig.findMaxVideoSizeLevel(tMediaInfo.mVideoWidth, tMediaInfo.mVideoHeight);

        param.mMaxOutWidth = V.ti(levelData.getWidth(), 540 * 16 / 9);
        param.mMaxOutHeight = V.ti(levelData.getHeight(), 540);
        param.mVideoBitrate = V.ti(levelData.getVideoBitrate(), 1280000);
        param.crf = BTVideoUtils.getVideoCRF();

        param.mHeight = tMediaInfo.mVideoHeight;
        param.mWidth = tMediaInfo.mVideoWidth;
        param.mVideoFpsDen = tMediaInfo.mVideoFPSDen;
        param.mVideoFpsNum = tMediaInfo.mVideoFPSNum;
        param.mAudioChannel = tMediaInfo.mAudioChannel;
        param.mAudioSampleRate = tMediaInfo.mAudioSampleRate;


        int encodeNum = 0;
        // Half the core count, truncated, goes to decoding and double that to encoding: 8 cores
        // give 4 and 8. On a single core 0.5 truncates to 0, so neither count is set and the param
        // keeps its own values.
        int decodeNum = (int) (Runtime.getRuntime().availableProcessors() * 0.5f);
        if (decodeNum > 0) {
            param.mDecodeThreads = decodeNum;
        }
        if (decodeNum > 0) {
            encodeNum = decodeNum * 2;
            param.mEncodeThreads = encodeNum;
        }

        param.mLogFile = getSplitterLogPath();

        param.isHighDefinition = true;//标记是否是高清视频
        BTLog.d(logTag, "TVideoSplitterParam mInputFile = " + param.mInputFile + ", mOutDir = " + param.mOutDir + ", mCreationTime = " + param.mCreationTime
        + ", mStart = " + param.mStart + ", mLen = " + param.mLen + ", mBlockSize = " + param.mBlockSize + ", mBlockExt = " + param.mBlockExt + ", mSWCodec = " + param.mSWCodec
        + ", mMaxOutWidth = " + param.mMaxOutWidth + ", mMaxOutHeight = " + param.mMaxOutHeight + ", mVideoBitrate = " + param.mVideoBitrate + ", crf = " + param.crf + ", mHeight = " + param.mHeight
        + ", mWidth = " + param.mWidth + ", mVideoFpsDen = " + param.mVideoFpsDen + ", mVideoFpsNum = " + param.mVideoFpsNum + ", mAudioChannel = " + param.mAudioChannel + ", mAudioSampleRate = " +
        param.mAudioSampleRate + ", mLogFile = " + param.mLogFile + ", decodeNum = " + decodeNum + ", encodeNum = " + encodeNum);
        // If the build throws, the message and stack go to the logs and the upload ends with error
        // -500.
        try {
            videoSplitter = TVideoSplitter.build(param);
        } catch (Exception e) {
            String errorMsg = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            UploadLogger.upload(mLocalFile, "3_21", "TransBlockFileUploadRunnable TVideoSplitter build exception : " + errorMsg);
            logVideoConvertResult(inputFile, 0, "trancoder_failed@" + errorMsg);
            notifyFileUploadDone(mLocalFile, null, null);
            AliAnalytics.logFileUploadError(mLocalFile, V.toLong(mLocalFile.getFid(), -1), mLocalFile.getServerHost(),
                    -500, "Split", mFarmType);
            return;
        }

        // The callback is registered before start so that no block or progress report can be
        // missed.
        videoSplitter.setCallback(this);
        // A cancel here leaves the built splitter unstarted.
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_23", "TransBlockFileUploadRunnable isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        splitStartTime = System.currentTimeMillis();
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_start");
        // run ends here. The rest of the upload is driven by onOneBlockReady, onProgress and
        // onError.
        videoSplitter.start();
        UploadLogger.upload(mLocalFile, "3_24", "TransBlockFileUploadRunnable VideoSplitter start");
    }

    /**
     * Called once per finished block file. The last flag only adds the successful-conversion
     * analytics, with State 1 and the split duration; the block still has to be uploaded.
     */
    @Override
    public void onOneBlockReady(String filename, int index, boolean last) {
        BTLog.d("UploadTask", "filename = " + filename + ", index = " + index + ",last = " + last + ", mSplitterStop = " + splitterStopped);
        if (last) {
            BTLog.i("MultiPartFileUpload", "onOneBlockReady is last");
            HashMap<String, String> transMap = new HashMap<>();
            transMap.put("Duration", String.valueOf(System.currentTimeMillis() - splitStartTime));
            transMap.put("State", "1");
            AliAnalytics.logEventV3(null, "upload_video_convert", null, transMap);

            sendSplitterLog("onOneBlockReady");
            AliAnalytics.logFileUploadStep(mLocalFile, "Split_end");
            UploadLogger.upload(mLocalFile, "3_25", "TransBlockFileUploadRunnable VideoSplitter end");
        }

        // After a stop the block is not uploaded. Remaining tasks are cancelled and the cancel is
        // reported instead.
        if (splitterStopped) {
            mRunning = false;
            stopUploadTasks();
            AliAnalytics.logFileUploadCancel(mLocalFile);
            UploadLogger.upload(mLocalFile, "3_26", "TransBlockFileUploadRunnable VideoSplitter stop");
            UploadLogger.send(mLocalFile);
            return;
        }
        // The block is queued before the empty-length check, so even a zero-length block is
        // uploaded and recorded.
        queueBlockUpload(filename, index, last);
        if (!TextUtils.isEmpty(filename)) {
            long len = new File(filename).length();
            if (len <= 0 && emptyBlockLogged) {
                emptyBlockLogged = false;
                String srcpath = null;
                int start = 0;
                int end = 0;
                if (mLocalFile != null) {
                    srcpath = mLocalFile.getSrcFilePath();
                    // Missing trim positions count as 0 in the diagnostic message.
                    start = mLocalFile.getVideoStartPos() != null ? mLocalFile.getVideoStartPos().intValue() : 0;
                    end = mLocalFile.getVideoEndPos() != null ? mLocalFile.getVideoEndPos() : 0;
                }
                long srclen = 0;
                if (!TextUtils.isEmpty(srcpath)) {
                    try {
                        srclen = new File(srcpath).length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String msg = "start=" + start + ", end=" + end + ", srcLength = " + srclen;
                String tag = LogUtils.makeFileUploadLogTag("videoSplitter", srcpath, index, mFileId, -1, msg, 0);
                LogUtils.sendUploadLogToServer(tag);
            }
        }

    }

    /**
     * Progress is current * 100 / total, kept only when it exceeds the stored value, so it never
     * goes backwards: 3 of 8 gives 37. A total of 0 or less is ignored to avoid dividing by zero.
     */
    @Override
    public void onProgress(int session, int state, int current, int total) {
        if (total > 0) {
            int progress = current * 100 / total;
            if (progress > mUploadProgress) {
                mUploadProgress = progress;
            }
        }
        if (state == 4) {//stop
            alreadyStopped = true;
            UploadLogger.upload(mLocalFile, "3_27", "TransBlockFileUploadRunnable VideoSplitter status=stop");
        }

        // States 4 and 6 finish the upload only after a stop was requested. The temp files are
        // deleted when no block task is still queued or running, and done is reported with no
        // result.
        if (state == 4 || state == 6) {
            if (splitterStopped) {
                if (this.uploadTasks == null || this.uploadTasks.isEmpty()) {
                    deleteTempFile(mLocalFile);
                    BTLog.d("uploadTaskList", "mSplitterStop: deleteTempFile");
                }
                BTLog.d("uploadTaskList", "mSplitterStop: alreadyStopped");
                alreadyStopped = true;
                UploadLogger.upload(mLocalFile, "3_28", "onProgress : status = " + state + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped);

                notifyFileUploadDone(mLocalFile, null, null);
            }
        }
    }

    /**
     * Reports the failure to analytics only for an active local file, then stops in this order:
     * flag, tasks, splitter. It does not report done itself; that comes later through onProgress
     * or through a task calling checkIfAlreadyStopped once alreadyStopped is set.
     */
    @Override
    public void onError(int result, int line, int ext) {
        if (mLocalFile != null && mLocalFile.isActivity()) {
            AliAnalytics.logFileUploadError(mLocalFile, mFileId, BLOCK_SIZE, mLocalFile.getServerHost(),
                    -1, "Split", mFarmType);

            HashMap<String, String> errorMap = new HashMap<>();
            errorMap.put("path", mLocalFile.getSrcFilePath());
            errorMap.put("fid", String.valueOf(mFileId));
            errorMap.put("errorCode", String.valueOf(result));
            errorMap.put("errorMsg1", String.valueOf(line));
            errorMap.put("errorMsg2", String.valueOf(ext));
            AliAnalytics.logVideoSplitError(errorMap);
        }

        // The flag goes first so a block reported during shutdown is not queued.
        splitterStopped = true;
        mRunning = false;
        stopUploadTasks();
        stopSplitter();

        sendSplitterLog("onError");

        UploadLogger.upload(mLocalFile, "3_29", "onError : result = exception, errorCode = " + result + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped
        + ", errorMsg1 = " + line + ", errorMsg2 = " + ext);
        UploadLogger.send(mLocalFile);
        // Logs the failed conversion with the time spent splitting so far.
        logVideoConvertResult(mLocalFile.getUploadTempPath(), System.currentTimeMillis() - splitStartTime,
                "trancoder_failed");
    }


    /**
     * Decoder switches are ignored.
     */
    @Override
    public void onDecoderChanged(boolean swDecoder, boolean toHWDecoder, int decodeTime) {

    }

    /**
     * Failure counterpart of the State 1 event sent by onOneBlockReady: State 0, the time spent, a
     * reason and the file path.
     */
    private void logVideoConvertResult(String info, long duration, String error) {
        HashMap<String, String> transMap = new HashMap<>();
        transMap.put("Duration", String.valueOf(duration));
        transMap.put("State", "0");
        transMap.put("error", error);
        transMap.put("file", info);
        AliAnalytics.logEventV3(null, "upload_video_convert", null, transMap);
    }

    /**
     * Sends the splitter's log only when it is non-empty, prefixed with the caller's label.
     * Deleting it afterwards keeps the next send from repeating old lines.
     */
    private void sendSplitterLog(String info) {
        String videoSplitterLogInfo = BTFileUtils.readTxtFile(getSplitterLogPath());
        if (!TextUtils.isEmpty(videoSplitterLogInfo)) {
            videoSplitterLogInfo = info + ":" + videoSplitterLogInfo;
            LogUtils.sendVideoLogToServer(videoSplitterLogInfo);
            FileUtils.deleteFile(getSplitterLogPath());
        }
    }

    /**
     * The task is added to uploadTasks before it runs, so stopUploadTasks can cancel it while it
     * is still waiting in the pool's queue.
     */
    private void queueBlockUpload(String indexPath, int index, boolean last) {
        BlockUploadTask blockUploadTask = new BlockUploadTask(indexPath, index, last);

        if (uploadTasks == null) {
            uploadTasks = new Vector<BlockUploadTask>(10);
        }

        try {
            uploadTasks.add(blockUploadTask);
        } catch (Exception e) {
        }
        uploadExecutor.execute(blockUploadTask);
        BTLog.d("uploadTaskList", "sendSplitterDoneMsg: " + uploadTasks.size());
    }

    /**
     * Cancelling only sets each task's flag. A task already uploading finishes its current step
     * and exits at its next check.
     */
    private void stopUploadTasks() {
        synchronized (stateLock) {
            if (uploadTasks != null) {
                try {
                    // Iterates a copy because tasks remove themselves from the Vector on other
                    // threads while this loop runs.
                    for (BlockUploadTask task : new ArrayList<>(uploadTasks)) {
                        if (task != null) {
                            task.cancel();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // mRunning is cleared here only if the splitter has already reported that it stopped.
        if (alreadyStopped) {
            mRunning = false;
        }
    }


    /**
     * Called by a task on its way out after removing itself. If the splitter has already stopped,
     * the last task to leave deletes the temp files, and done is reported; doneNotified lets only
     * the first such call through.
     */
    private void checkIfAlreadyStopped() {
        if (alreadyStopped) {
            if (uploadTasks == null || uploadTasks.isEmpty()) {
                deleteTempFile(mLocalFile);
                BTLog.d("uploadTaskList", "checkIfAlreadyStopped: deleteTempFile");
            }
            notifyFileUploadDone(mLocalFile, null, null);
        }
    }

    @Override
    protected void notifyFileUploadDone(LocalFileData localFile, FileDataRes fileRes, String dstPath) {
        // Every failure path and every exiting task may call this, so only the first call reaches
        // the listener.
        if (doneNotified.compareAndSet(true, false)) {
            super.notifyFileUploadDone(localFile, fileRes, dstPath);
        }
    }

    private void removeUploadTask(BlockUploadTask task) {
        if (uploadTasks != null && task != null) {
            try {
                uploadTasks.remove(task);
            } catch (Exception e) {
            }
            BTLog.d("uploadTaskList", "removeUploadTask: " + uploadTasks.size());
        } else {
            BTLog.d("uploadTaskList", "removeUploadTask: empty");
        }
    }

    /**
     * Forwards the percentage kept by onProgress, which measures split progress, not bytes
     * uploaded.
     */
    @Override
    protected void notifyUploadProgress() {
        BTLog.i("TransBlockFileUploadRunnable", "notifyUploadProgress: " + mUploadProgress);
        notifyUploadProgress(mUploadProgress);
    }

    /**
     * Uploads one block file. Between steps it checks the cancelled flag, and every exit path
     * removes it from uploadTasks.
     */
    class BlockUploadTask implements Runnable {
        private String filePath;
        private int blockIndex;
        private boolean lastBlock;
        /**
         * Volatile because stopUploadTasks sets it from other threads while run reads it at each
         * checkpoint.
         */
        private volatile boolean cancelled = false;

        public BlockUploadTask(String filePath, int index, boolean lastBlock) {
            this.filePath = filePath;
            this.blockIndex = index;
            this.lastBlock = lastBlock;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Makes at most 3 attempts and gives uploadBlock the attempt number. The outcome holds the
         * last result code and two flags that tell run how to fail.
         */
        private UploadResult uploadWithRetry(FileBlock block) {
            UploadResult result = new UploadResult();

            int retryCount = 0;
            boolean needChangeHost = false;
            boolean fileNotExist = false;
            int res = 0;
            TableBlockUpload uploadTB = TableBlockUpload.Instance();
            BlockUploadDBAdapter blockAdapter = BlockUploadDBAdapter.Instance();

            do {
                res = uploadBlock(block, retryCount);
                // A 404 means the server-side file is gone. It stops at once and is treated like a
                // missing local block.
                if (res == 404) {
                    fileNotExist = true;
                    break;
                } else if (res == 6022) {
                    needChangeHost = true;
                    break;
                } else if (res == 0) {
                    needChangeHost = false;
                    block.state = 1; // success
                    uploadTB.updateBlockState(blockAdapter, mFileId, block.index, block.state);
                    break;
                } else if (res == 6013) {
                    SystemClock.sleep(1000);
                    retryCount++;
                } else if (res < 1000 || res == 6008) {
                    File file = new File(block.indexPath);
                    if (file.exists()) {
                        if (res < 1000) {
                            needChangeHost = true;
                        }
                        SystemClock.sleep(1000);
                        retryCount++;
                    } else {
                        fileNotExist = true;
                        break;
                    }
                } else {
                    // Any other code fails at once with no retry.
                    break;
                }
            } while (retryCount < 3);

            result.result = res;
            result.needChangeHost = needChangeHost;
            result.fileNotExist = fileNotExist;

            return result;
        }

        /**
         * Steps: build the FileBlock, insert it with state 0, upload with retries, handle failure,
         * then try assembly. The flag check between steps lets a stop skip the remaining work.
         */
        @Override
        public void run() {
            if (cancelled) {
                removeUploadTask(this);
                checkIfAlreadyStopped();
                return;
            }
            if (!TextUtils.isEmpty(filePath)) {
                long len = new File(filePath).length();
                BTLog.d(logTag, "uploadBlock : block length = " + len);
                String dir = mLocalFile.getUploadTempPath();
                FileBlock block = new FileBlock();
                block.srcPath = dir;
                block.secret = mSecret;
                block.fileId = mFileId;
                block.index = blockIndex;
                block.indexPath = filePath;
                block.state = 0;
                block.size = len;
                block.last = lastBlock?1:0;
                block.host = mHost;
                // Only the last block knows the total, e.g. last index 6 gives blockCount 7.
                if (lastBlock) {
                    blockCount = blockIndex + 1;
                }

                TableBlockUpload uploadTB = TableBlockUpload.Instance();
                BlockUploadDBAdapter blockAdapter = BlockUploadDBAdapter.Instance();
                // The row is inserted before uploading, so assembleBlocks sees a state-0 row for a
                // block still in flight and will not join early.
                uploadTB.insert(blockAdapter, block);

                if (cancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                UploadResult uploadResult = uploadWithRetry(block);
                boolean fileNotExist = uploadResult.fileNotExist;
                boolean changeHost = uploadResult.needChangeHost;
                int res = uploadResult.result;

                if (cancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                // A missing block makes the whole upload fail and drops every table row for the
                // temp path. Removing itself before checkIfAlreadyStopped lets this task count as
                // gone.
                if (fileNotExist) { // 没有找到文件
                    UploadLogger.upload(mLocalFile, "3_30", "block upload file not exist");
                    splitterStopped = true;
                    stopUploadTasks();
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    stopSplitter();
                    uploadTB.delete(blockAdapter, dir);
                    return;
                }

                // After switching host, the current upload is abandoned and not restarted here;
                // the stop path reports done with no result.
                if (changeHost) {// 更换代理地址重新上传
                    changeHost();
                    splitterStopped = true;
                    stopUploadTasks();
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    stopSplitter();
                    return;
                }

                // Other failures mark the row as state 2, so the table keeps the failed index, and
                // then stop the upload in the same order.
                if (res != 0) {// 上传失败
                    splitterStopped = true;
                    block.state = 2; // failed
                    uploadTB.updateBlockState(blockAdapter, mFileId, block.index, block.state);
                    stopUploadTasks();
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    stopSplitter();
                    return;
                }

                if (cancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }
                // Clearing mRunning after the last block uploads does not wait for assembly.
                if (lastBlock) {
                    mRunning = false;
                }

                if (cancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }
                // Every successful task tries to assemble, but only the one that sees all rows
                // uploaded gets past the check.
                assembleBlocks(dir);
            }
            // Also reached when the splitter reported an empty filename; such a task uploads
            // nothing.
            removeUploadTask(this);
        }

        /**
         * Complete means the table holds exactly blockCount rows for this temp path and all are in
         * state 1. With blockCount 4 and one row still in state 0, this task does nothing, and the
         * task for that block checks again when it finishes.
         */
        private void assembleBlocks(String dir) {
            TableBlockUpload uploadTB = TableBlockUpload.Instance();
            BlockUploadDBAdapter blockAdapter = BlockUploadDBAdapter.Instance();

            boolean complete = false;
            ArrayList<FileBlock> fileBlocks = uploadTB.getFileBlocks(blockAdapter, dir);
            int blocksCount = 0;
            if (fileBlocks != null && !fileBlocks.isEmpty()) {
                blocksCount = fileBlocks.size();
                if (blocksCount == blockCount) {
                    complete = true;
                    for (int i = 0; i < blocksCount; i++) {
                        FileBlock block = fileBlocks.get(i);
                        if (block.state != 1) {
                            complete = false;
                            break;
                        }
                    }
                }
            }
            if (cancelled) {
                removeUploadTask(this);
                checkIfAlreadyStopped();
                return;
            }
            if (complete) {
                UploadLogger.upload(mLocalFile, "3_31", "UploadTask upload success");
                // assemblyDone is read inside the lock, so the second of two racing tasks sees
                // true and skips.
                synchronized (assemblyLock) {
                    if (!assemblyDone) {
                        UploadLogger.upload(mLocalFile, "3_32", "UploadTask upload begin end");
                        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_start");
                        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_end");
                        AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_start");
                        String dstPath = getAssemblyOutputFile(mFileId);
                        // On success the joined file is hashed into md5String before end is called
                        // with the block count. If joining fails, done is reported with no server
                        // result.
                        if (assemblyFileFromBlocks(fileBlocks, dstPath)) {
                            md5String = MD5Digest.getFileMD5(dstPath);
                            FileDataRes end = end(false, blocksCount, SPLITTER_EXT, null);
                            notifyFileUploadDone(mLocalFile, end, dstPath);
                        } else {
                            notifyFileUploadDone(mLocalFile, null, dstPath);
                        }

                        AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");

                        // delete temp dir
                        File tmpDir = new File(getTempPath(mFileId));
                        // The temp folder and table rows are removed whether joining succeeded or
                        // not, so a later attempt starts clean.
                        FileUtils.deleteFolder(tmpDir);
                        uploadTB.delete(blockAdapter, dir);
                        assemblyDone = true;
                    }
                }
            }
        }

    }
}
