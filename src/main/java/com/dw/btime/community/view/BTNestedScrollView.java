/*
 * Subclasses NestedScrollView, but its three constructors and its onInterceptTouchEvent override
 * all pass straight to the superclass. Touch interception and scrolling therefore behave exactly
 * as in NestedScrollView.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class BTNestedScrollView extends NestedScrollView {
    public BTNestedScrollView(Context context) {
        super(context);
    }

    public BTNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }



}
