/*
 * Transcodes a chosen video range into fixed-size block files with a native splitter and uploads
 * each block on a worker thread as soon as it appears. Once every block is recorded as uploaded,
 * it joins the blocks into one file and finalizes the upload. run() checks the file, gets an
 * upload tag and secret from the server, probes the media, builds the splitter parameters and
 * starts the splitter. The splitter then calls back through onOneBlockReady, onProgress and
 * onError, and each ready block becomes a BlockUploadTask on a shared static pool. The
 * splitterStopped, alreadyStopped and assemblyDone flags and the blockTasks list coordinate the
 * splitter callbacks with the worker threads, and the listener is notified of the outcome at most
 * once.
 */
package com.dw.btime.engine.multipartfile;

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
import com.dw.btime.engine.dao.TableBlockUploadV1;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.BTBitmapUtils;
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

/**
 * Registers itself as the splitter callback, so the splitter pushes each finished block, progress
 * update and error into this object instead of being polled.
 */
public class TransBlockFileUploadRunnableV1 extends BlockFileUploadBaseRunnableV1 implements TVideoSplitter.TVideoSplitterCallback {
    /**
     * Set in run(), then stopped and set to null by stopVideoSplitter; stopSplitter reads it once
     * into a local.
     */
    private TVideoSplitter videoSplitter;
    /**
     * Becomes true on external stop, on a splitter error, or when any block upload fails; after
     * that onOneBlockReady drops new blocks, and onProgress ends the upload on status 4 or 6.
     */
    private boolean splitterStopped;
    private final static String logTag = TransBlockFileUploadRunnableV1.class.getSimpleName();
    /**
     * Set once the splitter reports that it stopped; after that, each finishing worker calls
     * finishIfAlreadyStopped to clean up and report.
     */
    private volatile boolean alreadyStopped;
    /**
     * Created on the first submitted block. Tasks remove themselves when they end, so an empty
     * list means no block upload is pending.
     */
    private Vector<BlockUploadTask> blockTasks;
    /**
     * Shared by every instance and created by the first constructor call, so uploads of different
     * files compete for the same worker threads.
     */
    private static ExecutorService uploadExecutor;
    private static AtomicInteger threadCounter = new AtomicInteger();
    private long splitStartTime;
    /**
     * True means the one-time report about a zero-length block has not been sent yet; it is
     * flipped to false on the first such block.
     */
    private boolean emptyBlockLogged = true;
    /**
     * Total number of blocks, known only once the last block's task runs (last index + 1); until
     * then assembleIfComplete can never match the stored row count against it.
     */
    private int blockCount;
    /**
     * Guards the iteration in stopBlockTasks.
     */
    private final Object blockLock = new Object();
    /**
     * Unbounded queue, so the pool never grows past its five core threads; extra block tasks wait
     * here in submission order.
     */
    private static LinkedBlockingQueue<Runnable> executorQueue = null;
    // Ensures the upload-done callback is delivered only once
    private AtomicBoolean doneNotified = new AtomicBoolean(true);
    /**
     * Set after assembly under assemblyLock, so a second worker that also finds every block
     * uploaded does not assemble or finalize again.
     */
    private volatile boolean assemblyDone;
    private final Object assemblyLock = new Object();

    public TransBlockFileUploadRunnableV1(LocalFileData fileData, long relatedId, FileUploadListener listener, long fileIndex, long fileCount) {
        super(fileData, relatedId, listener, fileIndex, fileCount);
        splitterStopped = false;
        // Lazily builds the shared pool, with threads named by a global counter so that each name
        // is distinct.
        if (uploadExecutor == null) {
            executorQueue = new LinkedBlockingQueue<>();
            // Five core and five maximum threads with a 10-second keep-alive; because the queue is
            // unbounded, at most five block uploads run at once.
            uploadExecutor = new ThreadPoolExecutor(5,
                5, 10, TimeUnit.SECONDS,
                executorQueue, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "BT-TRANS-UploadV1" + threadCounter.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor) uploadExecutor).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * External cancel: it clears mRunning, stops the splitter and sets splitterStopped, so later
     * block callbacks are dropped and a status 4 or 6 ends the upload. If the splitter was never
     * built, only the block tasks are cancelled.
     */
    public void stopVideoSplitter() {
        if (videoSplitter != null) {
            mRunning = false;
            videoSplitter.stop();
            videoSplitter = null;
            splitterStopped = true;
        }
        stopBlockTasks();
    }

    /**
     * Reads the field once, so a concurrent stopVideoSplitter cannot null it between check and
     * call.
     */
    private void stopSplitter() {
        // Copies the field into a local so that the null check and the stop() call act on the same
        // object.
        TVideoSplitter splitter = videoSplitter;
        if (splitter != null) {
            splitter.stop();
        }
    }

    /**
     * The splitter writes to this file through param.mLogFile, and reportSplitterLog later uploads
     * and deletes the same file.
     */
    private static String getSplitterLogPath() {
        return FileConfig.getLogCacheDir() + File.separator + "video_splitter.log";
    }

    @Override
    public void run() {
        UploadLogger.upload(mLocalFile, "3_13", "TransBlockFileUploadRunnableV1 start");
        // A null file ends the run without notifying the listener, since there is nothing to
        // report on.
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }
        farm = mLocalFile.getFarm();
        // Cancellation is checked again between costly steps. A cancelled run logs and sends a
        // cancel event but does not call notifyFileUploadDone.
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_14", "TransBlockFileUploadRunnableV1 isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        String uploadTempPath = mLocalFile.getUploadTempPath();
        String tempPathV1 = mLocalFile.getUploadTempPath();
        String srcPath = mLocalFile.getSrcFilePath();
        // Removes leftovers of an earlier unfinished split before any new blocks are written for
        // this file.
        clearStaleBlocks(uploadTempPath);
        deleteDBOrFileCache(uploadTempPath);
        int videoStartPos = V.toInt(mLocalFile.getVideoStartPos());
        int videoEndPos = V.toInt(mLocalFile.getVideoEndPos());
        // A missing or invalid temp file is reported as a failed upload (null result) with error
        // code -702.
        if (isInvalidFile(new File(tempPathV1))) {
            UploadLogger.upload(mLocalFile, "3_15", "TransBlockFileUploadRunnableV1 file not exist");
            logConvertEvent(tempPathV1, 0L, "no_video");
            notifyFileUploadDone(mLocalFile, null, null);
            AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, BLOCK_SIZE, mLocalFile.getServerHost(), -702, "Split", mFarmType);
            return;
        }
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_16", "TransBlockFileUploadRunnableV1 isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        // Fills mHost; an empty host ends the upload as a failure before any server request is
        // made.
        getServerHost();
        if (TextUtils.isEmpty(mHost)) {
            UploadLogger.upload(mLocalFile, "3_17", "TransBlockFileUploadRunnableV1 host is empty");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        mLocalFile.setServerHost(mHost);
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_start");
        // Requests a new upload from the server. The returned secret and upload tag are stamped on
        // every block and key the block cache folder.
        FileDataRes fileDataRes = start(SPLITTER_EXT);
        if (fileDataRes == null) {
            UploadLogger.upload(mLocalFile, "3_18", "start res=null");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        FileData fileData = fileDataRes.getFileData();
        if (isInValidFileData(fileData)) {
            UploadLogger.upload(mLocalFile, "3_19", "start fileData info not collect");
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_end");
        mSecret = fileData.getSecret();
        mUploadTag = fileData.getUploadTag();
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_20", "TransBlockFileUploadRunnableV1 isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        // Becomes true when the media info had to be read again from the source path because the
        // temp copy could not be probed.
        boolean copyed = false;
        TMediaInfo info = ImageLoaderUtil.getMediaInfoWithReason(tempPathV1);
        // The temp file is probed first. If it is unsupported and the source path differs, the
        // source is probed instead; if both fail, the upload ends with error -500 and the reason
        // is logged.
        if (info == null || !info.isSupport()) {
            if (!TextUtils.equals(srcPath, tempPathV1)) {
                info = ImageLoaderUtil.getMediaInfoWithReason(srcPath);
                copyed = true;
            }
            if (info == null || !info.isSupport()) {
                HashMap<String, String> extras = new HashMap<>();
                if (info == null) {
                    logConvertEvent(tempPathV1, 0L, "no_video");
                    UploadLogger.upload(mLocalFile, "3_21", "trans run: TMediaInfo is null");
                    extras.put("Reason", "TMediaInfo is null");
                } else {
                    logConvertEvent(tempPathV1, 0L, info.getUnSupportReason());
                    UploadLogger.upload(mLocalFile, "3_21", "trans run: TMediaInfo not support with reason : " + info.getUnSupportReason() + "\n " + info.toString());
                    extras.put("Reason", info.getUnSupportCode() + " " + info.getUnSupportReason());
                }
                notifyFileUploadDone(mLocalFile, null, null);
                AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, -1L, mLocalFile.getServerHost(), -500, "Split", extras, mFarmType);
                return;
            } else {
                // With the source readable, a non-null result of tryGetSrcPath replaces the temp
                // path as the splitter input.
                String path = tryGetSrcPath(copyed, srcPath);
                if (path != null) {
                    tempPathV1 = path;
                }
            }
        }
        logVideoInfo(info);
        logSmallVideoFile(tempPathV1);
        // The splitter start is measured from the key frame position returned for the range. For
        // example, start 5000 with key frame 4000 and end 15000 gives mStart 1000 and mLen 10000.
        int keyVideoStartPos = Utils.getKeyFrame(srcPath, videoStartPos, videoEndPos, true);
        // Blocks go into a cache folder keyed by the upload tag; assembleIfComplete deletes this
        // folder after finalizing.
        String cachePath = getTempPath(mUploadTag);
        File cachePathFile = new File(cachePath);
        cachePathFile.mkdirs();
        File logDirPathFile = new File(FileConfig.getLogCacheDir());
        logDirPathFile.mkdirs();
        TVideoSplitter.TVideoSplitterParam param = new TVideoSplitter.TVideoSplitterParam();
        param.mInputFile = tempPathV1;
        param.mOutDir = cachePath;
        param.mCreationTime = BTDateUtils.transferUTC2GMT(info.mCreationTime);
        param.mStart = videoStartPos - keyVideoStartPos;
        param.mLen = videoEndPos - videoStartPos;
        // Each output block is capped at BLOCK_SIZE and named with the blk extension, and each one
        // becomes one upload task.
        param.mBlockSize = BLOCK_SIZE;
        param.mBlockExt = "blk";
        param.mHWDecodec = false;
        ClientVideoBitrateData bitrateDataHeader = VideoConfig.findMaxVideoSizeLevel(info.mVideoWidth, info.mVideoHeight);
        int maxWidth = V.toInt(bitrateDataHeader.getWidth(), 960);
        int maxHeight = V.toInt(bitrateDataHeader.getHeight(), 540);
        int videoWidth = info.mVideoWidth;
        int videoHeight = info.mVideoHeight;
        // Rotated video: swap the dimensions and the output limits
        if (info.mVideoRotation == 90 || info.mVideoRotation == 270) {
            videoWidth = info.mVideoHeight;
            videoHeight = info.mVideoWidth;
            maxWidth = V.toInt(bitrateDataHeader.getHeight(), 540);
            maxHeight = V.toInt(bitrateDataHeader.getWidth(), 960);
        }
        // The fitted output size computed from the display-oriented dimensions is kept in mWidth
        // and mHeight for the upload result.
        int[] size = BTBitmapUtils.getFitInSize(videoWidth, videoHeight, maxWidth, maxHeight);
        mWidth = size[0];
        mHeight = size[1];
        BTLog.d("TransBlockFileUploadRunnableV1", "Video Trans mWidth = " + mWidth + ", mHeight = " + mHeight);
        param.mMaxOutWidth = maxWidth;
        param.mMaxOutHeight = maxHeight;
        int bitrate = V.ti(bitrateDataHeader.getVideoBitrate(), 1280000);
        param.mVideoBitrate = bitrate;
        param.crf = BTVideoUtils.getVideoCRF();
        // The splitter receives the stored, unrotated source dimensions, while its output limits
        // above already account for rotation.
        param.mHeight = info.mVideoHeight;
        param.mWidth = info.mVideoWidth;
        param.mVideoFpsDen = info.mVideoFPSDen;
        param.mVideoFpsNum = info.mVideoFPSNum;
        param.mAudioChannel = info.mAudioChannel;
        param.mAudioSampleRate = info.mAudioSampleRate;
        // Half the processors, truncated, decode, and twice that many encode. For example, 8
        // processors give 4 decode and 8 encode threads. With one processor the result is 0, so
        // both thread counts keep the values already in the param.
        int cores = (int) (Runtime.getRuntime().availableProcessors() * 0.5f);
        if (cores > 0) {
            param.mDecodeThreads = cores;
        }
        int encodeNum = cores;
        if (cores > 0) {
            encodeNum = cores * 2;
            param.mEncodeThreads = encodeNum;
        }
        BTLog.i("TransBlockFileUploadRunnableV1", "run: decodeNum = " + cores + ", encodeNum = " + encodeNum);
        // The splitter writes its diagnostics here; they are uploaded on the last block or on an
        // error.
        param.mLogFile = getSplitterLogPath();
        param.isHighDefinition = true;

        BTLog.i(logTag, "TVideoSplitterParam mInputFile = " + param.mInputFile
                + ", mOutDir = " + param.mOutDir
                + ", mCreationTime = " + param.mCreationTime
                + ", mStart = " + param.mStart
                + ", mLen = " + param.mLen
                + ", mBlockSize = " + param.mBlockSize
                + ", mBlockExt = " + param.mBlockExt
                + ", mSWCodec = " + param.mSWCodec
                + ", mMaxOutWidth = " + param.mMaxOutWidth
                + ", mMaxOutHeight = " + param.mMaxOutHeight
                + ", mVideoBitrate = " + param.mVideoBitrate
                + ", crf = " + param.crf
                + ", mHeight = " + param.mHeight
                + ", mWidth = " + param.mWidth
                + ", mVideoFpsDen = " + param.mVideoFpsDen
                + ", mVideoFpsNum = " + param.mVideoFpsNum
                + ", mAudioChannel = " + param.mAudioChannel
                + ", mAudioSampleRate = " + param.mAudioSampleRate
                + ", mLogFile = " + param.mLogFile
        );
        // A build failure is reported as a failed upload with code -500, and the exception text is
        // added to the convert event.
        try {
            videoSplitter = TVideoSplitter.build(param);
        } catch (Exception e) {
            String exception = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
            UploadLogger.upload(mLocalFile, "3_21", "TransBlockFileUploadRunnableV1 TVideoSplitter build exception : " + exception);
            logConvertEvent(tempPathV1, 0L, "trancoder_failed@" + exception);
            notifyFileUploadDone(mLocalFile, null, null);
            AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, mLocalFile.getServerHost(), -500, "Split", mFarmType);
            return;
        }
        // The callback is registered before start() so that block, progress and error events reach
        // this object.
        videoSplitter.setCallback(this);
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_23", "TransBlockFileUploadRunnableV1 isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        // The reference point for the split durations reported in onOneBlockReady and onError.
        splitStartTime = System.currentTimeMillis();
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_start");
        videoSplitter.start();
        UploadLogger.upload(mLocalFile, "3_24", "TransBlockFileUploadRunnableV1 VideoSplitter start");
    }

    /**
     * Database rows exist but none is marked as the last block only when an earlier split stopped
     * partway. In that case, if this file needs the splitter, the old cache folder (found from the
     * first row's upload tag) and all rows under this key are deleted so splitting starts fresh.
     * When a last block was recorded, the rows are kept.
     */
    private void clearStaleBlocks(String uploadTag) {
        TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter uploadDBAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> tmpFiles = blockUpload.getFileBlocks(uploadDBAdapter, uploadTag);
        boolean useGlobalSplitter = VideoConfig.needVideoSplitter(mLocalFile);
        if (tmpFiles.size() > 0 && useGlobalSplitter && !blockUpload.haveLastBlocks(uploadDBAdapter, uploadTag)) {
            FileBlock firstBlock = tmpFiles.get(0);
            String oldUploadToken = (firstBlock != null) ? firstBlock.uploadTag : "";
            String tempPath = getTempPath(oldUploadToken);
            FileUtils.deleteFolder(new File(tempPath));
            blockUpload.delete(uploadDBAdapter, uploadTag);
            tmpFiles.clear();
        }
    }

    @Override
    public void onOneBlockReady(String filename, int index, boolean isLast) {
        BTLog.d("UploadTask", "filename = " + filename + ", index = " + index + ",last = " + isLast + ", mSplitterStop = " + splitterStopped);
        // The last block marks a successful split: its duration is logged with State 1, and the
        // splitter log is uploaded.
        if (isLast) {
            BTLog.i("MultiPartFileUpload", "onOneBlockReadyV1 is last");
            HashMap<String, String> extras = new HashMap<>();
            long duration = System.currentTimeMillis() - splitStartTime;
            extras.put("Duration", String.valueOf(duration));
            extras.put("State", "1");
            AliAnalytics.logEventV3(null, "upload_video_convert", null, extras);
            reportSplitterLog("onOneBlockReady");
            AliAnalytics.logFileUploadStep(mLocalFile, "Split_end");
            UploadLogger.upload(mLocalFile, "3_25", "TransBlockFileUploadRunnableV1 VideoSplitter end");
        }
        // After a stop, new blocks are not uploaded, and the remaining tasks are told to cancel.
        if (splitterStopped) {
            mRunning = false;
            stopBlockTasks();
            AliAnalytics.logFileUploadCancel(mLocalFile);
            UploadLogger.upload(mLocalFile, "3_26", "TransBlockFileUploadRunnableV1 VideoSplitter stop");
            UploadLogger.send(mLocalFile);
            return;
        }
        // A task is queued even when the filename is empty; its run() then skips the upload and
        // only removes itself from blockTasks.
        submitBlockTask(filename, index, isLast);
        if (!TextUtils.isEmpty(filename)) {
            long partLength = new File(filename).length();
            // File.length returns 0 for a missing file as well, so an absent block also triggers
            // this single report with the source range and size.
            if (partLength <= 0 && emptyBlockLogged) {
                emptyBlockLogged = false;
                long srcLength = 0;
                String videoPath = null;
                int start = 0;
                int end = 0;

                if (mLocalFile != null) {
                    videoPath = mLocalFile.getSrcFilePath();
                    start = mLocalFile.getVideoStartPos() != null ? mLocalFile.getVideoStartPos() : 0;
                    end = mLocalFile.getVideoEndPos() != null ? mLocalFile.getVideoEndPos() : 0;
                }
                if (!TextUtils.isEmpty(videoPath)) {
                    try {
                        File videoFile = new File(videoPath);
                        srcLength = videoFile.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String emptyLog = "start=" + start + ", end=" + end + ", srcLength = " + srcLength;
                String log = LogUtils.makeFileUploadLogTag("videoSplitter", videoPath, index, mUploadTag, -1, emptyLog, 0L);
                LogUtils.sendUploadLogToServer(log);
            }
        }
    }

    @Override
    public void onProgress(int filesCount, int status, int prog, int total) {
        // Progress only moves forward, and a zero total is skipped to avoid dividing by zero. For
        // example, prog 3 of total 8 gives 37 through integer division, and a later 2 of 8 (25) is
        // ignored.
        if (total > 0) {
            int newProgress = (prog * 100) / total;
            if (newProgress > mUploadProgress) {
                mUploadProgress = newProgress;
            }
        }
        // status 4: splitter stopped
        if (status == 4) {
            // Once the splitter has stopped, worker tasks that end call finishIfAlreadyStopped and
            // can clean up and report.
            alreadyStopped = true;
            UploadLogger.upload(mLocalFile, "3_27", "TransBlockFileUploadRunnableV1 VideoSplitter status=stop");
        }
        // status 6: splitter finished after cancel
        if ((status == 4 || status == 6) && splitterStopped) {
            // Temp files are deleted here only if no block task is pending; otherwise the last
            // task to remove itself deletes them in finishIfAlreadyStopped.
            if (blockTasks == null || blockTasks.isEmpty()) {
                deleteTempFileV1(mLocalFile);
                BTLog.d("uploadTaskList", "mSplitterStop: deleteTempFile");
            }
            BTLog.d("uploadTaskList", "mSplitterStop: alreadyStopped");
            alreadyStopped = true;
            UploadLogger.upload(mLocalFile, "3_28", "onProgress : status = " + status + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped);
            notifyFileUploadDone(mLocalFile, null, null);
        }
    }

    @Override
    public void onError(int status, int msg1, int msg2) {
        if (mLocalFile != null && mLocalFile.isActivity()) {
            AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, BLOCK_SIZE, mLocalFile.getServerHost(), -1, "Split", mFarmType);
            HashMap<String, String> map = new HashMap<>();
            map.put("path", mLocalFile.getSrcFilePath());
            map.put("uploadTag", mUploadTag);
            map.put("errorCode", String.valueOf(status));
            map.put("errorMsg1", String.valueOf(msg1));
            map.put("errorMsg2", String.valueOf(msg2));
            AliAnalytics.logVideoSplitError(map);
        }
        // onError itself does not notify the listener; after a stop, this class reports through
        // onProgress status 4 or 6, or through finishIfAlreadyStopped once alreadyStopped is set.
        splitterStopped = true;
        mRunning = false;
        stopBlockTasks();
        stopSplitter();
        reportSplitterLog("onError");
        UploadLogger.upload(mLocalFile, "3_29", "onError : result = exception, errorCode = " + status + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped + ", errorMsg1 = " + msg1 + ", errorMsg2 = " + msg2);
        UploadLogger.send(mLocalFile);
        long duration = System.currentTimeMillis() - splitStartTime;
        logConvertEvent(mLocalFile.getUploadTempPath(), duration, "trancoder_failed");
    }

    /**
     * State "0" marks a failed conversion, as opposed to the State "1" event logged on the last
     * block.
     */
    private void logConvertEvent(String filePath, long duration, String errorDesc) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("Duration", String.valueOf(duration));
        extras.put("State", "0");
        extras.put("error", errorDesc);
        extras.put("file", filePath);
        AliAnalytics.logEventV3(null, "upload_video_convert", null, extras);
    }

    /**
     * The log is deleted after sending, so the next report does not send it again; a missing or
     * empty log sends nothing.
     */
    private void reportSplitterLog(String tag) {
        String content = BTFileUtils.readTxtFile(getSplitterLogPath());
        if (!TextUtils.isEmpty(content)) {
            LogUtils.sendVideoLogToServer(tag + ":" + content);
            FileUtils.deleteFile(getSplitterLogPath());
        }
    }

    /**
     * Uploads one block. Because cancel() is called from other threads, the volatile stopped flag
     * is checked between each costly step.
     */
    class BlockUploadTask implements Runnable {
        private volatile boolean stopped = false;
        private String blockPath;
        private int blockIndex;
        private boolean isLast;

        public BlockUploadTask(String filePath, int index, boolean last) {
            blockPath = filePath;
            blockIndex = index;
            isLast = last;
        }

        public void cancel() {
            stopped = true;
        }

        /**
         * Makes up to three attempts. 404 means the file is gone, 6022 asks for a new host, and 0
         * marks the row uploaded. 6013 waits and retries. A code below 1000 or 6008 retries unless
         * the block file vanished, and a code below 1000 also flags a host change. Any other code
         * stops at once. Waits are 1000, 1500 and 2000 ms, also after the third attempt. For
         * example, three 500 results give result 500 with needChangeHost set.
         */
        private UploadResult uploadWithRetry(FileBlock block) {
            UploadResult result = new UploadResult();
            int code = 0;
            boolean fileNotExist = false;
            boolean needChangeHost = false;
            TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
            BlockUploadDBAdapter uploadDBAdapter = BlockUploadDBAdapter.Instance();
            for (int i = 0; i < 3; i++) {
                code = uploadBlock(block, i);
                if (code == 404) {
                    fileNotExist = true;
                    break;
                } else if (code == 6022) {
                    needChangeHost = true;
                    break;
                } else if (code == 0) {
                    block.state = 1;
                    blockUpload.updateBlockState(uploadDBAdapter, mUploadTag, block.index, block.state);
                    // A success after an earlier sub-1000 failure clears the host-change flag, so
                    // the caller treats the block as uploaded.
                    needChangeHost = false;
                    break;
                } else if (code == 6013) {
                    SystemClock.sleep(i * 500 + 1000);
                } else if (code < 1000 || code == 6008) {
                    File file = new File(block.indexPath);
                    if (!file.exists()) {
                        fileNotExist = true;
                        break;
                    }
                    if (code < 1000) {
                        needChangeHost = true;
                    }
                    SystemClock.sleep(i * 500 + 1000);
                } else {
                    break;
                }
            }
            result.fileNotExist = fileNotExist;
            result.needChangeHost = needChangeHost;
            result.result = code;
            return result;
        }

        /**
         * The upload is complete only when the stored row count equals blockCount and every row
         * has state 1. Tasks finish in any order, so whichever task sees this first assembles. For
         * example, last index 4 sets blockCount to 5, so five rows, all uploaded, are needed.
         */
        private void assembleIfComplete(String uploadTag) {
            TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
            BlockUploadDBAdapter uploadDBAdapter = BlockUploadDBAdapter.Instance();
            ArrayList<FileBlock> blocks = blockUpload.getFileBlocks(uploadDBAdapter, uploadTag);
            boolean allUploaded = false;
            int blockTotal = 0;
            if (blocks != null && !blocks.isEmpty()) {
                blockTotal = blocks.size();
                if (blockTotal == blockCount) {
                    allUploaded = true;
                    for (int i = 0; i < blockTotal; i++) {
                        FileBlock item = blocks.get(i);
                        if (item.state != 1) {
                            allUploaded = false;
                            break;
                        }
                    }
                }
            }
            // The stop check comes after the rows are read, so a cancelled task never starts
            // assembly.
            if (stopped) {
                removeBlockTask(BlockUploadTask.this);
                finishIfAlreadyStopped();
                return;
            }
            if (!allUploaded) {
                return;
            }
            UploadLogger.upload(mLocalFile, "3_31", "UploadTask upload success");
            // Two tasks can both find every block uploaded; the lock plus assemblyDone make only
            // the first one assemble and finalize.
            synchronized (assemblyLock) {
                if (assemblyDone) {
                    return;
                }
                UploadLogger.upload(mLocalFile, "3_32", "UploadTask upload begin end");
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_start");
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_end");
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_start");
                // The blocks are joined into one file, its MD5 is computed, and end() is called
                // with the block count before notifying. If joining fails, the listener gets a
                // null result. The cache folder and rows are removed in both cases.
                String outPath = getAssemblyOutputFile(mUploadTag);
                if (assemblyFileFromBlocks(blocks, outPath)) {
                    md5String = MD5Digest.getFileMD5(outPath);
                    FileDataRes res = end(false, blockTotal, null);
                    notifyFileUploadDone(mLocalFile, res, outPath);
                } else {
                    notifyFileUploadDone(mLocalFile, null, outPath);
                }
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");
                File tmpDir = new File(getTempPath(mUploadTag));
                FileUtils.deleteFolder(tmpDir);
                blockUpload.delete(uploadDBAdapter, uploadTag);
                assemblyDone = true;
            }
        }

        @Override
        public void run() {
            if (stopped) {
                removeBlockTask(BlockUploadTask.this);
                finishIfAlreadyStopped();
                return;
            }
            // An empty path skips the upload and only removes the task.
            if (!TextUtils.isEmpty(blockPath)) {
                File indexPathFile = new File(blockPath);
                long length = indexPathFile.length();
                if (Utils.DEBUG) {
                    BTLog.d(logTag, "uploadBlock : block length = " + length);
                }
                String uploadTag = mLocalFile.getUploadTempPath();
                FileBlock block = new FileBlock();
                block.srcPath = uploadTag;
                block.secret = mSecret;
                block.uploadTag = mUploadTag;
                block.index = blockIndex;
                block.indexPath = blockPath;
                block.state = 0;
                block.size = length;
                block.last = isLast ? 1 : 0;
                block.host = mHost;

                // Only the last block knows the total, so blockCount stays unset until that task
                // runs.
                if (isLast) {
                    blockCount = blockIndex + 1;
                }
                TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
                BlockUploadDBAdapter uploadDBAdapter = BlockUploadDBAdapter.Instance();
                // The row is stored with state 0 before uploading, so assembleIfComplete counts it
                // and sees it as not yet uploaded.
                blockUpload.insert(uploadDBAdapter, block);
                if (stopped) {
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    return;
                }
                UploadResult result = uploadWithRetry(block);
                boolean fileNotExist = result.fileNotExist;
                boolean needChangeHost = result.needChangeHost;
                int errorCode = result.result;
                if (stopped) {
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    return;
                }
                // A missing block file stops the whole upload and deletes this file's rows, so
                // that a later attempt starts from a fresh split.
                if (fileNotExist) {
                    UploadLogger.upload(mLocalFile, "3_30", "block upload file not exist");
                    splitterStopped = true;
                    stopBlockTasks();
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    stopSplitter();
                    blockUpload.delete(uploadDBAdapter, uploadTag);
                    return;
                }
                // A host change also stops everything, but the rows are kept.
                if (needChangeHost) {
                    changeHost();
                    splitterStopped = true;
                    stopBlockTasks();
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    stopSplitter();
                    return;
                }
                // Any other final error records the row with state 2 and stops the splitter and
                // all sibling tasks.
                if (errorCode != 0) {
                    splitterStopped = true;
                    block.state = 2;
                    blockUpload.updateBlockState(uploadDBAdapter, mUploadTag, block.index, block.state);
                    stopBlockTasks();
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    stopSplitter();
                    return;
                }
                if (stopped) {
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    return;
                }
                // The last block's success clears mRunning even while earlier blocks may still be
                // uploading.
                if (isLast) {
                    mRunning = false;
                }
                if (stopped) {
                    removeBlockTask(BlockUploadTask.this);
                    finishIfAlreadyStopped();
                    return;
                }
                assembleIfComplete(uploadTag);
            }
            // Reached after a normal upload or an empty path; the early-return paths have already
            // removed the task.
            removeBlockTask(BlockUploadTask.this);
        }
    }

    /**
     * The task is added to blockTasks before it is handed to the pool, so stopBlockTasks can
     * cancel it even before it starts running.
     */
    private void submitBlockTask(String filePath, int index, boolean isLast) {
        BlockUploadTask task = new BlockUploadTask(filePath, index, isLast);
        if (blockTasks == null) {
            blockTasks = new Vector<>(10);
        }
        try {
            blockTasks.add(task);
        } catch (Exception ignored) {
        }
        uploadExecutor.execute(task);
        BTLog.d("uploadTaskList", "sendSplitterDoneMsg: " + blockTasks.size());
    }

    /**
     * Cancels a copy of the list taken under the lock. cancel() only sets a flag, so an upload
     * already in progress ends at its task's next stopped check.
     */
    private void stopBlockTasks() {
        synchronized (blockLock) {
            if (blockTasks != null) {
                try {
                    for (BlockUploadTask task : new ArrayList<>(blockTasks)) {
                        if (task == null) {
                            continue;
                        }
                        task.cancel();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (alreadyStopped) {
            mRunning = false;
        }
    }

    private void removeBlockTask(BlockUploadTask task) {
        if (blockTasks == null || task == null) {
            BTLog.d("uploadTaskList", "removeUploadTask: " + "empty");
            return;
        }
        try {
            blockTasks.remove(task);
        } catch (Exception ignored) {
        }
        BTLog.d("uploadTaskList", "removeUploadTask: " + blockTasks.size());
    }

    /**
     * Each task ending after the splitter stopped tries to finish. Only the one that finds no task
     * pending deletes temp files, but the first caller's notification is the only one delivered.
     */
    private void finishIfAlreadyStopped() {
        if (alreadyStopped) {
            if (blockTasks == null || blockTasks.isEmpty()) {
                deleteTempFileV1(mLocalFile);
                BTLog.d("uploadTaskList", "checkIfAlreadyStopped: deleteTempFile");
            }
            notifyFileUploadDone(mLocalFile, null, null);
        }
    }

    @Override
    public void notifyFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String fileName) {
        if (doneNotified.compareAndSet(true, false)) {
            super.notifyFileUploadDone(fileData, fileDataRes, fileName);
        }
    }

    @Override
    public void notifyUploadProgress() {
        BTLog.i("TransBlockFileUploadRunnableV1", "notifyUploadProgress: " + mUploadProgress);
        notifyUploadProgress(mUploadProgress);
    }

    @Override
    public void onDecoderChanged(boolean current, boolean old, int error) {

    }

}
