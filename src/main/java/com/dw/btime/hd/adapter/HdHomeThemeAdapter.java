/*
 * Drives the home featured-theme list, which mixes featured headers, a baby info row, normal
 * themes, collection albums and single audios, collection titles, dividers and a load-more footer.
 * onCreateViewHolder picks a holder for each view type. onBindViewHolder fills that holder from
 * the matching item and hands over the click, play and collect callbacks the adapter holds. Every
 * non-null row is then registered with AliAnalytics under the page name, with the category id as
 * parameter "Cid". Normal theme items also send extra log info for that category.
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
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.adapter.holder.HdHomeCollectThemeHolder;
import com.dw.btime.hd.adapter.holder.HdHomeNormalThemeHolder;
import com.dw.btime.hd.adapter.holder.HdHomeSelectThemeHolder;
import com.dw.btime.hd.adapter.holder.HdSelectTopViewHolder;
import com.dw.btime.hd.adapter.holder.HdTitleHolder;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdHomeNormalThemeItem;
import com.dw.btime.hd.item.HdHomeThemeItem;
import com.dw.btime.hd.view.OnClickCallBack;
import com.dw.btime.hd.view.OnClickPlayCallBack;

import java.util.HashMap;
import java.util.List;

/**
 * 首页-精选页面的适配器
 */
public class HdHomeThemeAdapter extends BaseRecyclerAdapter {

    /**
     * The item list must return these view type values, so that each position's item class matches
     * the cast in onBindViewHolder.
     */
    public static final int TYPE_THEME_SELECT = 0;// 带数据的标题item
    public static final int TYPE_THEME_SELECT_BOTTOM = 1;// 带数据的刷新上方的Item布局
    public static final int TYPE_THEME_NORMAL = 2;// 普通item布局
    public static final int TYPE_THEME_COLLECT_AUDIO = 3;// 单个音频的item
    public static final int TYPE_THEME_COLLECT = 4;// 专辑
    public static final int TYPE_THEME_COLLECT_TITLE = 5;// 专辑标题
    public static final int TYPE_LOAD_MORE = 6;// 上拉加载更多
    public static final int TYPE_DIV = 7;// 分割线
    public static final int TYPE_DIV_MUSIC_BAR = 8;// 播放条的分割线

    /**
     * The three callbacks are read at bind time, so rows bound before a setter call keep the
     * previous value until they are rebound.
     */
    private OnClickCallBack clickCallBack;
    private OnClickPlayCallBack playCallBack;
    private HdHomeCollectThemeHolder.OnClickCollectCallback collectCallback;
    private String trackPage;
    /**
     * Sent as "Cid" with every view registration and used to build the normal themes' extra log
     * info.
     */
    private int categoryId;

    public HdHomeThemeAdapter(RecyclerView recyclerView, String trackPage, int categoryId) {
        super(recyclerView);
        this.trackPage = trackPage;
        this.categoryId = categoryId;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View mSelectView;
        switch (viewType) {
            case TYPE_THEME_SELECT:// 精选样式
                mSelectView = inflater.inflate(HdHomeSelectThemeHolder.getLayoutId(), viewGroup, false);
                return new HdHomeSelectThemeHolder(mSelectView);

            case TYPE_THEME_SELECT_BOTTOM: // 精选的底部刷新所在的位置
                // The type named as the bottom of the featured block uses HdSelectTopViewHolder.
                mSelectView = inflater.inflate(HdSelectTopViewHolder.getLayoutId(), viewGroup, false);
                return new HdSelectTopViewHolder(mSelectView);
            case TYPE_THEME_NORMAL: // 普通项目
                mSelectView = inflater.inflate(HdHomeNormalThemeHolder.getLayoutId(), viewGroup, false);
                return new HdHomeNormalThemeHolder(mSelectView);

            // Single-audio and album rows share one holder and layout; binding tells them apart
            // with an isAudio flag.
            case TYPE_THEME_COLLECT_AUDIO:
            case TYPE_THEME_COLLECT: // 专辑
                mSelectView = inflater.inflate(HdHomeCollectThemeHolder.getLayoutId(), viewGroup, false);
                return new HdHomeCollectThemeHolder(mSelectView);

            case TYPE_DIV:
            case TYPE_DIV_MUSIC_BAR:
                View divView = inflater.inflate(com.dw.btime.hd.adapter.holder.HdDividerViewHolder.getLayoutId(), viewGroup, false);
                return new com.dw.btime.hd.adapter.holder.HdDividerViewHolder(divView);

            case TYPE_THEME_COLLECT_TITLE:
                mSelectView = inflater.inflate(R.layout.item_hd_home_collect_title, viewGroup, false);
                return new HdTitleHolder(mSelectView);
            case TYPE_LOAD_MORE: // 加载更多
                mSelectView = inflater.inflate(R.layout.list_load_more, viewGroup, false);
                // The load-more footer gets match-parent width and wrap-content height set in
                // code.
                mSelectView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerMoreHolder(mSelectView);
            default:
                return super.onCreateViewHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Base binding runs first for every row, including the load-more footer, which has no case
        // below.
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = getItem(position);
        if (baseItem == null) return;
        // Switches on the holder's view type, so the item at the position must be of the class
        // that type expects. For example, TYPE_THEME_NORMAL needs an HdHomeNormalThemeItem.
        switch (holder.getItemViewType()) {
            case TYPE_THEME_SELECT:
                HdHomeSelectThemeHolder selectHolder = (HdHomeSelectThemeHolder) holder;
                selectHolder.setClickPlayCallBack(playCallBack);
                HdHomeThemeItem selectItem = (HdHomeThemeItem) baseItem;
                selectHolder.setInfo(selectItem);
                break;
            case TYPE_THEME_SELECT_BOTTOM:
                // This is the only case that checks both types before casting; any other pairing
                // is left unbound.
                if (holder instanceof com.dw.btime.hd.adapter.holder.HdSelectTopViewHolder
                        && baseItem instanceof BabyItem) {
                    com.dw.btime.hd.adapter.holder.HdSelectTopViewHolder selectTopViewHolder = (com.dw.btime.hd.adapter.holder.HdSelectTopViewHolder) holder;
                    BabyItem babyItem = (BabyItem) baseItem;
                    selectTopViewHolder.setInfo(babyItem);
                }
                break;
            case TYPE_THEME_NORMAL:
                HdHomeNormalThemeHolder normalHolder = (HdHomeNormalThemeHolder) holder;
                normalHolder.setOnClickCallBack(clickCallBack);
                normalHolder.setClickPlayCallBack(playCallBack);
                HdHomeNormalThemeItem normalItem = (HdHomeNormalThemeItem) baseItem;
                normalHolder.setInfo(normalItem);
                break;
            case TYPE_THEME_COLLECT_AUDIO:
            case TYPE_THEME_COLLECT: // 专辑
                HdHomeCollectThemeHolder collectHolder = (HdHomeCollectThemeHolder) holder;
                collectHolder.setClickPlayCallBack(playCallBack);
                collectHolder.setCollectCallback(collectCallback);
                // True only for TYPE_THEME_COLLECT_AUDIO and false for albums.
                boolean isAudio = (holder.getItemViewType() == TYPE_THEME_COLLECT_AUDIO);
                collectHolder.setInfo((HdHomeThemeItem) baseItem, isAudio);
                break;
            case TYPE_THEME_COLLECT_TITLE:
                HdTitleHolder titleHolder = (HdTitleHolder) holder;
                titleHolder.setInfo((TitleItem) getItem(position));
                break;
            case TYPE_DIV:
            case TYPE_DIV_MUSIC_BAR:
                com.dw.btime.hd.adapter.holder.HdDividerViewHolder divViewHolder = (com.dw.btime.hd.adapter.holder.HdDividerViewHolder) holder;
                divViewHolder.setInfo((HdDividerItem) getItem(position));
                break;
        }
        // A new parameter map is built on each bind, holding the category id as text, e.g.
        // categoryId 12 becomes "12".
        HashMap<String, String> params = new HashMap<>();
        params.put("Cid", String.valueOf(categoryId));
        // Stays null for any item that is not a normal theme, so only those rows carry extra log
        // info.
        AliAnalytics.ExtraLogObj extraLogObj = null;
        if (baseItem instanceof HdHomeNormalThemeItem) {
            extraLogObj = new AliAnalytics.ExtraLogObj();
            extraLogObj.infos = ((HdHomeNormalThemeItem) baseItem).getExtraLogInfos(categoryId);
        }
        // Registration happens for every non-null item, including dividers and the load-more
        // footer.
        List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
        AliAnalytics.instance.monitorHDView(holder.itemView, trackPage, BaseItem.getLogTrackInfo(baseItem)
                , params, extraLogObj, adTrackApiList);
    }

    /**
     * Handed only to normal theme rows.
     */
    public void setClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Handed only to album and single-audio rows.
     */
    public void setCollectCallback(HdHomeCollectThemeHolder.OnClickCollectCallback collectCallback) {
        this.collectCallback = collectCallback;
    }

    /**
     * Handed to featured, normal, album and single-audio rows.
     */
    public void setPlayCallBack(OnClickPlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }
}
