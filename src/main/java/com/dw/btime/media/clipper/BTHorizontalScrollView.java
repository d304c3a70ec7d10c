/*
 * A HorizontalScrollView that passes each change of its scroll offset to one optional listener,
 * after the base class has handled it.
 */
package com.dw.btime.media.clipper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scroll position.
 */
public class BTHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener mScrollListener;

    public BTHorizontalScrollView(Context context) {
        super(context);
    }

    public BTHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // gets the new x (l) and y (t).
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScroll(l, t);
        }
    }

    public interface ScrollListener {
        void onScroll(int scrollX, int scrollY);
    }
}
