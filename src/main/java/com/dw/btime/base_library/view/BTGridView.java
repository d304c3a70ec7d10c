/*
 * Measures with an unbounded AT_MOST height so the grid lays out every row and takes their full
 * height. After each layout it passes every child with its adapter position to the listener.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动、按全部行的高度展开的 GridView（用在列表项里）。每次布局后把每个格子和它的位置交给
 * AfterLayoutListener（曝光统计用）。
 */
public class BTGridView extends GridView {

    public interface AfterLayoutListener {
        void afterLayout(View view, int position);
    }

    private AfterLayoutListener afterLayoutListener;

    public BTGridView(Context context) {
        super(context);
    }

    public BTGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAfterLayoutListener(AfterLayoutListener listener) {
        this.afterLayoutListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
        // and a larger value would spill into them.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (afterLayoutListener != null) {
            // The adapter position of child i is the first visible position plus i.
            int first = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                afterLayoutListener.afterLayout(getChildAt(i), first + i);
            }
        }
    }
}
