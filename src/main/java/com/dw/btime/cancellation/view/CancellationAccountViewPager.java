package com.dw.btime.cancellation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the account cancellation warnings. The user can't swipe between the pages: they
 * change only through the page's buttons (setCurrentItem).
 */
public class CancellationAccountViewPager extends ViewPager {

    public CancellationAccountViewPager(Context context) {
        super(context);
    }

    public CancellationAccountViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
