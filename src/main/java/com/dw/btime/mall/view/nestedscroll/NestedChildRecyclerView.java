/*
 * A child list that hands the unused part of an upward fling to its parent list. fling records an
 * accepted upward velocity, and the scroll listener sums the scrolling that fling actually
 * performed. When scrolling goes idle at the top, flingParentIfTop turns the remaining distance
 * into a velocity for the parent via FlingHelper. A touch down clears the pending velocity, so a
 * fling the user interrupts is not passed on. A parent must be set with
 * setNestedParentRecyclerView, or nothing is handed over.
 */
package com.dw.btime.mall.view.nestedscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

/**
 * @desc children recycler view
 */
public class NestedChildRecyclerView extends RecyclerListView {
    private int pendingVelocity = 0;
    private boolean parentFlingPending = false;
    private int accumulatedScroll = 0;
    private FlingHelper flingHelper;
    private NestedParentRecyclerView parentRecyclerView;

    public NestedChildRecyclerView(Context context){
        super(context);
        initScrolling(context);
    }

    public NestedChildRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScrolling(context);
    }

    public NestedChildRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initScrolling(context);
    }

    public void setNestedParentRecyclerView(NestedParentRecyclerView recyclerView) {
        this.parentRecyclerView = recyclerView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            pendingVelocity = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if(!isAttachedToWindow()) {
            return false;
        }
        boolean flinged = super.fling(velocityX, velocityY);
        // A negative velocityY moves toward the top. Only accepted flings in that direction are
        // stored, and the flag tells the scroll listener to restart its sum.
        if(flinged && velocityY < 0) {
            parentFlingPending = true;
            pendingVelocity = velocityY;
        } else {
            pendingVelocity = 0;
        }
        return flinged;
    }

    /**
     * when scroll to the top of child, add scroll to the parent
     */
    private void initScrolling(Context context) {
        flingHelper = new FlingHelper(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is the idle scroll state.
                if(newState == 0) {
                    flingParentIfTop();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first scroll after a recorded fling restarts the sum, so accumulatedScroll
                // holds only what this fling has moved, which is negative when moving up.
                if (parentFlingPending) {
                    accumulatedScroll = 0;
                    parentFlingPending = false;
                }
                accumulatedScroll += dy;
            }
        });
    }

    /**
     * if is at the top, fling the parent
     */
    private void flingParentIfTop() {
        if (parentRecyclerView == null || !isScrollTop()) {
            return;
        }
        if (pendingVelocity != 0) {
            double distance = flingHelper.getSplineFlingDistance(pendingVelocity);

            // Example: if the fling distance is 1500 px and the child moved -1000 px, then 1500 +
            // (-1000) = 500 px is left over. That distance is turned back into a velocity and sent
            // to the parent as a negative value, so the parent also scrolls up. If the child used
            // up the whole distance, nothing is sent, and the state is cleared either way.
            if (distance > Math.abs(accumulatedScroll)) {
                int velocity = flingHelper.getVelocityByDistance(distance + accumulatedScroll);
                parentRecyclerView.fling(0, -velocity);
            }

            accumulatedScroll = 0;
            pendingVelocity = 0;
        }
    }

    /**
     * True when the list cannot scroll any further up.
     */
    public boolean isScrollTop() {
        return !canScrollVertically(-1);
    }
}
