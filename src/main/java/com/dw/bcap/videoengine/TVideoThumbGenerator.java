/*
 * Decodes thumbnails from a local video through a native decoder and delivers them as bitmaps on a
 * background thread. init must succeed before generateThumbAsynchronouslyForTimes, which starts
 * one GeneratorThread per call. Each thread works through its times in order and holds mMutex for
 * every decode and callback, so cancel and uninit, which take the same lock, wait for the current
 * frame and stop the thread before its next one.
 */
package com.dw.bcap.videoengine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btve.common.TException;

public final class TVideoThumbGenerator {
    private long mNativeHandle;
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Read by workers under mMutex before each time; nothing in this class clears it once cancel
     * sets it.
     */
    private volatile boolean mCancled;
    private Object mMutex = new Object();
    private ThumbnailCallBack mCallBack;

    public void cancel() {
        synchronized (mMutex) {
            mCancled = true;
        }
    }

    public void generateThumbAsynchronouslyForTimes(long[] requestedTimes, ThumbnailCallBack callBack) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        // A null or empty array starts no thread, so the callback is never called.
        if (null == requestedTimes || 0 == requestedTimes.length) {
            return;
        }
        // Each worker keeps the callback that was current when it was created.
        mCallBack = callBack;
        Thread thread = new GeneratorThread(requestedTimes);
        thread.start();
    }

    public void init(String localFilePath, int aOutWidth, int aOutHeight) throws TException {
        if (TextUtils.isEmpty(localFilePath) || (aOutWidth <= 0) || (aOutHeight <= 0) ) {
            throw TException.invalidParamException();
        }

        nativeInit(localFilePath, aOutWidth, aOutHeight);
        // Success is judged only by mNativeHandle being non-zero once nativeInit returns; the
        // output size is stored only after that.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }

        mOutWidth = aOutWidth;
        mOutHeight = aOutHeight;
    }

    public void uninit() {
        // Holding mMutex means the handle is never freed mid-decode; a worker sees the zero handle
        // at its next time and returns.
        synchronized (mMutex) {
            if (0 != mNativeHandle) {
                nativeUninit();
                mNativeHandle = 0;
            }
        }
    }

    native void nativeInit(String localFilePath, int aOutWidth, int aOutHeight);

    native void nativeUninit();

    native boolean nativeGetThumbnailAtTime(long requestedTime, int[] pixels);

    public interface ThumbnailCallBack {
        /**
         *
         * @param bitmap the bitmap generated, might be null.
         * @param requestedTime the time of the thumb requested to get
         * @param result the result of operation.
         */
        void thumbnail(Bitmap bitmap, long requestedTime, boolean result);
    }

    class GeneratorThread extends Thread {
        private long []mTimes;
        private final ThumbnailCallBack mThreadCallBack = mCallBack;

        public GeneratorThread(long[] requestedTimes) {
            mTimes = requestedTimes;
        }

        @Override
        public void run() {
            for (int i = 0; i < mTimes.length; i++) {
                synchronized (mMutex) {
                    // Checked again for each time, so cancel or uninit between frames ends the
                    // loop with no callback for the remaining times.
                    if (mCancled || 0 == mNativeHandle) {
                        return;
                    }

                    // One ARGB int per output pixel, filled by the native call; for example, 320 x
                    // 180 gives 57,600 ints.
                    int[] pixels = new int[mOutHeight * mOutWidth];
                    boolean ret = nativeGetThumbnailAtTime(mTimes[i], pixels);
                    Bitmap bitmap = null;
                    if (ret) {
                        bitmap = Bitmap.createBitmap(pixels, mOutWidth, mOutHeight, Bitmap.Config.ARGB_8888);
                    }

                    // The callback runs on this worker thread while mMutex is held; with no
                    // callback the bitmap is recycled at once.
                    if (null != mThreadCallBack) {
                        mThreadCallBack.thumbnail(bitmap, mTimes[i], ret);
                    } else {
                        if (null != bitmap) {
                            bitmap.recycle();
                        }
                    }
                }

                // Sleeping outside the lock lets cancel and uninit take mMutex between frames; an
                // interrupt is only printed and the loop goes on.
                try {
                    this.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
