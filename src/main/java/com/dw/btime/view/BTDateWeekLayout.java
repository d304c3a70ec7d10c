/*
 * Linear layout that detects vertical flings on itself and reports them as slide-up or slide-down.
 * It uses the same direction and distance checks as the date picker slide helper.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BTDateWeekLayout extends LinearLayout {
    private OnBTDatePickerSlideListener slideListener;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (BTDatePickerSlideHelper.isVertical(e1, e2)) {
                if (BTDatePickerSlideHelper.isSlideDown(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideDown();
                    }
                } else if (BTDatePickerSlideHelper.isSlideUp(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideUp();
                    }
                }
            }
            return false;
        }
    };

    public BTDateWeekLayout(Context context) {
        super(context);
    }

    public BTDateWeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTDateWeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The detector is only created here, so a layout built without inflation never reports
        // flings.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    public void setBtDatePickerSlideListener(OnBTDatePickerSlideListener listener) {
        this.slideListener = listener;
    }
}
