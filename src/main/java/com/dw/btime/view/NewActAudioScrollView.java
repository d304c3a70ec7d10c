/*
 * Horizontal scroll view that can turn touch scrolling off and reports scroll offsets to a
 * listener only while a finger is down or a fling is still running. isTouching is set on
 * ACTION_DOWN, kept on through a fling, and cleared on up or cancel or when computeScroll finds
 * the fling finished. Because of this, scrolls made by code at other times, such as reset, are not
 * reported.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NewActAudioScrollView extends HorizontalScrollView {
    /**
     * False by default, so touches are ignored until setCanScroll(true) is called.
     */
    private boolean canScroll = false;
    private boolean isTouching = false;
    private boolean isFlinging = false;
    private OnNewActScrollListener scrollListener;

    public NewActAudioScrollView(Context context) {
        super(context);
    }

    public NewActAudioScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewActAudioScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {//允许scrollview的滚动
            // Returning false leaves the touch unconsumed and skips the base class's scrolling.
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }

        return super.onTouchEvent(ev);
    }

    public void reset() {
        scrollTo(0, 0);
    }

    public void setScrollListener(OnNewActScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void fling(int velocityY) {
        isFlinging = true;
        // ACTION_UP clears isTouching before the base handler runs, so both flags are set again
        // here to keep reporting the fling's scrolling.
        isTouching = true;
        super.fling(velocityY);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (isFlinging) {//通过反射判断fling是否结束
            try {
                // Reads the base class's private mScroller and asks it isFinished. If the lookup
                // or the call fails, both flags are cleared so that reporting stops instead of
                // staying on.
                Field field = getClass().getSuperclass().getDeclaredField("mScroller");
                field.setAccessible(true);
                Object scroller = field.get(this);
                Method isFinished = scroller.getClass().getDeclaredMethod("isFinished");
                boolean isFinish = (Boolean) isFinished.invoke(scroller);
                if (isFinish) {
                    isFlinging = false;
                    isTouching = false;
                }
            } catch (Exception e) {
                isFlinging = false;
                isTouching = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isTouching && scrollListener != null) {
            scrollListener.onScrolled(l);
        }
    }

    public interface OnNewActScrollListener {
        void onScrolled(int scrollX);
    }
}
