/*
 * A ScrollView that passes its new vertical offset to one optional listener after each scroll
 * change.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HdScrollView extends ScrollView {

    private OnScrollListener scrollListener;

    public HdScrollView(Context context) {
        super(context);
    }

    public HdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base handling runs first; the listener then receives only y, the offset in pixels
        // from the top of the content, and is skipped while none is set.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollY(y);
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScrollY(int y);
    }
}
