/*
 * Touch listener that turns vertical flings on a bound view into slide-up or slide-down callbacks.
 * binderSlider must be called first: it creates the gesture detector and installs this object as
 * the view's touch listener. The three static checks are also used by the week layout, so both
 * share the same thresholds.
 */
package com.dw.btime.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BTDatePickerSlideHelper implements View.OnTouchListener {
    private OnBTDatePickerSlideListener slideListener;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isVertical(e1, e2)) {
                if (isSlideDown(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideDown();
                    }
                } else if (isSlideUp(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideUp();
                    }
                }
            }
            return false;
        }
    };

    /**
     * This replaces any touch listener already set on the view.
     */
    public void binderSlider(View sliderView) {
        gestureDetector = new GestureDetector(sliderView.getContext(), gestureListener);
        sliderView.setOnTouchListener(this);
    }

    public void setBtDatePickerSlideListener(OnBTDatePickerSlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before binderSlider has run there is no detector, so touches are not consumed.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    /**
     * Downward means the finger moved more than 30 px down the screen: from y 100 to y 140 gives
     * 40, which counts.
     */
    public static boolean isSlideDown(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {
            float vb = e2.getY() - e1.getY();
            return vb > 30;
        }
        return false;
    }

    public static boolean isSlideUp(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {
            float vb = e1.getY() - e2.getY();
            return vb > 30;
        }
        return false;
    }

    /**
     * The horizontal distance plus a 10 px margin must be less than the vertical distance. dx 20
     * and dy 35 give 30 < 35, which is vertical; dx 30 and dy 35 give 40, which is not.
     */
    public static boolean isVertical(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();
            float xValue = Math.abs(x2 - x1) + 10;
            float yValue = Math.abs(y2 - y1);
            return xValue < yValue;
        }
        return false;
    }
}
