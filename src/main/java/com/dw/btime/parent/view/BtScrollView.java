/*
 * Reports each scroll change of a plain ScrollView to one optional listener, passing the new
 * vertical offset after ScrollView has handled the change.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BtScrollView extends ScrollView {
    private OnScrollListener scrollListener;
    public BtScrollView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public BtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional. It also runs for horizontal-only changes, where y is
        // unchanged.
        if (scrollListener != null) {
            scrollListener.onScrollY(t);
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Callback for setScrollListener; y is the vertical scroll offset taken from onScrollChanged.
     */
    public interface OnScrollListener{
        /**
         * 滚动ScrollView通知
         * @param y
         */
        void onScrollY(int y);
    }
}
