/*
 * Gives every grid item bottom space and left space, except items in the first column.
 */
package com.dw.btime.view.drag;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 左侧和底部的间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int column;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    public void setColunm(int column) {
        this.column = column;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.bottom = space;
        // column must be set to a positive value first, since positions are taken modulo it; with
        // 3 columns, positions 0, 3 and 6 get no left gap.
        if (parent.getChildLayoutPosition(view) % column == 0) {
            outRect.left = 0;
        }

    }
}
