/*
 * Plays a silent, looping guide video from the app's assets into a texture view, with a cover
 * image shown until the player is ready. The constructor measures the real screen and sizes the
 * cover so it crops the same way the video will. initVideoPlay must be called to create the
 * player; play and pauseVideo only forward to it and do nothing before that. Once the real video
 * size is known, onVideoSizeChanged picks a fill mode from the screen and video ratios, and
 * onError brings the cover back and logs the failure. destroy releases the player and drops both
 * views.
 */
package com.dw.btime.login.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.util.BTViewUtils;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;

import java.util.HashMap;

public class GuideVideoPlayUtils {
    private ImageView coverView;
    private AutoFixedTextureView textureView;
    private BTVideoPlayer player;
    private int screenWidth;
    private int screenHeight;
    /**
     * Used to size the cover before the real video size is known; onVideoSizeChanged repeats the
     * same comparison with the actual source dimensions.
     */
    private final float videoAspectRatio = 0.5622189f; //原视频宽高比
    public GuideVideoPlayUtils(AutoFixedTextureView textureView, ImageView imageView) {
        this.textureView = textureView;
        this.coverView = imageView;
        if (coverView != null) {
            // These sizes are fallbacks; the real display size from WindowManager, which includes
            // the system bars, replaces them when it is available, and any exception keeps the
            // fallback.
            screenWidth = BTScreenUtils.getScreenWidth(coverView.getContext());
            screenHeight = BTScreenUtils.getScreenHeight(coverView.getContext(), true);
            try {
                WindowManager wm = (WindowManager) coverView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Point point = new Point();
                if (wm != null) {
                    wm.getDefaultDisplay().getRealSize(point);
                    screenWidth = point.x;
                    screenHeight = point.y;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            float screenRatio = (float) screenWidth / (float) screenHeight;
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (layoutParams != null) {
                // A screen wider than the video fills its width: 1080x1920 gives 0.5625 > 0.5622,
                // so the cover is 1080 wide and 1920 tall. A 1080x2340 screen (0.4615) fills its
                // height instead, giving a cover 2340 tall and 1315 wide that is cropped at the
                // sides.
                if (screenRatio > videoAspectRatio) {
                    //填充宽，高裁剪
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) ((float)screenWidth / videoAspectRatio);
                } else {
                    //填充高，宽裁剪
                    layoutParams.height = screenHeight;
                    layoutParams.width = (int) ((float)screenHeight * videoAspectRatio);
                }
                coverView.setLayoutParams(layoutParams);
            }
        }
        // The cover stays visible until onReady hides it.
        DWViewUtils.setViewVisible(coverView);
    }

    /**
     * After destroy, play and pauseVideo do nothing because player is null, and the null
     * textureView makes onVideoSizeChanged return early.
     */
    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        textureView = null;
        coverView = null;
    }

    public void pauseVideo() {
        if (player != null) {
            player.pause();
        }
    }

    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void initVideoPlay(Context context) {
        PlayerParams playerParams = new PlayerParams();
        playerParams.setAllow4GBuffer(true)
                .setAutoAdjustSurface(false)
                .setCacheMode(0).setLoop(true, -1);
        playerParams.setBufferToPlayback(1500);
        playerParams.setAllowCrossProtocolRedirects(true);

        player = new BTVideoPlayer(context, playerParams);
        // Volume 0 keeps the guide video silent.
        player.setVolume(0f);
        player.setOnPlayStatusCallback(new OnPlayStatusCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onReady() {
                // Hides the cover once the player is ready, so the video shows through.
                BTViewUtils.setViewGone(coverView);
            }

            @Override
            public void onFirstFrameRender() {
            }

            @Override
            public void onPlay() {
                BTLog.d("GuideVideoPlayUtils", "onPlay");
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onBufferProgress(long bufferPosition, long bufferDuration, int bufferPercent) {
            }

            @Override
            public boolean onVideoSizeChanged(int sourceWidth, int sourceHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (textureView == null) return true;
                float screenRatio = (float) screenWidth / (float) screenHeight;
                float videoRatio = (float) sourceWidth / (float) sourceHeight;
                if (screenRatio > videoRatio) {
                    //填充宽，高裁剪
                    textureView.setResizeMode(1,false, 0);
                } else {
                    //填充高，宽裁剪
                    textureView.setResizeMode(2,false, 0);
                }
                // The ratio includes the pixel aspect, so a 720x1280 source with a pixel ratio of
                // 1.0 gives 0.5625.
                textureView.setAspectRatio(sourceWidth * pixelWidthHeightRatio / sourceHeight);
                return true;
            }

            @Override
            public void onProgress(long currentPosition, long duration) {
            }

            @Override
            public void onComplete(boolean loopFinished) {

            }

            @Override
            public void onError(Exception e) {
                // On error the cover comes back in place of the video, and the cause and message
                // are sent to analytics as one string.
                BTViewUtils.setViewVisible(coverView);
                if (e != null) {
                    HashMap map = new HashMap<>();
                    String msg = e.getMessage();
                    map.put("error", e.getCause() + "\n" + msg);
                    AliAnalytics.logDev("guide_page_video_play", "play_video_error", map);
                }
            }

            @Override
            public void onSeekDone() {

            }
        });
        // The source is a file bundled in the app's assets.
        player.setVideoUrl("file:///android_asset/guide_video.mp4");
        player.setTextureView(textureView);
        player.play();
    }
}
