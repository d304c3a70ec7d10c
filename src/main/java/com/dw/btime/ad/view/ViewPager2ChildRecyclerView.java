/*
 * A RecyclerView that, on each touch event, decides whether its parent may intercept the gesture.
 * On down, up, cancel and most moves it asks the parent not to intercept, so the list handles
 * scrolling itself. A downward drag while the list is already at its top hands interception back
 * to the parent.
 */
package com.dw.btime.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

public class ViewPager2ChildRecyclerView extends RecyclerListView {
    /**
     * Holds the Y of the last down event. Each move is compared against that point, not against
     * the previous move.
     */
    private int lastTouchY;
    public ViewPager2ChildRecyclerView(Context context) {
        super(context);
    }

    public ViewPager2ChildRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2ChildRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                setParentIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int downY = (int) ev.getY();
                // A down at 300 and a move to 340 gives +40. If the list cannot scroll further up,
                // the parent may take the gesture.
                if (downY - lastTouchY > 0 && !canScrollVertically(-1)) {
                    setParentIntercept(false);
                } else {
                    setParentIntercept(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setParentIntercept(true);
                break;
        }
        // The event always reaches the normal dispatch, whatever was decided for the parent.
        return super.dispatchTouchEvent(ev);
    }

    private void setParentIntercept(boolean disableInterceptTouchEvent) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disableInterceptTouchEvent);
        }
    }
}
