/*
 * Turns ListView scroll callbacks into view-log events for an OnItemViewLogListener. Header rows
 * report a banner view, and other rows report their position minus the header count. The first
 * callback after creation or resumeLog reports every visible row. Later callbacks work out the
 * scroll direction from the previous first position, end position and first-child top kept in
 * fields. They then report only the row that has just come into view at the top or the bottom.
 */
package com.dw.btime;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 统计列表项的浏览情况
 */
public class ListViewItemViewLogHelper {
    private boolean firstScrollPending = true; // 为true时下一次滚动回调统计所有可视项
    /**
     * Positions from the previous callback; lastLastVisible is exclusive, being the first position
     * plus the visible count.
     */
    private int lastFirstVisible = 0, lastLastVisible = 0;
    private int lastTop = 0;
    /**
     * Kept across callbacks, so when neither the first position nor the first child's top changes,
     * the previous direction is reused.
     */
    private boolean scrollUp = false;

    private OnItemViewLogListener logListener;

    public void setLogListener(OnItemViewLogListener logListener) {
        this.logListener = logListener;
    }

    /**
     * 重新开始统计，当前所有可视项都会再统计一次
     */
    public void resumeLog(AbsListView view, int firstVisibleItem, int count) {
        // If count is zero or less, onScrollLog returns before clearing the flag, so the full
        // report waits for the next callback that has visible rows.
        firstScrollPending = true;
        onScrollLog(view, firstVisibleItem, count);
    }

    public void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // 统计功能
        if (firstScrollPending) {
            // 有可能列表最开始不含内容
            if (visibleItemCount <= 0) return;
            firstScrollPending = false;
            // 统计开始的所有可视项
            int headerCount = getHeaderViewCount((ListView) view);
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    notifyBannerLog();
                    continue;
                }
                int logIndex = i - headerCount;
                notifyItemLog(logIndex);
            }
        } else {
            int top = (view.getChildAt(0) == null) ? 0
                    : view.getChildAt(0).getTop();
            // 判断滑动方向
            if (firstVisibleItem == lastFirstVisible) {
                // Same first row: a larger top means the content moved down, so earlier rows are
                // being revealed.
                if (top > lastTop) {
                    scrollUp = true;
                } else if (top < lastTop) {
                    scrollUp = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollUp = true;
                } else {
                    scrollUp = false;
                }
            }

            int headerCount = getHeaderViewCount((ListView) view);
            // 向上滚动的时候
            if (scrollUp) {
                // Only a changed first position brings a new row in at the top; for example one
                // header and first position 4 gives item index 3.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        notifyBannerLog();
                    } else {
                        int logIndex = (firstVisibleItem - headerCount);
                        notifyItemLog(logIndex);
                    }
                }
            } else {
                int newBottom = firstVisibleItem + visibleItemCount;
                if (newBottom != lastLastVisible) {
                    // Last visible row in adapter terms: first 3, count 5 and one header give
                    // newBottom 8 and index 6.
                    int logIndex = (newBottom - headerCount) - 1;
                    notifyItemLog(logIndex);
                }
            }
            // Updated only on this branch, so the callback that does the full report leaves the
            // earlier top in place.
            lastTop = top;
        }
        // Stored on both branches, so the first incremental callback compares against the range
        // that was fully reported.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private int getHeaderViewCount(ListView listView) {
        int headerCount = 0;
        if (listView != null) {
            if (listView.getHeaderViewsCount() > 0) {
                headerCount = listView.getHeaderViewsCount();
            }
        }
        return headerCount;
    }

    private void notifyBannerLog() {
        if (null != logListener) {
            logListener.addViewBannerLog();
        }
    }

    private void notifyItemLog(int index) {
        if (null != logListener) {
            logListener.addViewItemLog(index);
        }
    }

    public interface OnItemViewLogListener {
        public void addViewBannerLog();
        public void addViewItemLog(int index);
    }
}
