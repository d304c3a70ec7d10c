/*
 * Binds the detail list, where view type 1 is an audio row using the daily-listen audio holder and
 * type 2 is a divider. Any other type is created and bound only by the base adapter. After the
 * base binding, a position inside the item list is filled from its item. When that item is not
 * null, it is also registered with AliAnalytics under the page name given at construction.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdDailyListenAudioViewHolder;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdDividerItem;

import java.util.List;

/**
 * 详情页面的适配器
 */
public class HdDetailAdapter extends BaseRecyclerAdapter {

    /**
     * Page name sent with each view registration.
     */
    private String trackPage;

    public HdDetailAdapter(RecyclerView recyclerView, String trackPage) {
        super(recyclerView);
        this.trackPage = trackPage;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            // Audio rows reuse the daily-listen audio holder, with its layout referenced directly.
            case 1: // 音频
                View mAudioView = inflater.inflate(R.layout.hd_daily_listen_audio_item, viewGroup, false);
                return new HdDailyListenAudioViewHolder(mAudioView);
            case 2: // 分割线
                View divView = inflater.inflate(com.dw.btime.hd.adapter.holder.HdDividerViewHolder.getLayoutId(), viewGroup, false);
                return new com.dw.btime.hd.adapter.holder.HdDividerViewHolder(divView);
            default:
                return super.onCreateViewHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Base binding runs first for every row, so types not handled below still get its
        // behaviour.
        super.onBindViewHolder(holder, position);
        // Skips binding when the list is null or the position is out of range, e.g. position 5
        // against a 5-item list.
        if (items != null && position >= 0 && position < items.size()) {
            int itemVType = getItemViewType(position);
            BaseItem baseItem = getItem(position);
            // Items of type 1 must be HDAudioFullItem and items of type 2 must be HdDividerItem,
            // or the casts throw.
            switch (itemVType) {
                case 1: // 音频
                    HDAudioFullItem audioItem = (HDAudioFullItem) baseItem;
                    HdDailyListenAudioViewHolder audioHolder = (HdDailyListenAudioViewHolder) holder;
                    audioHolder.setInfo(audioItem);
                    break;

                case 2: // 分割线
                    HdDividerItem divItem = (HdDividerItem) baseItem;
                    ((com.dw.btime.hd.adapter.holder.HdDividerViewHolder) holder).setInfo(divItem);
                    break;
                default:
                    break;
            }
            // Only non-null items are registered for view tracking.
            if (baseItem != null) {
                String trackInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
                AliAnalytics.instance.monitorHDView(holder.itemView, trackPage, trackInfo, adTrackApiList);
            }
        }
    }

}
