/*
 * Downloads one URL into targetPath by streaming the body into a ".tmp" sibling file, then
 * renaming that file and registering it with FileCacheMgr. In two cases it decodes the body into
 * an in-memory Bitmap instead: when allowBitmapFallback is set and either free storage is under 50
 * MB or the temp file cannot be created. The base run() calls isPrepared, preData, parseData,
 * postData, recycle and downloadNotify in that order. These hooks share tempPath, outputFile and
 * bitmap. The listener gets onProgress per chunk and one final onDownload carrying mStatus and the
 * bitmap.
 */
package com.dw.btime.config.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadFileThread extends DownloadThread {
    public static final String THREAD_NAME = "Download File Thread";

    private OnDownloadListener listener;
    private String targetPath;
    /**
     * Derived in preData from targetPath; written by parseData, renamed by postData, and deleted
     * by recycle if anything is still there.
     */
    private String tempPath;
    private int downloadedSize = 0;
    /**
     * When true, low storage or a failure to create the temp file switches to bitmap decoding
     * instead of throwing.
     */
    private boolean allowBitmapFallback;
    /**
     * Stays null in bitmap mode, and postData uses that null to skip the rename and cache
     * registration.
     */
    private RandomAccessFile outputFile;
    private Bitmap bitmap;
    private boolean useBitmapDecode;

    public DownloadFileThread(String url, String targetPath,
                              boolean allowBitmapFallback,
                              OnDownloadListener listener) {
        super(url);
        this.targetPath = targetPath;
        this.listener = listener;
        this.allowBitmapFallback = allowBitmapFallback;
        this.useBitmapDecode = false;
        setName(THREAD_NAME);
    }

    @Override
    protected boolean isPrepared() {
        // Any missing argument ends the run before connecting: status becomes 102, and run()
        // reports it at once through downloadNotify.
        if (mUrl == null || targetPath == null || listener == null) {
            mStatus = 102;
            return false;
        }
        return true;
    }

    private String toTempPath(String targetPath) {
        return targetPath + ".tmp";
    }

    @Override
    protected boolean preData() {
        tempPath = toTempPath(targetPath);
        return true;
    }

    @Override
    protected boolean postData() {
        // The file is closed before the rename so that every written byte is on disk under the
        // final name.
        if (outputFile != null) {
            try {
                outputFile.close();
                outputFile = null;
            } catch (Exception e) {
                return false;
            }
            File targetFile = new File(tempPath);
            targetFile.renameTo(new File(targetPath));
            FileCacheMgr.Instance().addFile(targetPath);
        }
        return true;
    }

    @Override
    protected boolean isCancelled() {
        if (mStatus == -1) {
            return true;
        }
        return false;
    }

    public void resetDownLoadedSize() {
        downloadedSize = 0;
        mTotalSize = 0;
    }

    @Override
    protected boolean parseData(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return false;
        }
        long sdRestSize = StorageUtils.getSDAvailableStore();
        // Under 50 MB free, fall back when allowed; otherwise require a valid card and room for
        // the declared length plus 10 MB. For example, 40 MB free and a 35 MB body gives 45 MB >
        // 40 MB and throws "SDCard is full". An unknown length (-1) passes the check.
        if (sdRestSize < 50 * 1024 * 1024) { //50M
            if (allowBitmapFallback) {
                useBitmapDecode = true;
            } else {
                if (!StorageUtils.isSDCardValid()) {
                    throw new  IOException("SDCard is invalid");
                } else if ((mTotalSize + 10 * 1024 * 1024) > sdRestSize) {
                    throw new  IOException("SDCard is full");
                }
            }
        }

        if(!useBitmapDecode) {
            try {
                File outputTmpFile = new File(tempPath);
                String tmpFileFolder = outputTmpFile.getParent();
                if (tmpFileFolder != null) {
                    File tmpPath = new File(tmpFileFolder);
                    if (!tmpPath.exists()) {
                        tmpPath.mkdirs();
                    }
                }
                outputTmpFile.createNewFile();
                outputFile = new RandomAccessFile(outputTmpFile, "rw");
                // RandomAccessFile does not truncate, so seek(0) makes a leftover temp file get
                // overwritten from its start.
                outputFile.seek(0);
            } catch (IOException e) {
                if (allowBitmapFallback) {
                    useBitmapDecode = true;
                } else {
                    throw e;
                }
            }
        }

        if (isCancelled()) {
            return false;
        }
        if(!useBitmapDecode) {
            byte buf[] = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
            int readCount = -1;
            while ((readCount = inputStream.read(buf)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                outputFile.write(buf, 0, readCount);
                downloadedSize = downloadedSize + readCount;
                if (inputStream.available() == 0) {
                    SystemClock.sleep(5); //挂起5ms
                }
                // Progress is cumulative bytes against mTotalSize, which is -1 when the server
                // sent no Content-Length.
                if (listener != null) {
                    listener.onProgress(mUrl, targetPath, downloadedSize, mTotalSize);
                }
            }
        }else{
            // The whole body is decoded in memory. An OutOfMemoryError leaves bitmap null and sets
            // status 104. Completion is reported only when decoding produced a bitmap.
            BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                mStatus = 104;
            }
            if(bitmap != null && listener != null) {
                listener.onProgress(mUrl, targetPath, mTotalSize, mTotalSize);
            }
        }

        // The counter is cleared once the body is consumed; returning true lets run() go on to
        // postData.
        downloadedSize = 0;
        return true;
    }

    @Override
    protected void recycle() {
        // Runs from run()'s finally after success, failure or cancel. It closes a still-open file
        // and deletes whatever remains at tempPath, such as a partial download.
        if (outputFile != null) {
            try {
                outputFile.close();
                outputFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tempPath != null) {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    @Override
    protected void downloadNotify() {
        if (listener != null) {
            // bitmap is non-null only after a successful decode in fallback mode.
            listener.onDownload(mStatus, bitmap, mUrl, targetPath);
        }
    }

    @Override
    protected void onError(String url, String errorMessage) {
        // Only OnDownloadNewListener implementations receive error text; plain listeners see
        // failure only through the status passed to onDownload.
        if (listener != null && listener instanceof OnDownloadNewListener) {
            ((OnDownloadNewListener) listener).onError(url, errorMessage);
        }
    }

    public interface OnDownloadListener {
        void onDownload(int status, Bitmap bitmap, String url, String targetPath);

        void onProgress(String url, String targetPath, int downloadedSize, int totalSize);
    }
    public interface OnDownloadNewListener extends OnDownloadListener {
        void onError(String url, String errorMessage);
    }
}
