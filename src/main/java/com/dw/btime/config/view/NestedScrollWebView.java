/*
 * Wraps a BTWebView so its vertical drags take part in AndroidX nested scrolling. Each move is
 * first offered to the parent, the web view's own scroll is then limited at the top, and the
 * leftover goes back to the parent. All nested-scrolling calls go through a helper bound to the
 * inner web view. A listener can learn the drag direction, and skipOnTouch keeps the rest of a
 * gesture from the web view, which then gets a cancel. Long presses on the inner view are
 * consumed.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.Scroller;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.IWebView;
import com.dw.btime.config.webview.WebViewEx;

public class NestedScrollWebView extends BTWebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();
    /**
     * Last raw touch y, adjusted by whatever the parent consumed; used to compute each move delta.
     */
    private int lastY;
    private boolean touchSkipped;
    /**
     * Total distance this view has moved on screen during the gesture. It is added to every event
     * so the web view sees coordinates as if the view had not moved, and it resets on each down.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper nestedHelper;
    private float downX;
    private VelocityTracker velocityTracker;
    private OnWebScrollListener scrollListener;

    public void setWebScrollListener(OnWebScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * By the helper's parameter order, scrollOffsetBuf receives the distance the parent consumed
     * and scrollConsumed receives this view's shift in the window.
     */
    private final int[] scrollOffsetBuf = new int[2];
    private final int[] scrollConsumed = new int[2];

    private Scroller scroller;

    public NestedScrollWebView(Context context) {
        super(context);
        createWebView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createWebView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createWebView();
    }



    @Override
    public boolean shouldOverrideOnTouchEvent() {
        return true;
    }

    @Override
    public boolean overrideOnTouchEvent(MotionEvent ev) {
        // A copy whose location is adjusted separately from ev; every return path recycles it.
        MotionEvent vtev = MotionEvent.obtain(ev);
        float velocityX = 0f, velocityY = 0f;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the platform's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000
                        , ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // y is read before the offset is applied, so lastY stays in raw coordinates.
        int y = (int) ev.getY();
        ev.offsetLocation(0, nestedOffsetY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                scroller.abortAnimation();
                lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                boolean ret = callWebViewOnTouchEvent(ev);
                // Clearing the flag on each down limits skipOnTouch to the gesture in progress.
                touchSkipped = false;
                vtev.recycle();
                return ret;
            }
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up, so the content should scroll toward the
                // bottom.
                int dy = lastY - y;

                if (dispatchNestedPreScroll(0, dy, scrollOffsetBuf, scrollConsumed)) {
                    dy -= scrollOffsetBuf[1];
                    vtev.offsetLocation(0, scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }
                lastY = y - scrollConsumed[1];

                int oldY = getWebViewScrollY();
                // WebView 不能滚动到 0 以上，超出部分作为未消费距离交给父布局
                int newScrollY = Math.max(0, oldY + dy);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = dy - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollConsumed)) {
                    lastY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollConsumed[1]);
                    nestedOffsetY += scrollConsumed[1];
                }

                // Once skipOnTouch has been called, moves still feed nested scrolling but no
                // longer reach the web view.
                if (touchSkipped) {
                    vtev.recycle();
                    return true;
                }

                if (!touchSkipped) {
                    float currX = ev.getX();
                    // Direction is reported only while horizontal drift from downX stays under 20
                    // px, and only for moves over 10 px. downX follows the finger only while it is
                    // inside that band.
                    if (Math.abs(currX - downX) < 20) {
                        downX = currX;
                        if (Math.abs(dy) > 10 && scrollListener != null) {
                            scrollListener.onWebScrolled(dy > 0);
                        }
                    }
                }

                boolean ret = callWebViewOnTouchEvent(vtev);
                vtev.recycle();
                return ret;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                vtev.recycle();
                // A skipped gesture ends with a synthetic cancel at 0,0 instead of the real event,
                // which ends the gesture the web view last saw.
                if (touchSkipped) {
                    touchSkipped = false;
                    stopNestedScroll();
                    MotionEvent cancel = MotionEvent.obtain(ev.getDownTime()
                            , ev.getEventTime()
                            , MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                    callWebViewOnTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }

                final ViewConfiguration vc = ViewConfiguration.get(getContext());
                if (Math.abs(velocityX) >= vc.getScaledMinimumFlingVelocity()
                        || Math.abs(velocityY) >= vc.getScaledMinimumFlingVelocity()) {

                    stopNestedScroll();
                    return callWebViewOnTouchEvent(ev);
                }
                stopNestedScroll();
                return callWebViewOnTouchEvent(ev);
            }
        }
        vtev.recycle();
        // Any other action returns false without reaching the web view.
        return false;
    }

    private void setWebViewLongClickListener(OnLongClickListener listener) {
        IWebView iWebView = getWebView();
        if (iWebView instanceof WebViewEx) {
            ((WebView) iWebView).setOnLongClickListener(listener);
        }
    }

    private void createWebView() {
        scroller = new Scroller(getContext()
                , new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Quintic ease-out f(t) = (t - 1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) =
                // 0.96875: fast at first, slowing toward the end.
                input -= 1.0f;
                return  input * input * input * input * input + 1.0f;
            }
        });

        // The listener is set only when the inner view is a WebViewEx.
        setWebViewLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽长按事件
                return true;
            }
        });

        IWebView iWebView = getWebView();
        // The helper is attached to the inner web view, so nested-scroll events start from it and
        // reach its scrolling parents. It must exist before setNestedScrollingEnabled runs, since
        // that call delegates to it.
        nestedHelper = new NestedScrollingChildHelper((View) iWebView);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Applies only to the current gesture; the next down resets it.
     */
    public void skipOnTouch() {
        touchSkipped = true;
    }

    public interface OnWebScrollListener {
        /**
         * 滑动后回调
         * @param down true:向下滑动 false:向上滑动
         */
        void onWebScrolled(boolean down);
    }
}
