/*
 * Drives auto paging with one delayed MSG_SCROLL message on the main looper: each handled message
 * moves one page and posts the next, so at most one is pending. A finger down stops the loop and
 * marks it paused by touch, and up or cancel restarts it with a full interval. Gesture paging can
 * be switched off while taps still reach performClick, and detaching drops the pending message.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 定时自动翻到下一页的 ViewPager（到最后一页后回到第一页）。手指按下时暂停，抬起后继续；
 * disableTouchScroll 后不响应手势翻页。
 */
public class AutoScrollViewPager extends BTViewPager {

    public interface OnEventUpListener {
        void onUp();
    }

    /**
     * In milliseconds, used as the delay of each posted message.
     */
    public static final long DEFAULT_INTERVAL = 1500L;
    private static final int MSG_SCROLL = 0;

    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll;
    private boolean isStopByTouch;
    private boolean touchScrollEnabled = true;
    private OnEventUpListener onEventUpListener;
    private float downX;
    private float downY;
    private boolean isTap;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isAutoScroll check drops a message that was already being delivered when
            // stopAutoScroll ran.
            if (msg.what == MSG_SCROLL && isAutoScroll) {
                scrollOnce();
                // Re-posted even when scrollOnce did nothing, so paging starts once the adapter
                // gets a second page.
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        // Takes effect from the next posted message; one already pending keeps its old delay.
        this.interval = interval;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        isStopByTouch = false;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(MSG_SCROLL);
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /**
     * 自动翻页是否因手指按下而暂停
     */
    public boolean isStopByTouch() {
        return isStopByTouch;
    }

    public void enableTouchScroll() {
        touchScrollEnabled = true;
    }

    public void disableTouchScroll() {
        touchScrollEnabled = false;
    }

    public void setOnEventUpListener(OnEventUpListener listener) {
        this.onEventUpListener = listener;
    }

    private void sendScrollMessage(long delay) {
        // Removing first keeps a single pending message, so repeated starts do not speed up
        // paging.
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            // Wrap-around jumps without animation: with 3 pages and item 2 shown, next is 3, so
            // item 0 is set directly.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isAutoScroll) {
                // Set before stopAutoScroll, which leaves this flag untouched; this flag is what
                // lets the matching up event restart scrolling.
                isStopByTouch = true;
                stopAutoScroll();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isStopByTouch) {
                // startAutoScroll clears the pause flag and waits a full interval before the next
                // page.
                startAutoScroll();
            }
            if (onEventUpListener != null) {
                // Called on every up or cancel, whether or not auto scroll was running.
                onEventUpListener.onUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager never intercepts, so children get the whole gesture and no drag
        // starts from here.
        return touchScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * 手指点一下（按下到抬起未移出 touch slop）当作点击：ViewPager 自己处理全部触摸，从不调用 performClick；
     * 禁止手势翻页时也照样响应点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            isTap = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            isTap = isTap && Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop;
        }
        // With gesture paging off, the pager's own touch handling is skipped. Returning
        // isClickable lets a clickable pager keep getting the gesture, so the tap check can still
        // reach performClick.
        boolean handled = touchScrollEnabled ? super.onTouchEvent(ev) : isClickable();
        if (action == MotionEvent.ACTION_UP && isTap) {
            performClick();
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending message is dropped; isAutoScroll stays as it was, and nothing here
        // posts again on reattach.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }
}
