/*
 * Plays one audio file at a time, downloading it first when the local path does not exist.
 * startPlay chooses between playFile and startDownload. The download result returns through the
 * handler to onDownloadResult, which plays the file only if the path still matches and the state
 * is still downloading. playFile requests transient audio focus, resumes from a seek position
 * cached by AudioHolder.audioId, and starts a 500 ms tick that reports positions. stopPlay cancels
 * the download, releases the player, clears handler messages and either pauses or idles, telling
 * the state listener each time.
 */
package com.dw.btime.config.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AudioPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;

    private DownloadFileThread downloadThread = null;

    private MediaPlayer mediaPlayer = null;

    /**
     * Holds one of the STATE_ constants; isPlaying also counts DOWNLOADING as playing.
     */
    private int playState = STATE_IDLE;
    private OnStateChangedListener stateListener;
    private OnErrorListener errorListener;
    private String audioPath = null;
    private String downloadUrl = null;
    /**
     * When the tag is an AudioHolder, its audioId keys seekCache; stopPlay clears the tag and
     * returns its old value.
     */
    private Object tag = null;  // 标记当前的音频资源

    private int streamType = AudioManager.STREAM_MUSIC;

    private boolean autoPlay;
    private OnAutoPlayListener autoPlayListener;
    private AudioManager audioManager;
    /**
     * Resume positions in milliseconds per audio id, created lazily by updateSeekCache; a stored 0
     * means start from the beginning.
     */
    private HashMap<Long, Integer> seekCache;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnAutoPlayListener(OnAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    /**
     * 请求音频焦点
     */
    private boolean requestAudioFocus() {
        boolean res = false;
        if (audioManager != null){
            // Requests transient focus on the current stream type; playFile goes on to play
            // whatever the result.
            int result = audioManager.requestAudioFocus(audioFocusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 释放音频焦点
     */
    private void abandonAudioFocus() {
        if (audioManager != null && audioFocusListener != null){
            // Does nothing until playFile has fetched the AudioManager.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) { {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 处理完成后取消注册监听
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
            }
        }
        }
    };

    private void playFile(String path) {
        // Without the application instance, nothing plays and no listener is called.
        Context mContext = LifeApplication.instance;
        if (mContext == null) {
            return;
        }

        if(audioManager == null){
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        requestAudioFocus();

        // 下载完文件后，直接进行播放，如果出现错误也就不再进行重试了
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Becomes true only once start() succeeds; the finally block uses it to release the local
        // player and report code 100 for any path that stopped earlier.
        boolean started = false;
        try {
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Resumes only for AudioHolder tags whose stored value is above 0; for example, with
            // the cache {7: 42000} and tag audioId 7, playback seeks to 42000 ms before start.
            if (tag != null && null != seekCache) {
                if (tag instanceof AudioHolder) {
                    final long id = ((AudioHolder) tag).audioId;
                    if (seekCache.containsKey(id)
                            && seekCache.get(id) > 0) {
                        mediaPlayer.seekTo(seekCache.get(id));
                    }
                }
            }
            mediaPlayer.start();
            started = true;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
            abandonAudioFocus();
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the file after an IOException makes the next startPlay download it again,
            // provided a URL is given.
            new File(path).delete();  // 删除文件
            abandonAudioFocus();
        } finally {
            if (!started) {
                //播放出现错误，停止播放
                mediaPlayer.reset();
                mediaPlayer.release();
                if (null != errorListener) {
                    errorListener.onError(100);
                }
                playState = STATE_IDLE;
                if (null != stateListener) {
                    stateListener.onStateChanged(playState, true);
                }
                // On failure the this.mediaPlayer field is left as it was.
                return;
            }
        }

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                abandonAudioFocus();
                // The player is in the Error state, where stop() throws, so it is released here
                // and stopPlay only resets the state.
                mp.release();
                AudioPlayer.this.mediaPlayer = null;
                if (null != errorListener) {
                    errorListener.onError(100);
                }
                // mediaPlayer is already null here, so stopPlay skips stop(); unless the state is
                // already IDLE, it resets this tag's seek entry to 0 and returns to IDLE.
                stopPlay(true);
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without autoPlay, the cached position is reset to 0 and playback stops; with
                // autoPlay, only the listener is called and the state stays PLAYING.
                if (!autoPlay) {
                    if (tag != null) {
                        if (tag instanceof AudioHolder) {
                            final long id = ((AudioHolder) tag).audioId;
                            updateSeekCache(0, id);
                        }
                    }
                    stopPlay(true);
                } else if (autoPlayListener != null) {
                    autoPlayListener.onAutoPlayNext();
                }
            }
        });

        // Any earlier player is released only after the new one has started.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = mediaPlayer;
        // Removing pending ticks first keeps a single tick loop; the first position report comes
        // 500 ms later.
        handler.removeMessages(100);
        Message msg = handler.obtainMessage(100);
        handler.sendMessageDelayed(msg, 500);

        playState = STATE_PLAYING;
        if (null != stateListener) {
            stateListener.onStateChanged(playState, true);
        }
        if (null != stateListener) {
            // Reports 0 right away; real positions arrive with each tick.
            stateListener.onPosition(0);
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            // Releases the current player without changing the state; playFile then sets the state
            // and focus again.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        // A missing file is not downloaded here, so replay does nothing once the file is gone.
        if (new File(audioPath).exists()) {
            playFile(audioPath);
        }
    }


    private void onDownloadResult(int error, String filePath) {
        // Drops results for any path other than the current audioPath, such as a result posted for
        // an earlier file.
        if (filePath == null || !filePath.equals(audioPath)) {
            return;
        }
        // If the state has left DOWNLOADING, for example through pausePlay or stopPlay, the file
        // is kept but not played.
        if (playState != STATE_DOWNLOADING) {
            downloadThread = null;
            return;
        }
        if (error == 0) {
            playFile(filePath);
        } else {
            // Only codes that ErrorCode.isError accepts reach the error listener; the state
            // returns to IDLE either way.
            if (ErrorCode.isError(error)) {
                if (null != errorListener) {
                    errorListener.onError(error);
                }
            }
            playState = STATE_IDLE;
            if (null != stateListener) {
                stateListener.onStateChanged(playState, true);
            }
        }

        downloadThread = null;
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates this AudioPlayer.
     */
    private Handler handler = new PlayerHandler(this);

    static class PlayerHandler extends Handler {
        /**
         * Weak, so queued tick messages do not by themselves keep the player reachable.
         */
        private final WeakReference<AudioPlayer> playerRef;

        PlayerHandler(AudioPlayer player) {
            super();
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (null != player) {
                player.onPositionTick(msg);
            }
        }
    }

    private void startDownload(String audioPath, String url) {
        // An existing download thread is reused and no second thread starts, but the state still
        // becomes DOWNLOADING.
        if (downloadThread == null) {
            DownloadFileThread.OnDownloadListener downloadListener =
                    new DownloadFileThread.OnDownloadListener() {
                        @Override
                        public void onDownload(final int resultCode, Bitmap bitmap,
                                               final String url, final String filePath) {
                            if (handler != null) {
                                // Hands the result to the handler's looper, so onDownloadResult
                                // runs on that thread whichever thread calls onDownload.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDownloadResult(resultCode, filePath);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgress(String url, String path, int current, int total) {

                        }
                    };
            downloadThread = new DownloadFileThread(url, audioPath, false, downloadListener);
            downloadThread.start();
        }

        playState = STATE_DOWNLOADING;
        if (null != stateListener) {
            stateListener.onStateChanged(playState, true);
        }
    }

    public Object getTag() {
        return tag;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState != STATE_IDLE && playState != STATE_PAUSE;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSE;
    }

    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * 自动播放下一个
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void startPlay(String path, String url, Object tag) {
        // Ignored while downloading or playing; call stopPlay first to switch tracks.
        if (playState != STATE_IDLE && playState != STATE_PAUSE) {
            return;
        }

        audioPath = path;
        downloadUrl = url;
        this.tag = tag;
        if (new File(audioPath).exists()) {
            playFile(audioPath);
        } else {
            // A missing file with no URL reports code 100 and leaves the state unchanged.
            if (downloadUrl == null) {
                if (null != errorListener) {
                    errorListener.onError(100);
                }

                return;
            }

            startDownload(audioPath, downloadUrl);
        }
    }

    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Sets PAUSE even with no player, as during a download; onDownloadResult then will not
        // play the finished file.
        playState = STATE_PAUSE;
        if (null != stateListener) {
            stateListener.onStateChanged(playState, true);
        }
    }

    public void startFromPaused() {
        if (mediaPlayer != null) {
            // Resumes at the player's current position; with no player, as after stopPlay(false),
            // only the state and the listener change.
            int position = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }

        playState = STATE_PLAYING;
        if (null != stateListener) {
            stateListener.onStateChanged(playState, true);
        }
    }

    public void updateSeekCache(int pos, long id) {
        if (null == seekCache) {
            seekCache = new HashMap<>();
        }
        seekCache.put(id, pos);
    }

    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    public Object stopPlay(boolean finished) {
        // Focus is abandoned even when the player is already idle.
        abandonAudioFocus();
        Object old = tag;
        if (playState == STATE_IDLE) {
            // When already idle, only the tag is cleared: no listener call and no seek reset.
            tag = null;
            return old;
        }

        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            handler.removeMessages(100);
            // Clears every pending message and Runnable, ending the tick loop and dropping any
            // download result posted but not yet run.
            handler.removeCallbacksAndMessages(null);
        }
        // Only a playing track stopped with finished false becomes PAUSE; downloading, paused or
        // finished stops all end in IDLE.
        if (playState == STATE_PLAYING && !finished) {
            playState = STATE_PAUSE;
        } else {
            playState = STATE_IDLE;
        }

        if (null != stateListener) {
            // forcePause is false only for an unfinished stop that ends in IDLE.
            stateListener.onStateChanged(playState, finished || playState == STATE_PAUSE);
        }

        // A finished stop forgets the resume position of an AudioHolder tag.
        if (null != tag && finished) {
            if (tag instanceof AudioHolder) {
                final long id = ((AudioHolder) tag).audioId;
                updateSeekCache(0, id);
            }
        }

        tag = null;
        return old;
    }

    private void onPositionTick(Message msg) {
        // The tick reposts itself every 500 ms even while paused, reporting only while the player
        // is actually playing, until stopPlay or playFile removes it.
        if (msg.what == 100) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int current = mediaPlayer.getCurrentPosition();
                if (null != stateListener) {
                    stateListener.onPosition(current);
                }
            }

            Message newMsg = handler.obtainMessage(100);
            handler.sendMessageDelayed(newMsg, 500);
        }
    }

    // 清除进度缓存
    public void clearSeekProgress() {
        if (null != seekCache) {
            seekCache.clear();
        }
    }

    public int getSeekPosByActId(long id) {
        if (null != seekCache) {
            // Returns the cached value only when it is above 0; missing ids, 0 and negative values
            // all give 0.
            return seekCache.containsKey(id) && seekCache.get(id) > 0 ? seekCache.get(id) : 0;
        }
        return 0;
    }

    /**
     * state is one of the STATE_ constants; onPosition receives MediaPlayer positions in
     * milliseconds, or 0 when playback starts.
     */
    public interface OnStateChangedListener {

        public void onStateChanged(int state, boolean forcePause);

        public void onPosition(int current);
    }

    public interface OnErrorListener {

        public void onError(int error);
    }

    public interface OnAutoPlayListener {
        void onAutoPlayNext();
    }
}
