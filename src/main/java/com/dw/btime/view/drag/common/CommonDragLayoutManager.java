/*
 * A LinearLayoutManager that multiplies horizontal scroll distance by speedRatio, a static shared
 * by every instance; the one-argument constructor lays out vertically.
 */
package com.dw.btime.view.drag.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CommonDragLayoutManager extends LinearLayoutManager {
    public static double speedRatio = 1d;

    public CommonDragLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public CommonDragLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CommonDragLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The scaled distance is scrolled, but when it is fully consumed the original dx is
        // reported so RecyclerView sees its request met; with speedRatio 2 and dx 10, scrolling 20
        // returns 10, while stopping at an edge after 7 returns 7.
        int originalScrollWidth = super.scrollHorizontallyBy((int) (speedRatio * dx), recycler, state);
        if (originalScrollWidth == (int) (speedRatio * dx)) {
            return dx;
        }
        return originalScrollWidth;

    }
}
