/*
 * Runs a video editing pipeline on its own background thread: it builds an edit from a list of
 * clips, music, volumes, a filter and stickers, previews it through a player on a display surface,
 * and encodes it to an output file through a producer. Each public request method posts a numbered
 * message to EngineHandler, and handleMessage dispatches it to a private method on that thread.
 * Before posting, each request drops any unhandled message of the same kind, so only the newest
 * request of that kind waits in the queue. The edit, its scene and filter, the player, the
 * producer and the display context are touched only by those private methods. Progress and
 * failures reach callers through two listener fields guarded by lock.
 */
package com.dranoria.videoedit;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dw.babystory.TEncodeParam;
import com.dw.babystory.TFilter;
import com.dw.babystory.TPlayer;
import com.dw.babystory.TProducer;
import com.dw.babystory.TScene;
import com.dw.babystory.TVEdit;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.core.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoEditEngine {
    public static final int NONE = 1;
    public static final int LOADING = 2;
    public static final int LOADED = 3;

    public static final int DEFAULT_VOLUME = 50;


    /**
     * Volatile because isPlayerInit reads it on the caller's thread, while the handler thread, the
     * player's progress callback and playerInitResetTask on VideoEditMgr.handler all write it. It
     * is true only during the window after getOrCreatePlayer starts building a player.
     */
    private volatile boolean playerInitialized = false;
    /**
     * Cached between requests; createDisplayContext reuses it while its width and height still
     * match displayWidth and displayHeight, and getOrCreatePlayer hands it to the player.
     */
    private TDisplayContext displayContext;
    private TProducer producer;
    private TPlayer player;
    private TVEdit videoEdit;
    /**
     * Returned by videoEdit.insertVideo, and null when the last data source had no videos; filters
     * can be inserted or removed only while it is set.
     */
    private TScene scene;
    private SurfaceTexture surfaceTexture;
    /**
     * At most one filter sits in the scene at a time; applyFilter replaces it, and detachFilter,
     * applyVideoData and destroyEngine remove and uninit it.
     */
    private TFilter filter;

    /**
     * Set by startProducer before encoding begins and cleared by cancelSave; getOutputVideoPath
     * and deleteOutput read it from the caller's thread.
     */
    private String outputVideoPath;

    /**
     * Guards both listener fields. Callbacks run while it is held, so a set or remove call from
     * another thread waits until any callback in progress returns.
     */
    private final Object lock = new Object();

    private OnSaveProgressListener saveProgressListener;
    private OnPlayProgressListener playProgressListener;
    /**
     * Posted one second after a new player is initialised, so that playerInitialized falls back to
     * false even if the player never reports status 9.
     */
    private Runnable playerInitResetTask = new Runnable() {
        @Override
        public void run() {
            playerInitialized = false;
        }
    };

    /**
     * Owns the looper that runs every engine operation; releaseEngine quits it.
     */
    private HandlerThread handlerThread;
    private VideoEditEngine.EngineHandler engineHandler;
    /**
     * Set only by applyDisplaySize and zeroed when releasePlayer destroys the surface;
     * createDisplayContext and startProducer read them when their messages are handled.
     */
    private int displayHeight;
    private int displayWidth;

    /**
     * The thread is started before the handler is built because getLooper needs a running
     * HandlerThread.
     */
    public VideoEditEngine() {
        handlerThread = new HandlerThread("VideoEditEngine");
        handlerThread.start();
        engineHandler = new VideoEditEngine.EngineHandler(handlerThread.getLooper());
    }

    /**
     * True only while a player is being brought up: from the start of getOrCreatePlayer until
     * status 9, the delayed reset, a failed init, or the next play or resume request that finds
     * the player already built.
     */
    public boolean isPlayerInit(){
        return playerInitialized;
    }

    public void setOnSaveProgressListener(OnSaveProgressListener onSaveProgressListener) {
        synchronized (lock) {
            this.saveProgressListener = onSaveProgressListener;
        }
    }

    /**
     * Clears the field only if it still holds this exact instance, so an old owner cannot remove a
     * listener registered after it.
     */
    public void removeOnSaveProgressListener(OnSaveProgressListener onSaveProgressListener) {
        synchronized (lock) {
            if (saveProgressListener == onSaveProgressListener) {
                saveProgressListener = null;
            }
        }
    }


    public void setOnPlayProgressListener(OnPlayProgressListener onPlayProgressListener) {
        synchronized (lock) {
            this.playProgressListener = onPlayProgressListener;
        }
    }

    public void removeOnPlayProgressListener(OnPlayProgressListener onPlayProgressListener) {
        synchronized (lock) {
            if (playProgressListener == onPlayProgressListener) {
                playProgressListener = null;
            }
        }
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }


    /*========================================= interface ==================================================*/

    public void setDisplaySize(int width, int height) {
        // The size is stored only when message 42 is handled. Because the handler processes
        // messages in order, call this before initDisplayContext so that message 40 builds the
        // context at the new size.
        if (engineHandler != null) {
            engineHandler.removeMessages(42);
            Message message = engineHandler.obtainMessage(42);
            message.arg1 = width;
            message.arg2 = height;
            engineHandler.sendMessage(message);
        }
    }

    /**
     * The texture is stored right away on the caller's thread; only the display context is rebuilt
     * later, on the handler thread.
     */
    public void initDisplayContext(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture = surfaceTexture;
        }

        if (engineHandler != null) {
            engineHandler.removeMessages(40);
            engineHandler.sendEmptyMessage(40);
        }
    }

    /**
     * Only stores the texture. Nothing is rebuilt until resumePlayer, startProducer or the next
     * createDisplayContext reads it.
     */
    public void setTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }


    /**
     * The path is read when the request is posted, so a save started afterwards does not change
     * which file this request deletes.
     */
    public void deleteOutput() {
        if (engineHandler != null) {
            engineHandler.removeMessages(50);
            Message message = engineHandler.obtainMessage(50);
            message.obj = outputVideoPath;
            engineHandler.sendMessage(message);
        }
    }

    /**
     * The flag travels boxed in obj and is unboxed by the handler. True also drops the display
     * context and zeroes the stored size.
     */
    public void unInitDisplayContext(boolean destroySurface) {
        engineHandler.removeMessages(41);
        Message message = engineHandler.obtainMessage(41);
        message.obj = destroySurface;
        engineHandler.sendMessage(message);
    }

    /**
     * True restarts playback from position 0, and false pauses. A player is created first if there
     * is none.
     */
    public void playVideo(boolean isPlay) {
        if (engineHandler != null) {
            engineHandler.removeMessages(32);
            Message message = engineHandler.obtainMessage(32);
            message.obj = isPlay;
            engineHandler.sendMessage(message);
        }
    }

    /**
     * Reaches only a player that already exists. Volumes given in a data source are applied to the
     * edit instead, by applyVideoData.
     */
    public void setVolume(int videoVolume, int musicVolume) {
        if (engineHandler != null) {
            engineHandler.removeMessages(46);
            Message message = engineHandler.obtainMessage(46);
            message.arg1 = videoVolume;
            message.arg2 = musicVolume;
            engineHandler.sendMessage(message);
        }
    }

    public void pauseVideo() {
        if (engineHandler != null) {
            engineHandler.removeMessages(33);
            Message message = engineHandler.obtainMessage(33);
            engineHandler.sendMessage(message);
        }
    }

    public void stopVideo() {
        if (engineHandler != null) {
            engineHandler.removeMessages(36);
            Message message = engineHandler.obtainMessage(36);
            engineHandler.sendMessage(message);
        }
    }

    public void resumeVideo() {
        if (engineHandler != null) {
            engineHandler.removeMessages(34);
            Message message = engineHandler.obtainMessage(34);
            engineHandler.sendMessage(message);
        }
    }

    public void suspendContext() {
        if (engineHandler != null) {
            engineHandler.removeMessages(44);
            Message message = engineHandler.obtainMessage(44);
            engineHandler.sendMessage(message);
        }
    }

    /**
     * The play flag is packed into arg2 as 1 or 0, because Message has only two int slots and the
     * position already uses arg1.
     */
    public void seekVideo(int progress, boolean play) {
        if (engineHandler != null) {
            engineHandler.removeMessages(35);
            Message message = engineHandler.obtainMessage(35);
            message.arg1 = progress;
            message.arg2 = play ? 1 : 0;
            engineHandler.sendMessage(message);
        }
    }

    public void resumeContext() {
        if (engineHandler != null) {
            engineHandler.removeMessages(45);
            Message message = engineHandler.obtainMessage(45);
            engineHandler.sendMessage(message);
        }
    }


    public void unInitVideoProducer() {
        if (engineHandler != null) {
            engineHandler.removeMessages(39);
            Message message = engineHandler.obtainMessage(39);
            engineHandler.sendMessage(message);
        }
    }


    /**
     * Returning true means only that the request was queued; the outcome arrives through
     * OnSaveProgressListener. The stickers in videoParam are added to the current edit before
     * encoding.
     */
    public boolean saveVideo(VideoParam videoParam) {
        if (engineHandler != null) {
            engineHandler.removeMessages(37);
            Message message = engineHandler.obtainMessage(37);
            message.obj = videoParam;
            engineHandler.sendMessage(message);
            return true;
        }
        return false;
    }

    public void quitSaveVideo() {
        if (engineHandler != null) {
            engineHandler.removeMessages(38);
            Message message = engineHandler.obtainMessage(38);
            engineHandler.sendMessage(message);
        }
    }

    /**
     * A null videoParam is ignored. Otherwise the handler tears down the player and the current
     * edit and rebuilds both from videoParam.
     */
    public void setDataSource(VideoParam videoParam) {
        if (videoParam != null) {
            if (engineHandler != null) {
                engineHandler.removeMessages(43);
                Message message = engineHandler.obtainMessage(43);
                message.obj = videoParam;
                engineHandler.sendMessage(message);
            }
        }
    }

    /**
     * Only a filterAlgId above 0 has an effect, and only while a scene exists.
     */
    public void setFilter(VideoParam videoParam) {
        if (videoParam != null) {
            if (engineHandler != null) {
                engineHandler.removeMessages(47);
                Message message = engineHandler.obtainMessage(47);
                message.obj = videoParam;
                engineHandler.sendMessage(message);
            }
        }
    }


    public void removeFilter() {
        if (engineHandler != null) {
            engineHandler.removeMessages(49);
            Message message = engineHandler.obtainMessage(49);
            engineHandler.sendMessage(message);
        }
    }

    /**
     * After the engine thread quits, later requests are never handled.
     */
    public void releaseEngine() {
        if (engineHandler != null) {
            engineHandler.removeMessages(51);
            Message message = engineHandler.obtainMessage(51);
            engineHandler.sendMessage(message);
        }
    }

    private void applyDisplaySize(Message message) {
        displayWidth = message.arg1;
        displayHeight = message.arg2;
    }

    /**
     * The context is rebuilt when none exists or the stored size changed. For example, a cached
     * 1080 by 1920 context is dropped after a 720 by 1280 size arrives. A TException leaves the
     * field null if it had just been dropped.
     */
    private void createDisplayContext(Message message) {
        if (message != null) {
            try {
                if (displayContext != null) {
                    if (displayContext.getWidth() != displayWidth || displayContext.getHeight() != displayHeight) {
                        displayContext = null;
                    }
                }

                if (displayContext == null) {
                    displayContext = TDisplayContext.newInstance(new TRect(0, 0, displayWidth, displayHeight),
                            surfaceTexture);
                }
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The player reference is cleared even when stop or unInit throws, so the next play request
     * builds a fresh one. With destroySurface, the zeroed size means a new setDisplaySize must
     * come before the next initDisplayContext.
     */
    private void releasePlayer(boolean destroySurface) {
        try {
            if (player != null) {
                player.stop();
                player.unInit();
                player = null;
            }
        } catch (TException e) {
            player = null;
            e.printStackTrace();
        }

        if (destroySurface) {
            displayWidth = 0;
            displayHeight = 0;
            if (displayContext != null) {
                displayContext = null;
            }
        }
    }


    // get player
    private TPlayer getOrCreatePlayer() {
        // Builds the player lazily from the current displayContext and videoEdit. Without a
        // surface texture it returns null and leaves the flag false. A failed init returns null
        // too, so callers must null-check the player.
        if (player == null) {
            // init player
            playerInitialized = true;
            if (surfaceTexture == null) {
                playerInitialized = false;
                return null;
            }
            try {
                player = new TPlayer();
                player.init(displayContext, videoEdit, new TPlayer.IPlayerProgressListener() {
                    @Override
                    public void onProgress(TPlayer tPlayer, int i, int i2, int i3, int i4) {
                        // Status 9 clears the init flag early; every status, 9 included, is still
                        // forwarded to the play listener.
                        if (i == 9) {
                            playerInitialized = false;
                        }
                        synchronized (lock) {
                            if (playProgressListener != null) {
                                playProgressListener.onPlayProgressChanged(tPlayer, i, i2, i3, i4);
                            }
                        }
                    }
                });
                // Removing the pending reset before posting keeps only one reset scheduled,
                // counted from this latest init.
                VideoEditMgr.handler.removeCallbacks(playerInitResetTask);
                VideoEditMgr.handler.postDelayed(playerInitResetTask, 1000L);
            } catch (TException e) {
                e.printStackTrace();
                playerInitialized = false;
                player = null;
            }
        } else {
            // The player was already built, so no init is under way and the flag is cleared.
            playerInitialized = false;
        }
        return player;
    }

    private void suspendPlayer() {
        if (player != null) {
            try {
                player.suspendContext();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePlayer() {
        if (player != null) {
            try {
                player.resumeContext(surfaceTexture);
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Seeks to arg1 and starts playback only when arg2 is 1. Requests that arrive while there is
     * no player are ignored.
     */
    private void seekPlayer(Message message) {
        int seek = message.arg1;
        boolean play = message.arg2 == 1;
        try {
            if (player != null) {
                player.seek(seek);
                if (play) {
                    player.start();
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restarting seeks to 0 before start, so play always begins from the start of the edit rather
     * than from where it paused.
     */
    private void applyPlayState(Message message) {
        try {
            if (player != null) {
                boolean isPlay = (boolean) message.obj;
                if (isPlay) {
                    player.seek(0);
                    player.start();
                } else {
                    player.pause();
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    private void applyVolume(Message message) {
        try {
            if (player != null) {
                int videoVolume = message.arg1;
                int musicVolume = message.arg2;

                // Channel 1 takes the video volume and channel 0 the music volume; applyVideoData
                // uses the same indices on the edit.
                player.setVolume(1, videoVolume);
                player.setVolume(0, musicVolume);
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer(Message message) {
        if (player != null) {
            try {
                player.pause();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePlayback(Message message) {
        try {
            if (player != null) {
                player.resume();
            }
        } catch (TException e) {
            e.printStackTrace();
        }
    }

    private void stopPlayer(Message message) {
        if (player != null) {
            try {
                player.stop();
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is nulled even if stop or unInit throws, so a failed release is not retried.
     */
    private void releaseProducer() {
        if (producer != null) {
            try {
                producer.stop();
                producer.unInit();
            } catch (TException e) {
                e.printStackTrace();
            }
            producer = null;
        }
    }

    /**
     * Encodes the current videoEdit into a new file. Any previous producer is released first. On
     * failure, the save listener gets status 6 with the path and trigger false.
     */
    private void startProducer(Message message) {
        try {
            long startSaveTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = sdf.format(new Date(startSaveTime));
            // Kept in a final local as well, so the progress callback reports this save's path
            // even if outputVideoPath changes later.
            final String path = outputVideoPath = VideoEditMgr.makeOutputVideoFilePath();

            releaseProducer();
            producer = new TProducer();
            int[] size = VideoEditMgr.get720PFitInSize(displayWidth, displayHeight);
            int width = size[0];
            int height = size[1];

            // 保证输出的宽高可以被2整除。
            int producerWidth = (width >> 1) << 1;
            // Clearing the low bit rounds an odd size down: a width of 721 gives 360 after the
            // right shift and 720 after the left shift, while 720 stays 720.
            int producerHeight = (height >> 1) << 1;

            // A separate context sized for encoding. It shadows the displayContext field, so the
            // preview context is left untouched.
            TDisplayContext displayContext = TDisplayContext.newInstance(new TRect(0, 0,
                    producerWidth, producerHeight), surfaceTexture);
            TEncodeParam encodeParam = new TEncodeParam();
            encodeParam.createTime = createTime;
            // For an output of 1280 by 720, the bitrate is 1280 × 720 × 30 × 0.108, about
            // 2,985,984.
            int bitRate = (int) (producerWidth * producerHeight * 30 * 0.108f);
            encodeParam.bitrate = bitRate;
            encodeParam.framerate = 30;
            producer.init(displayContext,
                    videoEdit,
                    new TProducer.IProducerProgressListener() {
                        @Override
                        public void onProgress(TProducer tProducer, int i, int i2, int i3, int i4) {
                            synchronized (lock) {
                                if (saveProgressListener != null) {
                                    // Success-path callbacks pass trigger true; the failure paths
                                    // pass false.
                                    saveProgressListener.onSaveProgressChanged(i, i2, i3, i4, path, true);
                                }
                            }
                        }
                    }, outputVideoPath, encodeParam);
            producer.start();
        } catch (TException e) {
            e.printStackTrace();
            // Reports status 6 with the path that was set before the failure, which may already
            // name a file the producer began.
            synchronized (lock) {
                if (saveProgressListener != null) {
                    saveProgressListener.onSaveProgressChanged(
                            6,
                            1,
                            1, 1,
                            outputVideoPath, false);
                }
            }
        }
    }

    /**
     * Stickers go into the edit and the player is torn down before the producer is built on the
     * same edit. The player is not recreated afterwards, so preview needs a new play or resume
     * request.
     */
    private void saveAndProduce(Message message) {
        insertStickers(message);

        try {
            if (player != null) {
                player.stop();
                player.unInit();
                player = null;
            }
        } catch (TException e) {
            e.printStackTrace();
        }

        // start producer
        startProducer(message);
    }


    /**
     * The partial output file is deleted before the producer is stopped. The producer field stays
     * set if stop or unInit throws.
     */
    private void cancelSave(Message message) {
        if (outputVideoPath != null) {
            FileUtils.deleteFileOrFolder(outputVideoPath);
            outputVideoPath = null;
        }

        if (producer != null) {
            try {
                producer.stop();
                producer.unInit();
                producer = null;
            } catch (TException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any current filter: the old one is removed from the scene and uninit, then a new
     * one is built from filterAlgId, defaultIntensity and filterFile. If init or insertion throws,
     * filter still refers to the new object.
     */
    private synchronized void applyFilter(Message message) {
        VideoParam videoParam = (VideoParam) message.obj;
        if (videoParam != null && scene != null) {
            int filterId = videoParam.filterAlgId;
            // An id of 0 or below changes nothing, so the existing filter stays in place.
            if (filterId > 0) {
                if (filter != null) {
                    try {
                        scene.removeFilter(filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }

                    filter.unInit();
                    filter = null;
                }
                filter = new TFilter();
                try {
                    filter.init(filterId);
                    filter.setIntensity(videoParam.defaultIntensity);
                    filter.setResource(videoParam.filterFile);
                    scene.insertFilter(filter);
                } catch (TException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing without a scene or a filter. The filter is uninit and nulled even if removing
     * it from the scene throws.
     */
    private synchronized void detachFilter(Message message) {
        if (scene != null && filter != null) {
            try {
                scene.removeFilter(filter);
            } catch (TException e) {
                e.printStackTrace();
            }

            filter.unInit();
            filter = null;
        }
    }

    /**
     * Adds the videoParam's stickers to the existing edit and skips any sticker whose insert
     * throws. It runs only when an edit exists.
     */
    private void insertStickers(Message message) {
        if (videoEdit != null) {
            VideoParam videoParam = (VideoParam) message.obj;

            if (videoParam != null) {
                List<StickerUI> stickerList = videoParam.stickerList;
                if (stickerList != null && !stickerList.isEmpty()) {
                    for (StickerUI sticker : stickerList) {
                        try {
                            videoEdit.insertSticker(sticker.sticker());
                        } catch (TException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds everything from videoParam in a fixed order: the player is torn down first, then
     * the filter and the old edit. A new edit is then filled with videos, music, volumes, a filter
     * and stickers, and encoding starts if produce is set.
     */
    private void applyVideoData(Message message) {
        VideoParam videoParam = (VideoParam) message.obj;
        if (videoParam != null) {
            try {
                if (player != null) {
                    // The listener is detached before stopping, so the old player sends no more
                    // progress to the play listener while it is torn down.
                    player.setListener(null);
                    player.stop();
                    player.unInit();
                    player = null;
                }
            } catch (TException e) {
                player = null;
                e.printStackTrace();
            }

            try {
                // The filter is detached from the old scene here; scene itself is cleared
                // before the new edit is built.
                if (scene != null && filter != null) {
                    try {
                        scene.removeFilter(filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }
                    filter.unInit();
                    filter = null;
                    scene = null;
                }

                if (videoEdit != null) {
                    videoEdit.unInit();
                    videoEdit = null;
                }

                scene = null;
                videoEdit = new TVEdit();
                videoEdit.init();

                // With an empty or null video list the scene stays null, and the filter step below
                // is skipped as a result.
                if (videoParam.videoList != null && !videoParam.videoList.isEmpty()) {
                    scene = videoEdit.insertVideo(videoParam.videoList);
                }

                if (videoParam.musicInfo != null) {
                    videoEdit.setMusic(videoParam.musicInfo);
                }

                int videoVolume = videoParam.videoVolume;
                // A negative volume skips the call and leaves the edit's own level; 0 is applied
                // and silences that channel.
                if (videoVolume >= 0) {
                    videoEdit.setVolume(1, videoVolume);
                }

                int musicVolume = videoParam.musicVolume;
                if (musicVolume >= 0) {
                    videoEdit.setVolume(0, musicVolume);
                }

                int filterId = videoParam.filterAlgId;
                if (scene != null && filterId > 0) {
                    filter = new TFilter();
                    try {
                        filter.init(filterId);
                        filter.setIntensity(videoParam.defaultIntensity);
                        filter.setResource(videoParam.filterFile);
                        scene.insertFilter(filter);
                    } catch (TException e) {
                        e.printStackTrace();
                    }
                }

                List<StickerUI> stickerList = videoParam.stickerList;
                if (stickerList != null && !stickerList.isEmpty()) {
                    for (StickerUI sticker : stickerList) {
                        try {
                            videoEdit.insertSticker(sticker.sticker());
                        } catch (TException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // start produce
                if (videoParam.produce) {
                    // No player is created here; the next play or resume request builds one on the
                    // new edit.
                    startProducer(message);
                }
            } catch (TException e) {
                // A failed rebuild is reported to the save listener when produce is set, and
                // otherwise to the play listener with a null player. Both reports carry status 6.
                if (videoParam.produce) {
                    synchronized (lock) {
                        if (saveProgressListener != null) {
                            saveProgressListener.onSaveProgressChanged(6,
                                    1, 1, 1,
                                    outputVideoPath, false);
                        }
                    }
                } else {
                    synchronized (lock) {
                        if (playProgressListener != null) {
                            playProgressListener.onPlayProgressChanged(null,
                                    6, 1, 1, 1);
                        }
                    }
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The player and the surface go first, then the producer, the filter and the edit, and the
     * looper is quit last. Messages still queued behind this one are dropped.
     */
    private void destroyEngine() {
        releasePlayer(true);
        releaseProducer();

        if (scene != null && filter != null) {
            try {
                scene.removeFilter(filter);
            } catch (TException e) {
                e.printStackTrace();
            }
            filter.unInit();
            filter = null;
            scene = null;
        }

        if (videoEdit != null) {
            videoEdit.unInit();
            videoEdit = null;
        }

        surfaceTexture = null;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        if (engineHandler != null) {
            // The handler field stays non-null, so the public request methods still pass their
            // null checks but their messages are never handled.
            engineHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * The path may be null when no save has run; any exception from the cast or the delete is
     * caught and printed.
     */
    private void deleteFile(Message message) {
        try {
            String path = (String) message.obj;
            FileUtils.deleteFileOrFolder(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Success reports carry the producer's raw four values and trigger true. Failures carry status
     * 6, then 1, 1, 1, the output path and trigger false.
     */
    public interface OnSaveProgressListener {
        void onSaveProgressChanged(int statusCode, int percent,
                                   int complete, int speed, String path, boolean trigger);
    }


    public interface OnPlayProgressListener {
        /**
         * tPlayer is null when a failed data-source rebuild reports status 6; otherwise it is the
         * reporting player.
         */
        void onPlayProgressChanged(TPlayer tPlayer, int statusCode, int percent,
                                   int positionInMs, int speed);
    }


    /**
     * Runs on handlerThread's looper, so the handled messages execute one at a time in the order
     * they were posted.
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

            // Message 32 and message 34 call getOrCreatePlayer first and then act on the player;
            // the other playback codes act only on a player that already exists.
            switch (msg.what) {
                case 32: {
                    getOrCreatePlayer();
                    applyPlayState(msg);
                    break;
                }

                case 33: {
                    pausePlayer(msg);
                    break;
                }

                case 34: {
                    getOrCreatePlayer();
                    resumePlayback(msg);
                    break;
                }

                case 35: {
                    seekPlayer(msg);
                    break;
                }

                case 36: {
                    stopPlayer(msg);
                    break;
                }

                case 37: {
                    saveAndProduce(msg);
                    break;
                }

                case 38: {
                    cancelSave(msg);
                    break;
                }

                case 39: {
                    releaseProducer();
                    break;
                }

                case 40: {
                    createDisplayContext(msg);
                    break;
                }

                case 41: {
                    releasePlayer((boolean) msg.obj);
                    break;
                }

                case 42: {
                    applyDisplaySize(msg);
                    break;
                }

                case 43: {
                    applyVideoData(msg);
                    break;
                }


                case 44: {
                    suspendPlayer();
                    break;
                }

                case 45: {
                    resumePlayer();
                    break;
                }

                case 46: {
                    applyVolume(msg);
                    break;
                }

                case 47: {
                    applyFilter(msg);
                    break;
                }

                case 49: {
                    detachFilter(msg);
                    break;
                }

                case 50: {
                    deleteFile(msg);
                    break;
                }

                case 51: {
                    destroyEngine();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

}
