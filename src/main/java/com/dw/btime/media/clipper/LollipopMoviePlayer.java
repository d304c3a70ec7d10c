/*
 * Plays a video inside a clipping screen by tying a BTVideoPlayer, which renders into a texture
 * view, to a MovieControllerOverlay that owns the clip range, the play state and the seek and trim
 * controls. The constructor builds both views but waits until the container has been laid out
 * before it creates the player, loads the URI and optionally starts playback. A self-reposting
 * progress runnable on the handler then pushes positions into the overlay and pauses at the clip
 * end. Overlay callbacks and lifecycle calls drive the player, while the player's status callbacks
 * decide what the overlay shows.
 */
package com.dw.btime.media.clipper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.util.Utils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;

public class LollipopMoviePlayer extends BaseMoviePlayer implements ControllerOverlay.Listener{
    private final Uri mUri;
    private final ViewGroup mContainer;
    private AutoFixedTextureView mVideoSurface;
    private BTVideoPlayer player;
    private VideoClipper clipper;

    private int clipStartTime;
    private int clipEndTime;

    private boolean isSeeking;
    private long pauseTime;
    private boolean wasPlaying;
    private boolean playbackEnabled = true;

    /**
     * Ticks are aligned to multiples of this value, so positions are reported near each 500 ms
     * boundary.
     */
    private int updateIntervalMs = 500; //更新进度条的间隔
    /**
     * Reposts itself on every run and only stops when handler callbacks are removed in onPause,
     * onDestroy or restartPlayback. When the player is not playing, currentPos stays 0, so the
     * overlay is left untouched and the next tick is a full interval away.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentPos = 0;
            if (player != null && player.isPlaying()) {
                currentPos = updateProgress(false);
            }
            int clipEndTime = mController.getClipEndTime();
            if (clipEndTime > 0) {
                if (currentPos >= clipEndTime) {
                    if (player != null && player.isPlaying()) {
                        pausePlayer();
                    }
                    // Once the position is at or past the clip end the player is paused, but
                    // polling continues so a later play is tracked again.
                    mHandler.postDelayed(progressUpdater, updateIntervalMs - currentPos % updateIntervalMs);
                } else {
                    // Waits until the next interval boundary, but never past the clip end, so the
                    // pause lands close to it. For example, at position 1200 with end 1350, delay
                    // is 300 and mils is 150, so the next tick runs in 150 ms.
                    int delay = updateIntervalMs - currentPos % updateIntervalMs;
                    int mils = clipEndTime - currentPos;
                    if (delay < mils) {
                        mHandler.postDelayed(progressUpdater, delay);
                    } else {
                        mHandler.postDelayed(progressUpdater, mils);
                    }
                }
            } else {
                mHandler.postDelayed(progressUpdater, updateIntervalMs - currentPos % updateIntervalMs);
            }
        }
    };

    LollipopMoviePlayer(View rootView, MainActivity context, Uri videoUri, boolean canReplay,
                        int minDuration, int clpStart, int clpEnd, int videoWidth, int videoHeight, int videoDuration,
                        boolean showPlayIcon, MovieControllerOverlay.OnClipListener onClipListener,
                        int left, int right, boolean isBackforward, final VideoClipper clipper,
                        final TMediaInfo mediaInfo, final boolean needVolume, boolean isOverlayShow) {
        mContext = context;
        this.isOverlayShow = isOverlayShow;
        mHandler = new PlayerHandler(context);
        mContainer = (ViewGroup) rootView;
        mVideoSurface = new AutoFixedTextureView(mContext);
        mUri = videoUri;
        this.clipper = clipper;
        this.clipStartTime = clpStart;
        this.clipEndTime = clpEnd;
        // The overlay is created before the surface's touch listener and before the posted setup,
        // both of which call it.
        mController = new MovieControllerOverlay(mContext, mUri, videoWidth, videoHeight, videoDuration,
                showPlayIcon, left, right, isBackforward, mediaInfo, needVolume);
        // Returning false leaves the touch unconsumed after the overlay toggles play state.
        mVideoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mController != null) {
                    mController.setPlayClick(true);
                    // 点击屏幕播放/暂停
                    mController.changePlayState();
                }
                return false;
            }
        });
        // Starts at 1x1; layoutVideoView gives it its real size once the player reports the video
        // size.
        mContainer.addView(mVideoSurface, new RelativeLayout.LayoutParams(1, 1));
        mContainer.addView(mController.getView());
        // Posting defers this work until the container has been measured, so its width and height
        // are real. The height left for video excludes the space the overlay reserves.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                int origViewWidth = mContainer.getWidth();
                int origViewHeight = mContainer.getHeight()-mController.calculateSpace();
                initPlayer(origViewWidth, origViewHeight);

                mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
                mAudioBecomingNoisyReceiver.register();

                // Asks the system music service to pause; a SecurityException from the broadcast
                // is swallowed.
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                try {
                    context.sendBroadcast(intent);
                } catch (SecurityException e) {
                    //do nothing
                }

                setVideoUri(mUri);
                // Autoplay happens only when the overlay is not shown. It resumes from the stored
                // clip start if one was passed in.
                if (!isOverlayShow) {
                    restartPlayback(false);
                }
            }
        });
        mController.setListener(this);
        mController.setOnClipListener(onClipListener);
        mController.setCanReplay(canReplay);
        mController.setMaxClipDuration(minDuration);
        mController.setMinClipDuration(minDuration);
    }

    /**
     * Stops and releases any earlier player, ignoring errors, before building a new one. The
     * available size is captured for the size callback.
     */
    private void initPlayer(final int origVideoWidth, final int origVideoHeight) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignored) {
            }
        }
        PlayerParams params = new PlayerParams();
        params.setCacheMode(0);
        params.setTextureView(mVideoSurface);
        player = new BTVideoPlayer(mContext, params, Utils.DEBUG);
        player.setOnPlayStatusCallback(new SimpleOnPlayStatusCallback() {

            @Override
            public boolean onVideoSizeChanged(int videoWidth, int videoHeight, int rotaion, float displayRatio) {
                int width = videoWidth;
                int height = videoHeight;
                // Display aspect ratio is pixel width scaled by displayRatio, divided by height;
                // for example, 1920x1080 at 1.0 gives about 1.78.
                float ratio = (width*displayRatio) / height;
                layoutVideoView(width, height, ratio, origVideoWidth, origVideoHeight);
                return true;
            }

            @Override
            public void onPlay() {
                super.onPlay();
                if (mController != null) {
                    mController.showPlaying();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                if (mController != null) {
                    int clipEndTime = mController.getClipEndTime();
                    // Shows the ended state only when a clip end is set and has been reached;
                    // otherwise it shows paused.
                    if (clipEndTime > 0 && player.getVideoPosition() >= clipEndTime) {
                        mController.showEnded();
                    } else {
                        mController.showPaused();
                    }
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                if (mController != null) {
                    int clipEndTime = mController.getClipEndTime();
                    // With no clip end set (0), every position satisfies this test, so a stop then
                    // shows the ended state.
                    if (player.getVideoPosition() >= clipEndTime) {
                        mController.showEnded();
                    } else {
                        mController.showPaused();
                    }
                }
            }

            @Override
            public void onComplete(boolean loop) {
                super.onComplete(loop);
                if(mController != null){
                    mController.showEnded();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != e)
                    BTLog.e("VideoClip", e.getMessage() + "\n" + LogUtils.getStackTraceString(e));
                // The overlay gets an empty message, and the readable text comes from the tip
                // shown next.
                mController.showErrorMessage("");
                CommonUI.showTipInfo(mContext, R.string.err_video_file);
            }
        });
    }

    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    private void setVideoUri(Uri uri) {
        if (player == null) {
            return;
        }
        player.setVideoUrl(uri, null);
    }

    /**
     * Wide or square video fills the available width, and its height follows from the ratio; tall
     * video fills the height minus 40dp, and its width follows from the ratio. For example, width
     * 1080 at ratio 1.78 gives height 606; with 1500 available, the top margin is 447 plus the top
     * bar height.
     */
    private void layoutVideoView(int video_width, int video_height, float ratio, int origVideoWidth, int origVideoHeight) {
        if (video_width >= video_height) {
            int playerWidth = origVideoWidth;
            int playerHeight = (int) (playerWidth / ratio);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
            int topMargin = origVideoHeight-playerHeight;
            // A video taller than the space is pinned at the very top, without the top bar offset.
            if (topMargin < 0) {
                topMargin = 0;
            } else {
                topMargin = topMargin/2 + mController.getTopBarHeight();
            }
            lp.setMargins(0, topMargin, 0, 0);
            mVideoSurface.setLayoutParams(lp);
        } else if (video_width < video_height) {
            // 上下各预留20dp空间
            int playerHeight = origVideoHeight -BTScreenUtils.dp2px(mContext, 40);
            int playerWidth = (int) (playerHeight* ratio);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            lp.topMargin = BTScreenUtils.dp2px(mContext, 20) + mController.getTopBarHeight();
            mVideoSurface.setLayoutParams(lp);
        }
    }

    /**
     * The trim and clip getters all delegate to the overlay, which owns those positions.
     */
    @Override
    public int getLeftTrimBarLeft() {
        return  mController.getLeftTrimBarLeft();
    }

    @Override
    public int getRightTrimBarLeft() {
        return  mController.getRightTrimBarLeft();
    }

    @Override
    public int getThumbnailScrollX() {
        return mController.getThumbnailScrollX();
    }

    @Override
    public int getClipBeginTime() {
        return mController.getClipBeginTime();
    }

    @Override
    public int getClipEndTime() {
        return mController.getClipEndTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState3) {
        if (player != null) {
            player.onSaveInstanceState(outState3);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle icicle) {
        if (player != null) {
            player.onRestoreInstanceState(icicle);
        }
    }

    /**
     * Stops progress ticks, records whether the video was playing and timestamps the pause for
     * onResume.
     */
    @Override
    public void onPause() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try{
            if (player != null) {
                wasPlaying = player.isPlaying();
                player.onPause(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        pauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        try{
            if (player != null) {
                // 后台切回来，超时不需要自动播放
                if(wasPlaying && !isOverlayShow && (SystemClock.elapsedRealtime() - pauseTime < 3*60*1000)){
                    player.onResume(true);
                }else{
                    player.onResume(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Restarts the progress ticks that onPause removed.
        if (mHandler != null) {
            mHandler.post(progressUpdater);
        }
    }

    /**
     * Clearing the handler first keeps a queued tick from touching the released player. The
     * receiver and overlay teardown share one try, so if unregister throws, the overlay is not
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try{
            if (player != null){
                player.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            mAudioBecomingNoisyReceiver.unregister();
            mController.destroy();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 without updating the overlay while a seek drag is in progress. With fromClipStart,
     * it reports the stored clip start and clip length instead of the player's position and full
     * duration.
     */
    private int updateProgress(boolean fromClipStart) {
        int currentPos = 0;
        int duration = 0;
        if (isSeeking) {
            return 0;
        }
        if (fromClipStart) {
            currentPos = clipStartTime;
            duration = clipEndTime - clipStartTime;
        } else {
            if (player != null) {
                currentPos = (int) player.getVideoPosition();
                duration = (int) player.getVideoDuration();
            }
        }
        mController.setTimes(currentPos, duration, playbackEnabled);
        return currentPos;
    }

    /**
     * With fromStart false and a stored clip range, it seeks to the stored clipStartTime;
     * otherwise it seeks to the overlay's current clip begin. Either way, callbacks are cleared
     * before progress is reposted, so only one ticker runs.
     */
    private void restartPlayback(boolean fromStart) {
        final String scheme = mUri != null ? mUri.getScheme() : "";
        // For http and rtsp sources the overlay shows loading instead of playing.
        final boolean isLiveStream = "http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme);
        if (isLiveStream) {
            mController.showLoading();
        } else {
            mController.showPlaying();
        }
        boolean fromClip = false;
        int currentPos = 0;
        if (!fromStart && (clipStartTime > 0 || clipEndTime > 0)) {
            currentPos = clipStartTime;
            fromClip = true;
        } else {
            currentPos = mController.getClipBeginTime();
        }
        if (player != null) {
            player.seek(currentPos, true);
        }
        updateProgress(fromClip);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(progressUpdater);
        }
    }

    /**
     * Starts playback and refreshes the overlay at once rather than waiting for the next tick.
     */
    private void startPlayback() {
        if (player != null) {
            player.play();
        }
        mController.showPlaying();
        updateProgress(false);
    }

    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        mController.showPaused();
    }

    @Override
    public void onPlayPause() {
        if (player != null && player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        mController.setPlayClick(false);
        if (player != null) {
            player.onStop();
        }
    }

    /**
     * isSeeking is set before pausing, so updateProgress ignores positions during the drag.
     */
    @Override
    public void onSeekStart() {
        isSeeking = true;
        pausePlayback();
    }

    @Override
    public void onSeekMove(int time) {
        if (player != null) {
            player.seek(time, false);
        }
    }

    /**
     * Clears the seek flag and seeks to the overlay's begin time rather than to the dragged time.
     */
    @Override
    public void onSeekEnd(int time) {
        isSeeking = false;
        restartPlayback(true);
    }

    @Override
    public void onShown() {
        updateProgress(false);
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onReplay() {
        restartPlayback(true);
    }

    /**
     * Seeks to the picked time, then pauses if the overlay reports that playback was running.
     */
    @Override
    public void onScroll(int durationPicked, boolean isPlaying) {
        if (player != null) {
            player.seek(durationPicked);
        }
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    protected void handlePlay() {
        startPlayback();
    }

    @Override
    protected void handlePause() {
        pausePlayback();
    }

    /**
     * Does nothing when there is no player, whereas onPlayPause still calls startPlayback and
     * updates the overlay.
     */
    @Override
    protected void handlePlayAndPause() {
        if (player != null) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    protected void handleNoisy() {
        pausePlayback();
    }
}
