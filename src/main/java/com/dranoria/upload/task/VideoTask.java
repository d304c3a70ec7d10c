/*
 * Prepares one video for chunked upload. It resolves the source from a URI or a path, may copy or
 * clip it into a temp file, and then either splits it into fixed-size blocks (on disk or as
 * in-memory ranges) or hands it to TVideoSplitter, which transcodes it and emits blocks one at a
 * time. The constructor resets the persisted block state, run() drives the pipeline in order, and
 * transcoder() takes over when the config asks for transcoding. Stage results are written to the
 * shared UploadTaskConfig and persisted by saveData(), while timings collect in a ResultBean saved
 * by saveResultData(). Outcomes go to VideoTaskCallback; stop() and cancel() halt a running
 * splitter and set userStop so its later callbacks clear the cache instead of reporting an error.
 */
package com.dranoria.upload.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TVideoSplitter;
import com.dranoria.upload.UploadErrorCode;
import com.dranoria.upload.census.DataManager;
import com.dranoria.upload.census.ResultBean;
import com.dranoria.upload.config.BlockInfo;
import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.manager.CloneManager;
import com.dranoria.upload.manager.DataBaseManager;
import com.dranoria.upload.manager.FileManager;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.UriUtils;
import com.dranoria.upload.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoTask extends BaseTask {

    private String TAG = VideoTask.class.getSimpleName();
    private Context context;
    private UploadTaskConfig config;
    private VideoTask.VideoTaskCallback callback;
    private ResultBean bean;
    /**
     * True when the requested start/end range covers less than the whole video; it is cleared once
     * a clip succeeds.
     */
    private boolean needClip ;
    /**
     * Clip bounds after clamping in run(), in the same units as TMediaInfo.mDuration; transcoder()
     * narrows them to int.
     */
    private long videoEnd;
    private long videoStart;

    /**
     * Whether data must still be read through fileUri. It becomes false once a local temp copy
     * exists or the file has been split to disk, and each split block records it as its origin
     * type.
     */
    private boolean useUri;
    private Uri fileUri;

    /**
     * Set when the splitter is stopped deliberately, so a later step-4 progress event clears the
     * cache instead of reporting an error.
     */
    private AtomicBoolean userStop = new AtomicBoolean(false);

    /**
     * Number of blocks the splitter has delivered so far; stored as each block's encode order.
     */
    private AtomicInteger blockCount = new AtomicInteger(0);
    /**
     * Holds the finished flag of the most recently delivered block; a step-4 progress event while
     * it is false is reported as a failure.
     */
    private AtomicBoolean trancodeEnd = new AtomicBoolean(false);


    private boolean support;
    /**
     * Latest step-3 progress from the splitter (current and total). It is guarded by the
     * VideoTask.class lock and feeds the total-size estimate in onOneBlockReady.
     */
    private int mProgress;
    private int mTotal;
    /**
     * Index of the newest non-zero block delivered; used with mProgress and mTotal for the size
     * estimate.
     */
    private int mCurVideoBlockIndex;

    /**
     * Marks the config as status 1 and drops any blocks left from an earlier attempt, both in the
     * list and in the database. It resets the block counters to -1 so no stale count is used
     * before splitting, then persists the config before run() starts. The ResultBean, typed 2,
     * collects this task's timings.
     */
    public VideoTask(Context context, UploadTaskConfig config, VideoTaskCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
        setTaskId(config.getTaskId());
        config.setStatus(1);

        List<FileBlock> fileBlocks = config.getFileBlockList();
        if (null != fileBlocks && !fileBlocks.isEmpty()) {
            fileBlocks.clear();
            DataBaseManager.clearBlocks(taskId);
        }

        config.setLeftBlockNum(-1);
        config.setBlockCount(-1);

        saveData();
        bean = new ResultBean();
        bean.setTaskId(config.getTaskId());
        bean.setType(2);
        bean.setBlockSize(config.getBlockSize());
        LogUtil.i("VideoTask: enter tag--" + config.getTag() + "--taskid--" + config.getTaskId());

    }

    /**
     * Runs the stages in order: resolve the source, guard against repeated crashes, validate the
     * media, copy or clip to a temp file, choose the upload path and block directory, then
     * transcode or split. Each failure reports through sendError and returns. isCancel is checked
     * between stages, so a cancelled task clears its cache and stops.
     */
    @Override
    public void run() {


        if (isCancel) {
            return;
        }
        Thread.currentThread().setName("File Video Thread");
        String pathMd5;
        String originPath = null;
        // For a URI source the MD5 is taken from the URI's path. Otherwise it comes from the file
        // path or, failing that, the URL path; originPath stays null if none is set.
        if (config.getOriginType() == 1) {
            Uri uri = config.getFileUri();
            if (uri != null) {
                originPath = uri.getPath();
            }
        } else {
            if (!TextUtils.isEmpty(config.getFilePath())) {
                originPath = config.getFilePath();
            } else if (!TextUtils.isEmpty(config.getUrlPath())) {
                originPath = config.getUrlPath();
            }
        }
        pathMd5 = MD5Digest.MD5Encode(originPath,"utf-8");
        config.setPathMd5(pathMd5);
        callback.onStart(VideoTask.this);
        bean.setTaskStartTime(System.currentTimeMillis());

        // startEnterTime counts runs that began but never reached a point that resets it to 0
        // (split done, transcode finished, stop or cancel). It is incremented and saved before the
        // heavy work, so a process that dies mid-run leaves it raised: the first run sets it to 1,
        // a second sets it to 2, and a third sees 2 and reports a crash error instead of retrying.
        if (config.getStartEnterTime() >= 2) {
            sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_VIDEO_CRASH, "upload video stop with crash");
            return;
        }

        config.setStartEnterTime(config.getStartEnterTime() + 1);
        saveData();

        // Free space that must be available, besides the file length, before disk copies or disk
        // blocks are used.
        final long memoryLimit = FileManager.getMemoryLimit();

        useUri = config.getOriginType() == 1;
        fileUri = config.getFileUri();
        // For a URI source, a temp or upload path equal to the old file path is cleared, so the
        // copy/clip step below runs again instead of reusing the source as its own copy. The file
        // path is then replaced by the path resolved from the URI.
        if (useUri) {
            if (TextUtils.equals(config.getFilePath(), config.getTempPath())) {
                config.setTempPath(null);
            }

            if (TextUtils.equals(config.getFilePath(), config.getUploadPath())) {
                config.setUploadPath(null);
            }

            String path = UriUtils.findPath(context, fileUri);
            if (null == path) {
                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload src file not exist ");
                return;
            } else {
                config.setFilePath(path);
            }
        }
        if (TextUtils.isEmpty(config.getFilePath())) {
            sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "file not exist");
            return;
        }
        File orgFile = new File(config.getFilePath());
        if (!orgFile.exists()) {
            sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "file not exist orgFile" + config.getFilePath());
            return;
        }
        // Unsupported media stops the task before any copy is made.
        TMediaInfo info = TMediaInfo.getMediaInfo(config.getFilePath());
        support = info.isSupport();
        if (!support) {
            sendError(config.isTransCode(), UploadErrorCode.UPLOAD_VIDEO_NOT_SUPPORT, "video not support");
            return;
        }

        TFFWrapper mFFwapper = new TFFWrapper();

        videoEnd = config.getVideoEnd();
        videoStart = config.getVideoStart();
        needClip = false;

        // Clamps the range: a negative start becomes 0, and an end of 0 or past the duration
        // becomes the duration. With a duration of 60000, start -5 and end 0 give 0..60000, whose
        // width equals the duration, so no clip is needed; start 10000 and end 30000 give width
        // 20000, so needClip becomes true. An end at or before the start also leaves needClip
        // false.
        if (videoStart < 0) {
            videoStart = 0;
        }


        if (videoEnd > info.mDuration || videoEnd == 0) {
            videoEnd = info.mDuration;
        }

        if (videoEnd - videoStart < info.mDuration && videoEnd - videoStart > 0) {
            needClip = true;
        }
        // 文件拷贝

        final int taskStep = config.getTaskStep();
        // A temp path left by an earlier run is discarded when taskStep has not reached 1, because
        // the copy or clip that produced it was never recorded as finished. The file itself is
        // only deleted when it is not the source.
        if (!TextUtils.isEmpty(config.getTempPath()) && taskStep < 1) {
            if (!TextUtils.equals(config.getTempPath(), config.getFilePath())) {
                FileManager.delFile(config.getTempPath());
            }

            config.setTempPath(null);
        }

        // A new temp path is built only when none is usable; otherwise the existing temp file is
        // reused (else branch) and the URI descriptor is released.
        if (TextUtils.isEmpty(config.getTempPath()) || !new File(config.getTempPath()).exists()) {
            if (useUri) {
                // URI sources and plain paths derive the temp name through different FileManager
                // helpers, and both end in .mp4.
                String path = FileManager.getTempFileNameByUriPath(context, config.getFilePath(), ".mp4");
                if (null == path) {
                    sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_VIDEO_FILE_ERROR, "copy video file error");
                    return;
                } else {
                    config.setTempPath(path);
                }
            } else {
                String path = FileManager.getTitleByFilename(FileManager.getTempFilePath(context, config.getFilePath()));
                if (null == path) {
                    sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_VIDEO_FILE_ERROR, "copy video file error");
                    return;
                } else {
                    config.setTempPath(path + ".mp4");
                }
            }

            // 判断下路径是否创建失败了
            if (!FileManager.createParentDir(config.getTempPath())) {
                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_VIDEO_FILE_ERROR, "copy video file error");
                return;
            }


            //  不需要裁剪时，如果小于10m并且剩余空间大于补偿值，copy到app目录中去
            final long fileLength = orgFile.length();

            // Without clipping, only files under 10485760 bytes are copied, and only when usable
            // space exceeds both memoryLimit and the file length. Larger files, or low space,
            // upload straight from the source path.
            if (!needClip) {
                if (fileLength < 10 * 1024 * 1024 && FileManager.getUsableSpace() > Math.max(memoryLimit, fileLength)) {
                    bean.setCopyStart(System.currentTimeMillis());
                    File tempFile = new File(config.getTempPath());
                    if (!tempFile.exists() || tempFile.length() == 0) {
                        try {
                            // The copy is a TFFWrapper clip with no start or length. On a non-zero
                            // result or an exception, the temp path falls back to the source, and
                            // a partial temp file is deleted when the clip returned non-zero. On
                            // success, taskStep becomes 1 and the URI descriptor is released,
                            // since reading continues from the local copy.
                            int ret = mFFwapper.clip(config.getFilePath(), null, null, config.getTempPath());
                            if (ret != 0) {
                                if (!TextUtils.equals(config.getTempPath(), config.getFilePath())) {
                                    FileManager.delFile(config.getTempPath());
                                }
                                config.setTempPath(config.getFilePath());
                            } else {
                                config.setTaskStep(1);
                                useUri = false;
                                closeFd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            config.setTempPath(config.getFilePath());
                        }

                    }
                    bean.setCopyEnd(System.currentTimeMillis());

                    if (LogUtil.isOpen()) {
                        LogUtil.i("copy time --" + (bean.getCopyEnd() - bean.getCopyStart()));
                    }
                } else {
                    config.setTempPath(config.getFilePath());
                }
            } else {
                // If transcoding will follow and usable space is below max(memoryLimit,
                // fileLength), the clip is left to transcoder(), which applies it through mStart
                // and mLen; needClip stays true and the source is used as is. Otherwise the clip
                // is done here.
                bean.setCopyStart(System.currentTimeMillis());
                bean.setClipStart(videoStart);
                bean.setClipEnd(videoEnd);
                // 有转码而且内存不足就不裁剪了 后面转码会处理一下裁剪
                if (checkNeedTranscode() && FileManager.getUsableSpace() < Math.max(memoryLimit, fileLength)) {
                    config.setTempPath(config.getFilePath());
                    needClip = true;
                } else { // 否则直接裁剪
                    // The clip length is the range width, e.g. 30000 - 10000 = 20000. Unlike the
                    // plain copy above, a failed clip ends the task with an error instead of
                    // falling back to the source.
                    int error = mFFwapper.clip(config.getFilePath(), videoStart, videoEnd - videoStart, config.getTempPath());
                    LogUtil.i("video clip start--" + videoStart + "--end--" + (videoEnd) + config.getTag() + "--taskid--" + config.getTaskId());
                    if (error != 0) {
                        if (!TextUtils.equals(config.getTempPath(), config.getFilePath())) {
                            FileManager.delFile(config.getTempPath());
                        }
                        config.setTempPath(config.getFilePath());
                        sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_VIDEO_FILE_ERROR, "copy video file error");
                        return;
                    } else {
                        config.setTaskStep(1);
                        useUri = false;
                        closeFd();
                        needClip = false; // 裁剪结束置为false不在转码时再进行裁剪
                        bean.setCopyEnd(System.currentTimeMillis());
                    }
                }
            }


        } else {
            useUri = false;
            closeFd();
        }
        // Step 1 is reported whether a copy or clip happened or was skipped, and the config is
        // saved before the cancel check.
        sendStep(config, 1, "video copy/clip end or unnecessary");

        saveData();

        if (isCancel) {
            LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
            FileManager.clearCache(config);
            return;
        }

        saveData();

        // 分造上传路径
        final String tempPath = config.getTempPath();

        // The upload reads the temp file when it exists, otherwise the source path. The extension
        // follows that path, except that .mp4 is used while reading still goes through the URI.
        // The total size recorded below is this file's length; transcoder() later replaces it with
        // block-based figures.
        if (!TextUtils.isEmpty(tempPath) && new File(tempPath).exists()) {
            config.setUploadPath(config.getTempPath());
        } else {
            config.setUploadPath(config.getFilePath());
        }

        if (useUri) {
            config.setExt(".mp4");
        } else {
            config.setExt(FileUtils.getFileType(config.getUploadPath()));
        }

        // 并计算上传的总长度信息
        config.setTotalSize(getFileLength(config.getUploadPath()));

        // 如果没有分块路径的话创建分块路径
        String blockDir = null;
        // A block directory saved by an earlier run is reused; otherwise one is derived from the
        // upload path, with a URI-specific helper while useUri is still set.
        if (TextUtils.isEmpty(config.getBlockDir())) {
            if (useUri) {
                blockDir = FileManager.getBlockDirByUriPath(context, config.getUploadPath());
            } else {
                blockDir = FileManager.getBlockDir(context, config.getUploadPath());
            }
        } else {
            blockDir = config.getBlockDir();
        }

        if (!FileManager.createDir(blockDir)) {
            sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_VIDEO_FILE_ERROR, "copy video file error");
            return;
        }

        config.setBlockDir(blockDir);

        saveData();

        if (isCancel) {
            LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
            FileManager.clearCache(config);
            return;
        }

        bean.setTranscode(config.isTransCode());

        // With transcoding, blocks are reported one by one from the splitter callbacks inside
        // transcoder(). Otherwise the file is split here and the full block list is reported once
        // through onFinish.
        if (checkNeedTranscode()) {
           transcoder(config);
        } else {
            if (TextUtils.isEmpty(config.getUploadPath()) || !new File(config.getUploadPath()).exists()) {
                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist before clip");
                return;
            }

            final long fileLength = new File(config.getUploadPath()).length();

            int blockSize = config.getBlockSize();
            // A non-positive block size falls back to 128 * 1024 = 131072 bytes, the same default
            // transcoder() uses.
            if (blockSize <= 0) {
                blockSize = 128 * 1024;
            }

            // A one-element array lets the anonymous callbacks set the flag, since locals captured
            // by inner classes must be effectively final.
            final boolean[] isError = {false};

            List<BlockInfo> result = new ArrayList<>();
            // 磁盘的空间不够的话使用内存分块
            if (FileManager.getUsableSpace() > Math.max(memoryLimit, fileLength)) {

                 // Disk splitting writes separate block files under the block directory, and each
                 // returned path becomes one BlockInfo. After this, reading no longer goes through
                 // the URI. Error codes 1 to 5 each map to their own upload error code.
                 List<String> blocks = FileManager.splitFile(context, config.getUploadPath(), config.getBlockDir(), blockSize, new FileManager.ClipResultCallback() {
                    @Override
                    public void onError(int code) {
                        isError[0] = true;

                        switch (code) {
                            case 1:
                                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_SPLIT_ERROR, "file split error not found dest file");
                                break;
                            case 2:
                                long availableSpace = FileManager.getUsableSpace();
                                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR, "clip video error last space == " + availableSpace);
                                break;
                            case 3:
                                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist");
                                break;
                            case 4:
                                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_IS_DIR, "upload file path is dir");
                                break;
                            case 5:
                                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_CREATE_DIR_FAILED, "create parent dir failed");
                                break;
                        }
                    }
                });
                if(null != blocks && !blocks.isEmpty()){
                    for(String block : blocks){
                        BlockInfo blockInfo = new BlockInfo();
                        blockInfo.setPath(block);
                        result.add(blockInfo);
                    }
                }
                useUri = false;
            } else {
                // In memory mode, each BlockInfo describes a byte range of the upload file by
                // start and end offsets, and no block file is written.
                LogUtil.i("enter memory block taskid --" + taskId);
                List<BlockInfo> blocks = FileManager.splitFileMemory(config.getUploadPath(),
                        blockSize, new FileManager.ClipResultCallback() {
                            @Override
                            public void onError(int code) {
                                isError[0] = true;
                                switch (code) {
                                    case 1:
                                        sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file path is empty ");
                                        break;
                                    case 2:
                                        sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist");
                                        break;
                                }
                            }
                        });
                if(null != blocks && !blocks.isEmpty()){
                    result.addAll(blocks);
                }
                config.setUseBlockMemory(true);
            }

            if (isError[0]) {
                return;
            }

            // An empty block list with no reported error still fails, since there is nothing to
            // upload.
            if (result.isEmpty()) {
                sendError(config.isTransCode(), UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "clip video error file not exist");
                return;
            }


            sendStep(config, 2, "video block clip end");
            // Each block gets its position, the total count and a size. The size is taken from its
            // file, or for a memory block (empty path) computed as end minus start; offsets 131072
            // and 262144 give 131072. Memory blocks also keep those offsets, every block gets
            // status 2, and the origin type records whether the URI is still the read source.
            List<FileBlock> fileBlocks = new ArrayList<>();
            int fileBlockLen = result.size();
            for (int i = 0; i < fileBlockLen; i++) {
                FileBlock block = new FileBlock();
                BlockInfo blockInfo = result.get(i);

                block.setPath(blockInfo.getPath());
                block.setIndex(i);
                block.setTaskId(config.getTaskId());
                block.setTotalNum(fileBlockLen);
                block.setGroupId(config.getGroupId());
                block.setStatus(2);
                if (TextUtils.isEmpty(block.getPath())) {
                    block.setTotalSize(blockInfo.getEnd() - blockInfo.getStart());
                } else {
                    block.setTotalSize(getFileLength(block.getPath()));
                }
                block.setFileType(config.getFileType());
                block.setExt(config.getExt());
                block.setBlockDir(config.getBlockDir());
                block.setProtocol(config.getProtocol());
                block.setFarm(config.getFarm());
                block.setParentPath(config.getUploadPath());
                block.setOriginPath(config.getFilePath());
                if (TextUtils.isEmpty(block.getPath())) {
                    block.setUseMemoryBlock(true);
                    block.setMemoryStart(blockInfo.getStart());
                    block.setMemoryEnd(blockInfo.getEnd());
                }
                block.setOriginFileUri(config.getFileUri());
                block.setVersion(config.getVersion());
                block.setOriginType(useUri ? 1 : 0);

                fileBlocks.add(block);
            }
            config.setFileBlockList(fileBlocks);
            config.setBlockCount(fileBlockLen);

            if (isCancel) {
                LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
                FileManager.clearCache(config);
                return;
            }

            // Status 2 and a reset crash counter are persisted before onFinish, so later runs do
            // not count this one toward the crash guard. The cancel checks on either side keep a
            // cancelled task from reporting its blocks.
            config.setStatus(2);
            config.setStartEnterTime(0);
            saveData();

            if (isCancel) {
                LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
                FileManager.clearCache(config);
                return;
            }
            callback.onFinish(config, true);
            saveResultData();
            LogUtil.i("video split" + config.getTag() + "--taskid--" + config.getTaskId());
            closeFd();
        }
    }

    /**
     * Transcoding is decided by the config flag alone.
     */
    private boolean checkNeedTranscode() {
        return config.isTransCode();
    }

    /**
     * The running splitter, or null. stop(), cancel() and the cancel path in onOneBlockReady set
     * it to null after stopping it, so later calls skip it.
     */
    private TVideoSplitter videoSplitter;


    /**
     * Builds TVideoSplitter parameters from the upload file's media info and the config's
     * overrides, then starts the splitter. It writes .blk blocks into the block directory and
     * reports each one through onOneBlockReady, which forwards it to the callback as a
     * single-block config. Any exception while building or starting stops the splitter, clears the
     * cache and reports an error.
     */
    private void transcoder(final UploadTaskConfig config) {
        sendStep(config, 3, "video transcode start");
        bean.setTransCodeStart(System.currentTimeMillis());
        LogUtil.i("video transcoder enter" + config.getTag() + "--taskid--" + config.getTaskId());

        final TMediaInfo info = TMediaInfo.getMediaInfo(config.getUploadPath());


        final TVideoSplitter.TVideoSplitterParam param = new TVideoSplitter.TVideoSplitterParam();

        param.mInputFile = config.getUploadPath();
        param.mOutDir = config.getBlockDir();
        param.mCreationTime = Utils.transferUTC2GMT(info.mCreationTime);

        // Software coding is chosen when the frame fits within 480x854 in either orientation, or
        // when either dimension is odd. For example, 640x360 and 854x480 pick software; 1280x720
        // and 1920x1080 pick hardware; 1281x720 picks software because 1281 is odd.
        if (((info.mVideoWidth <= 480 || info.mVideoHeight <= 854) &&
                (info.mVideoWidth <= 854 || info.mVideoHeight <= 480)) ||
                info.mVideoWidth % 2 > 0 || info.mVideoHeight % 2 > 0) {
            param.mSWCodec = true;
        } else {
            param.mSWCodec = false;
        }

        // When the clip was deferred, start and length are passed as ints. Otherwise both are 0
        // here, and mLen is replaced by the full duration further down.
        if(needClip){
            param.mStart = (int) videoStart;
            param.mLen = (int) (videoEnd-videoStart);
        }else{
            param.mStart = 0;
            param.mLen = 0;
        }

        // Output size, bitrate and frame rate take the config value when it is positive and the
        // source value otherwise. crf defaults to 26 and block size to 131072.
        param.mMaxOutWidth = (int) (config.getWidth() <= 0 ? info.mVideoWidth : config.getWidth());
        param.mMaxOutHeight = (int) (config.getHeight() <= 0 ? info.mVideoHeight : config.getHeight());
        param.mVideoBitrate = config.getVideoBitrate() <= 0 ? info.mVideoBitrate : config.getVideoBitrate();
        param.mHWDecodec = config.isHWDecodec();
        param.isHighDefinition = config.isHighDefinition();
        param.crf = config.getCrf() > 0 ? config.getCrf() : 26;
        param.mBlockSize = config.getBlockSize() > 0 ? config.getBlockSize() : 128 * 1024;
        param.mBlockExt = "blk";
        param.mVideoFpsNum = config.getVideoFpsNum() <= 0 ? info.mVideoFPSNum : config.getVideoFpsNum();
        param.mVideoFpsDen = config.getVideoFpsDen() <= 0 ? info.mVideoFPSDen : config.getVideoFpsDen();
        param.mAudioChannel = info.mAudioChannel;
        param.mAudioSampleRate = info.mAudioSampleRate;
        param.mWidth = info.mVideoWidth;
        param.mHeight = info.mVideoHeight;
        if (!needClip) {
            param.mLen = info.mDuration;
        }

        // Thread counts are applied only in the range 1 to 16; outside it, the splitter keeps its
        // own defaults.
        int decodecThreadNum = config.getDecodeThreadNum();
        if (decodecThreadNum > 0 && decodecThreadNum <= 16) {
            param.mDecodeThreads = decodecThreadNum;
        }

        int encodeThreadNum = config.getEncodeThreadNum();
        if (encodeThreadNum > 0 && encodeThreadNum <= 16) {
            param.mEncodeThreads = encodeThreadNum;
        }

        bean.setWidth(param.mMaxOutWidth);
        bean.setHeight(param.mMaxOutHeight);

        try {

            videoSplitter = TVideoSplitter.build(param);

            videoSplitter.setCallback(new TVideoSplitter.TVideoSplitterCallback() {
                @Override
                public void onDecoderChanged(boolean switchHW, boolean switchVDecoder, int code) {

                }


                @Override
                public void onProgress(int result, int step, int curBlock, int totalBlocks) {
                    // On step 4, a deliberate stop only clears the cache. If the last block has
                    // not yet arrived (trancodeEnd false), the event is reported as a transcode
                    // error; after the last block it falls through. Step 3 events store current
                    // and total for the size estimate.
                    if (step == 4) {
                        if (userStop.get()) {
                            LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
                            FileManager.clearCache(config);
                            return;
                        } else if (!trancodeEnd.get()){
                            Log.e(TAG, "onProgress: sned error" );
                            sendError(true,UploadErrorCode.UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR,"transcode clip video error dir not found");
                            return;
                        }
                    }
                    // The lock is VideoTask.class, so it is shared by every VideoTask instance,
                    // not just this one.
                    synchronized (VideoTask.class) {
                        if (step == 3) {
                            VideoTask.this.mProgress = curBlock;
                            VideoTask.this.mTotal = totalBlocks;
                        }
                    }
                }

                @Override
                public void onError(int result, int step, int errorInfo) {
                    sendError(true, UploadErrorCode.UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR, "transcode clip video error dir not found");
                }

                @Override
                public void onOneBlockReady(final String fileName, final int index, final boolean finished) {
                    // The counter is bumped first, so encode order follows arrival order.
                    // trancodeEnd takes this block's finished flag, so a step-4 event that follows
                    // sees whether the last block has arrived.
                    blockCount.incrementAndGet();
                    trancodeEnd.set(finished);
                    LogUtil.e(TAG, "onOneBlockReady: --index--" + index + "--isEnd--" + finished);
                    if (index != 0) {
                        mCurVideoBlockIndex = index;
                    }
                    // On cancel, userStop is set before the splitter is stopped and the cache
                    // cleared, so the stop-driven step-4 event does not report an error; this
                    // block is not reported.
                    if (isCancel) {
                        if (null != videoSplitter) {
                            userStop.set(true);
                            videoSplitter.stop();
                            videoSplitter = null;
                            LogUtil.i("videotask cancel clearCache taskid -- " + taskId);
                            FileManager.clearCache(config);
                        }
                        return;
                    }
                    synchronized (VideoTask.class) {
                        // The final block fixes the total at block size times block count: index 9
                        // with 131072 gives 1310720. Before that, the total is estimated as mTotal
                        // * (mCurVideoBlockIndex + 1) / mProgress blocks with integer division.
                        // With mTotal 100, index 4 and mProgress 25 that is 20 blocks, or 2621440
                        // bytes; a zero result keeps the previous total.
                        if (finished) {
                            config.setTotalSize((long) param.mBlockSize * (index + 1));
                            sendStep(config, 4, "video transcode end");
                            config.setStartEnterTime(0);
                        } else {

                            if (mTotal != 0 && mProgress != 0) {
                                long size = (long) param.mBlockSize * (mTotal * (mCurVideoBlockIndex + 1) / mProgress);
                                if (size != 0) {
                                    config.setTotalSize(size);
                                }

                            }
                        }
                    }


                    LogUtil.i("onOneBlockReady: " + index + finished);
                    // Each delivered block becomes a one-element list on the shared config, marked
                    // asynchronous with ext .mp4 and task type -1. Only the final block carries
                    // the total count, and its encode order comes from blockCount.
                    List<FileBlock> list = new ArrayList<>();
                    FileBlock block = new FileBlock();
                    block.setPath(fileName);
                    block.setIndex(index);
                    block.setTaskId(config.getTaskId());
                    block.setGroupId(config.getGroupId());
                    block.setFileType(config.getFileType());
                    block.setTaskAsyn(true);
                    block.setStatus(2);
                    block.setTotalSize(getFileLength(block.getPath()));
                    block.setBlockDir(config.getBlockDir());
                    block.setExt(".mp4");
                    block.setParentPath(config.getUploadPath());
                    block.setOriginPath(config.getFilePath());
                    block.setProtocol(config.getProtocol());
                    block.setFarm(config.getFarm());
                    block.setEncodeOrder(blockCount.get());
                    block.setOriginFileUri(config.getFileUri());
                    block.setVersion(config.getVersion());
                    block.setOriginType(0);
                    if (finished) {
                        block.setTotalNum(index + 1);
                        bean.setTransCodeEnd(System.currentTimeMillis());
                        LogUtil.i("transTime" + System.currentTimeMillis());
                    }
                    list.add(block);

                    config.setFileBlockList(list);
                    config.setTaskAsyn(true);
                    config.setExt(".mp4");
                    config.setTaskType(-1);

                    // On the last block, the block count and status 2 are stored and the result
                    // bean is saved. The URI descriptor is released, since nothing more is read
                    // through it.
                    if (finished) {
                        config.setBlockCount(index + 1);
                        config.setStatus(2);
                        saveResultData();
                        LogUtil.i("onOneBlockReady: end" + config.getBlockCount());
                        closeFd();
                    }

                    if (isCancel) {
                        return;
                    }

                    // The callback gets the object CloneManager returns for the current config,
                    // and nothing is sent when it returns null. An exception there is reported as
                    // a transcode error.
                    try {
                        UploadTaskConfig clone = CloneManager.getCloneConfigInFile(config);

                        if(null != clone){
                            callback.onFinish(clone, finished);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendError(config.isTransCode(), UploadErrorCode.UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR, "mmkv error");
                    }

                }
            });

            videoSplitter.start();
        } catch (Exception e) {

            // Stops whatever splitter was built, with userStop set so its callbacks clear the
            // cache instead of reporting, then clears the cache and reports the failure.
            if (this.videoSplitter != null) {
                userStop.set(true);
                videoSplitter.stop();
                videoSplitter = null;
            }

            e.printStackTrace();
            FileManager.clearCache(config);
            LogUtil.e(TAG, "transcoder: " + e.getClass().getName() + "msg --" + e.getMessage());
            sendError(true, UploadErrorCode.UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR, "transcode clip video error");
        }
    }


    /**
     * Persists the whole config to the database. run() calls it at each stage, and it reads
     * taskStep, tempPath and blockDir back from the config when it starts again.
     */
    private void saveData() {
        DataBaseManager.updateUploadTask(config);
    }


    /**
     * Stores the timing, clip and size figures gathered in bean.
     */
    private void saveResultData() {
        DataManager.saveData(bean);
    }

    /**
     * Halts the task without marking it cancelled. The crash counter is reset on the config but
     * not saved here, a running splitter is stopped with userStop set, and onStop is reported.
     * Unlike cancel(), cached files are kept.
     */
    @Override
    public void stop() {
        super.stop();
        closeFd();
        config.setStartEnterTime(0);

        if (null != videoSplitter) {
            LogUtil.e(TAG, "stop: video Splitter stop");
            userStop.set(true);
            videoSplitter.stop();
            videoSplitter = null;
        }
        if (null != callback) {
            callback.onStop(config);
        }

    }

    /**
     * Marks the config status -2 and saves it with the crash counter reset. It then stops a
     * running splitter, reports onCancel and deletes the task's cached files.
     */
    @Override
    public void cancel() {
        super.cancel();
        closeFd();
        config.setStatus(-2);
        config.setStartEnterTime(0);
        saveData();
        LogUtil.e(TAG + "cancel: ");
        if (null != videoSplitter) {
            LogUtil.e(TAG + "cancel: video Splitter stop");
            userStop.set(true);
            videoSplitter.stop();
            videoSplitter = null;
        }
        if (null != callback) {
            callback.onCancel(config);
        }

        LogUtil.i("videotask onCancel clearCache taskid -- " + taskId);
        FileManager.clearCache(config);
    }

    @Override
    public void setTaskId(long taskId) {
        super.setTaskId(taskId);
    }

    @Override
    public void setGroupId(String groupId) {
        super.setGroupId(groupId);
    }

    private void reviseConfigTotalSize() {
    }


    /**
     * Every failure in this task goes through here; with a null callback it is dropped.
     */
    private void sendError(boolean isTransCode, int code, String msg) {
        if (null != callback) {
            callback.onError(isTransCode, code, msg);
        }
    }



    /**
     * Releases the descriptor UriUtils holds for fileUri; with no fileUri it does nothing, and a
     * non-zero result is only logged. It is called once reading stops going through the URI, and
     * again on completion, stop and cancel.
     */
    private void closeFd(){
        if(null == fileUri){
            return;
        }
        int ret = UriUtils.removeFileDescriptor(fileUri);
        if(ret !=0){
            LogUtil.e("close FD error");
        }
    }

    /**
     * Receives the task's lifecycle: onStart once run() passes its first check; onFinish once
     * after a plain split, or for each delivered block when transcoding (isEnd true on the last);
     * onError for failures; onCancel and onStop from cancel() and stop().
     */
    public interface VideoTaskCallback {
        void onStart(VideoTask task);

        void onFinish(UploadTaskConfig config, boolean isEnd);

        void onError(boolean isTransCode, int code, String msg);

        void onCancel(UploadTaskConfig config);

        void onStop(UploadTaskConfig config);
    }
}
