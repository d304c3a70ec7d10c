/*
 * Java front for a native player identified by mNativeHandle. init validates its arguments and
 * relies on nativeInit to set the handle, throwing if it stays 0. Every control method then
 * refuses to run without a handle, calls its native counterpart and turns any nonzero return code
 * into TException.exception(code). init must come before play, pause, stop, seek and the volume or
 * context calls, and a second init on a live handle throws.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

public final class TPlayer {
    /**
     * The seek flags are separate bits (1, 2, 4, 8), and only SEEK_FLAG_ANY is public. seek passes
     * whatever flags it gets to native code unchanged.
     */
    public static final int SEEK_FLAG_ANY = 4;

    private static final int SEEK_FLAG_BACKWARD = 1;
    private static final int SEEK_FLAG_BYTE     = 2;
    private static final int SEEK_FLAG_FRAME    = 8;

    private long mNativeHandle;

    public static final int PLAYER_STATE_NONE           = 0;
    public static final int PLAYER_STATE_OPENED         = 1;
    public static final int PLAYER_STATE_PLAYING        = 2;
    public static final int PLAYER_STATE_PAUSE          = 3;
    public static final int PLAYER_STATE_BUFFERING      = 4;
    public static final int PLAYER_STATE_SEEKING        = 5;
    public static final int PLAYER_STATE_STOPPED        = 6;

    public static final int PLAYER_STATE_OPENING        = 7;
    public static final int PLAYER_STATE_STOPPING       = 8;

    public static final int PLAYER_STATE_ACTIVE_STREAM   = 0x09;
    public static final int PLAYER_STATE_DEACTIVE_STREAM = 0x0A;
    public static final int PLAYER_STATE_SUSPEND         = 0x0B;
    public static final int PLAYER_STATE_RESUME          = 0x0C;


    /**
     * The listener given to init goes straight to nativeInit and may be null, since only context
     * and source are checked.
     */
    public interface IPlayerProgressListener {
        void onPlayerChanged(int state, int msg, int value1, int value2);
    }

    /**
     * Throws reInitException if a handle already exists and invalidParamException for a null
     * context or source. It throws initException when nativeInit leaves the handle at 0.
     */
    public void init(TDisplayContext context, TAssembler source, IPlayerProgressListener listener) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }

        if (null == context || null == source) {
            throw TException.invalidParamException();
        }

        nativeInit(context, source, listener);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    native void nativeInit(TDisplayContext context, TAssembler seq, IPlayerProgressListener listener);

    /**
     * Does nothing when no handle exists, so it can be called on a player whose init failed.
     */
    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    native void nativeUnInit();

    public void play() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativePlay();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativePlay();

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

    /**
     * Only track index 0 or 1 is accepted. Volume is clamped to 0..100 rather than rejected, e.g.
     * 150 becomes 100 and -5 becomes 0.
     */
    @Deprecated
    public void setAudioTrackVolume(int index, int volume) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (0 != index && 1 != index) {
            throw TException.invalidParamException();
        }

        if (volume < 0) {
            volume = 0;
        }

        if (volume > 100) {
            volume = 100;
        }

        int ret = nativeSetAudioTrackVolume(index, volume);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeSetAudioTrackVolume(int index, int volume);

    /**
     * An out-of-range percent is clamped rather than rejected, e.g. 120 is sent as 100 and -3 as
     * 0.
     */
    public void setMainAudioTrackMixPercent(int percent) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if (percent < 0) {
            percent = 0;
        }

        if (percent > 100) {
            percent = 100;
        }

        int ret = nativeSetMainAudioTrackMixPercent(percent);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeSetMainAudioTrackMixPercent(int percent);

    /**
     * Only null is rejected here; any other Object goes to nativeResumeContext as it is.
     */
    public void resumeContext(Object context) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        if(context == null){
            throw TException.invalidParamException();
        }

        int ret = nativeResumeContext(context);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeResumeContext(Object context);

    public void suspendContext() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeSuspendContext();
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeSuspendContext();

    /**
     * Neither time nor flags is validated in Java; both reach nativeSeek unchanged.
     */
    public void seek(int time, int flags) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }

        int ret = nativeSeek(time, flags);
        if (0 != ret) {
            throw TException.exception(ret);
        }
    }

    native int nativeSeek(int time, int flags);
}
