/*
 * Stacks a 1px-wide, full-height View under a RecyclerListView inside a FrameLayout. The line is
 * positioned only through its margins and recolored through its background, and the list is
 * exposed for callers to set up.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;

/**
 * 带背景竖线的列表：底层一条 1px 的竖线（如时间轴），上面是 RecyclerListView。
 * 线的颜色和边距可设，默认不可见（透明）。
 */
public class BTBackgroundRecyclerView extends FrameLayout {

    private View lineView;
    private RecyclerListView listView;

    public BTBackgroundRecyclerView(Context context) {
        this(context, null);
    }

    public BTBackgroundRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTBackgroundRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineView = new View(context);
        lineView.setBackgroundColor(0);
        // Added before the list, so the FrameLayout draws it underneath.
        addView(lineView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        listView = new RecyclerListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerListView getListView() {
        return listView;
    }

    public void setLineViewColor(int color) {
        lineView.setBackgroundColor(color);
    }

    /**
     * 竖线的外边距（像素）：left 决定线的横向位置
     */
    public void setLineViewMargin(int left, int top, int right, int bottom) {
        // The cast holds because the line was added with this FrameLayout's LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) lineView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        lineView.setLayoutParams(lp);
    }

    /**
     * 列表是否已在顶部（不能再往上滚）
     */
    public boolean isTop() {
        // canScrollVertically(-1) is false when no further upward scrolling is possible, which
        // means the list is at its top.
        return listView == null || !listView.canScrollVertically(-1);
    }

    /**
     * 列表可见时才参与下拉刷新的滚动判断
     */
    public boolean canScroll() {
        return listView != null && listView.getVisibility() == View.VISIBLE;
    }
}
