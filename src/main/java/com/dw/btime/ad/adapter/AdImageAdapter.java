/*
 * Feeds a list of ad image items into a recycler list, inflating the same image holder for every
 * row whatever the view type. Binding passes each AdImageItem and the log tag to the holder. It
 * also registers the row's view with the analytics ad-view monitor using the item's tracking info.
 */
package com.dw.btime.ad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.ad.holder.AdImageHolder;
import com.dw.btime.ad.item.AdImageItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;

import java.util.List;

public class AdImageAdapter  extends BaseRecyclerAdapter {

    public static final int TYPE_IMG = 1;

    /**
     * Passed to every bound holder and to the view monitor, so clicks and impressions in this list
     * share one analytics tag.
     */
    private String logTag;

    public AdImageAdapter(RecyclerListView listView, List<BaseItem> items, String logTag){
        super(listView);
        // The list is kept by reference; the owner refills this same list and calls
        // notifyDataSetChanged rather than supplying a new one.
        this.items = items;
        this.logTag = logTag;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_detail_image, parent, false);
        return new AdImageHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Rows holding any other item type are left unbound and are not monitored.
        if(getItem(position) instanceof AdImageItem){
            AdImageItem item = (AdImageItem)getItem(position);
            AdImageHolder adImageHolder = (AdImageHolder)holder;
            adImageHolder.setInfo(item,logTag);

            AliAnalytics.instance.monitorAdView(holder.itemView,logTag,item.logTrackInfoV2,null,null);
        }
    }

}
