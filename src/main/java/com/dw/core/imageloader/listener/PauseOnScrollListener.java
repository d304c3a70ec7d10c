/*
 * Bridges a ListView's scroll callbacks to a RequestManager: loading resumes when the list comes
 * to rest and, if pauseOnFling is set, pauses while a finger drags or the list flings. Both
 * callbacks are then forwarded to an optional delegate, so the caller's own scroll handling keeps
 * working alongside this one.
 */
package com.dw.core.imageloader.listener;

import android.widget.AbsListView;

import com.dw.core.imageloader.request.RequestManager;

/**
 * ListView 滚动时暂停加载，停下时恢复（同 PauseRecycleViewOnScrollListener）
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private RequestManager manager;
    private AbsListView.OnScrollListener delegateListener;
    /**
     * When false, dragging and flinging leave the manager alone, but reaching the idle state still
     * calls resume.
     */
    private boolean pauseOnFling;

    public PauseOnScrollListener(RequestManager manager, boolean pauseOnFling, AbsListView.OnScrollListener delegate) {
        this.manager = manager;
        this.pauseOnFling = pauseOnFling;
        this.delegateListener = delegate;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (manager != null) {
                    manager.resume();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling && manager != null) {
                    manager.pause();
                }
                break;
        }
        // The delegate is called after the pause or resume step, for every state value, including
        // any the switch does not match.
        if (delegateListener != null) {
            delegateListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (delegateListener != null) {
            delegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
