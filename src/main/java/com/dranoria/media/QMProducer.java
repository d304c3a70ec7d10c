/*
 * Drives a native media producer from Java: init creates it and keeps its handle, setDataSource
 * passes a QMTimeline, setSurfaceHolder passes a display context and a QMOpenGL14 object, and
 * start and stop return the native int result. Those four calls throw while the handle is zero, so
 * init must run first. unInit calls nativeUnInit and zeroes the handle and the cached holder,
 * which allows init to run again. Progress arrives through onProgress, which forwards it to the
 * current listener.
 */
package com.dranoria.media;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TRect;

public class QMProducer {

    public static class QMEncoderParam {
        public int mBitrate = 3000000;
        public int mFramerate = 30;
        public int mThumbnailTime = 0;
        public String mCreateTime = null;
        public boolean mHardware = true;
    }

    public interface IQMProducerProgressListener {

        void onProgress(QMProducer self, int length, int duration, int current, int tag);
    }

    /**
     * Zero means no native producer exists; init refuses a nonzero value and the other native
     * calls refuse zero.
     */
    private long mNativeHandle = 0;

    private TDisplayContext mDisplayContext = null;
    private Object mSurfaceHolder = null;

    private IQMProducerProgressListener mListener = null;
    private QMOpenGL14 egl = new QMOpenGL14();

    public QMProducer() {
    }

    public void init(QMEncoderParam param, String name) throws Exception {
        if (0 != mNativeHandle) {
            throw new Exception("Create producer repeat!");
        }

        mNativeHandle = nativeInit(param, name);
        if (0 == mNativeHandle) {
            throw new Exception("Failed to create producer!");
        }
    }

    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
            mNativeHandle = 0;
            mSurfaceHolder = null;
        }
    }

    public void setDataSource(QMTimeline param) throws Exception {
        if (0 == mNativeHandle) {
            throw new Exception("Player is not created!");
        }
        int ret = nativeSetDataSource(param);
        if (0 != ret) {
            throw new Exception("Failed to set data source to player:" + ret);
        }
    }

    public void setSurfaceHolder(int width, int height, Object surfaceHolder) throws Exception {
        if (0 == mNativeHandle) {
            throw new Exception("Player is not created!");
        }

        // Passing the holder already in use, compared with equals, returns early and leaves native
        // state untouched.
        if (null != mSurfaceHolder && mSurfaceHolder.equals(surfaceHolder)) {
            return;
        }

        mSurfaceHolder = surfaceHolder;
        // The context is created once at the origin with the first width and height; later calls
        // only swap the holder, so their sizes are not used.
        if (mDisplayContext == null) {
            mDisplayContext = TDisplayContext.newInstance(new TRect(0, 0, width, height), surfaceHolder);
        } else {
            mDisplayContext.setHolder(surfaceHolder);
        }

        int ret = nativeSetSurfaceHolder(mDisplayContext, egl);
        if (0 != ret) {
            // Clearing the cached holder lets a retry with the same holder reach the native call
            // instead of returning early at the equality check.
            mSurfaceHolder = null;
            throw new Exception("Failed to set draw surface:" + ret);
        }
    }

    public void setListener(IQMProducerProgressListener listener) {
        // Null leaves the current listener in place; removeListener is the way to clear it.
        if (null == listener) {
            return;
        }
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }


    public int start() throws Exception {
        if (0 == mNativeHandle) {
            throw new Exception("player is not been created!");
        }
        return nativeStart();
    }

    public int stop() throws Exception {
        if (0 == mNativeHandle) {
            throw new Exception("player is not been created!");
        }
        return nativeStop();
    }

    private native void nativeUnInit();

    private native long nativeInit(Object param, String name);

    private native int nativeSetDataSource(Object param);

    private native int nativeSetSurfaceHolder(Object display_context, Object egl);

    private native int nativeStart();

    private native int nativeStop();

    //callback
    void onProgress(int length, int duration, int current, int tag) {
        // Reading the field once keeps the null check and the call on the same listener if
        // removeListener runs in between.
        IQMProducerProgressListener listener = mListener;
        if (listener != null) {
            listener.onProgress(this, length, duration, current, tag);
        }
    }
}
