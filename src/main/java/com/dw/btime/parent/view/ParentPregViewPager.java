/*
 * A view pager whose swiping can be switched off. While scrolling is disabled, it neither
 * intercepts nor consumes touch events, so swipes do not change pages and events stay with its
 * children or go unhandled.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dw.btime.base_library.view.BTViewPager;

public class ParentPregViewPager extends BTViewPager {
    private boolean scrollEnabled = true;

    public ParentPregViewPager(Context context) {
        super(context);
    }

    public ParentPregViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll(){
        scrollEnabled = true;
    }

    public void disableScroll(){
        scrollEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep the touch stream while paging is off.
        if(!scrollEnabled){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!scrollEnabled){
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
