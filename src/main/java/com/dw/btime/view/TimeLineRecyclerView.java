/*
 * Extends a recycler list view so that one registered listener hears every size change after the
 * base class has handled it. setListener replaces any earlier listener, and passing null stops the
 * forwarding.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

public class TimeLineRecyclerView extends RecyclerListView {
    private OnRecyclerViewSizeChangedListener sizeChangedListener;

    public void setListener(OnRecyclerViewSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public TimeLineRecyclerView(Context context) {
        super(context);
    }

    public TimeLineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so the listener sees a view already updated to the new w and h.
        // Nothing is forwarded while no listener is set.
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != sizeChangedListener) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnRecyclerViewSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
