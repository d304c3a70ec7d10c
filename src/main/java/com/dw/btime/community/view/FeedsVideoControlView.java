/*
 * An overlay of playback controls for a feed video. It looks up its child views in
 * onFinishInflate, so those fields stay null until the layout is inflated. Taps, back, play
 * toggles and seek-bar releases go out through the listener set by setUiChangedListener, which
 * does nothing until one is set. The host drives the display back through
 * startLoading/stopLoading, updatePlayStatus, updateProgress, updateBufferd and toggleControl. The
 * seeking and pendingProgress fields link user drags to later progress updates, and fitLiuHai
 * stores the notch values that loadThumb later uses to size the thumbnail, so it should be called
 * first.
 */
package com.dw.btime.community.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.utils.FeedVideoAnimationHelp;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.dto.community.PictureInfo;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class FeedsVideoControlView extends RelativeLayout {

    private ImageView backButton;
    private ImageView loadingIcon;
    private ValueAnimator loadingAnimator;
    private View thumbContainer;
    private ImageView thumb;
    private ImageView playButton;
    private View bottomBar;
    private SeekBar seekBar;
    private TextView durationText;
    private OnVideoUIChangedListener uiChangedListener;
    /**
     * True from the start of a user drag on the seek bar until its release; while it is set,
     * updateProgress computes a value but leaves the bar and text alone.
     */
    private boolean seeking = false;
    /**
     * Percent the user released the seek bar at, or -1 for none; the next updateProgress with a
     * positive duration shows it once instead of the player's position, which may not have moved
     * yet.
     */
    private int pendingProgress = -1;
    private ImageView smallPlayButton;
    /**
     * Set by fitLiuHai and read in adjustThumbSize; when true, tall thumbnails are padded above
     * the bottom bar.
     */
    private boolean bottomInset;
    private int notchHeight;

    /**
     * Receives the loaded thumbnail and puts it into the thumb view; the load source is ignored.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadedFrom) {
            setThumbDrawable(result, loadedFrom);
        }

        public void setThumbDrawable(Drawable result, int loadedFrom) {
            if (thumb != null) {
                thumb.setImageDrawable(result);
            }
        }
    };

    public FeedsVideoControlView(Context context) {
        super(context);
    }

    public FeedsVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiChangedListener != null) {
                    uiChangedListener.onBack();
                }
            }
        });
        loadingIcon = (ImageView) findViewById(R.id.loading_iv);
        thumbContainer = findViewById(R.id.thumb_container);
        thumb = (ImageView) findViewById(R.id.thumb);
        durationText = (TextView) findViewById(R.id.right_tv);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.play_btn);
        smallPlayButton = (ImageView) findViewById(R.id.play_small_btn);
        bottomBar = findViewById(R.id.bottom_bar);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiChangedListener != null) {
                    uiChangedListener.togglePlay();
                }
            }
        };
        smallPlayButton.setOnClickListener(onClickListener);
        playButton.setOnClickListener(onClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only acts if a drag was started, so a stray stop does not fire onSeek.
                if (seeking) {
                    int progress = seekBar.getProgress();
                    if (uiChangedListener != null) {
                        uiChangedListener.onSeek(progress);
                    }
                    // Kept so the next progress update shows the released position rather than
                    // jumping back before the player catches up.
                    pendingProgress = progress;
                    seeking = false;
                }
            }
        });
        initGestures();
    }

    /**
     * Shows a bar that grows from zero to full screen width every 600 ms and restarts without end,
     * hiding the seek bar meanwhile. The animator is built once, with the screen width at the
     * first call.
     */
    public void startLoading() {
        setLoadingWidth(0);
        DWViewUtils.setViewVisible(loadingIcon);

        if (loadingAnimator == null) {
            int width = BTScreenUtils.getScreenWidth(getContext());
            loadingAnimator = ValueAnimator.ofInt(0, width);
        }
        // Clearing old listeners stops repeated calls from stacking update callbacks on the reused
        // animator.
        loadingAnimator.removeAllUpdateListeners();
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Guards the cast of the animated value so a bad value only logs instead of
                // crashing the animation frame.
                try {
                    int value = (int) animation.getAnimatedValue();
                    setLoadingWidth(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setDuration(600);
        loadingAnimator.start();
        // INVISIBLE rather than GONE keeps the seek bar's space, so the layout does not shift
        // while loading.
        DWViewUtils.setViewInVisible(seekBar);
    }

    /**
     * Cancels rather than discards the animator, so startLoading reuses it.
     */
    public void stopLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        DWViewUtils.setViewGone(loadingIcon);
        DWViewUtils.setViewVisible(seekBar);
    }

    private void setLoadingWidth(int width) {
        if (loadingIcon != null) {
            // Assumes the loading icon sits in a FrameLayout; another parent type would throw a
            // ClassCastException here.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingIcon.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                loadingIcon.setLayoutParams(lp);
            }
        }
    }

    private void initGestures() {
        // onDown returns true so the detector receives the rest of the gesture;
        // onSingleTapConfirmed fires only after the double-tap window passes, so a double tap
        // never also reports a single tap.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (uiChangedListener != null) {
                    uiChangedListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (uiChangedListener != null) {
                    uiChangedListener.onSingleTap();
                }
                return true;
            }
        });

        // Touches the detector does not consume return false, so they fall through to normal
        // handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Paints the thumb black first so an earlier video's frame never shows while the new image
     * loads. Only when both arguments are non-null does it set the request's display size to the
     * screen size and resize the thumb; the load is issued in every case.
     */
    public void loadThumb(FileItem fileItem, PictureInfo pictureInfo) {
        clearThumb();
        if (fileItem != null && pictureInfo != null) {
            fileItem.displayWidth = BTScreenUtils.getScreenWidth(getContext());
            fileItem.displayHeight = BTScreenUtils.getScreenHeight(getContext());
            // A missing width or height becomes 0, which makes adjustThumbSize skip resizing.
            int imgWidth = pictureInfo.getWidth() == null ? 0 : pictureInfo.getWidth().intValue();
            int imgHeight = pictureInfo.getHeight() == null ? 0 : pictureInfo.getHeight().intValue();
            adjustThumbSize(imgWidth, imgHeight);
        }
        ImageLoaderUtil.loadImage(this, fileItem, thumbTarget);
    }


    /**
     * Portrait images (ratio below 0.75) fill the height; others fill the width. For example, a
     * 1920x1080 image has ratio 1.78, so on a 1080-wide screen it gets 1080x607. A 1080x1920 image
     * (ratio 0.5625) with maxHeight 2340 gets width 1316, which is already wider than 1080, so it
     * stays 1316x2340.
     */
    private void adjustThumbSize(int oriWidth, int oriHeight) {
        if (oriWidth > 0 && oriHeight > 0) {
            float ratio = oriWidth * 1f / oriHeight;
            int maxHeight = BTScreenUtils.getRealScreenHeight(getContext());
            int maxWidth = BTScreenUtils.getScreenWidth(getContext(), true);

            int height, width;
            // Padding is reset first so a previous bottom padding does not carry over to this
            // image.
            if (ratio < 3f / 4) {
                thumbContainer.setPadding(0, 0, 0, 0);
                if (bottomInset) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.feeds_video_bottom_height);
                    // The bottom bar's height is taken off the usable height, but the notch height
                    // is added back.
                    maxHeight = maxHeight - padding + notchHeight;
                    thumbContainer.setPadding(0, 0, 0, padding);
                }
                height = maxHeight;
                width = (int) (height * ratio);
                // If filling the height would leave the image narrower than the screen, fill the
                // width instead and let the height overflow.
                if (maxWidth > width) {
                    width = maxWidth;
                    height = (int) (width / ratio);
                }
            } else {
                thumbContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.feeds_video_center_bottom));
                width = maxWidth;
                height = (int) (width / ratio);
            }
            if (thumb != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumb.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    thumb.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private void clearThumb() {
        if (thumb != null) {
            thumb.setImageDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    public void setUiChangedListener(OnVideoUIChangedListener uiChangedListener) {
        this.uiChangedListener = uiChangedListener;
    }

    public void hideThumb() {
        DWViewUtils.setViewGone(thumbContainer);
    }

    public void showThumb() {
        DWViewUtils.setViewVisible(thumbContainer);
    }

    /**
     * The large play button appears only when playback is stopped at the end; during play or a
     * mid-video pause it stays hidden. The small button always reflects the play state.
     */
    public void updatePlayStatus(boolean isPlaying, boolean isEnd) {
        if (playButton != null) {
            if (isPlaying) {
                playButton.setImageResource(R.drawable.ic_feeds_video_stop);
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setImageResource(R.drawable.ic_feeds_video_play);
                if (isEnd) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
        }

        if (smallPlayButton != null) {
            smallPlayButton.setImageResource(isPlaying ? R.drawable.ic_feeds_video_small_pause : R.drawable.ic_feeds_video_small_play);
        }
    }

    public void setDuration(long duration) {
        String s = MusicUtils.getDurationString(duration);
        if (durationText != null && !TextUtils.isEmpty(s)) {
            durationText.setText(s);
        }
    }

    /**
     * Progress is a percent: 30000 of 120000 gives 25. The multiplication is done in long before
     * the cast, so long positions do not overflow. A pending seek position overrides the value
     * once and is then cleared. With a zero or negative duration, the bar is untouched and 0 is
     * returned. The computed value is returned even while the user is dragging.
     */
    public int updateProgress(final long current, final long duration) {
        String currentPosition = MusicUtils.getDurationString(current);
        String totalDuration = MusicUtils.getDurationString(duration);
        int progress = 0;
        if (seekBar != null && duration > 0) {
            progress = (int) (current * 100 / duration);
            if (pendingProgress >= 0) {
                progress = pendingProgress;
                pendingProgress = -1;
            }
            // While the user drags the seek bar, leave the bar and the time text untouched
            if (seeking) {
                return progress;
            }
            seekBar.setProgress(progress);
        }

        // The time text is written whenever both formatted strings are non-empty, even when the
        // bar was skipped for a zero duration.
        if (durationText != null && !TextUtils.isEmpty(totalDuration) && !TextUtils.isEmpty(currentPosition)) {
            durationText.setText(currentPosition + "/" + totalDuration);
        }
        return progress;
    }

    /**
     * Negative buffer percents are ignored, so the previous buffered mark stays.
     */
    public void updateBufferd(int percent) {
        if (seekBar == null) {
            return;
        }
        if (percent >= 0) {
            seekBar.setSecondaryProgress(percent);
        }
    }

    /**
     * Animates the bottom bar in or out. The large play button is shown with the bar only when not
     * playing, and it is always hidden with the bar.
     */
    public void toggleControl(boolean isShow, boolean isPlaying) {
        FeedVideoAnimationHelp feedVideoAnimationHelp = new FeedVideoAnimationHelp(getContext());
        if (isShow) {
            feedVideoAnimationHelp.startInAnimation(bottomBar);
            if (isPlaying) {
                DWViewUtils.setViewGone(playButton);
            }else{
                DWViewUtils.setViewVisible(playButton);
            }
        } else {
            feedVideoAnimationHelp.startOutAnimation(bottomBar);
            DWViewUtils.setViewGone(playButton);
        }
    }

    /**
     * updateProgress(0, 0) does not move the seek bar or clear pendingProgress; it only rewrites
     * the time text if the formatter returns non-empty strings. The rest returns the view to the
     * thumbnail state with controls hidden and loading stopped.
     */
    public void resetStatus() {
        updateProgress(0L, 0L);
        DWViewUtils.setViewGone(bottomBar);
        DWViewUtils.setViewGone(playButton);
        DWViewUtils.setViewVisible(thumbContainer);
        stopLoading();
    }

    /**
     * The top margin is added to rather than set, so this flag keeps the notch offset from being
     * applied twice.
     */
    private boolean marginApplied = false;

    /**
     * Always stores the notch values for later thumbnail sizing. It shifts the back button down by
     * the notch height only the first time a positive height arrives with laid-out params; later
     * calls with other heights do not change the margin.
     */
    public void fitLiuHai(int notchHeight, boolean bottomInset) {
        this.notchHeight = notchHeight;
        this.bottomInset = bottomInset;

        if (notchHeight > 0 && !marginApplied && backButton != null) {
            LayoutParams layoutParams = (LayoutParams) backButton.getLayoutParams();
            if (layoutParams != null) {
                marginApplied = true;
                layoutParams.topMargin += notchHeight;
                backButton.setLayoutParams(layoutParams);
            }
        }
    }
}
