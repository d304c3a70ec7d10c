/*
 * Base adapter over a list of BaseItem rows; subclasses create and bind the holders. It takes each
 * row's view type from the item's itemType. When a holder attaches, it wires the stored click,
 * long-click and touch listeners onto it, and an attaching RecyclerMoreHolder counts as reaching a
 * list end and fires the load-more listener. View logging walks the visible positions and passes
 * each item's track info and ad track list to the addViewLog hook, which subclasses override.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    public List<BaseItem> items;
    public Context context;
    public RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnRecyclerTouchListener onRecyclerTouchListener;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this(recyclerView, false);
    }

    @Deprecated
    public BaseRecyclerAdapter(RecyclerView recyclerView, boolean isTablet) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subclasses override this to build holders for their own view types.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        // A more-holder coming into view means a list edge was reached, so loading is requested
        // for the upper or lower end according to its isUploadMore flag.
        if(holder instanceof RecyclerMoreHolder){
            if(((RecyclerMoreHolder) holder).isUploadMore){
                notifyUpMore();
            }else {
                notifyLoadMore();
            }
        }
        // Listeners are set again on every attach because detaching clears them; while a listener
        // is null, the holder keeps whatever it had before.
        if(itemClickListener != null){
            holder.setOnItemClickListener(itemClickListener);
        }
        if(itemLongClickListener != null){
            holder.setOnItemLongClickListener(itemLongClickListener);
        }
        if (onRecyclerTouchListener != null) {
            holder.setOnRecyclerTouchListener(onRecyclerTouchListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The touch listener is not cleared here and stays on the item view.
        if(itemClickListener != null){
            holder.removeItemClickListener();
        }
        if(itemLongClickListener != null){
            holder.removeItemLongClickListener();
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = getItem(position);
        // Out-of-range positions and null items both map to view type 0.
        if (item != null) {
            return item.itemType;
        }
        return 0;
    }

    public List<BaseItem> getItems() {
        return items;
    }

    public BaseItem getItem(int position) {
        // Checks for a null list and out-of-range positions, so callers get null instead of an
        // exception.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener){
        this.itemLongClickListener = listener;
    }

    public void setOnRecyclerTouchListener(OnRecyclerTouchListener listener){
        this.onRecyclerTouchListener = listener;
    }

    private void notifyLoadMore(){
        if(loadMoreListener != null){
            loadMoreListener.onBTMore();
        }
    }

    private void notifyUpMore(){
        if(loadMoreListener != null){
            loadMoreListener.onUpMore();
        }
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    protected boolean isScroll() {
        // True only for a RecyclerListView that is currently scrolling; a plain RecyclerView
        // always gives false.
        if (recyclerView != null && recyclerView instanceof RecyclerListView
            && ((RecyclerListView) recyclerView).isScrolling()) {
            return true;
        }
        return false;
    }

    public void detach() {
        // After this call, attaching more-holders no longer triggers loading.
        loadMoreListener = null;
    }

    protected Resources getResources() {
        // Uses the context captured from the RecyclerView at construction.
        return context.getResources();
    }

    protected void addViewLog(BaseRecyclerHolder holder){
        // The adapter position is -1 after the item is removed, which the check below rejects.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= getItemCount()) {
            return ;
        }

        BaseItem item = getItem(pos);
        String trackInfo = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> list = BaseItem.getAdTrackApiList(item);
        addViewLog(trackInfo, list, item, pos);
    }

    protected void resumeViewLog(){
        if (recyclerView == null) {
            return;
        }
        try {
            // The cast sits inside the try, so a layout manager that is not linear throws
            // ClassCastException, which is caught and skips logging.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager == null || items == null || items.isEmpty()) {
                return;
            }
            int suspensionStartPosition = linearLayoutManager.findFirstVisibleItemPosition(); // 可见的开始位置
            int suspensionEndPosition = linearLayoutManager.findLastVisibleItemPosition(); // 可见的结束位置
            // If either end lies outside the list, for example -1 when nothing is visible, all
            // logging is skipped.
            if (suspensionStartPosition < 0 || suspensionStartPosition >= items.size()
                    || suspensionEndPosition < 0 || suspensionEndPosition >= items.size()) {
                return;
            }
            BaseItem item;
            String trackInfo;
            List<AdTrackApi> list;
            // Both ends are inclusive: first 3 and last 7 log positions 3 through 7, five items in
            // all.
            for (int i = suspensionStartPosition; i <= suspensionEndPosition; i++) {
                item = items.get(i);
                if (item != null) {
                    trackInfo = BaseItem.getLogTrackInfo(item);
                    list = BaseItem.getAdTrackApiList(item);
                    addViewLog(trackInfo, list, item, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the base records nothing.
     */
    protected void addViewLog(String trackInfo, List<AdTrackApi> list, BaseItem item, int pos) {

    }
}
