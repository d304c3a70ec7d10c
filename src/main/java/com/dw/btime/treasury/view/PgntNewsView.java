/*
 * A frame layout that shows a paged, pull-to-refresh list of daily news items, with a load-more
 * footer and separate empty and progress views. Loading is left to a PgntNewsListener. A
 * pull-to-refresh asks it for data with append false, and reaching the bottom asks with append
 * true. The host answers by calling setData, which stores the page, cursor and time window so they
 * can be sent back on the next request. Clicks on content rows go to the listener, and when it
 * reports the click as handled a card status request is sent through ParentAstMgr.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.adapter.holder.ParentingDailyNewsHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ITarget<Drawable> callbacks at the end of the class are all empty, so this view does nothing
 * with image results sent to it.
 */
public class PgntNewsView extends FrameLayout implements OnItemClickListener,
        OnLoadMoreListener, ITarget<Drawable> {
    private RecyclerListView listView;
    private RefreshableView refreshView;
    private NewsAdapter2 adapter;
    private PgntNewsListener listener;
    private LinearLayoutManager layoutManager;
    private Context context;

    private View emptyView;
    private View progressView;
    /**
     * Paging state from the last setData or reset. It is passed back unchanged with every refresh
     * and load-more request, and the boxed values stay null until one of those two methods runs.
     */
    private int page = 0;
    private Integer cursor;
    private Long startTime;
    private Long endTime;
    /**
     * View type of content rows. The load-more footer uses the literal type 2 throughout this
     * class.
     */
    public static final int TYPE_CONTENT = 1;

    /**
     * Sent as an argument of the card status request made in onItemClick.
     */
    private long bid;
    /**
     * Page name that monitorItem passes to AliAnalytics when a content row is attached.
     */
    private String pageNameWithId;
    public PgntNewsView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_must_reading, this);

        refreshView = findViewById(R.id.rv_refresh);
        listView = findViewById(R.id.rv_content);
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        adapter = new NewsAdapter2(listView);
        listView.setItemClickListener(this);
        listView.setLoadMoreListener(this);
        listView.setAdapter(adapter);

        // A pull-to-refresh sends the stored page and cursor with append false. The answering
        // setData call then replaces the whole list.
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                if (listener != null) {
                    listener.onRefresh(page, false, cursor, startTime, endTime);
                }
            }
        });
    }

    /**
     * Each view is shown or hidden on its own, so callers choose the combination. The refresh flag
     * is only passed on to IdeaViewUtils for the empty view.
     */
    public void showView(boolean isProgressViewVisible, boolean isEmptyViewVisible,
                         boolean isListViewVisible, boolean refresh) {
        if (progressView != null)
            progressView.setVisibility(isProgressViewVisible ? VISIBLE : GONE);
        if (emptyView != null) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, context, isEmptyViewVisible, refresh);
            emptyView.setVisibility(isEmptyViewVisible ? VISIBLE : GONE);
        }
        if (listView != null)
            listView.setVisibility(isListViewVisible ? VISIBLE : GONE);
    }

    public void showProgress() {
        showView(true, false, false, false);
    }

    /**
     * The paging state is stored and the refresh spinner is stopped before the empty check. An
     * empty or null page therefore still updates the cursor, and it shows the empty view without
     * clearing the adapter's items.
     */
    public void setData(List<ParentingDailyNewsListItem> items, int page,
                        boolean append, Integer cursor, Long startTime, Long endTime) {
        this.cursor = cursor;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        if (items == null || items.size() == 0) {
            showView(false, true, false, false);
            return;
        }
        showView(false, false, true, false);

        if (adapter == null) {
            adapter = new NewsAdapter2(listView);
            listView.setAdapter(adapter);
        }
        // Removes the old footer before new rows are added. The scan runs from the end and stops
        // at the first type 2 row it finds.
        if (adapter.items != null && adapter.items.size() > 0) {
            for (int i = adapter.items.size() - 1; i >= 0; i--) {
                BaseItem item = adapter.items.get(i);
                if (item != null && item.itemType == 2) {
                    adapter.items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
        // reset() sets the list to null, so it is recreated here before use.
        if (adapter.items == null) {
            adapter.items = new ArrayList<BaseItem>();
        }
        if (!append) {
            adapter.items.clear();
        }
        // Size taken after the footer is removed and before the new items are added. For example,
        // with 20 rows already shown and 20 new ones plus a footer, listSize is 20 and the final
        // size is 41, so 21 rows are reported as inserted from position 20.
        int listSize = adapter.items.size();
        adapter.items.addAll(items);

        // a full page means more may follow, so append the load-more footer
        if (items.size() >= 20) {
            BaseItem item = new BaseItem(2);
            adapter.items.add(item);
        }

        int addedSize = adapter.items.size();
        if (append) {
            adapter.notifyItemRangeInserted(listSize, addedSize-listSize);
        } else {
            // The list was cleared, so positions no longer match and a full change is reported.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Lets the host drop the footer once it knows no more pages exist. It does nothing when no
     * footer row is present.
     */
    public void hideMore() {
        if (adapter == null) {
            return;
        }
        if (adapter.items != null && adapter.items.size() > 0) {
            for (int i = adapter.items.size() - 1; i >= 0; i--) {
                BaseItem item = adapter.items.get(i);
                if (item != null && item.itemType == 2) {
                    adapter.items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebinds every content row whose dnId matches, not just the first one. onBindViewHolder then
     * checks listener.isReaded again, so a row can pick up its read state.
     */
    public void refreshData(long newsId) {
        if (adapter != null) {
            List<BaseItem> items = adapter.items;
            if (adapter.items != null && !adapter.items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item.itemType == PgntNewsView.TYPE_CONTENT && item instanceof ParentingDailyNewsListItem) {
                        if (newsId == ((ParentingDailyNewsListItem) item).dnId) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }

    }

    /**
     * The item list is read and changed directly by the outer view, which sends the change
     * notifications itself.
     */
    class NewsAdapter2 extends BaseRecyclerAdapter {
        private List<BaseItem> items = new ArrayList<BaseItem>();

        public NewsAdapter2(RecyclerListView mRecyclerView) {
            super(mRecyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            // A position out of range reports type 0, for which onCreateViewHolder builds no
            // holder.
            if (items != null && items.size() > position) {
                return items.get(position).itemType;
            }
            return 0;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            View view = null;
            if (viewType == PgntNewsView.TYPE_CONTENT) {
                view = LayoutInflater.from(PgntNewsView.this.getContext()).inflate(R.layout.parenting_morning_read_item_view, parent, false);
                if (view != null) {
                    holder = new ParentingDailyNewsHolder(view);
                }
            } else if (viewType == 2) {
                view = LayoutInflater.from(PgntNewsView.this.getContext()).inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(view);
            }
            return holder;
        }

        /**
         * Each time a content row is attached, its view is registered with AliAnalytics. Any
         * exception, including a bad adapter position, is caught and printed so it does not affect
         * scrolling.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                int position = holder.getAdapterPosition();
                BaseItem item = items.get(position);
                if (item == null) {
                    return;
                }
                if (item.itemType == PgntNewsView.TYPE_CONTENT) {
                    monitorItem(item, holder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void monitorItem(BaseItem baseItem, BaseRecyclerHolder holder) {
            if (baseItem != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
                AliAnalytics.instance.monitorParentView(holder.itemView, pageNameWithId, logTrackInfo
                        , adTrackApiList);
            }
        }

        @Override
        public void onBindViewHolder(final BaseRecyclerHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            if (holder == null) {
                return;
            }
            BaseItem item = items.get(position);
            if (item == null) {
                return;
            }
            // The footer always shows its loading state when bound. The actual request is made by
            // onBTMore.
            if (holder instanceof RecyclerMoreHolder) {
                RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
                moreHolder.setLoading(true);
            } else if (holder instanceof ParentingDailyNewsHolder) {
                if (item.itemType == PgntNewsView.TYPE_CONTENT) {
                    ParentingDailyNewsHolder itemHolder = (ParentingDailyNewsHolder) holder;
                    ParentingDailyNewsListItem realItem = (ParentingDailyNewsListItem) item;
                    if (realItem.fileItemList != null && realItem.fileItemList.size() > 0) {
                        //初始化是否阅读数据
                        if (listener != null && listener.isReaded(realItem.dnId)) {
                            // The read flag is only ever set to 1 here and never cleared, so a row
                            // stays marked as read once the listener reports it.
                            realItem.read = 1;
                        }

                        FileItem fileItem = realItem.fileItemList.get(0);
                        if (fileItem != null) {
                            // The thumbnail size from dimension resources is set on the file item
                            // before loading. setImg(null) clears any image left over from a
                            // recycled holder.
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                            itemHolder.setImg(null);
                        }
                        ImageLoaderUtil.loadImage(PgntNewsView.this.getContext(), fileItem, itemHolder.img);
                    } else {
                        // Items without files still go through the loader with a null file item.
                        ImageLoaderUtil.loadImage(PgntNewsView.this.getContext(), null, itemHolder.img);
                    }
                    // Called after the read flag is set, so the holder's info reflects the current
                    // read state.
                    itemHolder.setInfo(realItem, true);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

    }

    /**
     * Sets the items to null rather than emptying them, which makes getItemCount return 0. It also
     * resets the paging to page 0, cursor 0 and zero times, so the cursor becomes 0 rather than
     * null.
     */
    public void reset() {
        if (adapter != null) {
            adapter.items = null;
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.removeAllViews();
        }
        page = 0;
        cursor = 0;
        startTime = 0L;
        endTime = 0L;
    }

    public interface PgntNewsListener {
        boolean onClickItem(String url, String logTraceid, String logTrackInfo, HashMap<String, String> alLogParams);

        void onRefresh(int page, boolean append, Integer cursor, Long startTime, Long endTime);

        boolean isCurrentTab(Object objTab);

        boolean isReaded(long dnId);
    }

    /**
     * The same listener also handles item clicks and read-state lookups.
     */
    public void setRefreshListener(PgntNewsListener listener) {
        this.listener = listener;
    }


    /**
     * Ignores a null holder, an out-of-range position and every row that is not a content row.
     * "Click" is passed to the listener as the trace id.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (adapter.items == null || position < 0 || position >= adapter.items.size()) {
            return;
        }

        BaseItem item = adapter.items.get(position);
        if (item == null) {
            return;
        }
        if (item.itemType == PgntNewsView.TYPE_CONTENT) {
            final ParentingDailyNewsListItem realItem = (ParentingDailyNewsListItem) item;
            boolean b = listener != null ? listener.onClickItem(realItem.url, "Click", realItem.logTrackInfoV2, null) : false;
            // The status request is sent only when the listener returns true and the item's
            // purpose is not 1.
            if (b &&
                    realItem.purpose != 1) {
                ParentAstMgr.getInstance().requestPTNewCardStatusChanged(1, realItem.dnId, bid, realItem.planId, 1);
            }
        }
    }

    /**
     * Loading upward is not supported, so this callback is empty.
     */
    @Override
    public void onUpMore() {
    }

    /**
     * A bottom-of-list load asks for more with append true, using the paging state stored by the
     * last setData.
     */
    @Override
    public void onBTMore() {
        if (listener != null) {
            listener.onRefresh(page, true, cursor, startTime, endTime);
        }
    }

    public void setBid(long bid) {
        this.bid = bid;
    }


    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }


    @Override
    public void loadResult(Drawable resource, int requestKey) {
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestKey) {

    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestKey) {

    }
}
