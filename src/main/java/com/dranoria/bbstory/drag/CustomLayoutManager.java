/*
 * Scales horizontal scrolling by a shared static ratio, so a drag can slow the list down; it is
 * vertical and not reversed by default. DragRecyclerView sets the ratio to 0.5 when its floating
 * drag view appears and back to 1 when it is removed.
 */
package com.dranoria.bbstory.drag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {

    /**
     * One value shared by every instance: 1 is normal speed, and 0.5 halves each horizontal scroll
     * step.
     */
    public static double speedRatio = 1f;

    public CustomLayoutManager(Context context) {
        this(context, RecyclerView.VERTICAL, false);
    }

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 重写该方法,达到使滑动的速度变慢的目的
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrollHorizontallyBy = super.scrollHorizontallyBy((int) (dx * speedRatio), recycler, state);
        // If the whole scaled step was consumed, the full dx is reported as consumed; e.g. dx 10
        // at ratio 0.5 scrolls 5 px and returns 10. A partial scroll at an edge returns the pixels
        // actually moved.
        if (scrollHorizontallyBy == (int) (dx * speedRatio)) {
            return dx;
        }
        return scrollHorizontallyBy;
    }
}
