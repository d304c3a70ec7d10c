package com.dw.btime.mall.view.nestedscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

/**
 * @desc parent recycler view whose last row holds a NestedChildRecyclerView (the adapter, a
 * NestedParentBaseAdapter, names the current one). Scrolling up, the parent scrolls until it
 * reaches its end and the child scrolls after it; scrolling down, the child scrolls back to its top
 * first. A fling that reaches the parent's end goes on in the child with the velocity left.
 */
public class NestedParentRecyclerView extends RecyclerListView implements NestedScrollingParent2 {
    private FlingHelper flingHelper;
    private int pendingVelocity = 0;
    private int accumulatedScroll = 0;

    public NestedParentRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public NestedParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedParentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        flingHelper = new FlingHelper(context);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pendingVelocity != 0) {
                    accumulatedScroll += dy;
                }
                // The parent has reached its end during a fling: the rest goes to the child.
                if (pendingVelocity > 0 && !canScrollVertically(1)) {
                    flingChild();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            pendingVelocity = 0;
            accumulatedScroll = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean flinged = super.fling(velocityX, velocityY);
        if (flinged && velocityY > 0) {
            pendingVelocity = velocityY;
            accumulatedScroll = 0;
        } else {
            pendingVelocity = 0;
        }
        return flinged;
    }

    private void flingChild() {
        NestedChildRecyclerView child = findNestedScrollingChildRecyclerView();
        if (child != null && pendingVelocity != 0) {
            double distance = flingHelper.getSplineFlingDistance(pendingVelocity);
            if (distance > accumulatedScroll) {
                int velocity = flingHelper.getVelocityByDistance(distance - accumulatedScroll);
                child.fling(0, velocity);
            }
        }
        pendingVelocity = 0;
        accumulatedScroll = 0;
    }

    /**
     * The child list of the current page, or null when the adapter has none.
     */
    public NestedChildRecyclerView findNestedScrollingChildRecyclerView() {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof NestedParentBaseAdapter) {
            return ((NestedParentBaseAdapter) adapter).getCurrentChildRecyclerView();
        }
        return null;
    }

    /**
     * Top means the list can no longer scroll up.
     */
    public boolean isScrollTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return target instanceof NestedChildRecyclerView && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (!(target instanceof NestedChildRecyclerView)) {
            return;
        }
        NestedChildRecyclerView child = (NestedChildRecyclerView) target;
        // Up: the parent moves first while it can. Down: the parent moves only once the child is
        // back at its top.
        boolean parentFirst = dy > 0 && canScrollVertically(1);
        boolean parentAfterChild = dy < 0 && child.isScrollTop() && canScrollVertically(-1);
        if (parentFirst || parentAfterChild) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return onStartNestedScroll(child, target, nestedScrollAxes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A downward fling of a child at its top moves the parent instead.
        if (target instanceof NestedChildRecyclerView && velocityY < 0
                && ((NestedChildRecyclerView) target).isScrollTop() && canScrollVertically(-1)) {
            fling(0, (int) velocityY);
            return true;
        }
        return false;
    }
}
