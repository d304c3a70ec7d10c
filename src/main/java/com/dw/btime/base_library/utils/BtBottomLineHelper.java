/*
 * Decides whether a title bar's bottom divider shows: hidden while the content sits at its very
 * top, shown otherwise. There are variants for RecyclerView, AbsListView, raw scroll counts and a
 * pixel offset. The init methods paint the divider color_p10_black and start it hidden or visible,
 * and every visibility change goes through DWViewUtils.
 */
package com.dw.btime.base_library.utils;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.R;

/**
 * 导航栏底部线控制
 */
public class BtBottomLineHelper {

    /**
     * An ImageView gets the colour as its image over a transparent background, any other view as
     * its background. An argument statically typed ImageView binds to the ImageView overload
     * instead, which does the same without the try.
     */
    public static void initTitleBarBottomLineGone(View bottomLine) {
        if (bottomLine == null)
            return;
        try {
            if (bottomLine instanceof ImageView) {
                bottomLine.setBackgroundResource(R.color.transparent);
                ((ImageView) bottomLine).setImageResource(R.color.color_p10_black);
            } else
                bottomLine.setBackgroundResource(R.color.color_p10_black);
            DWViewUtils.setViewInVisible(bottomLine);
        } catch (Exception e) {
        }
    }

    public static void initTitleBarBottomLineGone(ImageView bottomLine) {
        if (bottomLine == null)
            return;
        bottomLine.setImageResource(R.color.color_p10_black);
        bottomLine.setBackgroundResource(R.color.transparent);
        DWViewUtils.setViewInVisible(bottomLine);
    }

    public static void initTitleBarBottomLineVisible(ImageView bottomLine) {
        if (bottomLine == null)
            return;
        bottomLine.setImageResource(R.color.color_p10_black);
        bottomLine.setBackgroundResource(R.color.transparent);
        DWViewUtils.setViewVisible(bottomLine);
    }

    /**
     * 设置是否显示底部横线
     */
    public static void displayTitleBarBottomLine(RecyclerView listView, View bottomLine) {
        if (listView == null || bottomLine == null)
            return;
        try {
            // Only LinearLayoutManager and its subclasses such as GridLayoutManager are handled; a
            // missing or other manager leaves the divider unchanged.
            RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (layoutManager == null)
                return;
            if (!(layoutManager instanceof LinearLayoutManager))
                return;
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Position 0 fully visible means the list is at its top; NO_POSITION (-1), when no
            // item is fully visible, shows the line.
            if (pos == 0) {
                DWViewUtils.setViewInVisible(bottomLine);
            } else {
                DWViewUtils.setViewVisible(bottomLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置是否显示底部横线
     */
    public static void displayTitleBarBottomLine(AbsListView listView, View bottomLine) {
        if (listView == null || bottomLine == null)
            return;
        try {
            int pos = listView.getFirstVisiblePosition();
            // Hidden only when the first item is child 0 and its top edge is at 0; an empty list
            // with no children takes the else branch and shows the line.
            if (pos == 0 && listView.getChildCount() > 0) {
                View view = listView.getChildAt(pos);
                if (view == null) {
                    DWViewUtils.setViewInVisible(bottomLine);
                    return;
                }
                if (view.getTop() == 0) {
                    DWViewUtils.setViewInVisible(bottomLine);
                } else {
                    DWViewUtils.setViewVisible(bottomLine);
                }
            } else {
                DWViewUtils.setViewVisible(bottomLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置是否显示底部横线
     */
    public static void displayTitleBarBottomLine(int firstVisibleItem, int visibleItemCount, int totalItemCount,
                                                 int offset, View view) {
        if (view == null)
            return;
        // Only visibleItemCount decides here: 0 hides the line, anything else shows it.
        if (visibleItemCount == 0) {
            DWViewUtils.setViewInVisible(view);
        } else {
            DWViewUtils.setViewVisible(view);
        }
    }

    /**
     * 设置是否显示底部横线
     */
    public static void displayTitleBarBottomLine(int offset, View view) {
        if (view == null)
            return;
        // Offset 0 or below hides the line; for example, offset 12 shows it.
        if (offset <= 0) {
            DWViewUtils.setViewInVisible(view);
        } else {
            DWViewUtils.setViewVisible(view);
        }
    }

}
