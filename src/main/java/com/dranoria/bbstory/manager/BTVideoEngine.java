/*
 * Builds videos from photos, texts, music and a theme, and plays or encodes them on one background
 * thread, using the QM classes when sdkVersion is 4 and the T classes for any other value. Each
 * public command posts a message to EngineHandler, which calls the matching backend method on the
 * worker thread, so player, producer, timeline and story are touched there until releaseEngine. A
 * typical order is setSdkVersion, setDisplaySize, initDisplayContext, setDataSource, then
 * playVideo or saveVideo. Shared state is the surface, the display size and context, the built
 * timeline or story, and the last output file path. Progress reaches callers through two
 * single-slot listeners guarded by lock.
 */
package com.dranoria.bbstory.manager;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dw.babystory.TEncodeParam;
import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TPlayer;
import com.dw.babystory.TProducer;
import com.dw.babystory.TStory;
import com.dw.babystory.TTextInfo;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dranoria.bbstory.struct.PlayerParam;
import com.dranoria.bbstory.utils.Utils;
import com.dranoria.media.QMPhotoInfo;
import com.dranoria.media.QMPlayer;
import com.dranoria.media.QMProducer;
import com.dranoria.media.QMTimeline;
import com.dranoria.media.QMVEContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BTVideoEngine {
    /**
     * Message codes for EngineHandler; each public command removes any pending message of its code
     * before sending a new one, so at most one of each code waits in the queue.
     */
    public static final int MSG_PLAYER_PLAY = 32;
    public static final int MSG_PLAYER_PAUSE = 33;
    public static final int MSG_PLAYER_RESUME = 34;
    public static final int MSG_PLAYER_SEEK = 35;
    public static final int MSG_PLAYER_STOP = 36;
    public static final int MSG_VIDEO_SAVE = 37;
    public static final int MSG_VIDEO_SAVE_QUIT = 38;
    public static final int MSG_VIDEO_PRODUCER_UNINIT = 39;
    public static final int MSG_INIT = 40;
    public static final int MSG_UINIT = 41;
    public static final int MSG_SET_DISPLAY_WIDTH_HEIGHT = 42;
    public static final int MSG_SET_DATA_SOURCE = 43;
    public static final int MSG_PLAYER_SUSPEND_CONTEXT = 44;
    public static final int MSG_PLAYER_RESUME_CONTEXT = 45;
    /**
     * Frame size handed to both producers, so saved videos are 640 by 640 whatever the display
     * size is.
     */
    public static final int VIDEO_OUTPUT_WIDTH = 640;
    public static final int VIDEO_OUTPUT_HEIGHT = 640;
    private static final String logTag = BTVideoEngine.class.getSimpleName();
    /**
     * Started in the constructor; its looper carries every message, and releaseEngine quits and
     * joins it.
     */
    private HandlerThread workThread = new HandlerThread("BTVideoEngine4");
    private static BTVideoEngine instance;
    private EngineHandler handler;

    /**
     * Guards only the two listener fields, both when they are set or removed and while a callback
     * runs, so a listener cannot be cleared halfway through a call.
     */
    private final Object lock = new Object();

    /**
     * Written on the caller's thread by initDisplayContext and read on the worker thread when a
     * player, producer or display context is made.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Set on the worker thread from setDisplaySize messages and reset to zero when a player is
     * released with clearSize true.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Built from displayWidth, displayHeight and surfaceTexture; the T player receives it at init,
     * while the QM player is given the size and surface directly.
     */
    private TDisplayContext displayContext;

    /**
     * T backend objects: tStory is built by setupStory and handed to the player and producer when
     * they are created.
     */
    private TPlayer tPlayer;
    private TStory tStory;
    private TProducer tProducer;

    /**
     * QM backend objects: qmTimeline is built by setupQmTimeline and handed to the player and
     * producer as their data source.
     */
    private QMTimeline qmTimeline;
    private QMPlayer qmPlayer;
    private QMProducer qmProducer;

    private OnSaveProgressListener saveProgressListener;
    private OnPlayProgressListener playProgressListener;

    /**
     * Path of the last file a producer was started on; saveVideo reuses it when reload is false
     * and the file exists, and quitSaveVideo deletes it.
     */
    private String outputPath;
    /**
     * True from the start of player creation until a state 9 progress callback, the one-second
     * clearPlayerPreparing timeout, or a failure; isPlayerInit returns it for the T backend.
     */
    private boolean playerPreparing = false;

    /**
     * Checked on every message when it is handled, not when it is posted, so changing it redirects
     * commands already queued.
     */
    private int sdkVersion;
    /**
     * Keeps the native libraries and QMVEContext init to a single run per engine instance.
     */
    private boolean sdkLoaded;

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Runs on the caller's thread. Only version 4 loads anything here; for example
     * setSdkVersion(4) twice loads once, and the second call only stores the value. A later call
     * with another value still switches the backend used by EngineHandler.
     */
    public void setSdkVersion(int sdkVersion) {
        if (Utils.DEBUG) Log.i(logTag, "setSdkVersion: ");
        this.sdkVersion = sdkVersion;
        if (sdkLoaded) return;
        if (this.sdkVersion == 4) {
            System.loadLibrary("aefx");
            System.loadLibrary("qmve");
            new QMVEContext().doinit();
            sdkLoaded = true;
        }
    }

    /**
     * For version 4 the answer is true only when getState() returns 0; with no player yet the call
     * on a null qmPlayer throws, is caught, and false is returned. Other versions report
     * playerPreparing instead.
     */
    public boolean isPlayerInit() {
        if (sdkVersion == 4) {
            try {
                return qmPlayer.getState() == 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return playerPreparing;
    }

    /**
     * One listener at a time: setting a new one replaces the previous one.
     */
    public void setOnSaveProgressListener(OnSaveProgressListener listener) {
        synchronized (lock) {
            this.saveProgressListener = listener;
        }
    }

    /**
     * Clears the slot only when the given object is the one stored, so an old owner cannot remove
     * a listener set after it.
     */
    public void removeOnSaveProgressListener(OnSaveProgressListener listener) {
        synchronized (lock) {
            if (saveProgressListener == listener) saveProgressListener = null;
        }
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        synchronized (lock) {
            this.playProgressListener = listener;
        }
    }

    public void removeOnPlayProgressListener(OnPlayProgressListener listener) {
        synchronized (lock) {
            if (playProgressListener == listener) playProgressListener = null;
        }
    }

    /**
     * The thread must be started before getLooper, which waits for the looper of a live thread and
     * returns null for one that never started.
     */
    private BTVideoEngine() {
        workThread.start();
        handler = new EngineHandler(workThread.getLooper());
    }

    /**
     * Created lazily; after releaseEngine clears instance, the next call builds a fresh engine
     * with a new worker thread.
     */
    public static BTVideoEngine getInstance() {
        if (instance == null)
            instance = new BTVideoEngine();
        return instance;
    }

    public static boolean isEngineValid() {
        return instance != null;
    }

    public String getOutputVideoPath() {
        return outputPath;
    }

    /**
     * The size is applied on the worker thread, so sending it before initDisplayContext lets the
     * display context and the next player see it. Removing a pending message and sending again
     * puts this request behind anything queued since.
     */
    public void setDisplaySize(int width, int height) {
        handler.removeMessages(MSG_SET_DISPLAY_WIDTH_HEIGHT);
        Message msg = handler.obtainMessage(MSG_SET_DISPLAY_WIDTH_HEIGHT);
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    public void initDisplayContext(SurfaceTexture surface) {
        // set this surfaceTexture for playing or producing
        if (surfaceTexture == null || !surfaceTexture.equals(surface))
            surfaceTexture = surface;
        // The surface is stored at once on this thread, but the display context is only built when
        // MSG_INIT is handled, using the size known at that time.
        handler.removeMessages(MSG_INIT);
        handler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * The Boolean rides in msg.obj; true also zeroes the display size and drops displayContext, so
     * setDisplaySize must be sent again before the next init gives a nonzero size.
     */
    public void unInitDisplayContext(boolean clearDisplaySize) {
        handler.removeMessages(MSG_UINIT);
        Message msg = handler.obtainMessage(MSG_UINIT);
        msg.obj = clearDisplaySize;
        handler.sendMessage(msg);
    }

    /**
     * Once releaseEngine has cleared handler, this and the other guarded commands are dropped. The
     * reload flag matters only to the T backend, where true starts from 0 and false pauses at 0.
     */
    public void playVideo(boolean reload) {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_PLAY);
            Message message = handler.obtainMessage(MSG_PLAYER_PLAY);
            message.obj = reload;
            handler.sendMessage(message);
        }
    }

    public void pauseVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_PAUSE);
            Message message = handler.obtainMessage(MSG_PLAYER_PAUSE);
            handler.sendMessage(message);
        }
    }

    public void stopVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_STOP);
            Message message = handler.obtainMessage(MSG_PLAYER_STOP);
            handler.sendMessage(message);
        }
    }

    public void resumeVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_RESUME);
            Message message = handler.obtainMessage(MSG_PLAYER_RESUME);
            handler.sendMessage(message);
        }
    }

    /**
     * play is packed as 1 or 0 in arg2; only the T backend acts on a seek, and the QM branch of
     * EngineHandler ignores it.
     */
    public void seekVideo(int position, boolean play) {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_SEEK);
            Message message = handler.obtainMessage(MSG_PLAYER_SEEK);
            message.arg1 = position;
            message.arg2 = play ? 1 : 0;
            handler.sendMessage(message);
        }
    }

    public void suspendContext() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_SUSPEND_CONTEXT);
            Message message = handler.obtainMessage(MSG_PLAYER_SUSPEND_CONTEXT);
            handler.sendMessage(message);
        }
    }

    public void resumeContext() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_RESUME_CONTEXT);
            Message message = handler.obtainMessage(MSG_PLAYER_RESUME_CONTEXT);
            handler.sendMessage(message);
        }
    }

    public void unInitVideoProducer() {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_PRODUCER_UNINIT);
            Message message = handler.obtainMessage(MSG_VIDEO_PRODUCER_UNINIT);
            handler.sendMessage(message);
        }
    }

    /**
     * The hardware flag is inverted in arg1: 0 means hardware, 1 means software. A null thumbTime
     * becomes -1, and producers use it only when above 0; for example saveVideo(true, true, null)
     * sends obj true, arg1 0, arg2 -1.
     */
    public void saveVideo(boolean reload, boolean hw, Integer thumbTime) {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_SAVE);
            Message message = handler.obtainMessage(MSG_VIDEO_SAVE);
            message.obj = reload;
            message.arg1 = hw ? 0 : 1;
            if (thumbTime != null)
                message.arg2 = thumbTime;
            else
                message.arg2 = -1;
            handler.sendMessage(message);
        }
    }

    /**
     * Cancelling deletes the file at outputPath before the producer is stopped, and does nothing
     * when no producer exists.
     */
    public void quitSaveVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_SAVE_QUIT);
            Message message = handler.obtainMessage(MSG_VIDEO_SAVE_QUIT);
            handler.sendMessage(message);
        }
    }

    /**
     * A null param is dropped here; the backend rebuild also discards the current player so the
     * next play builds one on the new data.
     */
    public void setDataSource(PlayerParam playerParam) {
        if (playerParam == null || handler == null) return;
        handler.removeMessages(MSG_SET_DATA_SOURCE);
        Message msg = handler.obtainMessage(MSG_SET_DATA_SOURCE);
        msg.obj = playerParam;
        handler.sendMessage(msg);
    };

    /**
     * fromThis is true for callbacks from a running producer and false when an existing file is
     * reported without encoding, or when a producer fails to init or start (code 1).
     */
    public interface OnSaveProgressListener {
        /**
         * savePath is the path captured when that producer started, so callbacks keep naming that
         * file even if outputPath changes later.
         */
        void onSaveProgressChanged(int stage, int step, int total, int code, String savePath, boolean fromThis);
    }

    public interface OnPlayProgressListener {
        /**
         * obj is the player instance that raised the progress, a QMPlayer or a TPlayer depending
         * on the backend.
         */
        void onPlayProgressChanged(Object obj, int stage, int step, int total, int code);
    }

    /**
     * Runs every command on workThread, one message at a time, which is what keeps backend calls
     * from overlapping.
     */
    class EngineHandler extends Handler {

        EngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAYER_PLAY:{
                    if (Utils.DEBUG) BTLog.i(logTag, "play");
                    if (sdkVersion == 4) {
                        // The player is created lazily on first play or resume; if no surface is
                        // set it stays null and the play call below does nothing.
                        ensureQmPlayer();
                        playQmPlayer(msg);
                    } else {
                        ensureTPlayer();
                        startOrPausePlayer(msg);
                    }
                    if (Utils.DEBUG) BTLog.i(logTag, "play done");
                    break;
                }

                case MSG_PLAYER_PAUSE:{
                    if (Utils.DEBUG) BTLog.i(logTag, "pause");
                    if (sdkVersion == 4) pauseQmPlayer(msg);
                    else pauseTPlayer(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "pause done");
                    break;
                }

                case MSG_PLAYER_RESUME:{
                    if (Utils.DEBUG) BTLog.i(logTag, "resume");
                    if (sdkVersion == 4) {
                        ensureQmPlayer();
                        resumeQmPlayer(msg);
                    } else {
                        ensureTPlayer();
                        resumeTPlayer(msg);
                    }
                    if (Utils.DEBUG) BTLog.i(logTag, "resume done");
                    break;
                }

                case MSG_PLAYER_SEEK:{
                    if (Utils.DEBUG) BTLog.i(logTag, "seek");
                    // Only the T path seeks; with sdkVersion 4 this message is consumed without
                    // effect.
                    if (sdkVersion != 4) seekTPlayer(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "seek done");
                    break;
                }

                case MSG_PLAYER_STOP:{
                    if (Utils.DEBUG) BTLog.i(logTag, "stop");
                    if (sdkVersion == 4) stopQmPlayer(msg);
                    else stopTPlayer(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "stop done");
                    break;
                }

                case MSG_VIDEO_SAVE:{
                    if (Utils.DEBUG) BTLog.i(logTag, "save");
                    if (sdkVersion == 4) saveWithQmProducer(msg);
                    else saveWithTProducer(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "save done");
                    break;
                }

                case MSG_VIDEO_SAVE_QUIT:{
                    if (Utils.DEBUG) BTLog.i(logTag, "save quit");
                    if (sdkVersion == 4) cancelQmProducer(msg);
                    else cancelTProducer(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "save quit done");
                    break;
                }

                case MSG_VIDEO_PRODUCER_UNINIT:{
                    if (Utils.DEBUG) BTLog.i(logTag, "producer unInit");
                    if (sdkVersion == 4) releaseQmProducer();
                    else releaseTProducer();
                    if (Utils.DEBUG) BTLog.i(logTag, "producer unInit done");
                    break;
                }

                case MSG_INIT:{
                    if (Utils.DEBUG) BTLog.i(logTag, "init");
                    if (sdkVersion == 4) createQmDisplayContext(msg);
                    else createDisplayContext(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "init done");
                    break;
                }

                case MSG_UINIT: {
                    if (Utils.DEBUG) BTLog.i(logTag, "play unInit");
                    // Unboxing msg.obj here relies on unInitDisplayContext always putting a
                    // Boolean into it.
                    if (sdkVersion == 4) releaseQmPlayer((Boolean) msg.obj);
                    else releaseTPlayer(((Boolean) msg.obj).booleanValue());
                    if (Utils.DEBUG) BTLog.i(logTag, "play unInit done");
                    break;
                }

                case MSG_SET_DISPLAY_WIDTH_HEIGHT:{
                    if (Utils.DEBUG) BTLog.i(logTag, "set display width height");
                    if (sdkVersion == 4) setDisplaySizeQm(msg);
                    else applyDisplaySize(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "set display width height done");
                    break;
                }

                case MSG_SET_DATA_SOURCE: {
                    if (Utils.DEBUG) BTLog.i(logTag, "set dataSource");
                    if (sdkVersion == 4) setupQmTimeline(msg);
                    else setupStory(msg);
                    if (Utils.DEBUG) BTLog.i(logTag, "set dataSource done");
                    break;
                }

                case MSG_PLAYER_SUSPEND_CONTEXT: {
                    if (Utils.DEBUG) BTLog.i(logTag, "suspend context");
                    if (sdkVersion == 4) invalidateQmSurface();
                    else suspendTPlayer();
                    if (Utils.DEBUG) BTLog.i(logTag, "suspend context done");
                    break;
                }

                case MSG_PLAYER_RESUME_CONTEXT: {
                    if (Utils.DEBUG) BTLog.i(logTag, "resume context");
                    if (sdkVersion == 4) resumeQmContext();
                    else resumeTPlayerContext();
                    if (Utils.DEBUG) BTLog.i(logTag, "resume context done");
                    break;
                }
            }
            // The base Handler implementation does nothing, so this call adds no behavior.
            super.handleMessage(msg);
        }
    }

    /**
     * Posted one second after a player is created so playerPreparing falls back to false even when
     * no state 9 progress arrives.
     */
    private Runnable clearPlayerPreparing = new Runnable() {
        @Override
        public void run() {
            playerPreparing = false;
        }
    };

    /*Qm code*/
    private void resumeQmContext() {
    }

    /**
     * Suspending on the QM side only invalidates the surface; the player itself and its timeline
     * are kept.
     */
    private void invalidateQmSurface() {
        if (qmPlayer != null) {
            try {
                qmPlayer.invalidSurface();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the QM data from scratch: the current player is stopped and dropped so the next
     * play builds one on the new timeline, and all T objects are released because only one backend
     * holds data at a time.
     */
    private void setupQmTimeline(Message msg) {
        PlayerParam param = (PlayerParam)msg.obj;
        if (param != null) {
            try {
                if (qmPlayer != null) {
                    qmPlayer.stop();
                    qmPlayer.unInit();
                    qmPlayer = null;
                }
            } catch (Exception e) {
                qmPlayer = null;
                e.printStackTrace();
            }

            releaseTSdk();

            try{
                if (qmTimeline != null) qmTimeline = null;
                qmTimeline = new QMTimeline();
                int count = 0;

                if (param.getAllPhotoInfos() != null && !param.getAllPhotoInfos().isEmpty()) {
                    count = param.getAllPhotoInfos().size();

                    // Each photo is copied into a QMPhotoInfo; startRect is copied only when set,
                    // and endRect is not carried over.
                    for (TPhotoInfo info : param.getAllPhotoInfos()) {
                        QMPhotoInfo qmPhotoInfo = new QMPhotoInfo();
                        qmPhotoInfo.imgPath = info.imgPath;
                        if (info.startRect != null) {
                            qmPhotoInfo.startRect = info.startRect;
                        }
                        qmPhotoInfo.faces = info.faces;
                        qmPhotoInfo.rotation = info.rotation;
                        qmTimeline.insertSources(qmPhotoInfo);
                    }
                }

                List<TTextInfo> texts = param.textInfos;

                List<String> sortedTexts = new ArrayList<>();

                // Texts are ordered in three passes: startIndex -1 first, then startIndex 0 to
                // count-1 in photo order, then startIndex at or past count. Strings that are empty
                // or end in "-en.png" are skipped. Example with 3 photos: A(-1, a.png), B(1, b.png
                // and b-en.png), C(0, duration -999987), D(5, d.png) gives a.png, "", b.png,
                // d.png.
                if (texts != null && !texts.isEmpty()) {
                    for (TTextInfo item : texts) {
                        if (item == null)
                            continue;
                        if ((item.startIndex == -1) &&
                                (item.texts != null) && !item.texts.isEmpty())
                            for (String s : item.texts) {
                                if (!TextUtils.isEmpty(s) && !s.endsWith("-en.png")) {
                                    sortedTexts.add(s);
                                }
                            }
                    }

                    // Within one index, entries keep their list order; an entry whose duration is
                    // -999987 adds one empty string instead of its texts, and entries with other
                    // negative indexes below -1 are never added.
                    for (int i = 0 ; i < count; i++) {
                        for (TTextInfo item : texts) {
                            if (item == null)
                                continue;
                            if (item.startIndex == i) {
                                if (item.duration == -999987) {
                                    sortedTexts.add("");
                                } else if (item.texts != null && !item.texts.isEmpty()) {
                                    for (String s : item.texts) {
                                        if (!TextUtils.isEmpty(s) && !s.endsWith("-en.png")) {
                                            sortedTexts.add(s);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With no photos count is 0, so this pass takes every entry with startIndex 0
                    // or more; the duration check does not apply in this pass or the first.
                    for (TTextInfo item : texts) {
                        if (item == null)
                            continue;
                        if ((item.startIndex >= count) && (item.texts != null) && !item.texts.isEmpty()) {
                            for (String s : item.texts) {
                                if (!TextUtils.isEmpty(s) && !s.endsWith("-en.png")) {
                                    sortedTexts.add(s);
                                }
                            }
                        }
                    }
                }

                for (String s : sortedTexts) {
                    qmTimeline.insertText(s);
                    Log.i(logTag, "_setDataSource4: " +s);
                }

                // Any exception in this block is only printed, so a failure here leaves the
                // timeline with whatever sources and texts were already inserted.
                qmTimeline.setMusic(param.musicInfo.musicPath);
                qmTimeline.setTheme(param.templatePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The size takes effect only when the next player or display context is created; an existing
     * QM player keeps its old size.
     */
    private void setDisplaySizeQm(Message msg) {
        displayWidth = msg.arg1;
        displayHeight = msg.arg2;
    }

    /**
     * The partial file is removed first, then the producer is stopped and released.
     */
    private void cancelQmProducer(Message msg) {
        if (qmProducer != null) {
            try {
                if (outputPath != null) {
                    File file = new File(outputPath);
                    if (file.exists())
                        file.delete();
                }
                qmProducer.stop();
                qmProducer.unInit();
                qmProducer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides between reusing and encoding: with reload false and an existing file at outputPath,
     * the listener gets stage 6, step 1 of 1, code 0 and the old path at once. Otherwise the
     * player is released, a new outputPath is made and a QM producer encodes the timeline.
     */
    private void saveWithQmProducer(Message msg) {
        boolean reload = (boolean) msg.obj;
        int thumbTime = msg.arg2;

        File destFile = !TextUtils.isEmpty(outputPath) ? new File(outputPath) : null;
        boolean produceNewFile = false;
        if (reload || destFile == null || !destFile.exists()) {
            produceNewFile = true;
        }

        if (!produceNewFile) {
            synchronized (lock) {
                if (saveProgressListener != null) {
                    saveProgressListener.onSaveProgressChanged(6,
                            1, 1, 0, outputPath, false);
                }
            }
        } else {
            try{
                // The player is released before encoding, so after a save the next play builds a
                // new player.
                if (qmPlayer != null) {
                    qmPlayer.stop();
                    qmPlayer.unInit();
                    qmPlayer = null;
                }

                File dir = new File(FileConfig.getVideoCacheDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // outputPath is replaced before encoding starts, so a later reuse check or cancel
                // refers to this new file.
                outputPath = FileConfig.makeVideoOutputPath();
                final String savePath = outputPath;
                qmProducer = new QMProducer();

                long nDate = System.currentTimeMillis();
                // The creation time is formatted with the default locale and time zone of the
                // device.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date(nDate));
                QMProducer.QMEncoderParam encoderParam = new QMProducer.QMEncoderParam();
                encoderParam.mBitrate = 2703360;
                encoderParam.mFramerate = 30;
                encoderParam.mCreateTime = date;
                // Always software encoding on this backend; the hw argument of saveVideo has no
                // effect here.
                encoderParam.mHardware = false;
                // Only positive values are applied, so the -1 sent for a null thumbTime leaves the
                // producer default.
                if (thumbTime > 0)
                    encoderParam.mThumbnailTime = thumbTime;

                qmProducer.init(encoderParam, outputPath);
                qmProducer.setDataSource(qmTimeline);
                // The producer renders at the fixed 640 by 640 output size onto the same
                // surfaceTexture the player used.
                qmProducer.setSurfaceHolder(VIDEO_OUTPUT_WIDTH, VIDEO_OUTPUT_HEIGHT, surfaceTexture);
                qmProducer.setListener(new QMProducer.IQMProducerProgressListener() {
                    @Override
                    public void onProgress(QMProducer nProducer, int state, int step, int totalStep, int error) {
                        synchronized (lock) {
                            if (saveProgressListener != null) {
                                saveProgressListener.onSaveProgressChanged(state, step, totalStep, error, savePath, true);
                            }
                        }
                    }
                });

                qmProducer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A producer that failed to init or start is released, and the listener is told
                // of the failure with code 1, as no progress will come for this file.
                releaseQmProducer();
                // The path reported is the new outputPath even though no file was produced for it.
                synchronized (lock) {
                    if (saveProgressListener != null) {
                        saveProgressListener.onSaveProgressChanged(6,
                                1, 1, 1, outputPath, false);
                    }
                }
            }
        }
    }

    /**
     * The reference is cleared even when stop or unInit throw, so a later save always starts with
     * a new producer.
     */
    private void releaseQmProducer() {
        if (qmProducer != null) {
            try {
                qmProducer.stop();
                if (Utils.DEBUG) BTLog.d(logTag, "unInitProducer stop");
                qmProducer.unInit();
                if (Utils.DEBUG) BTLog.d(logTag, "unInitProducer unInit");
            } catch (Exception e) {
                e.printStackTrace();
            }
            qmProducer = null;
        }
    }

    /**
     * The player is kept after stopping, so a later play or resume reuses it.
     */
    private void stopQmPlayer(Message msg) {
        if (qmPlayer != null) {
            try {
                qmPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pauseQmPlayer(Message msg) {
        if (qmPlayer != null) {
            try {
                // pause is skipped when getState() returns 3.
                if (qmPlayer.getState() != 3) {
                    qmPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resume and play both call play() on the QM backend; neither seeks back to the start.
     */
    private void resumeQmPlayer(Message msg) {
        try {
            if (qmPlayer != null) {
                qmPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playQmPlayer(Message msg) {
        try {
            if (qmPlayer != null) {
                qmPlayer.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "_videoPlay4: " + e.getMessage());
        }
    }

    /**
     * Needs surfaceTexture set; without it the flag is cleared and null is returned. The timeline,
     * width and height in place now are fixed into the new player, so later size or data changes
     * reach it only after it is released and rebuilt.
     */
    private QMPlayer ensureQmPlayer() {
        if (qmPlayer == null) {
            playerPreparing = true;
            if (surfaceTexture == null) {
                playerPreparing = false;
                return null;
            }
            try {
                if (Utils.DEBUG) BTLog.i(logTag, "new player");
                qmPlayer = new QMPlayer();
                qmPlayer.init();
                qmPlayer.setDataSource(qmTimeline);
                qmPlayer.setSurfaceHolder(displayWidth, displayHeight, surfaceTexture);
                qmPlayer.setListener(new QMPlayer.IQMPlayerProgressListener() {
                    @Override
                    public void onProgress(QMPlayer nPlayer, int state, int step, int totalStep, int error, int arg5) {
                        Log.e(logTag, "onProgress: " + state +"--error-" + error);
                        // State 9 ends the preparing phase early, before the one-second timeout
                        // posted below.
                        if (state == 9)
                            playerPreparing = false;
                        synchronized (lock) {
                            if (playProgressListener != null) {
                                playProgressListener.onPlayProgressChanged(nPlayer, state, step, totalStep, error);
                            }
                        }
                    }

                    @Override
                    public void onError(QMPlayer nPlayer, int i) {}
                });
                if (Utils.DEBUG) BTLog.i(logTag, "new player done");
                handler.postDelayed(clearPlayerPreparing, 1000);
            } catch (Exception e) {
                Log.e(logTag, "checkQMPlayer: " + e.getMessage() );
                e.printStackTrace();
                playerPreparing = false;
                qmPlayer = null;
            }
        } else {
            // An existing player means nothing is being prepared, so the flag is cleared at once.
            playerPreparing = false;
        }
        return qmPlayer;
    }

    /**
     * Player failures are printed and the reference is still cleared so the next play starts
     * fresh.
     */
    private void releaseQmPlayer(Boolean param) {
        boolean clearSize = param;
        try {
            if (qmPlayer != null) {
                qmPlayer.stop();
                qmPlayer.unInit();
                qmPlayer = null;
            }
        } catch (Exception e) {
            qmPlayer = null;
            e.printStackTrace();
        }

        // Clearing the size forces a new display context and a new setDisplaySize before the next
        // init gets a nonzero area.
        if (clearSize) {
            displayWidth = 0;
            displayHeight = 0;
            if (displayContext != null) {
                displayContext = null;
            }
        }
    }

    /**
     * The context is rebuilt only when its size no longer matches the stored size: a 720 by 720
     * context with a new size of 1080 by 1080 is replaced, while a matching size keeps the old
     * context even if surfaceTexture has changed since.
     */
    private void createQmDisplayContext(Message msg) {
        if (msg == null) {
            return;
        }

        try {
            if (displayContext != null &&
                    (displayContext.getWidth() != displayWidth || displayContext.getHeight() != displayHeight)) {
                displayContext = null;
            }
            if (displayContext == null) {
                displayContext = TDisplayContext.newInstance(new TRect(0, 0, displayWidth, displayHeight), surfaceTexture);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /*BTVE code*/
    private void resumeTPlayerContext() {
        // Passes whatever surfaceTexture holds now, which may be a new surface set by
        // initDisplayContext after the suspend.
        if (tPlayer != null) {
            try {
                tPlayer.resumeContext(surfaceTexture);
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    private void suspendTPlayer() {
        if (tPlayer != null) {
            try {
                tPlayer.suspendContext();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the T data from scratch: the current player is dropped so the next play uses the
     * new story, and QM objects are released because only one backend holds data at a time.
     */
    private void setupStory(Message msg) {
        PlayerParam param = (PlayerParam)msg.obj;
        if (param != null) {
            try {
                if (tPlayer != null) {
                    tPlayer.stop();
                    tPlayer.unInit();
                    tPlayer = null;
                }
            } catch (TException e) {
                tPlayer = null;
                e.printStackTrace();
            }

            releaseQmSdk();

            try {
                if (tStory != null) {
                    tStory.unInit();
                    tStory = null;
                }

                tStory = new TStory();
                tStory.init(param.musicDir);

                int version = tStory.getAPILevel();
                Log.i(logTag, "bbstroy version -- " + version);

                // Photos are copied with both start and end rectangles, unlike the QM path which
                // drops endRect.
                if (param.getAllPhotoInfos() != null && !param.getAllPhotoInfos().isEmpty()) {
                    for (TPhotoInfo info : param.getAllPhotoInfos()) {
                        TPhotoInfo photoInfo = new TPhotoInfo();
                        photoInfo.imgPath = info.imgPath;
                        photoInfo.startRect = info.startRect;
                        photoInfo.endRect = info.endRect;
                        photoInfo.rotation = info.rotation;
                        photoInfo.faces = info.faces;
                        tStory.insertPhoto(photoInfo);
                    }
                }

                // Texts go in list order with their own startIndex; entries whose duration is
                // -999987 are left out here, whereas the QM path turns them into empty strings.
                if (param.textInfos != null && !param.textInfos.isEmpty()) {
                    for (TTextInfo textInfo : param.textInfos) {
                        if (textInfo != null && (textInfo.duration != -999987))
                            tStory.insertText(textInfo);
                    }
                }

                tStory.applyTheme(param.templatePath);
                tStory.setMusic(param.musicInfo);
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases player, story and producer in that order; if any step throws, all three references
     * are cleared without the remaining calls.
     */
    private void releaseTSdk() {
        try{
            if (tPlayer != null) {
                tPlayer.stop();
                tPlayer.unInit();
                tPlayer = null;
            }

            if (tStory != null) {
                tStory.unInit();
                tStory = null;
            }

            if (tProducer != null) {
                tProducer.stop();
                tProducer.unInit();
                tProducer = null;
            }
        } catch (Exception e) {
            tPlayer = null;
            tStory = null;
            tProducer = null;
        }
    }

    /**
     * Same pattern as releaseTSdk for the QM objects; the timeline is only dropped, as no release
     * call is made on it.
     */
    private void releaseQmSdk() {
        if (Utils.DEBUG) BTLog.i(logTag, "release sdk 4" + qmTimeline);
        try{
            if (qmPlayer != null) {
                qmPlayer.stop();
                qmPlayer.unInit();
                qmPlayer = null;
            }
            if (qmTimeline != null) {
                qmTimeline = null;
            }

            if (qmProducer != null) {
                qmProducer.stop();
                qmProducer.unInit();
                qmProducer = null;
            }
        } catch (Exception e) {
            qmPlayer = null;
            qmTimeline = null;
            qmProducer = null;
        }
    }

    private void applyDisplaySize(Message msg) {
        displayWidth = msg.arg1;
        displayHeight = msg.arg2;
    }

    /**
     * Same rebuild rule as createQmDisplayContext: replaced only when the stored size differs from
     * the context size.
     */
    private void createDisplayContext(Message msg) {
        if (msg == null) {
            return;
        }

        try {
            if (displayContext != null &&
                    (displayContext.getWidth() != displayWidth || displayContext.getHeight() != displayHeight)) {
                displayContext = null;
            }
            if (displayContext == null) {
                displayContext = TDisplayContext.newInstance(new TRect(0, 0, displayWidth, displayHeight), surfaceTexture);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failing stop or unInit is printed and the reference is still cleared.
     */
    private void releaseTPlayer(boolean clearSize) {
        try {
            if (tPlayer != null) {
                tPlayer.stop();
                tPlayer.unInit();
                tPlayer = null;
            }
        } catch (TException e) {
            tPlayer= null;
            e.printStackTrace();
        }

        if (clearSize) {
            displayWidth = 0;
            displayHeight = 0;
            if (displayContext != null) {
                displayContext = null;
            }
        }
    }

    /**
     * Needs surfaceTexture set; the displayContext and tStory in place at this moment are handed
     * to init, so initDisplayContext and setDataSource should be handled before the first play.
     */
    private TPlayer ensureTPlayer() {
        if (tPlayer == null) {
            playerPreparing = true;
            if (surfaceTexture == null) {
                playerPreparing = false;
                return null;
            }
            try {
                if (Utils.DEBUG) BTLog.i(logTag, "new player");
                tPlayer = new TPlayer();
                tPlayer.init(displayContext, tStory, new TPlayer.IPlayerProgressListener() {
                    @Override
                    public void onProgress(TPlayer player, int stage, int step, int totalStep, int error) {
                        // Stage 9 ends the preparing phase early, before the one-second timeout
                        // posted below.
                        if (stage == 9)
                            playerPreparing = false;
                        synchronized (lock) {
                            if (playProgressListener != null) {
                                playProgressListener.onPlayProgressChanged(player, stage, step, totalStep, error);
                            }
                        }
                    }
                });
                if (Utils.DEBUG) BTLog.i(logTag, "new player done");
                handler.postDelayed(clearPlayerPreparing, 1000);
            } catch (TException e) {
                e.printStackTrace();
                playerPreparing = false;
                tPlayer = null;
            }
        } else {
            playerPreparing = false;
        }
        return tPlayer;
    }

    /**
     * Always seeks to 0 first, then starts when msg.obj is true or pauses at 0 when false; for
     * example playVideo(false) leaves the player paused at the start.
     */
    private void startOrPausePlayer(Message msg) {
        try {
            if (tPlayer != null) {
                tPlayer.seek(0);

                if ((boolean) msg.obj)
                    tPlayer.start();
                else
                    tPlayer.pause();
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    private void pauseTPlayer(Message msg) {
        if (tPlayer != null) {
            try {
                tPlayer.pause();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeTPlayer(Message msg) {
        try {
            if (tPlayer != null) {
                tPlayer.resume();
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    private void stopTPlayer(Message msg) {
        if (tPlayer != null) {
            try {
                tPlayer.stop();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * arg2 equal to 1 starts playback after the seek; any other value leaves the player in its
     * current state at the new position.
     */
    private void seekTPlayer(Message msg) {
        int seekTime = msg.arg1;
        boolean play = (msg.arg2 == 1);
        try {
            if (tPlayer != null) {
                tPlayer.seek(seekTime);
                if (play) {
                    tPlayer.start();
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared even when stop or unInit throw, so a later save always starts with
     * a new producer.
     */
    private void releaseTProducer() {
        if (tProducer != null) {
            try {
                tProducer.stop();
                if (Utils.DEBUG) BTLog.d(logTag, "unInitProducer stop");
                tProducer.unInit();
                if (Utils.DEBUG) BTLog.d(logTag, "unInitProducer unInit");
            } catch (TException e) {
                e.printStackTrace();
            }
            tProducer = null;
        }
    }

    /**
     * Same reuse rule as saveWithQmProducer, but the hardware choice is honored. Example:
     * saveVideo(true, true, 5000) gives hardware true, a display context with no surface,
     * encodeParam.hw true and a thumbnail time of 5000.
     */
    private void saveWithTProducer(Message msg) {
        boolean reload = (boolean) msg.obj;
        boolean hardware = (msg.arg1 == 0);
        int thumbTime = msg.arg2;

        File destFile = !TextUtils.isEmpty(outputPath) ? new File(outputPath) : null;
        boolean produceNewFile = false;
        if (reload || destFile == null || !destFile.exists()) {
            produceNewFile = true;
        }
        if (!produceNewFile) {
            synchronized (lock) {
                if (saveProgressListener != null) {
                    saveProgressListener.onSaveProgressChanged(6,
                            1, 1, 0, outputPath, false);
                }
            }
        } else {
            try {
                if (tPlayer != null) {
                    tPlayer.stop();
                    tPlayer.unInit();
                    tPlayer = null;
                }

                File dir = new File(FileConfig.getVideoCacheDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                outputPath = FileConfig.makeVideoOutputPath();
                final String savePath = outputPath;
                tProducer = new TProducer();
                // This local context, sized 640 by 640, is separate from the displayContext field,
                // which is left untouched; hardware encoding gets a null surface.
                TDisplayContext displayContext = TDisplayContext.newInstance(new TRect(0, 0, VIDEO_OUTPUT_WIDTH, VIDEO_OUTPUT_HEIGHT),
                        hardware ? null : surfaceTexture);

                long nDate = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date(nDate));
                TEncodeParam encodeParam = new TEncodeParam();
                encodeParam.bitrate = 2703360;
                encodeParam.framerate = 30;
                encodeParam.createTime = date;
                encodeParam.hw = hardware;
                if (thumbTime > 0)
                    encodeParam.thumbnailTime = thumbTime;

                // The listener, output path and encoder settings are all given at init, and
                // savePath pins the reported path to this file.
                tProducer.init(displayContext, tStory, new TProducer.IProducerProgressListener() {
                    @Override
                    public void onProgress(TProducer producer, int stage, int step, int totalStep, int error) {
                        synchronized (lock) {
                            if (saveProgressListener != null) {
                                saveProgressListener.onSaveProgressChanged(stage, step, totalStep, error, savePath, true);
                            }
                        }
                    }
                }, outputPath, encodeParam);
                tProducer.start();
            } catch (TException e) {
                e.printStackTrace();
                // Same failure report as saveWithQmProducer gives.
                releaseTProducer();
                // The path reported is the new outputPath even though no file was produced for it.
                synchronized (lock) {
                    if (saveProgressListener != null) {
                        saveProgressListener.onSaveProgressChanged(6,
                                1, 1, 1, outputPath, false);
                    }
                }
            }
        }
    }

    /**
     * The partial file is removed first, then the producer is stopped and released.
     */
    private void cancelTProducer(Message msg) {
        if (tProducer != null) {
            try {
                if (outputPath != null) {
                    File file = new File(outputPath);
                    if (file.exists())
                        file.delete();
                }
                tProducer.stop();
                tProducer.unInit();
                tProducer = null;
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Quitting the looper drops messages still queued, and join waits for the one in progress, so
     * the releases below do not overlap with the worker thread. After this, instance is null and
     * getInstance builds a new engine.
     */
    public void releaseEngine() {
        if (workThread != null) {
            workThread.quit();
            try {
                workThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            workThread = null;
        }

        if (handler != null) {
            handler = null;
        }

        // Both backends are released on the calling thread, since the worker thread has already
        // ended.
        releaseTPlayer(true);
        releaseTProducer();
        releaseQmPlayer(true);
        releaseQmProducer();

        if (tStory != null) {
            tStory.unInit();
            tStory = null;
        }

        if (qmTimeline != null) {
            qmTimeline = null;
        }

        surfaceTexture = null;
        instance = null;
    }
}
