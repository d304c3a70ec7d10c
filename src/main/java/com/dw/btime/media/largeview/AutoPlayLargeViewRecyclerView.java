/*
 * Decides for each gesture whether the list should intercept touches. Multi-touch is ignored, and
 * a gesture is locked as horizontal or vertical once the finger moves 5 px from the down point.
 * Vertical gestures are never intercepted. Horizontal gestures go to the superclass unless the
 * listener claims a move, which stops interception until the next ACTION_DOWN.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

public class AutoPlayLargeViewRecyclerView extends RecyclerListView {
    private float downX;
    private float downY;
    private float lastRawX;
    /**
     * -1 means undecided, 0 horizontal and 1 vertical. It is reset on every ACTION_DOWN.
     */
    private int scrollDirection;
    private OnHorizontalScrollListener horizontalScrollListener;
    private boolean horizontalScrollEnabled;
    public void setOnHorizontalScrollListener(OnHorizontalScrollListener listener) {
        horizontalScrollListener = listener;
    }

    public AutoPlayLargeViewRecyclerView(Context context) {
        super(context);
    }

    public AutoPlayLargeViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayLargeViewRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getPointerCount() > 1) { //多点触控不拦截
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                lastRawX = e.getRawX();
                scrollDirection = -1;
                horizontalScrollEnabled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!horizontalScrollEnabled) {
                    return false;
                }
                if (scrollDirection == -1) {
                    float xDiff = Math.abs(e.getRawX() - downX);
                    float yDiff = Math.abs(e.getRawY() - downY);
                    float touchSlop = Math.max(xDiff, yDiff);
                    // For example, a move of 4 px right and 3 px down stays undecided. A move of 6
                    // px right and 2 px down locks horizontal. A tie locks vertical.
                    if (touchSlop >= 5f) { //防抖动
                        if (xDiff > yDiff) {
                            scrollDirection = 0;
                            if (interceptHorizontalMove(e)) {
                                return false;
                            }
                        } else {
                            scrollDirection = 1;
                        }
                    }
                } else if (scrollDirection == 0) {
                    if (interceptHorizontalMove(e)) {
                        return false;
                    }
                }
                break;
        }
        // Down events and undecided or horizontal moves reach the superclass, so its own scrolling
        // can still start.
        if (scrollDirection == -1 || scrollDirection == 0) {
            return super.onInterceptTouchEvent(e);
        }
        return false;
    }

    private boolean interceptHorizontalMove(MotionEvent event) {
        // The delta is measured since the previous move, not since the down point. A rightward
        // move (positive delta) is passed as -1 and any other as 1.
        float xDiff1 = event.getRawX() - lastRawX;
        lastRawX = event.getRawX();
        if (horizontalScrollListener != null && horizontalScrollListener.InterceptHorizontalScroll(xDiff1 > 0 ? -1 : 1)) {
            horizontalScrollEnabled = false;
            return true;
        }
        return false;
    }

    public interface OnHorizontalScrollListener {
        boolean InterceptHorizontalScroll(int direction);
    }
}
