/*
 * Produces an output video file from a story object through a native producer held in
 * mNativeHandle. The four-argument init fills a TEncodeParam with software-encoder defaults and
 * the current time, then calls the five-argument init, which validates its arguments and creates
 * the native producer; a zero handle afterwards means failure. start and stop need a live handle
 * and map non-zero native codes to TException, and native progress reaches the listener through
 * onProgress.
 */
package com.dw.babystory;

import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * story preview producer
 */
public final class TProducer {
    /*-----------------------------------------------------------------process state define---------------------------------------------------------------------*/
    public static final int     TPROCESS_STATE_NONE                    = 0;
    /**
     * State codes for the producer process; no constant has the value 3.
     */
    public static final int     TPROCESS_STATE_INITIALIZING            = 1;
    public static final int     TPROCESS_STATE_READY                   = 2;
    public static final int     TPROCESS_STATE_RUNNING                 = 4;
    public static final int     TPROCESS_STATE_PAUSED                  = 5;
    public static final int     TPROCESS_STATE_STOPPED                 = 6;
    public static final int     TPROCESS_STATE_DEACTIVE                = 7;
    public static final int     TPROCESS_STATE_SUSPEND                 = 8;
    public static final int     TPROCESS_STATE_RESUME                  = 9;

    /**
     * Property id of the kind nativeSetProperty takes as its first argument.
     */
    private static final int    PROP_THUMBNAIL_TIME                    = 1001;

    /**
     * progress listener
     */
    public interface IProducerProgressListener {
        /**
         * Receives the producer plus the four values given to TProducer.onProgress, in the same
         * order.
         */
        void onProgress(TProducer player, int percent, int offset, int totle_streams, int playing_stream);
    }
    /**
     * May be null; set only after a successful init, or by setListener.
     */
    private IProducerProgressListener mListener;//listener

    private long mNativeHandle;

    /**
     * init story preview producer
     *
     * @throws TException  init exception
     * @param context
     * @param  media, story object
     * @param  listener, progress listener
     * @param  outputPath, out put video path
     */
    public void init(TDisplayContext context,
                     TObject media,
                     IProducerProgressListener listener,
                     String outputPath) throws TException {
        // Creation time is the local current time as text in the pattern year-month-day
        // hour:minute:second.
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        TEncodeParam encodeParam = new TEncodeParam();
        // Because hw is false here, the context must have a non-null holder or the next init
        // throws invalidParamException.
        encodeParam.hw = false;
        encodeParam.bitrate = 0;
        encodeParam.framerate = 0;
        encodeParam.createTime = currentTime;
        encodeParam.thumbnailTime = 0;
        init(context, media, listener, outputPath, encodeParam);
    }

    /**
     * init story preview producer
     *
     * @throws TException  init exception
     * @param context
     * @param  media, story object
     * @param  listener, progress listener
     * @param  outputPath, out put video path
     * @param  encodeParam, Encode param
     */
    public void init(TDisplayContext context,
                     TObject media,
                     IProducerProgressListener listener,
                     String outputPath,
                     TEncodeParam encodeParam) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }
        // outputPath is required, but encodeParam is not checked for null and is dereferenced on
        // the next check.
        if ((null == context) || (null == media) || (null == outputPath)) {
            throw TException.invalidParamException();
        }
        // Only software encoding needs the context's holder; with hw true a null holder is
        // accepted.
        if(!encodeParam.hw && null == context.getHolder()) {
            throw TException.invalidParamException();
        }
        // nativeInit returns nothing, so success shows only in whether the handle became non-zero.
        nativeInit(context, encodeParam, media.mNativeHandle, outputPath);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
        // Set only after init succeeds, so a failed init leaves the previous listener in place.
        mListener = listener;
    }

    /**
     * producer start
     *
     * @throws TException  start exception
     */
    public void start() throws TException {
        if (0 == mNativeHandle) {
            throw TException.notInitException();
        }
        int retcode = nativeStart();
        // Zero from native code means success; other codes become TException, as in stop.
        if (0 != retcode) {
            throw TException.exception(retcode);
        }
    }

    /**
     * production stop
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
     * unInit the producer
     */
    public void unInit() {
        if (0 != mNativeHandle) {
            // Does nothing when the handle is zero; Java does not clear mNativeHandle or mListener
            // here.
            nativeUnInit();
        }
    }

    /**
     * set progress callback
     *
     * <ul>
     * <li>setListener could be null</li>
     * </ul>
     *
     * @param listener, progress listener
     */
    public void setListener(IProducerProgressListener listener) {
        mListener = listener;
    }

    void onProgress(int percent, int offset, int streamCount, int index) {
        // Copied to a local so a concurrent setListener(null) cannot cause a NullPointerException
        // between check and call.
        IProducerProgressListener listener = mListener;
        if (null == listener) {
            return;
        }
        listener.onProgress(this, percent, offset, streamCount, index);
    }

    native void nativeInit(TDisplayContext context, TEncodeParam encodeParam, long handle, String outputPath);

    native int nativeSetProperty(int id, Object param);

    native int nativeStart();

    native int nativeStop();

    native void nativeUnInit();
}
