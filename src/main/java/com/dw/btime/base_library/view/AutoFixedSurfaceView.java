/*
 * A SurfaceView that changes its measured size to follow a video aspect ratio (width divided by
 * height) given through setAspectRatio. The resize mode comes from the resize_mode XML attribute
 * or from setResizeMode, and both setters request a layout only when the value changes. onMeasure
 * first measures normally, then stops in fill mode, when no ratio is set, or when the two ratios
 * differ by at most 1%. Otherwise it recomputes width or height by mode and measures again with
 * exact sizes. Custom mode sizes against the real screen using customVideoAspectRatio and the
 * isLiuhai and liuHaiHeight values passed to setResizeMode.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AutoFixedSurfaceView extends SurfaceView {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {
    }

    /**
     * Stored in resizeMode; a value not handled in onMeasure behaves like RESIZE_MODE_FIT.
     */
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_CUSTOM = 4;

    /**
     * 0.01 means a video ratio within 1% of the view ratio keeps the first measurement.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Zero or negative means unset and disables all resizing in onMeasure.
     */
    private float videoAspectRatio;
    /**
     * Used only in custom mode: a video narrower than this ratio is sized from the screen height,
     * otherwise from the screen width.
     */
    private float customVideoAspectRatio = 1;
    @ResizeMode
    private int resizeMode;
    private boolean isLiuhai;
    private int liuHaiHeight;

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    /**
     * Reads no attributes; resizeMode keeps its default 0, which is RESIZE_MODE_FIT.
     */
    public AutoFixedSurfaceView(Context context) {
        super(context);
    }

    public AutoFixedSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resizeMode = RESIZE_MODE_FIT;
        if(attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoFixedSurfaceView, 0, 0);
            try {
                resizeMode = typedArray.getInt(R.styleable.AutoFixedSurfaceView_resize_mode, RESIZE_MODE_FIT);
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setAspectRatio(float videoAspectRatio) {
        BTLog.d("AutoFixedSurfaceView", "setAspectRatio: "+videoAspectRatio);
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            requestLayout();
        }
    }

    /**
     * isLiuhai and liuHaiHeight are stored on every call, but a layout is requested only when the
     * mode changes, so changing only those two waits for the next layout pass.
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
     * Requests no layout; the value is read at the next measure pass.
     */
    public void setCustomVideoAspectRatio(float customVideoAspectRatio) {
        this.customVideoAspectRatio = customVideoAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the parent's specs first gives the width and height that the video ratio
        // is compared against.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (resizeMode == RESIZE_MODE_FILL || videoAspectRatio <= 0) {
            // Fill mode, or aspect ratio not set.
            return;
        }
        BTLog.d("AutoFixedSurfaceView", "onMeasure: ");
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // For a 16:9 video (1.778) in a 1080x1920 view (0.5625), this is 1.778 / 0.5625 - 1, about
        // 2.16: the video is much wider than the view.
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
                // Custom mode ignores the first measurement and starts from the full real screen
                // size.
                height = BTScreenUtils.getRealScreenHeight(getContext());
                int screenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
                width = screenWidth;
                if (videoAspectRatio < customVideoAspectRatio) {
                    if (isLiuhai) {
                        height = height - getResources().getDimensionPixelSize(R.dimen.feeds_video_bottom_height) + liuHaiHeight;
                    }
                    // For a screen 2340 high and a video ratio of 0.4, the width is 936, so the
                    // check below resets it to the screen width and sets the height to 1080 / 0.4
                    // = 2700.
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
                // A positive deformation means the video is wider than the view, so the width is
                // kept and the height shrinks; otherwise the height is kept, so the result always
                // fits inside the first measurement.
                if (aspectDeformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {
                    width = (int) (height * videoAspectRatio);
                }
                break;
        }

        // EXACTLY specs make the computed size the final measured size, even when custom mode
        // makes it larger than the parent offered.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
