/*
 * Sets up and drives a native export job that renders a TAssembler through a TDisplayContext to an
 * output path. init validates its inputs, derives a video bitrate from the context size at a fixed
 * 30 fps and hands everything to nativeInit, which must set mNativeHandle or init throws. start,
 * pause, resume and stop each require that handle and turn a nonzero native code into a
 * TException. unInit calls native code only when a handle exists.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TParamChecker;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

public final class TProducer {
    private long mNativeHandle;

    /**
     * Factor per pixel per frame used by init: bitrate = width * height * VIDEO_FPS * 0.2.
     */
    private static final float VIDEO_BITRATE_FACTOR = (float) 0.2;
    private static final int VIDEO_FPS = 30;

    public static final int PROCESS_STATE_NONE             = 0;
    public static final int PROCESS_STATE_INITIALIZING     = 1;
    public static final int PROCESS_STATE_READY            = 2;
    public static final int PROCESS_STATE_RUNNING          = 4;
    public static final int PROCESS_STATE_PAUSED           = 5;
    public static final int PROCESS_STATE_STOPPED          = 6;
    public static final int PROCESS_STATE_DEACTIVE         = 7;
    public static final int PROCESS_STATE_SUSPEND          = 0x08;
    public static final int PROCESS_STATE_RESUME           = 0x09;

    public interface IProducerProgressListener {
        void onProducerChanged(int processState, int curDuration, int totalDuration, int reserved);
    }

    /**
     * Shorthand with no thumbnail and fromPhotos false, so the context must already have a holder.
     */
    public void init(TDisplayContext context, TAssembler source, String path, IProducerProgressListener listener) throws TException {
        init(context, source, path, null, false, listener);
    }

    public void init(TDisplayContext context, TAssembler source, String path, String thumbnailPath, boolean fromPhotos, IProducerProgressListener listener) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }

        if (null == context || null == source || TParamChecker.isEmpty(path)) {
            throw TException.invalidParamException();
        }

        // With fromPhotos, the holder of the caller's context is cleared, and that change remains
        // after init returns. Otherwise a missing holder counts as an invalid parameter.
        if(fromPhotos) {
            context.setHolder(null);
        } else if(context.getHolder() == null) {
            throw TException.invalidParamException();
        }

        // For a 1280 x 720 context: 1280 * 720 = 921600, times 30 = 27648000, times 0.2 = 5529600,
        // passed on as the int 5529600.
        float bitRate = context.getWidth() * context.getHeight() * VIDEO_FPS * VIDEO_BITRATE_FACTOR;
        // thumbnailPath may be null; it is not checked.
        nativeInit(context, source, VIDEO_FPS, (int) bitRate, path, thumbnailPath, fromPhotos, listener);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    native void nativeInit(TDisplayContext context, TAssembler seq, int videoFPS, int videoBitrate, String path, String thumbnailPath, boolean fromPhotos, IProducerProgressListener listener);

    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    native void nativeUnInit();

    public void start() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeStart();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeStart();

    public void stop() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeStop();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeStop();

    public void pause() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativePause();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativePause();

    public void resume() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeResume();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeResume();
}
