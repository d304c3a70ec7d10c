/*
 * Shows one image scaled to the view's width inside a vertical scroll view, so tall images scroll
 * and short ones are centred by padding; a GifDrawable can be paused and resumed. initView builds
 * a LinearLayout holding a GifView, whose measurement sets its height from the drawable's aspect
 * ratio and pads the LinearLayout. Touches feed a GestureDetector that turns taps and long presses
 * into the listeners stored by the overridden setters. When the content is at its top and the
 * finger pulls down, onTouchEvent returns false instead of scrolling.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.core.imageloader.gif.GifDrawable;

public class SmoothScrollGifImageView extends ScrollView {
    private GifView gifView;
    private GestureDetector gestureDetector;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private int exactHeight;
    /**
     * Start of the current touch and whether a finger is down, used to detect a downward pull at
     * the top.
     */
    private float touchStartY;
    private boolean touching;

    public SmoothScrollGifImageView(Context context) {
        super(context);
        initView(context);
    }

    public SmoothScrollGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmoothScrollGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SmoothScrollGifImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The ScrollView gets a single LinearLayout child, matching width and wrapping height, which
     * holds the GifView. gestureListener is already set here because instance field initialisers
     * run before the rest of the constructor body.
     */
    private void initView(Context context) {
        setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        LinearLayout parent = new LinearLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.WRAP_CONTENT);
        addView(parent, flp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gifView = new GifView(context);
        parent.addView(gifView, lp);
        gestureDetector = new GestureDetector(getContext(),
                gestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            exactHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageDrawable(Drawable drawable) {
        gifView.setImageDrawable(drawable);
    }

    /**
     * Does nothing unless the current drawable is a GifDrawable; resumeGif mirrors this with
     * start.
     */
    public void pauseGif() {
        Drawable drawable = gifView.getDrawable();
        if (drawable != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.stop();
        }
    }

    public void resumeGif() {
        Drawable drawable = gifView.getDrawable();
        if (drawable != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.start();
        }
    }

    /**
     * Example: a down at y 300 and a move to y 350 while getScrollY is 0 give dY 50, so the move
     * is fed to the detector and the method returns false instead of scrolling. Any upward move,
     * or any move once scrolled down, scrolls normally.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = e.getY();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    float dY = e.getY() - touchStartY;
                    if (getScrollY() == 0 && dY >= 0) {
                        // 滑动到顶部 且继续向下拉，则交给父类滑动处理
                        if (gestureDetector != null) {
                            gestureDetector.onTouchEvent(e);
                        }
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        // When the detector reports the event handled, ScrollView never sees it; otherwise it
        // scrolls as usual.
        if (gestureDetector != null && gestureDetector.onTouchEvent(e)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Only stores the listener without calling super, so the view's own click handling never gets
     * it; clicks come from onSingleTapUp instead.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.longClickListener = l;
    }

    /**
     * FIT_XY stretches the drawable to the measured box, which keeps the drawable's aspect ratio,
     * so the image is not distorted.
     */
    public class GifView extends AppCompatImageView {
        public GifView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_XY);
        }

        /**
         * Height follows the drawable's aspect ratio: a 400 by 300 drawable in an exact width of
         * 1080 measures 1080 by 810. A missing drawable, or one with zero intrinsic width or
         * height, measures 0 by 0 and leaves the parent's padding unchanged.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Drawable d = getDrawable();

            if (d != null && d.getIntrinsicWidth() != 0 && d.getIntrinsicHeight() != 0) {
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);

                int width = resolveSize(widthMode, widthSize, w);
                int height = h * width / w;

                setMeasuredDimension(width, height);
                adjustParentPadding(height);
            } else {
                setMeasuredDimension(0, 0);
            }
        }

        // centers a short image vertically by padding the parent
        private void adjustParentPadding(int height) {
            try {
                int screenHeight = BTScreenUtils.getScreenHeight(getContext());
                // Example: screen 2000 and image 800 give top padding 600 and a parent height of
                // 2000. An image at least as tall as the screen clears the padding and lets the
                // parent wrap its content.
                if (height < screenHeight) {
                    int topPadding = (screenHeight - height) / 2;
                    // The parent is the LinearLayout from initView, whose params were added as
                    // FrameLayout.LayoutParams; any exception here is printed and measurement goes
                    // on.
                    View parent = (View) getParent();
                    parent.setPadding(0, topPadding, 0, 0);
                    FrameLayout.LayoutParams flp = (LayoutParams) parent.getLayoutParams();
                    if (flp != null) {
                        flp.width = LayoutParams.MATCH_PARENT;
                        flp.height = screenHeight;
                        parent.setLayoutParams(flp);
                    }
                } else {
                    View parent = (View) getParent();
                    parent.setPadding(0, 0, 0, 0);
                    FrameLayout.LayoutParams flp = (LayoutParams) parent.getLayoutParams();
                    // Params are only reset when they differ, since setLayoutParams requests a new
                    // layout and this runs on every measure.
                    if (flp != null && flp.height != LayoutParams.WRAP_CONTENT) {
                        flp.height = LayoutParams.WRAP_CONTENT;
                        parent.setLayoutParams(flp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * EXACTLY uses the given width, UNSPECIFIED the intrinsic width, and AT_MOST the larger of
         * the two, so an image can be wider than the limit. Example: intrinsic 300 with at most
         * 1080 gives 1080; intrinsic 1500 gives 1500.
         */
        private int resolveSize(int widthMode, int widthSize, int w) {
            int width = widthSize;
            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    width = w;
                    break;
                case MeasureSpec.AT_MOST:
                    width = Math.max(w, widthSize);
                    break;
                default:
                    break;
            }
            return width;
        }
    }

    /**
     * onSingleTapUp returns true only when a click listener is set, which is what makes
     * onTouchEvent consume the tap; onLongPress ignores the long-click listener's result.
     */
    final private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(SmoothScrollGifImageView.this);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null) {
                longClickListener.onLongClick(SmoothScrollGifImageView.this);
            }
        }
    };
}
