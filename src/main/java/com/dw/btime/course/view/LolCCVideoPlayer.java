/*
 * Wraps a lazily built SimpleExoPlayer: initPlayer, playCC and resumeCC create it through
 * ensurePlayer when it is missing. releaseCC frees it, so the next of those calls builds a fresh
 * one. Control methods report their state code to the callback at once, while the player listener
 * reports prepared, completed and error codes as playback events arrive. The fields prepared,
 * pausedPosition and volume carry state across calls: one report of 0 per source, the spot to go
 * back to after a pause, and a volume to reapply to a rebuilt player.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.course.interfaces.CCVideoCallbacker;
import com.dw.btime.course.interfaces.ICCVideoCallback;
import com.dw.btime.course.interfaces.ICCVideoPlayer;
import com.dw.btime.parent.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * The course video player from Android 5 on: ExoPlayer drawing into a TextureView that keeps the
 * video's aspect ratio. Reports the same states as KitCCVideoPlayer: 0 prepared, 1 paused,
 * 2 playing, 3 completed, 4 stopped, 5 error.
 */
public class LolCCVideoPlayer extends FrameLayout implements ICCVideoPlayer {
    private final Context context;
    private final TextureView textureView;
    private SimpleExoPlayer player;
    private ICCVideoCallback callback;
    private View.OnClickListener clickListener;
    private String videoUrl;
    /**
     * Position saved by pauseCC and sought back to by resumeCC; 0 means nothing is saved.
     */
    private long pausedPosition;
    /**
     * Volume kept for players built later; -1 means none was set, so a new player keeps its
     * default.
     */
    private int volume = -1;
    /**
     * Becomes true when the current source first reaches STATE_READY, so 0 is reported once per
     * source and not again after rebuffering; initPlayer and stopCC reset it.
     */
    private boolean prepared;

    public LolCCVideoPlayer(Context context) {
        super(context);
        this.context = context;
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void ensurePlayer() {
        if (player != null) {
            return;
        }
        // Built on first use and again after releaseCC, taking the stored volume if one was set.
        player = new SimpleExoPlayer.Builder(context).build();
        player.setVideoTextureView(textureView);
        if (volume >= 0) {
            player.setVolume(volume);
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    CCVideoCallbacker.callback(callback, 0);
                } else if (state == Player.STATE_ENDED) {
                    CCVideoCallbacker.callback(callback, 3);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error reports 5; the player itself is left as it is.
                CCVideoCallbacker.callback(callback, 5);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Each new video size resizes the texture to keep the video's ratio.
                fitVideo(videoSize.width, videoSize.height);
            }
        });
    }

    /**
     * Sizes the texture to the largest rectangle of the video's ratio that fits this view.
     */
    private void fitVideo(int videoWidth, int videoHeight) {
        int width = getWidth();
        int height = getHeight();
        // Before this view is laid out or the video size is known there is nothing to fit, so the
        // texture keeps its current size.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // A 1920x1080 video in a 1000x1000 view is wider (1.78 > 1.0), so it gets width 1000 and
        // height 1000*1080/1920 = 562. A 720x1280 video instead gets height 1000 and width
        // 1000*720/1280 = 562.
        if ((float) videoWidth / videoHeight > (float) width / height) {
            params.width = width;
            params.height = (int) ((float) width * videoHeight / videoWidth);
        } else {
            params.height = height;
            params.width = (int) ((float) height * videoWidth / videoHeight);
        }
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // As in KitCCVideoPlayer, a touch down is a click when a listener is set.
        if (event.getAction() == MotionEvent.ACTION_DOWN && clickListener != null) {
            // The click fires on touch down, not on release, and the event is consumed.
            clickListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void initPlayer(String url) {
        // For an empty URL only a tip is shown, and the previous source is kept.
        if (TextUtils.isEmpty(url)) {
            ConfigCommonUtils.showTipInfo(context, R.string.str_cc_video_invalid_url);
        } else {
            videoUrl = url;
        }
        // The player is built even for an empty URL; with no earlier URL nothing is prepared.
        ensurePlayer();
        if (videoUrl != null) {
            // Each call starts the source over: prepared resets so this source reports 0 again. 2
            // is reported right away, before the source is ready.
            prepared = false;
            player.setMediaItem(MediaItem.fromUri(videoUrl));
            player.prepare();
            player.setPlayWhenReady(true);
            CCVideoCallbacker.callback(callback, 2);
        }
    }

    @Override
    public void setCallback(ICCVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void playCC() {
        ensurePlayer();
        player.setPlayWhenReady(true);
        // 2 is reported at once, whatever state the player is in.
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void playCC(String url) {
        // Stopping first reports 4, then initPlayer reports 2 for the new source.
        stopCC();
        initPlayer(url);
    }

    @Override
    public void pauseCC() {
        if (player != null) {
            // With no player, nothing is saved and only 1 is reported.
            pausedPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        CCVideoCallbacker.callback(callback, 1);
    }

    @Override
    public void resumeCC() {
        ensurePlayer();
        // Seeks back once and clears the saved spot. E.g. after a pause at 42000 ms, resume seeks
        // to 42000, and a later resume without a new pause does not seek.
        if (pausedPosition > 0) {
            player.seekTo(pausedPosition);
            pausedPosition = 0;
        }
        player.setPlayWhenReady(true);
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void stopCC() {
        if (player != null) {
            player.stop();
            // Cleared so the next prepare reports 0 again; 4 is reported even when no player
            // exists.
            prepared = false;
        }
        CCVideoCallbacker.callback(callback, 4);
    }

    @Override
    public void releaseCC() {
        // Reports 4 through stopCC, then frees the player; a later initPlayer, playCC or resumeCC
        // builds a new one.
        stopCC();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public long getCCVideoCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getCCVideoDuration() {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        // C.TIME_UNSET, an unknown duration such as before the source is ready, is returned as 0,
        // the same as with no player.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public int getCCBufferPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    @Override
    public void seekCCTo(long time) {
        if (player != null) {
            player.seekTo(time);
            // A seek drops the paused position, so resumeCC plays on from the new place instead of
            // jumping back.
            pausedPosition = 0;
        }
    }

    @Override
    public void setVolume(int volume) {
        // Stored so a player built later gets the same volume.
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public boolean isCCVideoPlaying() {
        // isPlaying is false while paused or buffering, not only when no player exists.
        return player != null && player.isPlaying();
    }

    @Override
    public View playerView() {
        return this;
    }
}
