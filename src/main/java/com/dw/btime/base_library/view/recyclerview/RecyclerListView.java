/*
 * Extends RecyclerView with scroll-state tracking and listener relaying. In init, a
 * PauseRecycleViewOnScrollListener is built from the image loader and the pause flag. It wraps an
 * inner listener that keeps the scrolling and hasDrag flags and reports idle state and
 * first-visible-item positions to an OnScrolledListener. Click, long-click and touch listeners are
 * stored here and pushed into a BaseRecyclerAdapter both by the setters and by setAdapter, so they
 * may be set before or after the adapter. The view registers itself as the adapter's load-more
 * listener and forwards those calls to the caller's listener, gating up-more on allowUpMore.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.R;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;

/**
 * Implements OnLoadMoreListener so it can sit between the adapter and the caller's listener and
 * filter up-more requests.
 */
public class RecyclerListView extends RecyclerView implements OnLoadMoreListener {
    private boolean scrolling = false;
    private boolean allowUpMore = false;
    private boolean hasDrag = false;
    /**
     * Defaults to true. Only the three-argument constructor can change it from XML, and it must be
     * set before init because init hands the value to the scroll listener.
     */
    private boolean pauseOnScrolling = true;

    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnRecyclerTouchListener onRecyclerTouchListener;
    private OnScrolledListener scrolledListener;

    public RecyclerListView(Context context) {
        super(context);
        init();
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerListView);
            pauseOnScrolling = typedArray.getBoolean(R.styleable.RecyclerListView_pause_scrolling, true);
            typedArray.recycle();
        }
        init();
    }

    public boolean isPauseOnScrolling() {
        return pauseOnScrolling;
    }

    /**
     * Looks for an Activity either directly or one ContextWrapper level down. Any other context,
     * including deeper wrapping, leaves it null when it is passed to SimpleImageLoader.with.
     */
    private void init() {
        final Activity context;
        Context _context = getContext();
        if (_context instanceof Activity) {
            context = (Activity)(_context);
        }else if (_context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) _context).getBaseContext();
            context = baseContext instanceof Activity ? (Activity) baseContext : null;
        }else {
            context = null;
        }
        PauseRecycleViewOnScrollListener onScrollListener = new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(context), pauseOnScrolling, new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrolling = false;
                        if (scrolledListener != null) {
                            scrolledListener.onIdea();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Set on the first drag and cleared nowhere in this class, so isHasDrag
                        // reports whether this list has ever been dragged.
                        hasDrag = true;
                        scrolling = true;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                // Only LinearLayoutManager and its subclasses report positions. For example, if
                // item 3 is first visible with 40 px scrolled above the top edge and there is no
                // padding, the listener gets (3, dy, -40). With no visible item the position is
                // NO_POSITION, findViewByPosition returns null and nothing is reported.
                if (scrolledListener != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int firstVisibleItem = llm.findFirstVisibleItemPosition();
                    View firstItem = llm.findViewByPosition(firstVisibleItem);
                    if (firstItem != null) {
                        int topOff = firstItem.getTop();
                        scrolledListener.onScrolled(firstVisibleItem, dy, topOff);
                    }
                }
            }
        });
        addOnScrollListener(onScrollListener);
    }

    /**
     * Stored as well as pushed to the current adapter, so setAdapter can hand it to an adapter
     * attached later.
     */
    public void setOnRecyclerTouchListener(OnRecyclerTouchListener onRecyclerTouchListener) {
        this.onRecyclerTouchListener = onRecyclerTouchListener;
        Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter)adapter).setOnRecyclerTouchListener(onRecyclerTouchListener);
        }
    }

    /**
     * The listener observes every touch but cannot consume it; the return value is always the
     * RecyclerView's own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (onRecyclerTouchListener != null) {
            onRecyclerTouchListener.onTouch(e);
        }
        return super.onTouchEvent(e);
    }

    public void setScrolledListener(OnScrolledListener scrolledListener) {
        this.scrolledListener = scrolledListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            baseAdapter.setItemClickListener(itemClickListener);
        }
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;

        Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            baseAdapter.setItemLongClickListener(itemLongClickListener);
        }
    }

    /**
     * Off by default. While it is false, up-more requests from the adapter are dropped in
     * onUpMore.
     */
    public void setAllowUpMore(boolean up) {
        allowUpMore = up;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Wires listeners after super.setAdapter. Registering this view rather than loadMoreListener
     * means later setLoadMoreListener calls take effect without touching the adapter. Adapters
     * that are not BaseRecyclerAdapter receive none of these listeners.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            baseAdapter.setLoadMoreListener(this);
            baseAdapter.setItemClickListener(itemClickListener);
            baseAdapter.setItemLongClickListener(itemLongClickListener);
            baseAdapter.setOnRecyclerTouchListener(onRecyclerTouchListener);
        }
    }

    private void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onBTMore();
        }
    }

    private void notifyUpMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onUpMore();
        }
    }

    @Override
    public void onBTMore() {
        notifyLoadMore();
    }

    /**
     * Unlike onBTMore, which is always forwarded, up-more reaches the listener only when
     * allowUpMore is true and a listener is set.
     */
    @Override
    public void onUpMore() {
        if (allowUpMore) {
            notifyUpMore();
        }
    }

    public boolean isHasDrag() {
        return this.hasDrag;
    }

}
