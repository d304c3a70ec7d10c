/*
 * Shows a vlog tip as a portrait 9:16 content area sized from this view's measured height, with a
 * cover image on top, a copy of the cover behind it, and a video that plays through BTVideoPlayer
 * into a TextureView. loadVlogVideo resets state for each tip, starts the cover load and can start
 * playback. Player callbacks then move the UI between loading spinner, playing, paused, completed
 * and error/retry states. onFinishInflate must run first, because it looks up the child views and
 * creates the player. Measurement and cover loading can finish in either order, and each path
 * sizes the thumb once both sizes are known.
 */
package com.dw.btime.timelinetip.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.dto.timelinetip.TipResourceData;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnHlsCallback;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.List;

public class TimelineVLogPlayer extends RelativeLayout implements View.OnClickListener, OnHlsCallback, OnPlayStatusCallback {
    /**
     * Width over height for a portrait 9:16 frame, 0.5625. It turns the measured height into a
     * content width, and it is the threshold above which content counts as wider than the frame
     * and bgMaskLayout is shown.
     */
    public static final float VIDEO_SCALE = 9f / 16f; // 视频的宽高比（9:16）

    private RelativeLayout contentLayout;
    private FrameLayout bgMaskLayout;
    private TextureView textureView;
    private ImageView thumbView;
    private ImageView bgView;
    private AspectRatioFrameLayout videoContainer;
    private TextView changeButton;
    private TextView tipText;
    private ImageView playIcon;
    private SeekBar seekBar;
    private LinearLayout reloadLayout;
    private View maskView;

    private BTVideoPlayer videoPlayer;
    private ProgressBar progressBar;
    private String videoUrl;
    private String coverUrl;
    /**
     * Zero until the runnable posted in onFinishInflate runs. loadCover passes these as the
     * display size, so a cover requested before measurement asks for 0 by 0.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Intrinsic size of the last cover drawable. It stays zero until a cover arrives, and the
     * posted runnable skips thumb sizing while it is zero.
     */
    private int imageWidth;
    private int imageHeight;
    private TipResourceData resourceData;
    /**
     * Set only by onFirstFrameRender and reset for each tip. onPause reads it so the play icon
     * never appears before any video frame has been shown.
     */
    private boolean firstFrameRendered = false;
    /**
     * True once a cover drawable or a first video frame is on screen. showLoadError uses it to
     * choose white styling over the mask or assist-coloured styling without it.
     */
    private boolean coverLoaded = false;

    public TimelineVLogPlayer(Context context) {
        this(context, null);
    }

    public TimelineVLogPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineVLogPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All of these ids must exist in the inflated layout. Several of these views are later
        // dereferenced with no null check, for example bgMaskLayout, textureView and
        // videoContainer.
        contentLayout = findViewById(R.id.rl_content);
        textureView = findViewById(R.id.texture_view);
        thumbView = findViewById(R.id.thumb);
        bgView = findViewById(R.id.bg);
        bgMaskLayout = findViewById(R.id.fl_bg_mask);
        reloadLayout = findViewById(R.id.ll_reload);
        maskView = findViewById(R.id.view_mask);
        tipText = findViewById(R.id.tip_tv);
        changeButton = findViewById(R.id.change_btn);
        progressBar = findViewById(R.id.progress);
        playIcon = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.seek_bar);
        videoContainer = findViewById(R.id.surface_container);

        // Posted so it runs after layout, when the measured height is known. Example: a measured
        // height of 1600 gives viewWidth 1600 × 0.5625 = 900.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                //宽度按测量高度以9:16计算
                viewHeight = getMeasuredHeight();
                viewWidth = (int) (viewHeight * VIDEO_SCALE);

                if (viewWidth > 0 && viewHeight > 0) {
                    // Covers the case where the cover arrived before measurement. onCoverDrawable
                    // handles the opposite order.
                    if (imageHeight > 0 && imageWidth > 0) {
                        int[] imageSize = BitmapUtils.getFitInSize(imageWidth, imageHeight, viewWidth, viewHeight);
                        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                        // If getFitInSize returns a non-positive size, the thumb falls back to
                        // filling the whole content area.
                        if (imageSize[0] > 0 && imageSize[1] > 0) {
                            thumbParams.width = imageSize[0];
                            thumbParams.height = imageSize[1];
                        } else {
                            thumbParams.width = viewWidth;
                            thumbParams.height = viewHeight;
                        }
                        thumbView.setLayoutParams(thumbParams);
                    }

                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentParams.width = viewWidth;
                    contentParams.height = viewHeight;
                    contentLayout.setLayoutParams(contentParams);
                }
            }
        });

        // The player renders into textureView and reports to this view through both the
        // play-status and the HLS callbacks.
        PlayerParams playerParams = new PlayerParams();
        playerParams.setCacheMode(1);
        playerParams.setBufferToPlayback(1000);
        playerParams.setTextureView(textureView);
        videoPlayer = new BTVideoPlayer(getContext(), playerParams, Utils.DEBUG);
        videoPlayer.setOnPlayStatusCallback(this);
        videoPlayer.setOnHlsStatusCallback(this);
        // The change button is the retry action inside the reload panel; onClick handles it.
        changeButton.setOnClickListener(BTViewUtils.createInternalClickListener(this, 200L));
    }

    public void loadVlogVideo(AuthoringVlogTip tip, boolean needPlay) {
        displayLoading(false);

        // A null tip or null resource data shows the error panel and leaves resourceData, coverUrl
        // and videoUrl as they were from the previous tip.
        if (tip == null || tip.getResourceData() == null) {
            showLoadError();
            return;
        }

        resourceData = tip.getResourceData();
        // A new tip starts over with its cover shown and no first frame yet.
        firstFrameRendered = false;
        coverLoaded = false;
        // Cancels any fade left over from the previous tip. fadeOutThumb's fillAfter would
        // otherwise keep the thumb transparent.
        if (thumbView != null) {
            thumbView.clearAnimation();
            BTViewUtils.setViewVisible(thumbView);
        }
        coverUrl = tip.getThumb();
        videoUrl = resourceData.getUrl();
        //封面加载
        loadCover(coverUrl);

        BTViewUtils.setViewGone(reloadLayout);
        BTViewUtils.setViewGone(playIcon);
        // With needPlay false, the new URL is not handed to the player here and only the cover is
        // shown. Background music is paused before playback. The spinner stays up until onReady,
        // onPlay or onFirstFrameRender hides it.
        if (needPlay && videoPlayer != null) {
            //暂停背景音乐
            BBMusicHelper.bbPause();
            videoPlayer.setVideoUrl(videoUrl, FileConfig.getExoplayerCacheDir());
            videoPlayer.play();
            displayLoading(true);
        }
    }

    private void loadCover(String coverUrl) {
        // A null or empty URL starts no load, so the thumb keeps whatever drawable it already had.
        // The result arrives later through coverTarget.
        if (!TextUtils.isEmpty(coverUrl)) {
            FileItem fileItem = new FileItem(0, 0, 0, "tag_video_cover");
            fileItem.setData(coverUrl);
            fileItem.displayWidth = viewWidth;
            fileItem.displayHeight = viewHeight;
            BTImageLoader.loadImage(getContext(), fileItem, coverTarget);
        }
    }

    private void showLoadError() {
        if (changeButton != null) {
            changeButton.setText(R.string.str_cc_player_refresh);
        }
        if (tipText != null) {
            tipText.setText(R.string.unable_to_play_video);
        }

        // The reload panel replaces the play icon. Its text and colours depend on whether a
        // picture is visible behind it.
        BTViewUtils.setViewGone(playIcon);
        BTViewUtils.setViewVisible(reloadLayout);
        // With a cover or frame behind the panel, the dark mask is shown with white text.
        // Otherwise the mask is hidden and assist-coloured text with the other retry background is
        // used.
        if (coverLoaded) {
            BTViewUtils.setViewVisible(maskView);
            changeButton.setBackgroundResource(R.drawable.shape_timeline_vlog_player_retry);
            changeButton.setTextColor(getResources().getColor(R.color.text_white));
            tipText.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            BTViewUtils.setViewGone(maskView);
            changeButton.setBackgroundResource(R.drawable.shape_timeline_vlog_player_retry_black);
            changeButton.setTextColor(getResources().getColor(R.color.text_assist));
            tipText.setTextColor(getResources().getColor(R.color.text_assist));
        }

        displayLoading(false);
        // Removes the tap-to-toggle listeners so taps on the video area do nothing while in the
        // error state. onPlay installs them again.
        bgMaskLayout.setOnClickListener(null);
        textureView.setOnClickListener(null);
    }

    public void displayLoading(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(progressBar);
        } else {
            BTViewUtils.setViewGone(progressBar);
        }
    }

    public void videoOnResume() {
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }

    public void videoOnPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause(true);
        }
    }

    public void videoOnStop() {
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
    }

    /**
     * Only loadResult acts. Errors and placeholders are ignored, so the thumb keeps its current
     * content.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable target, int token) {
            onCoverDrawable(target, token);
        }

        @Override
        public void loadError(Drawable degradeDrawable, int token) {
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int token) {

        }

        public void onCoverDrawable(Drawable drawable, int token) {
            if (thumbView == null || drawable == null) {
                return;
            }
            coverLoaded = true;
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            // Example: a 1080×1080 cover gives 1.0 > 0.5625, so the mask layout is shown. A
            // 720×1280 cover gives exactly 0.5625, which is not greater, so it is gone.
            BTViewUtils.setViewVisibleOrGone(bgMaskLayout, imageWidth * 1.0f / imageHeight > VIDEO_SCALE);

            // Sizing waits for measurement if the cover arrives first; the posted runnable then
            // applies it.
            if (viewWidth > 0 && viewHeight > 0) {
                int[] imageSize = BitmapUtils.getFitInSize(imageWidth, imageHeight, viewWidth, viewHeight);
                RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                if (imageSize[0] > 0 && imageSize[1] > 0) {
                    thumbParams.width = imageSize[0];
                    thumbParams.height = imageSize[1];
                } else {
                    thumbParams.width = viewWidth;
                    thumbParams.height = viewHeight;
                }
                thumbView.setLayoutParams(thumbParams);
            }
            thumbView.setImageDrawable(drawable);
            //background
            bgView.setImageDrawable(drawable);
        }
    };

    //---OnPlayStatusCallback-------------------------------------------------------------------------------------
    @Override
    public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Example: a 1280×720 video with a pixel ratio of 1.0 gives an aspect ratio of 1280 / 720
        // ≈ 1.78. FIT mode then fits that ratio inside the container.
        videoContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        videoContainer.setAspectRatio((width * pixelWidthHeightRatio) / height);

        FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        textureParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textureParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textureView.setLayoutParams(textureParams);

        // Same wider-than-9:16 rule as for the cover, now applied to the decoded video size.
        BTViewUtils.setViewVisibleOrGone(bgMaskLayout, width * 1.0f / height > VIDEO_SCALE);
        return true;
    }

    @Override
    public void onFirstFrameRender() {
        //1 首帧渲染完成
        firstFrameRendered = true;
        // A rendered frame now serves as the picture behind the error panel, so later errors use
        // the white styling.
        coverLoaded = true;
        displayLoading(false);
        // The cover fades away only once real video is on screen, which avoids a blank gap.
        fadeOutThumb();
    }

    @Override
    public void onReady() {
        //2 播放器准备就绪
        displayLoading(false);
    }

    @Override
    public void onLoading() {
        //3 缓冲中
        displayLoading(true);
    }

    @Override
    public void onPlay() {
        //4 播放开始时调用UI
        displayLoading(false);
        BTViewUtils.setViewGone(playIcon);
        BTViewUtils.setViewGone(maskView);
        // Tap-to-toggle is enabled only after playback has actually started.
        bgMaskLayout.setOnClickListener(BTViewUtils.createInternalClickListener(this, 200L));
        textureView.setOnClickListener(BTViewUtils.createInternalClickListener(this, 200L));
    }

    @Override
    public void onPause() {
        // A pause before any frame was drawn leaves the cover without a play icon.
        if (firstFrameRendered) {
            BTViewUtils.setViewVisible(playIcon);
        }
    }

    @Override
    public void onComplete(boolean isFailed) {
        displayLoading(false);
        // Runs whether or not playback failed. The thumb returns fully visible because
        // fadeOutThumb's end listener already cleared its animation.
        BTViewUtils.setViewVisible(playIcon);
        BTViewUtils.setViewVisible(thumbView);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onProgress(long currentPositionMs, long totalDurationMs) {
        if (seekBar != null && totalDurationMs > 0) {
            // Position is scaled to 0–100. Example: 30000 ms of 120000 ms gives 25.
            seekBar.setProgress((int) (currentPositionMs * 100 / totalDurationMs));
            // The seek bar is only revealed for durations over 500 ms. Shorter ones update
            // progress but leave its visibility unchanged.
            if (totalDurationMs > 500) {
                BTViewUtils.setViewVisible(seekBar);
            }
        }
    }

    @Override
    public void onBufferProgress(long totalDurationMs, long bufferedPositionMs, int bufferedPercentage) {
        // The buffered percentage is used directly as secondary progress; negative values are
        // skipped.
        if (seekBar != null && bufferedPercentage >= 0) {
            seekBar.setSecondaryProgress(bufferedPercentage);
        }
    }

    @Override
    public void onError(Exception error) {
        showLoadError();
    }

    @Override
    public void onFormatSelect(int bitrate) {

    }

    @Override
    public void onVideoDefinitionList(List<Format> formatList) {

    }

    @Override
    public void onSeekDone() {

    }

    @Override
    public void onClick(View view) {
        // A tap on the video area toggles playback, while the change button retries.
        switch (view.getId()) {
            case R.id.fl_bg_mask:
            case R.id.texture_view:
                togglePlayPause();
                break;
            case R.id.change_btn:
                if (videoPlayer != null) {
                    // Retry calls play on the existing player, which reuses whatever URL it was
                    // last given, and hides the reload panel while the spinner shows.
                    videoPlayer.play();
                    displayLoading(true);
                    BTViewUtils.setViewGone(reloadLayout);
                }
                break;
        }
    }

    //To fade out thumb when the playback first start
    private void fadeOutThumb() {
        if (thumbView != null) {
            AlphaAnimation animation = BTViewUtils.alphaOut(300);
            // fillAfter keeps the thumb transparent after the fade until the end listener hides
            // it.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thumbView.clearAnimation();
                    BTViewUtils.setViewGone(thumbView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Drops any running animation so the new fade starts from the beginning.
            thumbView.clearAnimation();
            thumbView.startAnimation(animation);
        }
    }

    private void togglePlayPause() {
        if (videoPlayer != null) {
            // Only the player is driven here. The icon, mask and spinner change later through the
            // onPlay and onPause callbacks.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            } else {
                videoPlayer.play();
            }
        }
    }
}
