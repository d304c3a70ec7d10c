/*
 * Java front end for a native player addressed by a long handle. init creates the handle and
 * unInit releases it; every other public call checks the handle first and throws if the player
 * does not exist. Non-zero native results from setup, play and stop are turned into exceptions. A
 * surface is wrapped in a TDisplayContext and passed to native code along with a QMOpenGL14
 * helper. onProgress turns an overall position into a position within one pass plus a repeat count
 * before it reaches the listener.
 */
package com.dranoria.media;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TRect;

public class QMPlayer {

    /**
     * EGL helper handed to native code together with the display context in setSurfaceHolder.
     */
    private QMOpenGL14 egl = new QMOpenGL14();
    /**
     * Zero means no native player exists; init sets the handle and unInit clears it.
     */
    private long mNativeHandle = 0;

    private IQMPlayerProgressListener mListener = null;

    public interface IQMPlayerProgressListener {
        void onProgress(QMPlayer player, int state, int currMs, int totalMs, int fileIndex, int repeat);
        void onError(QMPlayer player, int err);
    }

    public static final int TPLAYER_STATE_NULL = 0;
    public static final int TPLAYER_STATE_OPENED = 1;
    public static final int TPLAYER_STATE_PLAYING = 2;
    public static final int TPLAYER_STATE_PAUSE = 3;
    public static final int TPLAYER_STATE_BUFFERING = 4;
    public static final int TPLAYER_STATE_SEEKING = 5;
    public static final int TPLAYER_STATE_STOPPED = 6;
    public static final int TPLAYER_STATE_OPENING = 7;
    public static final int TPLAYER_STATE_PLAYEND = 8;
    public static final int TPLAYER_STATE_ACTIVESTREAM = 9;
    public static final int TPLAYER_STATE_DEACTIVESTREAM = 10;
    public static final int TPLAYER_STATE_SUSPEND = 11;
    public static final int TPLAYER_STATE_RESUME = 12;
    public static final int TAUDIO_TRACK_VIDEO = 0;
    public static final int TAUDIO_TRACK_MUSIC = 1;

    private TDisplayContext mDisplayContext = null;
    private Object mSurfaceHolder = null;

    /**
     * Repeat count from the previous onProgress call, used to detect when playback wraps around to
     * the start of the timeline.
     */
    private int lastRepeatTime = 0;

    public void init() throws Exception {
        // A second init without unInit throws rather than replacing the existing handle.
        if (0L != mNativeHandle) {
            throw new Exception("Create player repeat!");
        }
        mNativeHandle = nativeInit();
        if (0L == mNativeHandle) {
            throw new Exception("Failed to create player!");
        }
    }

    public void unInit() {
        if (0L != mNativeHandle) {
            // The display context is kept, so a later init followed by setSurfaceHolder reuses it
            // and only swaps the holder.
            nativeUnInit();
            mNativeHandle = 0L;
            mSurfaceHolder = null;
        }
    }

    private native long nativeInit();
    private native void nativeUnInit();

    /**
     * Set data source
     * @param timeline timeline to play
     * @throws Exception on error
     */
    public void setDataSource(final QMTimeline timeline) throws Exception {
        if (0L == mNativeHandle) {
            throw new Exception("Player is not created!");
        }
        // Any non-zero native result becomes an exception that carries the code.
        int ret = nativeSetDataSource(timeline);
        if (0 != ret) {
            throw new Exception("Failed to set data source to player:"+ret);
        }
    }
    private native int nativeSetDataSource(final Object timelime);

    public void setSurfaceHolder(int width, int height, Object holder) throws Exception{
        if (0L == mNativeHandle) {
            throw new Exception("Player is not created!");
        }

        if (mSurfaceHolder != null && mSurfaceHolder.equals(holder)) {
            // same holder already set
            return;
        }

        mSurfaceHolder = holder;

        // width and height are used only when the display context is first created; later calls
        // keep the original rectangle and change only the holder.
        if (null == mDisplayContext) {
            mDisplayContext = TDisplayContext.newInstance(new TRect(0, 0, width, height), mSurfaceHolder);
        } else {
            mDisplayContext.setHolder(mSurfaceHolder);
        }

        int ret = nativeSetSurface(mDisplayContext, egl);
        if (0 != ret) {
            // Cleared on failure so a retry with the same holder is not skipped by the equality
            // check above.
            mSurfaceHolder = null;
            throw new Exception("Failed to set draw surface:" + ret);
        }
    }

    public void invalidSurface() throws Exception{
        if (0L == mNativeHandle) {
            throw new Exception("player is not been created!");
        }

        int ret = nativeInvalidSurface();
        if (0 != ret) {
            throw new Exception("failed to start player. err:"+ ret);
        }

        // Clearing the holder lets the next setSurfaceHolder call with the same holder reach
        // native code again.
        mSurfaceHolder = null;
    }

    public void setListener(IQMPlayerProgressListener listener) {
        // A null listener is ignored; removeListener is the way to clear it.
        if (listener == null) {
            return;
        }
        mListener = listener;
    }

    public void removeListener() { mListener = null;}

    private native int nativeSetSurface(Object holder, Object egl);

    private native int nativeInvalidSurface();

    public void play() throws Exception {
        if (0L == mNativeHandle) {
            throw new Exception("player is not been created!");
        }

        int ret = nativePlay();
        if (0 != ret) {
            throw new Exception("failed to start player. err:"+ ret);
        }
    }

    public void stop() throws Exception {
        if (0L == mNativeHandle) {
            throw new Exception("player is not been created!");
        }
        int ret = nativeStop();
        if (0 != ret) {
            throw new Exception("failed to stop player. err:" + ret);
        }
    }

    public int getState() throws Exception {
        if (0L == mNativeHandle) {
            throw new Exception("player is not been created!");
        }
        return nativeGetState();
    }

    public int pause() throws Exception {
        if (0L == mNativeHandle) {
            throw new Exception("player is not been created!");
        }
        // Unlike play and stop, the native result is returned as is rather than turned into an
        // exception.
        return nativePause();
    }

    /**
     * progress callback
     *
     * @param state player state
     * @param position overall position
     * @param totalms total duration
     * @param idx file index
     */
    public void onProgress(int state, int position, int totalms, int idx) {
        // With no listener, the repeat tracking is not updated either.
        if(mListener == null)
            return;

        int currRepeat = 0;
        int currPosition = 0;
        // position is the overall time across repeats; e.g. totalms 10000 and position 25300 give
        // repeat 2 and position 5300. When the repeat differs from the stored one, that one
        // callback reports PLAYEND. With totalms 0, both position and repeat are reported as 0.
        if(totalms != 0)
        {
            currRepeat = position / totalms;
            currPosition = position % totalms;

            if(lastRepeatTime != currRepeat) {
                lastRepeatTime = currRepeat;
                state = TPLAYER_STATE_PLAYEND;
            }
        }

        mListener.onProgress(this, state, currPosition, totalms, idx, currRepeat);
    }

    private native int nativePlay();
    private native int nativeStop();
    private native int nativeGetState();
    private native int nativePause();
}
