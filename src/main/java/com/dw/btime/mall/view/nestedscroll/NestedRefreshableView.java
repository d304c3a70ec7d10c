/*
 * canScroll reports whether the refresh container's scrollable content sits at its top. It picks
 * the first visible child of a scrollable kind and applies a top test for that kind. For a nested
 * parent list, top means neither the parent nor its current child can scroll up. With fewer than
 * two children, or no qualifying child, it reports false.
 */
package com.dw.btime.mall.view.nestedscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.BTBackgroundRecyclerView;
import com.dw.btime.base_library.view.RefreshableView;

public class NestedRefreshableView extends RefreshableView {
    public NestedRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll() {
        int childCount = getChildCount();
        if (childCount > 1) {
            View child = null;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (canViewScroll(view) && view.getVisibility() == VISIBLE) {
                    child = view;
                    break;
                }
            }
            if (child == null) return false;
            if (child instanceof ListView) {
                ListView lv = (ListView)child;
                if (lv != null && lv.getChildCount() > 0) {
                    // A ListView counts as at the top when its first row is within 3 px of the top
                    // padding and is at position 0; a list with no rows counts as at the top.
                    return ((Math.abs(lv.getChildAt(0).getTop() - lv.getListPaddingTop()) < 3) && lv.getFirstVisiblePosition() == 0);
                }
                return true;
            } else if (child instanceof ScrollView) {
                ScrollView sl = (ScrollView)child;
                if (sl != null) {
                    return (sl.getScrollY() == 0);
                }
            } else if (child instanceof WebView) {
                WebView wv = (WebView)child;
                if (wv != null) {
                    return (wv.getScrollY() == 0);
                }
            } else if (child instanceof NestedParentRecyclerView) {
                return !canParentScroll((NestedParentRecyclerView) child);
            } else if (child instanceof RecyclerView ) {
                return !((RecyclerView) child).canScrollVertically(-1);
            } else if (child instanceof BTBackgroundRecyclerView) {
                return ((BTBackgroundRecyclerView) child).isTop();
            }
        }
        return false;
    }


    /**
     * can parent recycler view or children recycler view scroll
     */
    private boolean canParentScroll(NestedParentRecyclerView view) {
        // If the parent has no current child, only the parent's own position counts.
        boolean parentCanScroll = !view.isScrollTop();
        NestedChildRecyclerView child = view.findNestedScrollingChildRecyclerView();
        boolean childCanScroll = false;

        if (child != null) {
            childCanScroll = !child.isScrollTop();
        }

        return parentCanScroll || childCanScroll;
    }



    /**
     * ListView, ScrollView, WebView and RecyclerView instances always qualify. A
     * BTBackgroundRecyclerView that is none of those qualifies only when its own canScroll returns
     * true.
     */
    private boolean canViewScroll(View child) {
        if (child == null) {
            return false;
        }
        if (child instanceof ListView || child instanceof ScrollView
                || child instanceof WebView || child instanceof RecyclerView) {
            return true;
        } else if (child instanceof BTBackgroundRecyclerView) {
            return ((BTBackgroundRecyclerView) child).canScroll();
        }
        return false;
    }
}
