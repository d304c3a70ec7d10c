/*
 * Fills a coupon popup list with title, event, coupon, allowance and divider rows.
 * onCreateViewHolder picks a layout by view type, and onBindViewHolder matches each holder to the
 * item class it expects. The caller's click listener is passed to event and coupon holders on
 * every bind, and each bound event row also registers a view-monitoring call tagged with a type
 * property.
 */
package com.dw.btime.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.couponpop.CouponPopAllowanceHolder;
import com.dw.btime.mall.adapter.holder.couponpop.CouponPopCouponHolder;
import com.dw.btime.mall.adapter.holder.couponpop.CouponPopEventHolder;
import com.dw.btime.mall.adapter.holder.couponpop.CouponPopTitleHolder;
import com.dw.btime.mall.item.PopAllowanceItem;
import com.dw.btime.mall.item.PopCouponEventItem;
import com.dw.btime.mall.item.PopCouponItem;
import com.dw.btime.mall.item.PopCouponTitleItem;

import java.util.HashMap;
import java.util.List;

public class PopCouponAdapter extends BaseRecyclerAdapter{
    /**
     * View type values; any other value, DIV included, is given a divider holder.
     */
    public final static int TITLE = 1;
    public final static int EVENT = 2;
    public final static int COUPON = 3;
    public final static int DIV = 4;
    public final static int ALLOWANCE = 5;

    /**
     * Read on each bind instead of at creation, so setting it after rows exist reaches them on
     * their next bind; until it is set, null is passed.
     */
    private OnItemViewClickListener itemClickListener;
    private String logPageName;

    /**
     * Stores the caller's list by reference, so the caller's later changes show up after it
     * notifies the adapter.
     */
    public PopCouponAdapter(RecyclerListView recyclerView, List<BaseItem> items, String logPageName) {
        super(recyclerView);
        this.items = items;
        this.logPageName = logPageName;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder baseRecyclerHolder = null;
        if (viewType == TITLE) {
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_coupon_title_holder, parent, false);
            baseRecyclerHolder = new CouponPopTitleHolder(titleView);
        } else if (viewType == EVENT) {
            View eventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_coupon_event_holder, parent, false);
            baseRecyclerHolder = new CouponPopEventHolder(eventView);
        } else if (viewType == COUPON) {
            View couponView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_coupon_content_holder, parent, false);
            baseRecyclerHolder = new CouponPopCouponHolder(couponView);
        } else if (viewType == ALLOWANCE) {
            View couponView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_coupon_allowance_holder, parent, false);
            baseRecyclerHolder = new CouponPopAllowanceHolder(couponView);
        } else {
            // DIV and any type not listed above get the divider layout.
            View divView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false);
            baseRecyclerHolder = new RecyclerDivHolder(divView);
        }
        return baseRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem item = items.get(position);
        if (holder instanceof CouponPopTitleHolder) {
            if (item instanceof PopCouponTitleItem) {
                ((CouponPopTitleHolder)holder).setInfo((PopCouponTitleItem) item);
            }
        } else if (holder instanceof CouponPopEventHolder) {
            // The click listener goes in with the data, and the view is registered for monitoring
            // on every bind, including rebinds of a recycled holder.
            if (item instanceof PopCouponEventItem) {
                ((CouponPopEventHolder)holder).setInfo((PopCouponEventItem) item, itemClickListener);
                // A new map is built for each bind and always carries "Type" set to "1" for event
                // rows.
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Type", "1");
                AliAnalytics.instance.monitorMallView(holder.itemView, logPageName,
                        item.logTrackInfoV2, properties);
            }
        } else if (holder instanceof CouponPopCouponHolder) {
            // Coupon rows also receive the listener when bound. Title and allowance rows get no
            // listener.
            if (item instanceof  PopCouponItem) {
                ((CouponPopCouponHolder)holder).setInfo((PopCouponItem) item, itemClickListener);
            }
        } else if (holder instanceof RecyclerDivHolder) {
            if (item instanceof DivItem) {
                ((RecyclerDivHolder)holder).setDivStyle((DivItem) item);
            }
        } else if (holder instanceof CouponPopAllowanceHolder) {
            if (item instanceof PopAllowanceItem) {
                ((CouponPopAllowanceHolder)holder).setInfo((PopAllowanceItem) item);
            }
        }
    }

    /**
     * The caller implements this interface and passes it to event and coupon holders through
     * setOnItemViewClickListener; each method receives either a URL and text or the coupon item
     * itself.
     */
    public interface OnItemViewClickListener {
        void onEventClick(String url, String text);
        void onCouponClick(PopCouponItem item);
    }
}
