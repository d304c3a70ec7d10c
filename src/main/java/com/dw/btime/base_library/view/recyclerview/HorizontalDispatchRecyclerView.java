/*
 * RecyclerListView that uses the finger's raw movement since ACTION_DOWN to decide whether its
 * parent may intercept the gesture, keeping mostly horizontal drags for itself.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalDispatchRecyclerView extends RecyclerListView {
    private int downRawY;
    private int downRawX;
    public HorizontalDispatchRecyclerView(Context context) {
        super(context);
    }

    public HorizontalDispatchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();
            // Only down and move events steer interception; up, cancel and all other events pass
            // straight through.
            if (action!= MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                return super.dispatchTouchEvent(ev);
            }
            int rawY = (int) (ev.getRawY());
            int rawX = (int) (ev.getRawX());
            if (action == MotionEvent.ACTION_DOWN) {
                downRawX = rawX;
                downRawY = rawY;
                // Blocks the parent at once, so it cannot take the gesture before the direction is
                // known.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // For a mostly vertical drag the parent may intercept: from down (100,200) to
                // (110,240), 10 < 40, so the parent may take it; to (140,210), 40 >= 10, so it
                // stays blocked.
                if (Math.abs(rawX - downRawX) < Math.abs((rawY - downRawY))) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // In the horizontal case every branch below keeps the parent blocked, whatever
                    // the scroll limit or direction.
                    if (canScrollHorizontally(1)) {//还可以左滑
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (rawX - downRawX >= 0) {//向右滑
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {//不可左滑且向左滑, 不需要把事件交给父元素拦截。
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as a missing parent, is printed and the event is still
            // dispatched.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }
}
