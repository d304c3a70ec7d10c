/*
 * Shows search results as section titles, albums, audio entries, a "more" row, dividers and a
 * load-more footer, each keyed by a TYPE_ constant. Binding gives album and audio holders the
 * current matcherStr before their setInfo call. Each time a row is attached to the window, its
 * view is registered with AliAnalytics under pageNameId, together with the item's V2 track info
 * and ad track list. setMatcherStr and setPageNameId only store the value: rows bound or attached
 * earlier keep the old value until they are bound or attached again.
 */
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
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.adapter.holder.HdSearchAlbumHolder;
import com.dw.btime.hd.adapter.holder.HdSearchAudioHolder;
import com.dw.btime.hd.adapter.holder.HdSearchTitleHolder;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdChooseListenAlbumItem;
import com.dw.btime.hd.item.HdDividerItem;

public class HdSearchResultAdapter extends BaseRecyclerAdapter {

    /**
     * 搜索页结果
     */
    public static final int TYPE_SEARCH_HD_TITLE = 0;
    public static final int TYPE_SEARCH_HD_ALBUM = 1;
    public static final int TYPE_SEARCH_HD_AUDIO = 2;
    public static final int TYPE_SEARCH_HD_MORE = 3;

    /**
     * The last two types share one switch with the result types above, so all six values must stay
     * distinct.
     */
    public static final int TYPE_LOAD_MORE = 4;
    public static final int TYPE_DIV = 5;

    /**
     * Starts as an empty string, so holders bound before any query is set receive "" and not null.
     */
    private String matcherStr = "";
    private String pageNameId;

    public void setPageNameId(String pageNameId) {
        this.pageNameId = pageNameId;
    }

    public HdSearchResultAdapter(String pageNameId, RecyclerView mRecyclerView) {
        super(mRecyclerView);
        this.pageNameId = pageNameId;
    }

    /**
     * Monitoring runs on every attach, so a row that scrolls out and back in is registered again.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        trackItemView(holder);
    }

    private void trackItemView(BaseRecyclerHolder holder) {
        // getAdapterPosition returns -1 while a change is pending; the range check skips tracking
        // in that case and for stale positions.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= items.size()) return;
        BaseItem item = items.get(pos);
        if (item == null) {
            return;
        }
        // The row view is passed with the item's V2 log track info and ad track list; the two
        // middle arguments are passed as null.
        AliAnalytics.instance.monitorHDView(holder.itemView, pageNameId, item.logTrackInfoV2, null, null,
                item.adTrackApiListV2);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_SEARCH_HD_TITLE:
                view = inflater.inflate(R.layout.item_hd_search_title, parent, false);
                return new HdSearchTitleHolder(view);
            case TYPE_SEARCH_HD_ALBUM:
                view = inflater.inflate(R.layout.item_hd_search_album, parent, false);
                return new HdSearchAlbumHolder(view);
            case TYPE_SEARCH_HD_AUDIO:
                view = inflater.inflate(R.layout.item_hd_search_audio, parent, false);
                return new HdSearchAudioHolder(view);
            case TYPE_SEARCH_HD_MORE:
                view = inflater.inflate(R.layout.item_hd_search_more, parent, false);
                // The "more" row shows only its layout and is not bound below.
                return new BaseRecyclerHolder(view);
            case TYPE_DIV:
                view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
                return new HdDividerViewHolder(view);
            case TYPE_LOAD_MORE:
                view = inflater.inflate(R.layout.list_load_more, parent, false);
                // Forces the footer to full width and wrapped height, whatever its layout file
                // declares.
                ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new RecyclerMoreHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Switches on the type the holder was created with, then casts the item at the position to
        // the matching class.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_SEARCH_HD_TITLE:
                TitleItem titleItem = (TitleItem) item;
                ((HdSearchTitleHolder) holder).setInfo(titleItem);
                break;
            case TYPE_SEARCH_HD_ALBUM:
                HdChooseListenAlbumItem albumItem = (HdChooseListenAlbumItem) item;
                HdSearchAlbumHolder albumHolder = (HdSearchAlbumHolder) holder;
                // The query text must be set before setInfo so the holder has it while filling the
                // row.
                albumHolder.setMatcherStr(matcherStr);
                albumHolder.setInfo(albumItem);
                break;
            case TYPE_SEARCH_HD_AUDIO:
                HDAudioFullItem audioItem = (HDAudioFullItem) item;
                HdSearchAudioHolder searchAudioHolder = (HdSearchAudioHolder) holder;
                searchAudioHolder.setMatcherStr(matcherStr);
                searchAudioHolder.setInfo(audioItem);
                break;
            // The divider reads its item through getItem(position); the other cases use items.get
            // for the same position.
            case HdSearchResultAdapter.TYPE_DIV:
                HdDividerItem dividerItem = (HdDividerItem) getItem(position);
                ((HdDividerViewHolder) holder).setInfo(dividerItem);
                break;
        }
    }

    /**
     * Affects only rows bound after this call; rows already shown need a rebind to use the new
     * text.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }
}
