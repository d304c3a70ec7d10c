/*
 * Prepares one upload on a worker thread by finding the source through a local path, a URL or a
 * content Uri, then making a local temp copy or downloading it. For images it may re-encode the
 * file with scaling and EXIF rotation and stamp a watermark, then splits the result into FileBlock
 * records, either as block files on disk or as in-memory byte ranges. Each stage stores its output
 * path and a taskStep (1 copy, 2 compress, 3 watermark) in the UploadTaskConfig and persists it
 * through saveData. A rerun after the process dies can therefore reuse finished intermediate files
 * and drop unfinished ones. Progress, errors and completion go out through ImageTaskCallback and
 * sendStep, and a ResultBean collects timings and target sizes. useUri and fileUri are shared
 * across stages: once work moves to a local file, useUri is cleared and closeFd releases the Uri
 * descriptor.
 */
package com.dranoria.upload.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dranoria.image.fundamental;
import com.dranoria.upload.OutOfMemoryException;
import com.dranoria.upload.UploadErrorCode;
import com.dranoria.upload.census.DataManager;
import com.dranoria.upload.census.ResultBean;
import com.dranoria.upload.config.BlockInfo;
import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.manager.DataBaseManager;
import com.dranoria.upload.manager.FileManager;
import com.dranoria.upload.manager.WaterMarkHelper;
import com.dranoria.upload.utils.BTBitmapUtils;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传任务：复制缓存文件、压缩、添加水印，并拆分成多个文件块
 */
public class ImageTask extends BaseTask {


    private static final String TAG = ImageTask.class.getSimpleName();
    private Context context;
    private UploadTaskConfig config;
    /**
     * True while processing still reads through the content Uri rather than a local file; it
     * selects the ByUriPath naming helpers and ends up as each block's originType.
     */
    private boolean useUri;
    private Uri fileUri;
    private ImageTaskCallback callback;
    /**
     * Statistics for this run (start time, copy times, transcode flag, target size); it is written
     * through DataManager only after a successful finish.
     */
    private ResultBean bean;


    /**
     * Source dimensions after EXIF rotation; isTransCode overwrites them in place with the scaled
     * target size that the compressor then receives.
     */
    private int imgWidth;
    private int imgHeight;

    /**
     * Counts failed download attempts; as a field it carries across the nested retry calls made by
     * downLoadFile.
     */
    private int retryTime;

    /**
     * Resets the task to status 1 with leftBlockNum -1 and drops any block list from an earlier
     * run, both in the database and in the config, before persisting, so run always builds the
     * blocks again.
     */
    public ImageTask(Context context, UploadTaskConfig config, ImageTaskCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
        this.setTaskId(config.getTaskId());
        this.config.setStatus(1);
        this.config.setLeftBlockNum(-1);
        List<FileBlock> fileBlocks = config.getFileBlockList();
        if (fileBlocks != null && !fileBlocks.isEmpty()) {
            DataBaseManager.clearBlocks(taskId);
            fileBlocks.clear();
        }
        saveData();
        bean = new ResultBean();
        bean.setTaskId(config.getTaskId());
        bean.setType(1);
        LogUtil.i("tempQ ImageTask: enter tag--" + config.getTag() + "--taskid--" + config.getTaskId());
    }

    /**
     * Runs the whole pipeline. Each failure path calls sendError and returns, and isCancel is
     * polled between stages, so a cancel takes effect at the next check rather than mid-stage.
     */
    @Override
    public void run() {
        //检测该任务是否取消
        if (isCancel)
            return;
        Thread.currentThread().setName("File Image Thread");
        String filePath = null;
        // Origin type 1 means a content Uri; otherwise a local path wins over the URL. The chosen
        // string is hashed into pathMd5.
        if (this.config.getOriginType() == 1) {
            Uri uri = this.config.getFileUri();
            if (uri != null)
                filePath = uri.getPath();
        } else {
            if (!TextUtils.isEmpty(this.config.getFilePath())) {
                filePath = this.config.getFilePath();
            } else if (!TextUtils.isEmpty(this.config.getUrlPath())) {
                filePath = this.config.getUrlPath();
            }
        }
        String pathMd5 = MD5Digest.MD5Encode(filePath, "utf-8");
        this.config.setPathMd5(pathMd5);

        callback.onStart(this);
        bean.setTaskStartTime(System.currentTimeMillis());
        // startEnterTime counts entries into run that did not finish, and success, stop and cancel
        // reset it to 0. A first run goes from 0 to 1 and a rerun after a crash from 1 to 2. A
        // third entry sees 2 and fails with UPLOAD_ERROR_IMAGE_CRASH instead of processing the
        // same file again.
        if (this.config.getStartEnterTime() >= 2) {//防止闪退进入
            sendError(UploadErrorCode.UPLOAD_ERROR_IMAGE_CRASH, "upload image stop with crash");
            return;
        }

        this.config.setStartEnterTime(this.config.getStartEnterTime() + 1);
        saveData();

        // Paths and step left by an earlier, interrupted run; each stage below either reuses its
        // file or deletes it based on these values.
        String lastTempPath = this.config.getTempPath();
        String lastWaterMarkPath = this.config.getWaterMarkPath();
        String lastZipPath = this.config.getZipPath();
        String lastUploadPath = this.config.getUploadPath();
        int lastTaskStep = this.config.getTaskStep();
        // Free-space threshold that decides both whether the source is copied and whether blocks
        // go to disk or to memory.
        long memoryLimit = FileManager.getMemoryLimit();

        useUri = this.config.getOriginType() == 1;
        fileUri = this.config.getFileUri();

        LogUtil.i("imagetask lasttempPath" + lastTempPath);
        LogUtil.i("imagetask lastWater" + lastWaterMarkPath);
        LogUtil.i("imagetask lastZip");

        // With a Uri source, a cached path equal to the source path is the user's own file, not a
        // copy, so it is cleared and regenerated rather than reused or deleted later.
        if (useUri) {
            //如果用的是Uri上传的话，清空config里与原文件路径相同的路径，重新生成
            if (TextUtils.equals(config.getFilePath(), lastTempPath)) {
                this.config.setTempPath(null);
            }
            if (TextUtils.equals(config.getFilePath(), lastWaterMarkPath)) {
                this.config.setWaterMarkPath(null);
            }
            if (TextUtils.equals(config.getFilePath(), lastZipPath)) {
                this.config.setZipPath(null);
            }
            if (TextUtils.equals(config.getFilePath(), lastUploadPath)) {
                this.config.setUploadPath(null);
            }
            String uriPath = UriUtils.findPath(context, fileUri);
            if (uriPath == null) {
                sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload src file not exist ");
                return;
            }
            this.config.setFilePath(uriPath);
        }

        //校验cache
        if (!TextUtils.isEmpty(lastTempPath) && lastTaskStep < 1) {
            // Reached only when the copy stage did not finish last time (step below 1). The old
            // temp file is deleted unless it is the source file itself, and then forgotten.
            if (!TextUtils.equals(lastTempPath, this.config.getFilePath())) {
                FileManager.delFile(lastTempPath);
            }
            this.config.setTempPath(null);
            lastTempPath = null;
        }

        String extName = null;
        // A surviving temp copy from the earlier run is reused, so the Uri descriptor is no longer
        // needed.
        if (!TextUtils.isEmpty(lastTempPath) && new File(lastTempPath).exists()) {
            //说明上次进程被杀时使用了缓存的图片
            useUri = false;
            closeFd();
        } else {
            //缓存图片被删除
            if (TextUtils.isEmpty(this.config.getFilePath()) || (!FileUtils.isFileExist(this.config.getFilePath()) && !TextUtils.isEmpty(this.config.getUrlPath()))) {
                // Download branch, taken when there is no source path, or when the source file is
                // missing while a URL is set. It requires an http URL and watermarking enabled;
                // otherwise the config is rejected.
                if (TextUtils.isEmpty(this.config.getUrlPath()) || !this.config.isAddWaterMark() || !this.config.getUrlPath().startsWith("http")) {
                    sendError(UploadErrorCode.DOWNLOAD_CONFIG_ERROR, "download config error");
                    return;
                }
                String resolve = FileManager.getTempFilePath(context, this.config.getUrlPath());
                if (resolve == null) {
                    sendError(UploadErrorCode.DOWNLOAD_CONFIG_ERROR, "download config error");
                    return;
                }
                this.config.setTempPath(resolve);
                saveData();
                // The target path was saved before downloading with taskStep still below 1, so an
                // interrupted download leaves a path that the next run deletes.
                if (!downLoadFile(this.config.getUrlPath(), this.config.getTempPath())) {
                    sendError(UploadErrorCode.DOWNLOAD_FILE_ERROR, "download file error");
                    return;
                }
                this.config.setTaskStep(1);
                extName = getImageExtName(this.config.getTempPath());
                useUri = false;
                closeFd();
            } else {
                if (!TextUtils.isEmpty(this.config.getFilePath()) && new File(this.config.getFilePath()).exists()) {
                    extName = getImageExtName(this.config.getFilePath());
                    if (useUri) {
                        // Uri sources name the copy with the sniffed extension passed in
                        // explicitly; plain paths derive the name from the path alone.
                        this.config.setTempPath(FileManager.getTempFileNameByUriPath(context, this.config.getFilePath(), extName));
                    } else {
                        this.config.setTempPath(FileManager.getTempFilePath(context, this.config.getFilePath()));
                    }
                    saveData();
                    // Copying is skipped when free space is at or below the limit; the source file
                    // itself then serves as the temp path and taskStep stays 0.
                    if (FileManager.getUsableSpace() > memoryLimit) {
                        //大于内存限制才执行复制操作
                        bean.setCopyStart(System.currentTimeMillis());
                        // On a failed copy the partial file is deleted, unless its path equals the
                        // source path, and the source is used directly.
                        if (!FileManager.copyFile(this.config.getFilePath(), this.config.getTempPath())) {
                            if (!TextUtils.equals(this.config.getTempPath(), this.config.getFilePath())) {
                                FileManager.delFile(this.config.getTempPath());
                            }
                            this.config.setTempPath(this.config.getFilePath());
                        } else {
                            this.config.setTaskStep(1);
                            useUri = false;
                            closeFd();
                        }
                        bean.setCopyEnd(System.currentTimeMillis());
                    } else {
                        this.config.setTempPath(this.config.getFilePath());
                    }
                } else {
                    sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload src file not exist ");
                    return;
                }
            }
        }
        saveData();
        // From here uploadPath names the file that the later stages start from; each successful
        // stage replaces it with its own output.
        this.config.setUploadPath(this.config.getTempPath());
        sendStep(this.config, 1, "image copy end or unnecessary");//缓存文件创建或无需创建
        //检测该任务是否取消(文件创建结束)
        if (isCancel) {
            // First cancel checkpoint; clearCache removes the intermediate files recorded in
            // config.
            LogUtil.i("imagetask cancel clearCache taskid -- " + this.taskId);
            FileManager.clearCache(config);
            return;
        }
        //*******************************************压缩部分*************************************************************
        if (!TextUtils.isEmpty(lastZipPath) && lastTaskStep < 2) {
            // Same reuse rule as for the temp copy, keyed to step 2: a zip file from a run that
            // stopped before compression finished is discarded.
            if (!TextUtils.equals(lastZipPath, this.config.getFilePath())) {
                FileManager.delFile(lastZipPath);
            }
            this.config.setZipPath(null);
            lastZipPath = null;
        }
        // A finished earlier zip becomes the upload file and the whole compression stage is
        // skipped, so imgWidth and imgHeight stay 0 in this run.
        if (!TextUtils.isEmpty(lastZipPath) && new File(lastZipPath).exists()) {
            this.config.setUploadPath(this.config.getZipPath());//使用上次的压缩文件
            useUri = false;
            closeFd();
        } else {

            // Only the IMAGE type is compressed; other types keep the temp file as the upload
            // file.
            if (this.config.getFileType() == UploadTaskConfig.IMAGE) {
                //缓存文件
                String ext = FileUtils.getFileType(this.config.getTempPath());
                // Before Android 8.1 PNG is judged by the file extension, and from 8.1 on by the
                // header format. The flag selects the decode options and the output format.
                boolean inPNG = ext != null && ext.equalsIgnoreCase(".png");
                int imageFormat = fundamental.getimagefomat(config.getTempPath());
                boolean isJpeg = imageFormat == fundamental.T_JPEG;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    inPNG = imageFormat == fundamental.T_PNG;
                }
                BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(inPNG);
                options.inJustDecodeBounds = true;
                // A bounds-only decode reads the dimensions without allocating pixels; zero or
                // negative sizes mean the file did not decode as an image.
                BitmapFactory.decodeFile(config.getTempPath(), options);
                if (options.outHeight <= 0 || options.outWidth <= 0) {
                    sendError(UploadErrorCode.UPLOAD_COMPRESS_IMG_ERROR, "compress image error options error");
                    return;
                }
                //图片 压缩。
                //原图宽高
                imgWidth = options.outWidth;
                imgHeight = options.outHeight;
                int sW = options.outWidth;
                int sH = options.outHeight;
                //旋转角度
                int rotate = 0;
                boolean isNeedSw = false;
                // A failed EXIF read keeps NORMAL, and UNDEFINED matches no case; both leave
                // rotate at 0. For 90, 180 and 270 the angle moves into rotate and orientation
                // becomes NORMAL, while other values such as mirrored ones pass on unchanged with
                // rotate 0.
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                try {
                    ExifInterface exif = new ExifInterface(config.getTempPath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        isNeedSw = true;
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        isNeedSw = true;
                        LogUtil.e(TAG, "run: " + imgWidth + imgHeight);
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
                // Quarter turns swap the sizes, so a 4000x3000 file tagged ROTATE_90 is handled as
                // 3000x4000. sW and sH keep these source sizes while imgWidth and imgHeight may
                // still be scaled.
                if (isNeedSw) {
                    int[] newWH = swapNum(imgWidth, imgHeight);
                    sW = newWH[0];
                    imgWidth = sW;
                    sH = newWH[1];
                    imgHeight = sH;
                }

                // When this returns true, imgWidth and imgHeight already hold the scaled target
                // size used as dW and dH below.
                boolean needZip = checkNeedZip();//获取是否需要转码
                String sCompressExt = ".jpg";
                if (needZip) {
                    //再后根据是否需要转码在进行转码判断
                    int dW = imgWidth;
                    int dH = imgHeight;
                    try {
                        String tmpFilePath = null;
                        if (useUri) {
                            extName = getImageExtName(config.getTempPath());
                            tmpFilePath = FileManager.getImageZipPathByUriPath(context, config.getTempPath(), extName);
                        } else {
                            tmpFilePath = FileManager.getImageZipPath(context, config.getTempPath());
                        }
                        // The destination path is saved before encoding, so an interrupted encode
                        // leaves a zipPath with the step below 2, which the next run deletes.
                        config.setZipPath(tmpFilePath);
                        saveData();
                        long start = System.currentTimeMillis();
                        boolean rst = false;
                        // JPEG sources first go through the native encoder, where a result of 0
                        // means success. Any other result, or a non-JPEG source, falls back to a
                        // Bitmap decode that reuses the bounds options with full decoding switched
                        // on. Quality defaults to 85 when the configured value is zero or
                        // negative.
                        if (isJpeg) {
                            rst = BTBitmapUtils.copyOnFundamental(config.getTempPath(), tmpFilePath,
                                    dW, dH, config.getImageQuality() <= 0 ? 85 : config.getImageQuality(), rotate, inPNG) == 0;
                        }
                        if (!rst) {
                            options.inJustDecodeBounds = false;
                            rst = BTBitmapUtils.copyOnOrigin(config.getTempPath(), tmpFilePath, options, sW, sH, dW, dH, config.getImageQuality() <= 0 ? 85 : config.getImageQuality(), rotate, orientation, inPNG);
                        }
                        // Success marks step 2 and fixes the extension by inPNG. On failure the
                        // task either errors or, when the config allows it, uploads the
                        // uncompressed temp file.
                        if (rst) {
                            this.config.setTaskStep(2);
                            useUri = false;//二次压缩了，将路径读取config里的
                            closeFd();
                            extName = inPNG ? ".png" : sCompressExt;
                        } else {
                            if (!this.config.isUseOriginFileWhileCompressError()) {
                                sendError(UploadErrorCode.UPLOAD_COMPRESS_IMG_ERROR, "compress image error");
                                return;
                            }
                        }
                        start = System.currentTimeMillis();
                        this.config.setUploadPath(rst ? tmpFilePath : this.config.getTempPath());
                        saveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while encoding follows the same policy as a failed encode.
                        if (!this.config.isUseOriginFileWhileCompressError()) {
                            sendError(UploadErrorCode.UPLOAD_COMPRESS_IMG_ERROR, "compress image error");
                            return;
                        } else {
                            //压缩出错，放弃压缩，直接使用临时库中的文件上传
                            this.config.setUploadPath(this.config.getTempPath());
                        }
                    }
                } else {
                    // No scaling is needed here, so the file is re-encoded only when EXIF asked
                    // for a rotation, at fixed quality 83 and unchanged size. With rotate 0 a
                    // zipPath is still recorded but no file is written, and uploadPath stays the
                    // temp file.
                    String tmpFilePath = null;
                    if (useUri) {
                        extName = getImageExtName(this.config.getTempPath());
                        tmpFilePath = FileManager.getImageZipPathByUriPath(context, this.config.getTempPath(), extName);
                    } else {
                        tmpFilePath = FileManager.getImageZipPath(context, this.config.getTempPath());
                    }
                    this.config.setZipPath(tmpFilePath);
                    saveData();
                    LogUtil.i("rotation" + rotate + "--w--" + imgWidth + "--h--" + imgHeight + "--tag--" + config.getTag() + "--taskid--" + taskId);
                    boolean rst = false;
                    if (rotate != 0) {
                        if (isJpeg) {
                            rst = BTBitmapUtils.copyOnFundamental(this.config.getTempPath(), tmpFilePath, imgWidth, imgHeight, 83, rotate, inPNG) == 0;
                        }
                        if (!rst) {
                            try {
                                options.inJustDecodeBounds = false;
                                rst = BTBitmapUtils.copyOnOrigin(config.getTempPath(), tmpFilePath, options, sW, sH, sW, sH, 83, rotate, orientation, inPNG);
                            } catch (OutOfMemoryException e) {
                                // An out-of-memory failure in the Bitmap path counts as a failed
                                // encode and follows the same fallback policy.
                                e.printStackTrace();
                                rst = false;
                            }
                        }
                        if (rst) {
                            this.config.setTaskStep(2);
                            useUri = false;
                            closeFd();
                            extName = inPNG ? ".png" : ".jpg";
                        } else {
                            if (!this.config.isUseOriginFileWhileCompressError()) {
                                sendError(UploadErrorCode.UPLOAD_COMPRESS_IMG_ERROR, "compress image error");
                                return;
                            }
                        }
                    }
                    this.config.setUploadPath(rst ? tmpFilePath : this.config.getTempPath());
                    saveData();
                }
            }
        }


        sendStep(config, 2, "image compress end or unnecessary");
        //设置水印
        if (!TextUtils.isEmpty(lastWaterMarkPath) && lastTaskStep < 3) {
            // The watermark cache follows the same rule, keyed to step 3.
            if (!TextUtils.equals(lastWaterMarkPath, this.config.getFilePath())) {
                FileManager.delFile(lastWaterMarkPath);
            }
            this.config.setWaterMarkPath(null);
            lastWaterMarkPath = null;
        }

        if (!TextUtils.isEmpty(lastWaterMarkPath) && new File(lastWaterMarkPath).exists()) {
            this.config.setUploadPath(this.config.getWaterMarkPath());
            useUri = false;
            closeFd();
        } else {
            // Watermarking needs the IMAGE type, the flag set, an upload file whose path differs
            // from the source path, and a non-GIF upload file. The full bitmap is decoded into
            // memory first.
            if (this.config.getFileType() == UploadTaskConfig.IMAGE && this.config.isAddWaterMark() && !this.config.getUploadPath().equals(this.config.getFilePath()) && !isGIF(this.config.getUploadPath())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapUtils.decodeFile(this.config.getUploadPath(), options);
                String path = null;
                if (useUri) {
                    extName = getImageExtName(this.config.getTempPath());
                    path = FileManager.getWaterMarkPathByUriPath(context, this.config.getUploadPath(), extName);
                } else {
                    path = FileManager.getWaterMarkPath(context, this.config.getUploadPath());
                }
                this.config.setWaterMarkPath(path);
                saveData();
                try {
                    Bitmap newBmp = WaterMarkHelper.addWatermark(context,
                            bitmap,
                            this.config.getWaterMarkLocation(),
                            this.config.getWaterMarkText(),
                            this.config.getWaterMarkLocationEvent(),
                            this.config.getWaterMarkTextEvent(),
                            this.config.getWaterMarkIcon(),
                            this.config.getWaterMarkIcon2(),
                            this.config.getWaterMarkChart(),
                            this.config.getWaterMarkChart2()
                    );


                    // A null result or a failed save is not an error: uploadPath stays the
                    // compressed or temp file and taskStep does not reach 3.
                    if (newBmp != null) {
                        boolean rst = FileManager.saveBitmapToFile(newBmp, this.config.getWaterMarkPath());
                        if (rst) {
                            this.config.setUploadPath(this.config.getWaterMarkPath());
                            this.config.setTaskStep(3);
                            saveData();
                            useUri = false;
                            closeFd();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory while drawing ends the task with UPLOAD_COPY_IMG_OOM.
                    e.printStackTrace();
                    sendError(UploadErrorCode.UPLOAD_COPY_IMG_OOM, "copy img oom");
                    return;
                }
            }
        }

        sendStep(this.config, 3, "image water mark end or unnecessary");
        String ext = "";
        // Audio takes its extension from the source path, with .mp3 as the default. Other types
        // use the extension settled by the stages above, or else sniff the final upload file.
        if (this.config.getFileType() == UploadTaskConfig.AUDIO) {
            ext = FileUtils.getFileType(this.config.getFilePath());
            if (TextUtils.isEmpty(ext)) {
                ext = ".mp3";
            }
            this.config.setExt(ext);
        } else {
            ext = TextUtils.isEmpty(extName) ? getImageExtName(this.config.getUploadPath()) : extName;
            this.config.setExt(ext);
        }
        // The total size is that of the final upload file, after any compression and watermark.
        this.config.setTotalSize(getFileLength(this.config.getUploadPath()));

        // The block directory is computed once and kept across reruns.
        if (TextUtils.isEmpty(this.config.getBlockDir())) {
            if (useUri) {
                this.config.setBlockDir(FileManager.getBlockDirByUriPath(context, this.config.getUploadPath()));
            } else {
                this.config.setBlockDir(FileManager.getBlockDir(context, this.config.getUploadPath()));
            }
        }
        saveData();
        //检测该任务是否取消
        if (isCancel) {
            LogUtil.i("imagetask cancel clearCache taskid -- " + this.taskId);
            FileManager.clearCache(config);
            return;
        }
        //****************************增加文件切块功能*******************************************************************
        /**
         * 对文件进行分块，
         * 磁盘空间足够时切成文件块，否则使用内存分块
         */
        final boolean[] isError = {false};
        int blockSize = this.config.getBlockSize();
        // A non-positive block size defaults to 131072 bytes (128 KiB).
        if (blockSize <= 0) {
            blockSize = 131072;
        }
        if (!TextUtils.isEmpty(this.config.getUploadPath()) && new File(this.config.getUploadPath()).exists()) {
            List<BlockInfo> blockPaths = new ArrayList<>();
            // With enough free space the upload file is cut into block files under blockDir, each
            // BlockInfo carrying only a path. Otherwise splitFileMemory returns start and end
            // offsets with no path, and the config is flagged to read blocks from memory.
            if (FileManager.getUsableSpace() > memoryLimit) {
                List<String> cutFile = FileManager.splitFile(
                        context,
                        this.config.getUploadPath(),
                        this.config.getBlockDir(),
                        blockSize, new FileManager.ClipResultCallback() {
                            @Override
                            public void onError(int type) {
                                isError[0] = true;
                                // Each split error type maps to one error code; type 2 also
                                // reports the free space at that moment.
                                switch (type) {
                                    case 5:
                                        sendError(UploadErrorCode.UPLOAD_ERROR_CREATE_DIR_FAILED, "create parent dir failed");
                                        break;

                                    case 4:
                                        sendError(UploadErrorCode.UPLOAD_ERROR_FILE_IS_DIR, "upload file path is dir");
                                        break;
                                    case 3:
                                        sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist");
                                        break;
                                    case 2:
                                        long space = FileManager.getUsableSpace();
                                        sendError(UploadErrorCode.UPLOAD_COPY_AND_CLIP_IMG_FILE_ERROR, "split image error last space == " + space);
                                        break;
                                    case 1:
                                        sendError(UploadErrorCode.UPLOAD_ERROR_FILE_SPLIT_ERROR, "file split error not found dest file");
                                        break;
                                }
                            }
                        });
                if (cutFile != null && !cutFile.isEmpty()) {
                    for (String path : cutFile) {
                        BlockInfo info = new BlockInfo();
                        info.setPath(path);
                        blockPaths.add(info);
                    }
                }
                useUri = false;
            } else {
                LogUtil.i("enter memory block taskid --" + taskId);
                List<BlockInfo> cutList = FileManager.splitFileMemory(this.config.getUploadPath(), blockSize, new FileManager.ClipResultCallback() {
                    @Override
                    public void onError(int type) {
                        isError[0] = true;
                        switch (type) {
                            case 2:
                                sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist");
                                break;
                            case 1:
                                sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file path is empty ");
                                break;
                        }
                    }
                });
                if (cutList != null && !cutList.isEmpty()) {
                    blockPaths.addAll(cutList);
                }
                this.config.setUseBlockMemory(true);
            }
            // isError is an array so the anonymous callbacks can set it. It is read only after the
            // split returns, so only errors reported during the call stop the task here.
            if (isError[0]) {
                return;
            }
            // An empty block list without a reported error still fails, so the task never finishes
            // with zero blocks.
            if (blockPaths.isEmpty()) {
                sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist");
                return;
            }
            //切割完成
            sendStep(this.config, 4, "image clip end");
            //生成文件块信息
            List<FileBlock> blocks = new ArrayList<>();
            int count = blockPaths.size();
            // Blocks are numbered 0 to count-1 in split order and start in status 2. A memory
            // block has an empty path, so its size is end minus start: offsets 131072 and 262144
            // give 131072 bytes. A file block's size is read from disk.
            for (int i = 0; i < count; i++) {
                FileBlock fileBlock = new FileBlock();
                BlockInfo blockInfo = blockPaths.get(i);
                fileBlock.setPath(blockInfo.getPath());
                fileBlock.setIndex(i);
                fileBlock.setTaskId(this.config.getTaskId());
                fileBlock.setGroupId(this.config.getGroupId());
                fileBlock.setTotalNum(count);
                fileBlock.setFileType(this.config.getFileType());
                fileBlock.setStatus(2);
                if (TextUtils.isEmpty(fileBlock.getPath())) {
                    fileBlock.setTotalSize(blockInfo.getEnd() - blockInfo.getStart());
                } else {
                    fileBlock.setTotalSize(getFileLength(fileBlock.getPath()));
                }
                fileBlock.setFileType(this.config.getFileType());
                fileBlock.setExt(this.config.getExt());
                fileBlock.setBlockDir(this.config.getBlockDir());
                fileBlock.setProtocol(this.config.getProtocol());
                fileBlock.setFarm(this.config.getFarm());
                fileBlock.setParentPath(this.config.getUploadPath());
                fileBlock.setOriginPath(this.config.getFilePath());
                if (TextUtils.isEmpty(fileBlock.getPath())) {
                    fileBlock.setUseMemoryBlock(true);
                    fileBlock.setMemoryStart(blockInfo.getStart());
                    fileBlock.setMemoryEnd(blockInfo.getEnd());
                }
                fileBlock.setOriginFileUri(config.getFileUri());
                fileBlock.setVersion(config.getVersion());
                // Origin type 1 is kept only while processing still runs on the Uri; any switch to
                // a local file gives 0.
                fileBlock.setOriginType(useUri ? 1 : 0);
                blocks.add(fileBlock);
            }
            this.config.setFileBlockList(blocks);
            this.config.setBlockCount(count);
            //检测该任务是否取消
            if (isCancel) {
                LogUtil.i("imagetask cancel clearCache taskid -- " + this.taskId);
                FileManager.clearCache(config);
                return;
            }
            // Reached only when not cancelled. Status 2 and a zero crash counter are saved before
            // onFinish, and the statistics record is saved only on this path.
            this.config.setStatus(2);
            this.config.setStartEnterTime(0);
            saveData();
            callback.onFinish(this.config);
            saveResultData();
            closeFd();
            // The worker thread sleeps two seconds before run returns; an interrupt only ends the
            // sleep early.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            sendError(UploadErrorCode.UPLOAD_ERROR_FILE_NOT_EXIST, "upload file not exist before clip");
            return;
        }

    }

    /**
     * Transcoding needs the config flag, a non-GIF upload file and an oversized image. The &&
     * order means isTransCode, with its resizing of imgWidth and imgHeight, runs only when the
     * first two checks pass.
     */
    private boolean checkNeedZip() {
        boolean needZip = config.isTransCode() && !isGIF(config.getUploadPath()) && isTransCode();
        bean.setTranscode(needZip);
        LogUtil.i("needZip" + needZip + "--tag--" + config.getTag() + "--taskId--" + config.getTaskId());
        return needZip;
    }

    /**
     * 判断是否需要转码，并计算转码后的宽高
     * <p>
     * config.photoSize >0 按像素总数计算
     * 否则按 config.width、config.height 计算
     */
    private boolean isTransCode() {
        // In pixel-budget mode the long side is first capped at the configured width, and then
        // both sides shrink by the square root of the area overshoot. With width 1280, photoSize
        // 1,000,000 and a 4000x3000 image, fw 3.125 gives 1280x960. The area ratio 1.2288 has a
        // root of about 1.1085, giving about 1154x866. A non-positive configured width is treated
        // as 1.
        boolean needZip = false;
        if (config.getPhotoSize() > 0) {
            long width = this.config.getWidth() > 0 ? this.config.getWidth() : 1;
            long scale = this.config.getPhotoSize() > 0 ? this.config.getPhotoSize() : 1;
            int w = imgHeight > imgWidth ? imgHeight : imgWidth;
            double fw = 1;
            if (w > width) {
                fw = w * 1.0d / width;
                // Compound division truncates the double quotient back to int.
                imgWidth /= fw;
                imgHeight /= fw;
            }
            double fModScale = (imgHeight * 1.0d * imgWidth) / scale;
            if (fModScale > 1) {
                double f = Math.sqrt(fModScale);
                imgWidth /= f;
                imgHeight /= f;
            }
            if (fModScale > 1 || w > width) {
                needZip = true;
            }
            bean.setWidth(imgWidth);
            bean.setHeight(imgHeight);
        } else {
            // In box mode both configured sizes must be positive, and the larger ratio decides. A
            // 2160x2000 image in a 1080x1920 box gives ratios 2.0 and about 1.04, so it shrinks by
            // 2 to 1080x1000. An image already inside the box is left as is and needs no
            // transcode.
            long toW = this.config.getWidth();
            long toH = this.config.getHeight();
            if (toW > 0 && toH > 0) {
                double fMod = 1;
                double wFMod = (double) imgWidth / (double) toW;
                double hFMod = (double) imgHeight / (double) toH;
                fMod = Math.max(wFMod, hFMod);
                if (fMod > 1) {
                    imgWidth /= fMod;
                    imgHeight /= fMod;
                    needZip = true;
                }
            }
        }
        return needZip;
    }

    /**
     * Stops without changing status or deleting cache files, releases the Uri descriptor, resets
     * the crash counter and notifies onStop.
     */
    @Override
    public void stop() {
        super.stop();
        closeFd();
        config.setStartEnterTime(0);
        if (callback != null) {
            callback.onStop(config);
        }
    }

    /**
     * Marks status -2 and persists it, deletes the intermediate files recorded in config through
     * clearCache, then notifies onCancel.
     */
    @Override
    public void cancel() {
        super.cancel();
        closeFd();
        LogUtil.i("cancel: tag--" + config.getTag() + " --taskid -- " + taskId);
        this.config.setStatus(-2);
        this.config.setStartEnterTime(0);
        saveData();
        //清理缓存文件
        LogUtil.i("imagetask onCancel clearCache taskid --" + this.taskId);
        FileManager.clearCache(config);

        if (callback != null) {
            callback.onCancel(this.config);
        }
    }


    /**
     * Writes the whole config to the database; it is called after each path or step change so that
     * a restart sees the latest stage state.
     */
    private void saveData() {
        DataBaseManager.updateUploadTask(this.config);
    }

    private void saveResultData() {
        DataManager.saveData(bean);
    }

    @Override
    public void setTaskId(long taskId) {
        super.setTaskId(taskId);
    }

    @Override
    public void setGroupId(String groupId) {
        super.setGroupId(groupId);
    }

    /**
     * Errors go only to the callback; the task's status in config is not changed here.
     */
    private void sendError(int errorCode, String msg) {
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    /**
     * Releases the descriptor that UriUtils holds for fileUri and does nothing without a Uri; a
     * non-zero result is only logged. It is called whenever processing switches to a local file,
     * and again on finish, stop and cancel.
     */
    private void closeFd() {
        if (fileUri == null) {
            return;
        }
        int result = UriUtils.removeFileDescriptor(fileUri);
        if (result != 0) {
            LogUtil.e("close FD error");
        }
    }

    /**
     * onStart fires at the start of each run, onError can come from any stage including the split
     * callbacks, and onFinish only after the blocks are built.
     */
    public interface ImageTaskCallback {
        void onStart(ImageTask task);

        void onFinish(UploadTaskConfig config);

        void onStop(UploadTaskConfig config);

        void onCancel(UploadTaskConfig config);

        void onError(int errorCode, String msg);
    }

    /**
     * A missing or empty file is judged by its extension. An existing file is judged by its header
     * format, and a read exception gives false.
     */
    private boolean isGIF(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean result = false;
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            String ext = null;
            int pos = filePath.lastIndexOf(".");
            if (pos != -1) {
                ext = filePath.substring(pos);
            }
            result = ".gif".equalsIgnoreCase(ext);
        } else {
            try {
                result = fundamental.getimagefomat(filePath) == fundamental.T_GIF;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("isGif" + result + "tag" + config.getTag() + "taskId" + config.getTaskId());
        return result;
    }

    /**
     * Maps the header format to an extension, with HEIF becoming .HEIC. Unknown formats or
     * failures fall back to the extension of the config's source path rather than the argument,
     * and finally to .jpg.
     */
    private String getImageExtName(String path) {
        String defExt = ".jpg";
        String ext = null;
        try {
            int type = fundamental.getimagefomat(path);
            if (type == fundamental.T_BMP) {
                ext = ".bmp";
            } else if (type == fundamental.T_GIF) {
                ext = ".gif";
            } else if (type == fundamental.T_JPEG) {
                ext = ".jpg";
            } else if (type == fundamental.T_PNG) {
                ext = ".png";
            } else if (type == fundamental.T_HEIF) {
                ext = ".HEIC";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ext == null) {
            try {
                ext = FileUtils.getFileType(this.config.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ext == null ? defExt : ext;
    }

    /**
     * Runs a download through downloadSync and returns whether the listener saw state 0. The
     * result array lets the anonymous listener pass the outcome back, and only a callback that has
     * run by the time downloadSync returns counts.
     */
    private boolean downLoadFile(String url, String target) {
        final boolean[] result = {false};
        DownloadItem item = new DownloadItem(url, target, false, true, new OnDownloadListener() {
            @Override
            public void onProgress(String Url, int totalSize, int downloadedSize) {

            }

            @Override
            public void onDownload(int downloadState, boolean downloadedOK, Bitmap bitmap, String saveAs) {
                if (downloadState == 0) {
                    result[0] = true;
                } else {
                    // Non-zero states retry by recursion while retryTime stays below 3; starting
                    // from 0, three failed attempts return false.
                    retryTime += 1;
                    if (retryTime < 3) {
                        result[0] = downLoadFile(url, target);
                    } else {
                        result[0] = false;
                    }
                }
            }

            @Override
            public void onError(String reason, String saveAs) {

            }
        });
        DownloadUtils.downloadSync(item);
        return result[0];
    }

    /**
     * XOR swap that returns {b, a}: for 3 and 5, a becomes 6, then b becomes 3 and a becomes 5,
     * giving {5, 3}.
     */
    private int[] swapNum(int a, int b) {
        a = a ^ b;
        b = a ^ b;
        a = a ^ b;
        return new int[]{a, b};
    }
}
