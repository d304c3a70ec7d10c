/*
 * Lets the user drag the first visible child downward to dismiss it, once setCanSlide(true) has
 * been called. onInterceptTouchEvent takes a gesture over when one finger has moved more than 90
 * pixels below its touch-down point and the child may be dragged. onTouchEvent then shifts,
 * shrinks and fades the child through moveChild. On release it either reports a slide-out or
 * animates the child back. The public slide flag links the two handlers, and both listeners hear
 * alpha, drag and recovery events.
 */
package com.dw.btime.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.PointEvaluator;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class SlideOutLayout extends FrameLayout {
    /**
     * Set when interception claims a downward drag, and cleared by a second finger or by the
     * release in onTouchEvent; the child moves only while it is true.
     */
    public boolean slide = false;
    private float touchDownX;
    private float touchDownY;
    private boolean multiTouch = false;
    /**
     * Latches once canDragChild fails, so a zoomed or shifted image cannot start a slide later in
     * the same gesture; cleared on ACTION_DOWN.
     */
    private boolean notDraggable = false;
    private OnSlideOutListener slideOutListener;
    private OnDragListener dragListener;
    /**
     * Child size when the drag began, with -1 meaning not captured; moveChild records it on its
     * first call so every shrink ratio applies to the unshrunk size, and animateBack resets it.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;
    private boolean canSlide = false;
    /**
     * True after the return animation finishes and false again on the next drag move; posted
     * layout changes skip onDrag while it is true.
     */
    private boolean atRest = false;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops both listeners, so a layout that is attached again must have them set again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dragListener = null;
        slideOutListener = null;
    }

    /**
     * ACTION_DOWN is never intercepted, so children still handle taps, zoom and scrolling until
     * the drag threshold is crossed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (canSlide) {
            try {
                final int action = e.getActionMasked();
                float x = e.getX();
                float y = e.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        multiTouch = false;
                        notDraggable = false;
                        touchDownX = x;
                        touchDownY = y;
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        multiTouch = false;
                        if (slide) {
                            return true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (!multiTouch) {
                            if (notDraggable || !canDragChild()) {
                                notDraggable = true;
                            } else {
                                // Only downward distance counts. Example: touch down at y 100 and
                                // a move to y 191 give dy 91, so the gesture is intercepted; a
                                // move to y 190 is not.
                                float dy = y - touchDownY;
                                if (dy > 90) {
                                    slide = true;
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        multiTouch = true;
                        slide = false;
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_UP: {
                        multiTouch = false;
                    }
                    break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Apart from recording the start point, this acts only while slide is set; other events go to
     * FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (canSlide) {
            try {
                float x = e.getX();
                float y = e.getY();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = x;
                        touchDownY = y;
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (slide) {
                            // Example: a release 250 pixels below the start calls
                            // dispatchSlideOut, while a release 150 pixels below runs animateBack;
                            // slide is cleared first so the next gesture starts fresh.
                            slide = false;
                            if (y - touchDownY > 200) {
                                dispatchSlideOut();
                            } else {
                                animateBack();
                            }
                            return true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (slide) {
                            // moveChild gets the full offset from touch-down and applies 0.8 of
                            // it, so the child trails the finger.
                            atRest = false;
                            moveChild((int) (x - touchDownX), (int) (y - touchDownY));
                            return true;
                        }
                    }
                    break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return super.onTouchEvent(e);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setListener(OnSlideOutListener listener) {
        this.slideOutListener = listener;
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * The start point divides the margins by 0.8 to undo moveChild's scaling, so the first frame
     * matches the current position: a topMargin of 160 starts at y 200, which moveChild turns back
     * into 160. The animation runs over 200 ms with linear timing, and each frame calls moveChild,
     * so the child also grows and brightens as it returns. With no visible child or no layout
     * params, onRecover is never sent.
     */
    private void animateBack() {
        final View child = getChild();
        if (child == null) {
            return;
        }
        final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null) {
            return;
        }
        ValueAnimator donwAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                new Point((int) (lp.leftMargin / 0.8f), (int) (lp.topMargin / 0.8f)), new Point(0, 0));
        final long duration = 200L;
        donwAnimator.setDuration(duration);
        donwAnimator.setInterpolator(new LinearInterpolator());
        donwAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                moveChild(point.x, point.y);
            }
        });
        donwAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // End and cancel both clear the captured size, restore full alpha, send onRecover and
            // set atRest.
            @Override
            public void onAnimationEnd(Animator animator) {
                originalHeight = -1;
                originalWidth = -1;
                dispatchAlpha(255);
                if (dragListener != null) {
                    dragListener.onRecover();
                }
                atRest = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                originalHeight = -1;
                originalWidth = -1;
                dispatchAlpha(255);
                if (dragListener != null) {
                    dragListener.onRecover();
                }
                atRest = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        donwAnimator.start();
    }

    private View getChild() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    /**
     * Below the start point, ratio = 1 - dy / (screenHeight / 2) * 0.8, floored at 0.4, scales
     * both size and alpha, with alpha floored at 120. Example on a 2000 pixel screen: dy 500 gives
     * ratio 0.6 and alpha 153; dy 800 gives 0.36, which is raised to 0.4, and alpha 120. At or
     * above the start point the captured size returns, or MATCH_PARENT for a video child.
     */
    private void moveChild(int dx, int dy) {
        final View child = getChild();
        if (child == null) {
            return;
        }
        int dw = 0;
        int dh = 0;
        int alpha = 255;
        int w = child.getWidth();
        int h = child.getHeight();
        if (originalHeight < 0) {
            originalHeight = h;
        }
        if (originalWidth < 0) {
            originalWidth = w;
        }
        if (dy > 0) {
            // shrink and fade the child as it is dragged down
            float ratio = 1.0f - (dy / (float) (BTScreenUtils.getScreenHeight(getContext()) / 2)) * 0.8f;
            ratio = Math.max(ratio, 0.4f);
            dw = (int) (originalWidth * ratio);
            dh = (int) (originalHeight * ratio);
            alpha = Math.max((int) (alpha * ratio), 120);
        } else {
            boolean isVideo = isVideoChild();
            dh = isVideo ? LayoutParams.MATCH_PARENT : originalHeight;
            dw = isVideo ? LayoutParams.MATCH_PARENT : originalWidth;
        }
        // Alpha is sent at once, while the layout change is posted with the values captured here
        // and applied later.
        dispatchAlpha(alpha);
        final int finalDw = dw;
        final int finalDh = dh;
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(finalDw, finalDh);
                }
                lp.gravity = Gravity.CENTER;
                lp.width = finalDw;
                lp.height = finalDh;
                lp.leftMargin = (int) (dx * 0.8f);
                lp.topMargin = (int) (dy * 0.8);
                child.setLayoutParams(lp);
                invalidate();
                // atRest is read when the runnable runs, not when it was posted.
                if (!atRest && dragListener != null) {
                    dragListener.onDrag(child);
                }
            }
        });
    }

    private void dispatchAlpha(int alpha) {
        if (slideOutListener != null) {
            slideOutListener.updateAlpha(alpha);
        }
    }

    private void dispatchSlideOut() {
        if (isNotZooming()) {
            if (slideOutListener != null) {
                slideOutListener.slideOut();
            }
        }
    }

    /**
     * Only a ZoomImageView child blocks a drag: when its vertical translation is negative, its
     * scale is not at most 1, or it is zooming.
     */
    private boolean canDragChild() {
        boolean ret = true;
        View child = getChild();
        if (child instanceof ZoomImageView) {
            ZoomImageView imageView = (ZoomImageView) child;
            int translateY = (int) imageView.getTransY();
            float scale = imageView.getScale();
            if (translateY < 0 || !(scale <= 1f) || !isNotZooming()) {
                ret = false;
            }
        }
        return ret;
    }

    private boolean isNotZooming() {
        boolean ret = true;
        View child = getChild();
        if (child instanceof ZoomImageView) {
            ZoomImageView imageView = (ZoomImageView) child;
            if (imageView.getState() == ZoomImageView.State.ZOOM
                    || imageView.getState() == ZoomImageView.State.ANIMATE_ZOOM) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Unlike getChild, this checks index 0 whatever its visibility; any exception counts as not
     * video.
     */
    private boolean isVideoChild() {
        try {
            View child = getChildAt(0);
            if (child != null) {
                return child instanceof VideoView || child instanceof AutoFixedTextureView
                        || child instanceof AspectRatioFrameLayout;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSlide() {
        return slide;
    }

    /**
     * slideOut follows a release more than 200 pixels down; updateAlpha gets 120 to 255 during a
     * drag and 255 after recovery.
     */
    public interface OnSlideOutListener {
        void slideOut();

        void updateAlpha(int alpha);
    }

    /**
     * onDrag follows each posted layout change during a drag or return animation; onRecover
     * follows the end or cancellation of that animation.
     */
    public interface OnDragListener {
        void onDrag(View child);

        void onRecover();
    }
}
