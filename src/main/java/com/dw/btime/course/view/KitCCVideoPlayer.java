/*
 * Adapts VideoView to ICCVideoPlayer, turning play, pause, stop, prepare, completion and error
 * events into integer codes sent through CCVideoCallbacker to the registered callback. The
 * MediaPlayer handed to onPrepared is kept until stopCC so volume changes can reach it, and a
 * volume set earlier is applied once playback is prepared. Two positions are kept apart:
 * pausedPosition for pauseCC/resumeCC, and savedPosition for
 * onSaveStateWhenPause/onRestoreWhenResume.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.course.interfaces.CCVideoCallbacker;
import com.dw.btime.course.interfaces.ICCVideoCallback;
import com.dw.btime.course.interfaces.ICCVideoPlayer;
import com.dw.btime.parent.R;

public class KitCCVideoPlayer extends VideoView implements ICCVideoPlayer {
    private View.OnClickListener clickListener;
    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private int pausedPosition;
    private int savedPosition;
    private ICCVideoCallback callback;
    private Context context;
    /**
     * -1 means no volume requested yet, so onPrepared leaves the player's level alone.
     */
    private int volume = -1;

    public KitCCVideoPlayer(Context context) {
        super(context);
        this.context = context;
        registerListeners();
    }

    private void registerListeners() {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
                CCVideoCallbacker.callback(callback, 5);
                return true;
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                CCVideoCallbacker.callback(callback, 3);
            }
        });

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (volume >= 0) {
                    setVolume(volume);
                }
                CCVideoCallbacker.callback(callback, 0);
            }
        });
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // With a listener set, the click fires on finger down and consumes the touch, so the
            // default touch handling is skipped.
            case MotionEvent.ACTION_DOWN:
                if (clickListener != null) {
                    clickListener.onClick(this);
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /** For an empty URL only a tip is shown, videoUri keeps its previous value, and false is returned. */
    private boolean setVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            ConfigCommonUtils.showTipInfo(context, R.string.str_cc_video_invalid_url);
            return false;
        }
        videoUri = Uri.parse(url);
        return true;
    }

    @Override
    public boolean isCCVideoPlaying() {
        return isPlaying();
    }

    @Override
    public long getCCVideoDuration() {
        return getDuration();
    }

    @Override
    public long getCCVideoCurrentPosition() {
        return getCurrentPosition();
    }

    @Override
    public int getCCBufferPercentage() {
        return getBufferPercentage();
    }

    @Override
    public void initPlayer(String path) {
        if (!setVideoUrl(path)) {
            return;
        }
        // Playback starts right away and the callback gets code 2 before onPrepared reports code
        // 0.
        setVideoURI(videoUri);
        start();
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void seekCCTo(long msec) {
        this.seekTo((int) msec);
        // Clears the paused position so a later resumeCC doesn't jump back to where the user
        // paused.
        pausedPosition = 0;
    }

    @Override
    public void playCC() {
        start();
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void playCC(String path) {
        stopCC();
        initPlayer(path);
    }

    @Override
    public void resumeCC() {
        try {
            resume();
            // A pause at position 0 is never restored, because 0 also means no saved position.
            if (pausedPosition > 0) {
                seekTo(pausedPosition);
                pausedPosition = 0;
            }
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Code 2 is reported even if resuming threw.
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void pauseCC() {
        pausedPosition = getCurrentPosition();
        try {
            pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCVideoCallbacker.callback(callback, 1);
    }

    @Override
    public void stopCC() {
        // Cleared so setVolume only records the value until the next prepare supplies a player.
        mediaPlayer = null;
        try {
            suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CCVideoCallbacker.callback(callback, 4);
    }

    @Override
    public void releaseCC() {
        stopCC();
        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCallback(ICCVideoCallback callback) {
        this.callback = callback;
    }

    public void onSaveStateWhenPause() {
        savedPosition = getCurrentPosition();
    }

    public void onRestoreWhenResume() {
        try {
            resume();
            // Same rule as resumeCC: a saved position of 0 is not restored.
            if (savedPosition > 0) {
                seekTo(savedPosition);
                savedPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(int value) {
        volume = value;
        if (mediaPlayer != null) {
            // The int is widened to float; MediaPlayer uses a 0.0 to 1.0 scale, so 0 mutes and 1
            // is full level.
            mediaPlayer.setVolume(value, value);
        }
    }

    @Override
    public View playerView() {
        return this;
    }
}
