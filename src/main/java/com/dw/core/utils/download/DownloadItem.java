/*
 * Downloads one URL either into a file or straight into a Bitmap, as the hooks that
 * IDownload.download() calls in turn. preData picks a temp path beside the target, and parseData
 * streams the body into that temp file through a RandomAccessFile or decodes it into a Bitmap.
 * postData closes the file and renames it onto mFilename, and recycle closes any open file and
 * deletes a leftover temp file. Progress and errors go to OnDownloadListener, and downloadNotify
 * gives it the final status, the bitmap and the path. cancel() sets the status that isCancelled()
 * reads, so a running copy stops at its next check.
 */
package com.dw.core.utils.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadItem extends IDownload {

    public OnDownloadListener mListener;
    public String mFilename;
    /**
     * When true nothing is written to disk: the body is decoded into bitmap, and mFilename is only
     * passed back to the listener.
     */
    private boolean decodeBitmap;
    private Bitmap bitmap;
    private RandomAccessFile randomAccessFile;
    private String tempFile;
    /**
     * With the default true the file is always fetched again; only when false is an existing file
     * at mFilename reused without any request.
     */
    private boolean checkCache = true;

    /**
     * Keeps checkCache at true, so an existing file at filePath is downloaded again.
     */
    public DownloadItem(String url, String filePath,
                        boolean decodeBitmap, OnDownloadListener listener) {
        this.mUrl = url;
        this.mFilename = filePath;
        this.mListener = listener;
        this.decodeBitmap = decodeBitmap;
    }

    public DownloadItem(String url, String filePath, boolean decodeBitmap,
                        boolean checkCache, OnDownloadListener listener) {
        this.mUrl = url;
        this.mFilename = filePath;
        this.mListener = listener;
        this.decodeBitmap = decodeBitmap;
        this.checkCache = checkCache;
    }

    /**
     * Applied through configureConnection to the first request and every redirect hop of the next
     * download(); HttpURLConnection takes milliseconds.
     */
    public void setHttpConnectTimeOut(int time) {
        this.http_connect_timeout = time;
    }

    public void setHttpReadTimeOut(int time) {
        this.http_read_timeout = time;
    }

    @Override
    protected boolean isPrepared() {
        // A missing URL, path or listener gives status 102, and download() then calls
        // downloadNotify() without any network work.
        if (this.mUrl == null || this.mFilename == null || this.mListener == null) {
            this.mStatus = 102;
            return false;
        }

        // Returning false here makes download() skip the request and report the existing file with
        // status 0 through downloadNotify(); an OutOfMemoryError while decoding turns that into
        // status 104.
        if (!this.checkCache) {
            File f = new File(this.mFilename);
            if (f.exists() && f.isFile()) {
                this.mStatus = 0;
                if (decodeBitmap) {
                    BitmapFactory.Options opt = BitmapUtils
                            .createNativeAllocOptions(false);
                    try {
                        bitmap = BitmapFactory.decodeFile(mFilename, opt);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        mStatus = 104;
                    }

                }
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean isCancelled() {
        // Only cancel() sets -1 in this class.
        return mStatus == -1;
    }

    @Override
    protected void onError(String errUrl, String message) {
        if (mListener != null) {
            mListener.onError(errUrl, message);
        }
    }

    @Override
    protected void downloadNotify() {
        if (mListener != null) {
            mListener.onDownload(mStatus, decodeBitmap, bitmap, mFilename);
        }
    }

    @Override
    protected void recycle() {
        // Runs in download()'s finally block, after success, failure or cancel. After a successful
        // postData the temp file has already been renamed and the delete finds nothing; after a
        // failure it removes the partial temp file.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tempFile != null) {

            File temp = new File(tempFile);

            if (temp.exists()) {

                temp.delete();
            }
        }

    }

    private String createTempPath(String path) {
        // For example "/sdcard/a.jpg" becomes "/sdcard/a.jpg_123456789.tmp", so a partial body is
        // never at the final path.
        String time = String.valueOf(System.nanoTime());
        StringBuilder buf = new StringBuilder(path);
        buf.append("_");
        buf.append(time);
        buf.append(".tmp");

        return buf.toString();
    }

    @Override
    protected boolean preData() throws IOException {
        // Set before the response check, so recycle() knows the temp path even when a non-200
        // reply stops download() here.
        tempFile = createTempPath(mFilename);
        // Only 200 goes on; any other code makes download() report "preData failed" and skip the
        // body.
        return mConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    @Override
    protected boolean parseData(InputStream instream) throws IOException {

        if (instream == null) {
            return false;
        }

        // check free storage only when writing to a file
        if (!decodeBitmap) {
            // The space check runs only when getSDAvailableStore() is below 52428800. Example:
            // with 10,000,000 available and mTotalSize 9,000,000, 9,000,000 + 1064960 = 10,064,960
            // exceeds it, so "SDCard is full" is thrown and download() maps it to status 200.
            long sdMax = StorageUtils.getSDAvailableStore();

            if (sdMax < 52428800L) {
                if (!StorageUtils.isSDCardValid()) {
                    throw new IOException("SDCard is invalid");
                }
                if (mTotalSize + 1064960 > sdMax) {
                    throw new IOException("SDCard is full");
                }
            }
        }


        if (!decodeBitmap) {
            // Missing parent directories are created; a failed mkdirs is only logged and the code
            // goes on to create the file.
            File file = new File(tempFile);
            String path = file.getParent();
            if (path != null) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.w("DownloadItem", "makeDir failed:" + dir.getAbsolutePath());
                    }
                }
            }

            file.createNewFile();

            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(0);
        }

        if (isCancelled()) {
            return false;
        }

        if (decodeBitmap) {
            BitmapFactory.Options opt = BitmapUtils.createNativeAllocOptions(false);
            try {
                bitmap = BitmapFactory.decodeStream(instream, null, opt);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mStatus = 104;

            }
            // Progress is reported once, as total of total, and only if decoding gave a bitmap;
            // mTotalSize is -1 when the response has no length.
            if (bitmap != null && mListener != null) {
                mListener.onProgress(mFilename, mTotalSize, mTotalSize);
            }
        } else {
            int len = -1;
            int downloaded = 0;
            byte[] buffer = new byte[DOWNLOAD_MAX_BUFFER_SIZE];

            while ((len = instream.read(buffer)) != -1) {

                // Checked after every read, so cancel() stops the copy within one buffer of at
                // most DOWNLOAD_MAX_BUFFER_SIZE bytes, and recycle() then deletes the partial temp
                // file.
                if (isCancelled()) {

                    return false;

                }
                if (randomAccessFile != null) {
                    randomAccessFile.write(buffer, 0, len);
                }

                downloaded += len;

                if (mListener != null) {
                    mListener.onProgress(mFilename, downloaded, mTotalSize);
                }

                // Give up CPU time
                if (instream.available() == 0) {
                    // Pauses 2 ms whenever no more bytes can be read without blocking.
                    SystemClock.sleep(2);
                }

            }
        }
        return true;
    }


    @Override
    protected boolean postData() {
        // Only the file path opens a RandomAccessFile, so bitmap mode renames nothing. The handle
        // is closed before the rename; a failed close returns false and download() reports
        // "postData failed".
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (Exception e) {
                return false;
            }

            File targetFile = new File(tempFile);

            targetFile.renameTo(new File(mFilename));
        }
        return true;
    }

    /**
     * 取消下载任务
     */
    public void cancel() {
        // Also disconnects any open connection so a blocked read ends; download() then sees the
        // IOException as a cancel, keeps status -1 and sends no error report.
        mStatus = -1;

        if (mConnection != null) {
            try {
                mConnection.disconnect();
            } catch (Exception e) {
            }
        }
    }
}
