/*
 * A TextureView that resizes its measured size to follow a video aspect ratio set with
 * setAspectRatio, with a resize mode taken from the resize_mode XML attribute or from
 * setResizeMode. Each setter requests a layout only when its value changes. onMeasure measures
 * once with the parent's specs, returns early in fill mode, when no ratio is set, or when the
 * ratios differ by no more than 1%, and otherwise computes a new width or height by mode and
 * measures again with exact sizes. Custom mode works from the real screen size,
 * customVideoAspectRatio, and the isLiuhai and liuHaiHeight values passed with the mode.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AutoFixedTextureView extends TextureView {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {
    }

    /**
     * Values for resizeMode; anything onMeasure does not list falls to RESIZE_MODE_FIT.
     */
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_CUSTOM = 4;

    /**
     * Allowed relative mismatch between video and view ratios before onMeasure resizes; 0.01 is
     * 1%.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Width over height of the video; zero or negative leaves the view at its normal measurement.
     */
    private float videoAspectRatio;
    /**
     * Threshold for custom mode only, choosing between sizing from screen height or from screen
     * width.
     */
    private float customVideoAspectRatio = 1;

    @ResizeMode
    private int resizeMode = RESIZE_MODE_FIT;

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public AutoFixedTextureView(Context context) {
        // Delegates with null attributes, so resizeMode stays at RESIZE_MODE_FIT.
        this(context, null);
    }

    public AutoFixedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoFixedTextureView, 0, 0);
            try {
                resizeMode = typedArray.getInt(R.styleable.AutoFixedTextureView_resize_mode, RESIZE_MODE_FIT);
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setAspectRatio(float videoAspectRatio) {
        BTLog.d("AutoFixedTextureView", "setAspectRatio: " + videoAspectRatio);
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            requestLayout();
        }
    }

    private boolean isLiuhai;
    private int liuHaiHeight;
    /**
     * The two extra values are saved every time, but only a mode change triggers requestLayout.
     */
    public void setResizeMode(int resizeMode, boolean isLiuhai, int liuHaiHeight) {
        this.isLiuhai = isLiuhai;
        this.liuHaiHeight = liuHaiHeight;
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    public float getCustomVideoAspectRatio() {
        return customVideoAspectRatio;
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setCustomVideoAspectRatio(float customVideoAspectRatio) {
        this.customVideoAspectRatio = customVideoAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass supplies the size the video ratio is compared with.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (resizeMode == RESIZE_MODE_FILL || videoAspectRatio <= 0) {
            // Fill mode, or aspect ratio not set.
            return;
        }
        BTLog.d("AutoFixedTextureView", "onMeasure: ");
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Example: a 1.778 video in a 1080x1920 view (0.5625) gives about 2.16, far past the
        // tolerance, so FIT mode keeps the width and sets the height to 1080 / 1.778, about 607.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        switch (resizeMode) {
            case RESIZE_MODE_FIXED_HEIGHT:
                // Resize to keep the height fixed.
                width = (int) (height * videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_WIDTH:
                // Resize to keep the width fixed.
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_CUSTOM:
                // The parent's measurement is discarded here; sizing starts from the real screen.
                height = BTScreenUtils.getRealScreenHeight(getContext());
                int screenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
                width = screenWidth;
                if (videoAspectRatio < customVideoAspectRatio) {
                    if (isLiuhai) {
                        height = height - getResources().getDimensionPixelSize(R.dimen.feeds_video_bottom_height) + liuHaiHeight;
                    }
                    // With a screen 2340 high and ratio 0.5625, the width becomes 1316, wider than
                    // a 1080 screen, so it is kept; a ratio of 0.4 gives 936 and is widened below.
                    width = (int) (height * videoAspectRatio);
                    // Never narrower than the screen.
                    if (screenWidth > width) {
                        height = (int) (screenWidth / videoAspectRatio);
                        width = screenWidth;
                    }
                } else {
                    height = (int) (width / videoAspectRatio);
                }
                break;
            case RESIZE_MODE_FIT:
            default:
                // Positive means the video is relatively wider, so the height shrinks to fit the
                // width; otherwise the width shrinks to fit the height.
                if (aspectDeformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {
                    width = (int) (height * videoAspectRatio);
                }
                break;
        }

        // Exact specs force the computed size, which in custom mode can exceed the space the
        // parent offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
