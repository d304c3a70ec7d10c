/*
 * Feeds a RecyclerView that shows tool grids, baby cards, ad cards and 10 dp dividers.
 * onCreateViewHolder picks a layout by view type. onBindViewHolder casts the item and holder by
 * itemType and wires in the listeners stored by the setters. On attach, each row is logged, a tool
 * grid takes focus, and the row is registered for monitoring under the fragment's page name.
 * detach clears the listener references.
 */
package com.dw.btime.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewParentAdHolder;
import com.dw.btime.parent.adapter.holder.NewParentBabyHolder;
import com.dw.btime.parent.adapter.holder.NewParentToolHolder;
import com.dw.btime.parent.interfaces.OnNewParentLongClickListener;
import com.dw.btime.parent.interfaces.OnToolItemClickListener;
import com.dw.btime.parent.item.NewParentAdItem;
import com.dw.btime.parent.item.NewParentToolItem;
import com.dw.btime.parent.item.NewPtBabyItem;

public class NewParentMultBabyAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TOOL = 1;
    public static final int TYPE_BABY = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_DIV = 4;
    /**
     * Starts as the shared instance; the constructor replaces it only when given a non-null
     * argument.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    private OnNewParentLongClickListener longClickListener;
    private OnToolItemClickListener toolItemClickListener;
    private BaseFragment fragment;
    private NewParentBabyHolder.OnOverlayCallback overlayCallback;

    /**
     * monitorView calls getPageNameWithId on fragment without a null check, so a null fragment is
     * only tolerated in onBindViewHolder.
     */
    public NewParentMultBabyAdapter(RecyclerView recyclerView, BaseFragment fragment,
                                    AliAnalytics analytics) {
        super(recyclerView);
        this.fragment = fragment;
        if (analytics != null) {
            this.analytics = analytics;
        }
    }

    public void setLongClickListener(OnNewParentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setToolItemClickListener(OnToolItemClickListener toolItemClickListener) {
        this.toolItemClickListener = toolItemClickListener;
    }

    public void setOnOverlayCallback(NewParentBabyHolder.OnOverlayCallback overlayCallback) {
        this.overlayCallback = overlayCallback;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns a null holder.
        BaseRecyclerHolder holder = null;
        if (viewType == TYPE_TOOL) {
            View view = LayoutInflater.from(context).inflate(R.layout.newparent_tools_item_view, parent, false);
            holder = new NewParentToolHolder(view, analytics);
        } else if (viewType == TYPE_BABY) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.newparent_baby_item_view, parent, false);
            holder = new NewParentBabyHolder(itemView);
        } else if (viewType == TYPE_AD) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.newparent_ad_item_view, parent, false);
            holder = new NewParentAdHolder(itemView);
        } else if (viewType == TYPE_DIV) {
            // Dividers are plain ImageViews wrapped in a bare BaseRecyclerHolder; onBindViewHolder
            // has no divider branch, so they need no binding.
            ImageView imageView = DWViewUtils.makeDivImage(context);
            DWViewUtils.setRecyclerDivImageHeight(imageView,  BTScreenUtils.dp2px(context, 10));
            holder = new BaseRecyclerHolder(imageView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Each cast relies on itemType matching the item's class. An item whose class disagrees
        // with its itemType throws ClassCastException here.
        BaseItem item = getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_TOOL) {
            NewParentToolItem toolItem = (NewParentToolItem) item;
            NewParentToolHolder toolHolder = (NewParentToolHolder) holder;
            toolHolder.setOnToolItemClickListener(toolItemClickListener);
            // Without a fragment, the tool holder gets an empty page name.
            String pageName = "";
            if (fragment != null) {
                pageName = fragment.getPageNameWithId();
            }
            toolHolder.setPageNameWithId(pageName);
            toolHolder.setInfo(toolItem, false);
        } else if (item.itemType == TYPE_BABY) {
            NewParentBabyHolder babyHolder = (NewParentBabyHolder) holder;
            // Listeners are reassigned on every bind, because holders are recycled between items.
            babyHolder.setLongClickListener(longClickListener);
            NewPtBabyItem babyItem = (NewPtBabyItem) item;
            babyHolder.setOnOverlayCallback(overlayCallback);
            babyHolder.setInfo(babyItem);
        } else if (item.itemType == TYPE_AD) {
            NewParentAdItem adItem = (NewParentAdItem) item;
            NewParentAdHolder adHolder = (NewParentAdHolder) holder;
            adHolder.setLongClickListener(longClickListener);
            adHolder.setInfo(adItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The base view log runs first, then grid focus, then monitoring.
        addViewLog(holder);

        if(holder instanceof NewParentToolHolder){
            NewParentToolHolder toolHolder = (NewParentToolHolder) holder;
            // The tool grid asks for focus only when it does not already have it.
            if(toolHolder.getBtGridView() != null && !toolHolder.getBtGridView().isFocused()) {
                toolHolder.getBtGridView().requestFocus();
            }
        }
        monitorView(holder);
    }

    private void monitorView(BaseRecyclerHolder holder) {
        int position = holder.getAdapterPosition();
        // Guards against -1 or stale positions from detached holders.
        if (position >= 0 && position < getItemCount()) {
            BaseItem item = getItem(position);
            // Tool items also report getExtraLogInfos(); every other item passes null for that
            // argument.
            if (item instanceof NewParentToolItem) {
                NewParentToolItem toolItem = (NewParentToolItem) item;
                analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(),
                        toolItem.logTrackInfoV2, null,
                        toolItem.getExtraLogInfos(), toolItem.adTrackApiListV2);
            } else {
                analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(),
                        item.logTrackInfoV2, null,
                        null, item.adTrackApiListV2);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void detach() {
        super.detach();
        longClickListener = null;
        toolItemClickListener = null;
        overlayCallback = null;
    }
}
