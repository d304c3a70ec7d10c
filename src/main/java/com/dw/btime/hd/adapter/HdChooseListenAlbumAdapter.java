package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdChooseListenAlbumHolder;
import com.dw.btime.hd.adapter.holder.HdChooseListenHeaderHolder;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.item.HdDividerItem;

import java.util.List;

/**
 * Lists listen albums to choose from. Type 0 is a header bound from a TitleItem, type 1 an album
 * row that reports selection through a shared callback, type 2 a load-more row, and type 3 a
 * divider. After binding, each non-null item is registered for view tracking under the page name.
 */
public class HdChooseListenAlbumAdapter extends BaseRecyclerAdapter {
    private String pageName;
    /**
     * Passed to each album holder at bind time, so changing it only affects rows bound afterwards.
     */
    private HdChooseListenAlbumHolder.OnSelectClickCallback selectCallback;

    public void setCallback(HdChooseListenAlbumHolder.OnSelectClickCallback callback) {
        this.selectCallback = callback;
    }

    public HdChooseListenAlbumAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(HdChooseListenHeaderHolder.getLayoutId(), parent, false);
            return new HdChooseListenHeaderHolder(view);
        }else if (viewType == 1) {
            View view = inflater.inflate(HdChooseListenAlbumHolder.getLayoutId(), parent, false);
            return new HdChooseListenAlbumHolder(view);
        }else if (viewType == 2) {
            View view = inflater.inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(view);
            // The load-more row is set to its loading state once, when it is created, and is never
            // bound after that.
            moreHolder.setLoading(true);
            return moreHolder;
        }else if (viewType == 3) {
            View view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
            return new HdDividerViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Out-of-range positions and a null item list return early, before any cast or tracking
        // call runs.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        int itemType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if (itemType == 0) {
            TitleItem info = (TitleItem) baseItem;
            HdChooseListenHeaderHolder vh = (HdChooseListenHeaderHolder) holder;
            vh.setInfo(info);
        }else if (itemType == 1) {
            HdChooseListenAlbumItem info = (HdChooseListenAlbumItem) baseItem;
            HdChooseListenAlbumHolder vh = (HdChooseListenAlbumHolder) holder;
            vh.setInfo(info);
            // The callback is set again on each bind because holders are recycled; if none was
            // set, null is passed on.
            vh.setCallback(selectCallback);
        }else if (itemType == 3) {
            HdDividerItem info = (HdDividerItem) baseItem;
            HdDividerViewHolder vh = (HdDividerViewHolder) holder;
            vh.setInfo(info);
        }

        // This covers headers, albums and dividers alike. It sends the item's log info and ad
        // track list to monitorHDView, keyed by the page name.
        if (baseItem != null) {
            String logInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorHDView(holder.itemView, pageName, logInfo, trackApiList);
        }
    }
}
