/*
 * Renders a tools list in a RecyclerView with four row kinds: divider, title, tool and pinpai
 * rows, chosen by the view type each item reports. onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder hands the item to that holder. After binding, every non-null
 * item is registered with AliAnalytics under the owning activity's page name so its view can be
 * tracked. The activity passed in serves as both the inflation context and the page-name source.
 */
package com.dw.btime.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewToolPinpaiHolder;
import com.dw.btime.parent.adapter.holder.NewToolTitleHolder;
import com.dw.btime.parent.adapter.holder.NewToolToolHolder;
import com.dw.btime.parent.controller.activity.NewParentToolsActivity;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.btime.parent.item.NewParentToolTitleItem;

import java.util.List;

public class NewToolAdapter extends BaseRecyclerAdapter {
    /**
     * View-type codes; items must report these values for onCreateViewHolder and onBindViewHolder
     * to pick the same layout and holder.
     */
    public static final int TYPE_DIV = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_TOOL = 2;
    public static final int TYPE_PINPAI = 3;
    private NewParentToolsActivity activity;

    public NewToolAdapter(RecyclerView recyclerView, NewParentToolsActivity activity) {
        super(recyclerView);
        this.activity = activity;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIV) {
            View view;
            // Inflated against parent with attachToRoot false so RecyclerView attaches the view
            // itself while the parent's layout params still apply.
            view = LayoutInflater.from(activity).inflate(R.layout.recycler_holder_div, parent, false);
            return new RecyclerDivHolder(view);
        } else if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_new_parent_tools_title, parent, false);
            return new NewToolTitleHolder(view);
        } else if (viewType == TYPE_TOOL) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_new_parent_tools, parent, false);
            return new NewToolToolHolder(view);
        } else if (viewType == TYPE_PINPAI) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_new_parent_tools_pinpai, parent, false);
            return new NewToolPinpaiHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The type is read from the position, so both the item's class and the holder's class are
        // checked below before casting.
        int type = getItemViewType(position);
        BaseItem item = getItem(position);
        if (type == TYPE_DIV) {
            // Both checks must pass; an item whose class doesn't match its type leaves the
            // recycled holder showing whatever it last bound.
            if (item instanceof DivItem && holder instanceof RecyclerDivHolder) {
                DivItem divItem = (DivItem) item;
                ((RecyclerDivHolder) holder).setDivStyle(divItem);
            }
        } else if (type == TYPE_TITLE) {
            if (item instanceof NewParentToolTitleItem && holder instanceof NewToolTitleHolder) {
                NewParentToolTitleItem titleItem = (NewParentToolTitleItem) item;
                ((NewToolTitleHolder) holder).setInfo(titleItem);
            }
        } else if (type == TYPE_TOOL) {
            if (item instanceof NewParentToolSubItem && holder instanceof NewToolToolHolder) {
                NewParentToolSubItem parentToolTitleItem = (NewParentToolSubItem) item;
                ((NewToolToolHolder) holder).setInfo(parentToolTitleItem);
            }
        } else if (type == TYPE_PINPAI) {
            // Tool and pinpai rows share NewParentToolSubItem and differ only in view type and
            // holder layout.
            if (item instanceof NewParentToolSubItem && holder instanceof NewToolPinpaiHolder) {
                NewParentToolSubItem parentToolTitleItem = (NewParentToolSubItem) item;
                ((NewToolPinpaiHolder) holder).setInfo(parentToolTitleItem);
            }
        }
        // Runs for every row type, dividers and titles included, after the content is bound; the
        // holder's view is registered again on each bind with the current item's track info and ad
        // track APIs.
        if (item != null) {
            String trackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> apis = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(holder.itemView, activity.getPageNameWithId(), trackInfo, apis);
        }

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);


    }
}
