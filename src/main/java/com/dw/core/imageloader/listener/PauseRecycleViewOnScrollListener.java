/*
 * Pauses image requests on the RequestManager while a RecyclerView is being dragged or is
 * settling, but only when pauseOnFling is set, and resumes them once scrolling goes idle. Every
 * scroll callback is then passed on to an optional wrapped listener, so the app's own scroll
 * handling keeps working alongside this one.
 */
package com.dw.core.imageloader.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.core.imageloader.request.RequestManager;

public class PauseRecycleViewOnScrollListener extends RecyclerView.OnScrollListener {

    private RequestManager manager;
    private RecyclerView.OnScrollListener delegateListener;
    private boolean pauseOnFling;

    public PauseRecycleViewOnScrollListener(RequestManager manager, boolean pauseOnFling) {
        this(manager, pauseOnFling, null);
    }

    public PauseRecycleViewOnScrollListener(RequestManager manager, boolean pauseOnFling,
                                            RecyclerView.OnScrollListener delegate) {
        this.manager = manager;
        this.pauseOnFling = pauseOnFling;
        this.delegateListener = delegate;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle resumes the manager whatever pauseOnFling says, so turning pausing off never leaves
        // requests stuck in a paused state by this listener.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (manager != null) {
                    manager.resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling && manager != null) {
                    manager.pause();
                }
                break;
        }
        // The delegate runs after the pause or resume, so it already sees the manager in its new
        // state.
        if (delegateListener != null) {
            delegateListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (delegateListener != null) {
            delegateListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
