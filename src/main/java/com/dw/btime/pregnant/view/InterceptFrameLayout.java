/*
 * Frame layout whose touch interception can be decided from outside: when an
 * OnInterceptTouchListener (the interface declared in BTDatePickerNewView) is set, its result
 * replaces FrameLayout's default.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {
    private BTDatePickerNewView.OnInterceptTouchListener interceptTouchListener;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children and sends its remaining events to
        // this layout's own onTouchEvent.
        if (interceptTouchListener != null) {
            return interceptTouchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchListener(BTDatePickerNewView.OnInterceptTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }
}
