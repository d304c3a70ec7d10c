/*
 * Wraps a native story player whose handle lives in mNativeHandle. init passes a display context
 * and the native handle of a TObject to nativeInit, and the player counts as initialized only if
 * the handle is non-zero afterwards. Every control method except setListener checks that handle
 * first, calls its native counterpart and turns a non-zero return code into a TException. Progress
 * flows the other way, through onProgress to the stored listener.
 */
package com.dw.babystory;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

/**
 * story player
 */
public final class TPlayer {
    /*------------------------------------------------------------------- player state define -------------------------------------------------------------------*/
    public static final int TPLAYER_STATE_NULL             = 0;
    /**
     * Player state codes; getState returns the native state as a plain int that callers can
     * compare against these.
     */
    public static final int TPLAYER_STATE_OPENED           = 1;
    public static final int TPLAYER_STATE_PLAYING          = 2;
    public static final int TPLAYER_STATE_PAUSE            = 3;
    public static final int TPLAYER_STATE_BUFFERING        = 4;
    public static final int TPLAYER_STATE_SEEKING          = 5;
    public static final int TPLAYER_STATE_STOPPED          = 6;
    public static final int TPLAYER_STATE_OPENING          = 7;
    public static final int TPLAYER_STATE_PLAYEND          = 8;
    public static final int TPLAYER_STATE_ACTIVESTREAM     = 9;
    public static final int TPLAYER_STATE_DEACTIVESTREAM   = 10;
    public static final int TPLAYER_STATE_SUSPEND          = 11;
    public static final int TPLAYER_STATE_RESUME           = 12;

    /*--------------------------------------------------------------------- audio track step -------------------------------------------------------------------*/
    public static final int TAUDIO_TRACK_MUSIC             = 0;
    /**
     * Values for the track argument of setVolume; the Java side passes them to native code
     * unchecked.
     */
    public static final int TAUDIO_TRACK_VIDEO             = 1;

    /**
     * progress listener
     */
    public interface IPlayerProgressListener {
        /**
         * Receives the player plus the four values given to TPlayer.onProgress, in the same order.
         */
        void onProgress(TPlayer player, int totle, int offset, int totle_streams, int playing_stream);
    }
    /**
     * May be null; init and setListener replace it, and onProgress reads it on each call.
     */
    private IPlayerProgressListener mListener;//listener

    /**
     * Zero means not initialized; init relies on nativeInit to store a non-zero value here.
     */
    private long mNativeHandle;

    /**
     * init story player
     *
     * @throws TException  init exception
     * @param context
     * @param  media, story object
     * @param  listener, progress listener
     */
    public void init(TDisplayContext context, TObject media, IPlayerProgressListener listener) throws TException  {
        if (0 != mNativeHandle) {
            // A second init on a live handle is refused, so the existing native player is never
            // replaced here.
            throw TException.reInitException();
        }
        // The listener may be null, but the context and story object are required.
        if ((null == context) || (null == media)) {
            throw TException.invalidParamException();
        }
        // Stored before nativeInit, so it stays set even when init then throws initException.
        mListener = listener;
        nativeInit(context, media.mNativeHandle);
        // nativeInit returns nothing, so success is judged only by whether it left a non-zero
        // handle.
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    /**
     * get player state
     *
     * @throws TException  not init exception
     */
    public int getState() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // The native state is returned as is, with no return-code check.
        return nativeGetState();
    }

    /**
     * pause player
     *
     * @throws TException  pause exception
     */
    public void pause() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativePause();
        // Native calls return 0 on success; any other code is wrapped by TException.exception, the
        // same rule the other control methods follow.
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * resume player
     *
     * @throws TException  resume exception
     */
    public void resume() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeResume();
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * resume suspended player
     *
     * @throws TException  resume exception
     * @param context
     */
    public void resumeContext(Object context) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // context is typed Object and is only checked for null before it goes to native code.
        if (null == context) {
            throw TException.invalidParamException();
        }
        int retcode = nativeResumeContext(context);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * seek player
     *
     * @throws TException  seek exception
     * @param position
     */
    public void seek(int position) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Negative positions are rejected here; zero and above go to native code, which may still
        // fail with a return code.
        if (position < 0) {
            throw TException.invalidParamException();
        }
        int retcode = nativeSeek(position);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * set progress callback
     *
     <ul>
     <li>setListener could be null</li>
     </ul>
     *
     * @param listener, progress listener
     */
    public void setListener(IPlayerProgressListener listener) {
        // No handle check, so the listener can be swapped or cleared with null at any time, even
        // before init.
        mListener = listener;
    }

    /**
     * set pcm sound volume
     *
     * @throws TException  volume exception
     * @param volume
     * @param track
     */
    public void setVolume(int volume, int track) throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Neither volume nor track is range-checked here.
        int retcode = nativeSetVolume(volume, track);
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * player start
     *
     * @throws TException  start exception
     */
    public void start() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeStart();
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * player stop
     *
     * @throws TException  stop exception
     */
    public void stop() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeStop();
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * suspend player
     *
     * @throws TException  suspend exception
     */
    public void suspendContext() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        // Its counterpart is resumeContext, which takes a context object for the suspended native
        // player.
        int retcode = nativeSuspendContext();
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * unInit the player
     */
    public void unInit() {
        // Does nothing when the handle is zero; Java does not clear mNativeHandle or mListener
        // here.
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }

    void onProgress(int total, int offset, int totalStreams, int playingStream) {
        // Read once into a local so a concurrent setListener(null) between the check and the call
        // cannot cause a NullPointerException.
        IPlayerProgressListener listener = mListener;
        if (null == listener) {
            return;
        }
        listener.onProgress(this, total, offset, totalStreams, playingStream);
    }

    /**
     * Takes the story object's native handle rather than the Java object itself.
     */
    native void nativeInit(TDisplayContext context, long handle);

    native int nativeGetState();

    native int nativePause();

    native int nativeResume();

    native int nativeResumeContext(Object context);

    native int nativeSeek(int position);

    native int nativeSetVolume(int volume, int track);

    native int nativeStart();

    native int nativeStop();

    native int nativeSuspendContext();

    native void nativeUnInit();
}
