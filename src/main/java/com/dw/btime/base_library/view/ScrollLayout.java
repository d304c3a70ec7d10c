/*
 * Pages by moving scrollX: children sit side by side, each measured to this view's width, and a
 * Scroller animates scrollX to a multiple of that width. Touch moves scrollX directly. On release,
 * the fling velocity or the nearest page picks the target, and snapToScreen starts the animation,
 * which computeScroll advances frame by frame. curScreen is updated and the listener fired when
 * the snap begins, not when it ends.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子 view 占满一页，左右滑动翻页，松手后对齐到最近的一页
 * （快速滑动翻到相邻页）。翻到新页时回调 OnPageSelectedListener。
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    /**
     * Velocity threshold in pixels per second, compared with the tracker's X velocity at release.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private int curScreen;
    /**
     * Only reported by getPageCount; snapping and touch limits use the child count.
     */
    private int pageCount;
    private float lastMotionX;
    private float downX;
    private boolean dragging;
    private OnPageSelectedListener pageSelectedListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurScreen() {
        return curScreen;
    }

    /**
     * 页数；未设置时按子 view 个数
     */
    public int getPageCount() {
        return pageCount > 0 ? pageCount : getChildCount();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSelectListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child gets exactly this view's width, which is what makes one child one page.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With an exact height, the size set by super.onMeasure is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        }
        // Re-aligns scrollX to the current page so a width change does not leave a page half
        // shown.
        scrollTo(curScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int w = child.getMeasuredWidth();
                // Children are placed left to right from x 0; GONE ones take no slot, which shifts
                // later pages left.
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    /**
     * 平滑翻到第 whichScreen 页
     */
    public void snapToScreen(int whichScreen) {
        int width = getWidth();
        // Clamped to 0..childCount-1; with no children it becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, Math.max(getChildCount() - 1, 0)));
        if (width > 0 && getScrollX() != whichScreen * width) {
            int delta = whichScreen * width - getScrollX();
            // Two milliseconds per pixel, capped at 500. A move from scrollX 380 to page 0 gives
            // 760, capped to 500, and a 20px move takes 40.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
            invalidate();
        }
        // The listener fires only on a page change, at the start of the animation, and also when
        // no animation was needed.
        if (whichScreen != curScreen) {
            curScreen = whichScreen;
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(curScreen);
            }
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        // Rounds to the nearest page: width 400 and scrollX 250 give (250 + 200) / 400 = 1.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // Each step scrolls to the next position and requests another frame until the scroller
        // reports it is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastMotionX = downX;
                // A touch that lands during a snap animation is taken at once so the finger can
                // catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last move.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Resetting lastMotionX here means the first move handled in onTouchEvent does
                    // not jump by the slop distance.
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stops a running snap where it is, and the finger takes over from that
                    // scrollX.
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, so scrollX grows and the next page
                // comes in.
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamped to 0..(childCount-1)*width so dragging never shows space past the first
                // or last page.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Positive velocity is a finger moving right, so the layout goes back one page; a
                // finger moving left goes forward.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker is recycled after every gesture and obtained again on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        // Always consuming keeps every event of the gesture, including ones that reach here
        // without interception.
        return true;
    }
}
