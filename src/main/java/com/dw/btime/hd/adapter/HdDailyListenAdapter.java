/*
 * Builds the daily-listening list. Each row's view type picks one of three holder kinds (audio,
 * album or divider), and the holder is filled from the matching item. Every non-null row is then
 * registered with AliAnalytics under the page name given at construction. The album callback is
 * kept in the adapter and handed to each album holder at bind time, so it must be set before rows
 * bind for them to receive it. Both divider types share one holder and one layout.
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
import com.dw.btime.hd.adapter.holder.HdDailyListenAudioViewHolder;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.adapter.holder.HdHomeDailyListenHolder;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdHomeDailyListenItem;

import java.util.List;

/**
 * 首页-每日听力页面的适配器
 */
public class HdDailyListenAdapter extends BaseRecyclerAdapter {

    /**
     * The item list must report these view type values so that onCreateViewHolder and
     * onBindViewHolder agree on the holder and item class.
     */
    public static final int TYPE_AUDIO = 0;// 音频
    public static final int TYPE_ALBUM = 1;// 专辑
    public static final int TYPE_DIV = 2;// 分割线
    public static final int TYPE_DIV_MUSIC_BAR = 3;// 播放条的分割线

    /**
     * Page name passed with every view registration.
     */
    private String trackPage;
    /**
     * Null until setOnChangeClickCallBack runs; album holders bound earlier keep whatever value
     * they received.
     */
    private HdHomeDailyListenHolder.OnChangeClickCallBack changeClickCallBack;

    public HdDailyListenAdapter(RecyclerView recyclerView, String trackPage) {
        super(recyclerView);
        this.trackPage = trackPage;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Unknown view types fall back to the base adapter's holder.
        switch (viewType) {
            case TYPE_AUDIO: // 音频
                View mAudioView = inflater.inflate(HdDailyListenAudioViewHolder.getLayoutId(),
                        viewGroup, false);
                return new HdDailyListenAudioViewHolder(mAudioView);
            case TYPE_ALBUM: // 每日听力专辑
                View mAlbumView = inflater.inflate(HdHomeDailyListenHolder.getLayoutId(),
                        viewGroup, false);
                return new HdHomeDailyListenHolder(mAlbumView);

            case TYPE_DIV:
            case TYPE_DIV_MUSIC_BAR:
                View divView = inflater.inflate(com.dw.btime.hd.adapter.holder.HdDividerViewHolder.getLayoutId(), viewGroup,
                        false);
                return new com.dw.btime.hd.adapter.holder.HdDividerViewHolder(divView);
            default:
                return super.onCreateViewHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The casts below assume the item at each position matches its view type. For example, a
        // TYPE_AUDIO row must hold an HDAudioFullItem, otherwise a ClassCastException is thrown.
        int itemVType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if (baseItem != null) {
            switch (itemVType) {
                case TYPE_AUDIO:
                    HDAudioFullItem audioItem = (HDAudioFullItem) baseItem;
                    HdDailyListenAudioViewHolder audioHolder = (HdDailyListenAudioViewHolder) holder;
                    audioHolder.setInfo(audioItem);
                    break;
                case TYPE_ALBUM:
                    HdHomeDailyListenItem dailyListenItem = (HdHomeDailyListenItem) baseItem;
                    HdHomeDailyListenHolder dailyListenHolder = (HdHomeDailyListenHolder) holder;
                    dailyListenHolder.setInfo(dailyListenItem);
                    // Reassigned on every bind because a recycled holder may have been created
                    // before the callback was set.
                    dailyListenHolder.setOnChangeClickCallBack(changeClickCallBack);
                    break;
                case TYPE_DIV:
                case TYPE_DIV_MUSIC_BAR:
                    HdDividerItem divItem = (HdDividerItem) baseItem;
                    com.dw.btime.hd.adapter.holder.HdDividerViewHolder divHolder = (com.dw.btime.hd.adapter.holder.HdDividerViewHolder) holder;
                    divHolder.setInfo(divItem);
                    break;
            }
            // Runs for every non-null item regardless of type, dividers included, with the item's
            // own log info and ad track list.
            String trackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorHDView(holder.itemView, trackPage, trackInfo, adTrackApiList);
        }
    }

    /**
     * Only affects album rows bound after this call; rows already on screen pick it up when they
     * are rebound.
     */
    public void setOnChangeClickCallBack(HdHomeDailyListenHolder.OnChangeClickCallBack changeClickCallBack) {
        this.changeClickCallBack = changeClickCallBack;
    }
}
