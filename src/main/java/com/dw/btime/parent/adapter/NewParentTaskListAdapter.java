/*
 * Shows a parenting task list in a RecyclerView whose rows are video tasks, a load-more footer, a
 * reload row or a divider, picked by the four TYPE_ codes. onCreateViewHolder inflates one layout
 * per view type, and onBindViewHolder fills the row and then registers each bound row that has an
 * item with AliAnalytics. That registration uses the owning ParentTaskListFragment's page name
 * together with the item's log-track info and ad-track list.
 */
package com.dw.btime.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewParentTaskVideoHolder;
import com.dw.btime.parent.controller.fragment.ParentTaskListFragment;
import com.dw.btime.parent.item.NewParentTaskVideoItem;

import java.util.List;

public class NewParentTaskListAdapter extends BaseRecyclerAdapter{
    private Context context;
    /**
     * Supplies the page name for view monitoring, so it must be non-null by the time any row with
     * an item is bound.
     */
    private ParentTaskListFragment fragment;

    /**
     * View type codes compared against getItemViewType; items must report these values to get the
     * matching holder.
     */
    public static final int TYPE_TASK = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_RELOAD = 2;
    public static final int TYPE_DIV = 3;

    public NewParentTaskListAdapter(RecyclerView recyclerView, Context context, ParentTaskListFragment fragment) {
        super(recyclerView);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 to 3 falls through to a null holder.
        if(viewType == TYPE_TASK){
            //视频
            View view = LayoutInflater.from(context).inflate(R.layout.parenting_task_sub_item_video, parent, false);
            return new NewParentTaskVideoHolder(view);
        }else if(viewType == TYPE_MORE){
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder recyclerMoreHolder = new RecyclerMoreHolder(view);
            return recyclerMoreHolder;
        }else if(viewType == TYPE_RELOAD){
            View view = LayoutInflater.from(context).inflate(R.layout.list_reload, parent, false);
            RecyclerReloadHolder recyclerReloadHolder = new RecyclerReloadHolder(view);
            return recyclerReloadHolder;
        }else if(viewType == TYPE_DIV){
            View view = LayoutInflater.from(context).inflate(R.layout.list_div, parent, false);
            BaseRecyclerHolder divHolder = new BaseRecyclerHolder(view);
            return divHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        final int viewType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if(null != baseItem) {
            // Each time the footer is bound it is switched to its loading state.
            if (viewType == TYPE_MORE) {
                ((RecyclerMoreHolder) viewHolder).setLoading(true);
            } else if (viewType == TYPE_TASK) {
                // A TYPE_TASK row whose item is some other class is left unfilled but is still
                // monitored below.
                if(baseItem instanceof NewParentTaskVideoItem){
                    NewParentTaskVideoItem newParentTaskVideoItem = (NewParentTaskVideoItem) baseItem;
                    ((NewParentTaskVideoHolder)viewHolder).setInfo(newParentTaskVideoItem);
                }
            }
            // Monitoring runs for every row type, dividers and footer included, as long as getItem
            // returned an item.
            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorParentView(viewHolder.itemView, fragment.getPageNameWithId(), logTrackInfo, adTrackApiList);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        // Only delegates to the base adapter and adds no behaviour.
        super.onViewAttachedToWindow(holder);
    }
}
