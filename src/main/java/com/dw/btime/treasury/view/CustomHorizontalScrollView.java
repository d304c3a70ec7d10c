/*
 * Horizontal scroll container that negotiates touch ownership with its parent and turns taps into
 * clicks on its content. While intercepting, it records where a press began and sets the
 * disallow-intercept flag once a move is more horizontal than vertical, clearing it again on up or
 * cancel. During its own touch handling, it hands the gesture back to the parent when one of the
 * first moves pushes against an edge that is already reached. A gesture detector fed from
 * onTouchEvent fires the click of the first child, or of that child's last-added clickable child
 * under the finger.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 滚动栏
 * CustomHorizontalScrollView
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Start x of the current press, set on every down in both handlers and read by the edge check
     * in onTouchEvent.
     */
    private float touchDownX;
    /**
     * downX and downY are the press origin used for the direction test in onInterceptTouchEvent.
     */
    private float downX;
    private float downY;

    /**
     * Number of move events of the current gesture that passed the edge check; reset on down, up
     * and cancel so that only the first two moves are examined.
     */
    private int moveCount = 0;

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The return value is always the superclass decision; the switch only sets the
     * disallow-intercept flag, which ViewGroup applies to this view and also passes up to the
     * parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    touchDownX = ev.getX();
                    downY = ev.getY();
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel end the gesture, so the flag is cleared to let the parent
                    // intercept the next one.
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at (100, 100) and a move to (140, 110) gives 10 < 40, so the
                    // move counts as horizontal and interception is blocked; a move to (105, 160)
                    // leaves the flag as it was.
                    if (Math.abs(ev.getY() - downY) < Math.abs(ev.getX() - downX)) {
                        // 水平滑动为主时不让父布局拦截
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Built in a field initializer, which runs after the superclass constructor, so getContext()
     * is already set. It receives every event from onTouchEvent, and onDown returning true keeps
     * it tracking the gesture so that taps are reported.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only the first child is examined. Hits are tested in raw screen coordinates by
            // isTouchInView, so the current scroll offset is already reflected in each child's
            // screen location.
            if (getChildCount() > 0) {
                View firstParent = CustomHorizontalScrollView.this.getChildAt(0);
                if (isTouchInView(e, firstParent)) {
                    if (firstParent.isClickable()) {
                        // On API 15 and up a click fires only when a listener is set; older
                        // versions call performClick unconditionally.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            if (firstParent.hasOnClickListeners()) {
                                firstParent.callOnClick();
                            }
                        } else {
                            firstParent.performClick();
                        }
                    } else if (firstParent instanceof ViewGroup) {
                        ViewGroup firstParentG = (ViewGroup) firstParent;
                        int count = firstParentG.getChildCount();
                        // Children are walked from last to first, so the one added last wins where
                        // children overlap; on API 15 and up, a clickable child with no listener
                        // does not stop the walk.
                        for (int i = count - 1; i >= 0; i--) {
                            View view = firstParentG.getChildAt(i);
                            if (isTouchInView(e, view)) {
                                if (view.isClickable()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        if (view.hasOnClickListeners()) {
                                            view.callOnClick();
                                            return true;
                                        }
                                    } else {
                                        view.performClick();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reports the tap as handled whether or not any click fired.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    });

    /**
     * Inclusive bounds from the screen location plus measured size, compared against raw
     * coordinates. A null view or event is never a hit.
     */
    private static boolean isTouchInView(MotionEvent ev, View view) {
        boolean inView = false;
        if (view != null && ev != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int width =  view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + width &&
                    ev.getRawY() >= location[1] && ev.getRawY() <= location[1] + height) {
                inView = true;
            }
        }
        return inView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, including the moves for which this method later
        // returns false.
        gestureDetector.onTouchEvent(ev);
        try {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first two moves are checked. Example: a press at x=200 with scrollX
                    // 0, then a first move to x=230, gives 230-200 > 0 at the left edge, so the
                    // parent may intercept and false is returned; moveCount is not incremented on
                    // that path, so later moves repeat the check.
                    if(moveCount < 2){
                        if ((ev.getX() - touchDownX > 0) && (getScrollX() == 0)) {
                            requestDisallowInterceptTouchEvent(false);
                            return false;
                        } else if ((ev.getX() - touchDownX < 0) && (getScrollX() == getScrollRange())) {
                            requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        moveCount++;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All other events, and moves after the first two counted, get normal scrolling.
        return super.onTouchEvent(ev);
    }

    /**
     * Jumps without animation to the far right and keeps the vertical offset.
     */
    public void scrollToEnd() {
        scrollTo(getScrollRange(), getScrollY());
    }

    /**
     * Largest horizontal scroll offset: the first child's width minus the width inside the
     * padding, floored at 0. Example: a child of 1200 in a 400-wide view with 20 padding on each
     * side gives 1200 - 360 = 840; a child narrower than the padded area gives 0, and no child
     * also gives 0.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int childWidth = child.getWidth();
            int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            scrollRange = Math.max(0, childWidth - containerWidth);
        }
        return scrollRange;
    }
}
