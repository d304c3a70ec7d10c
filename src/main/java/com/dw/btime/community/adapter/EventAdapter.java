/*
 * Backs a recycler list of event topics, with spacer rows and a load-more footer. Topic and spacer
 * views are built in code, while the footer is inflated from a layout. Each bound topic gets its
 * text from the item and its thumbnail from the first file in the item's file list. Every
 * in-range, non-null bound item is also reported to the community view monitor, with the
 * fragment's page name and a map holding the tag id and cid.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityEventTopicItemViewHolder;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.view.CommunityEventTopicListItemView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;

import java.util.HashMap;
import java.util.List;

public class EventAdapter extends BaseRecyclerAdapter {


    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_DIVIDER = 2;

    private BaseFragment fragment;
    private long tagId;
    private long cid;

    public EventAdapter(BaseFragment fragment, RecyclerView recycler, long tagId, long cid) {
        super(recycler);
        this.fragment = fragment;
        this.tagId = tagId;
        this.cid = cid;
    }

    /**
     * Builds a fresh map on every call, with tag id and cid as decimal strings under the keys
     * tagId and Cid; for example a tagId of 42 is stored as "42".
     */
    private HashMap<String, String> buildTrackParams(){
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("tagId", String.valueOf(tagId));
        statMap.put("Cid", String.valueOf(cid));
        return statMap;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_TOPIC) {
            // The two spacing arguments are 16dp and 4dp converted to pixels for the current
            // screen density; the join label takes the description text color and the top line is
            // hidden.
            CommunityEventTopicListItemView itemView = new CommunityEventTopicListItemView(context, BTScreenUtils.dp2px(context, 16), BTScreenUtils.dp2px(context, 4));
            itemView.setJoinTvColor(getResources().getColor(R.color.text_desc));
            itemView.hideTopLine();
            CommunityEventTopicItemViewHolder viewHolder = new CommunityEventTopicItemViewHolder(itemView);
            return viewHolder;
        } else if(viewType == TYPE_DIVIDER) {
            // Spacer row: a full-width ImageView whose height comes from the topic list margin
            // dimension, with a ColorDrawable of the page background stretched by FIT_XY to fill
            // it.
            ImageView iv = new ImageView(context);
            Resources resources = context.getResources();
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.community_event_topic_list_item_margin)));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageDrawable(new ColorDrawable(resources.getColor(R.color.bg_page)));
            return new BaseRecyclerHolder(iv);
        } else {
            // Any view type other than topic or spacer gets the load-more footer, which is set to
            // loading once here at creation rather than on each bind.
            View v = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(v);
            moreHolder.setLoading(true);
            return moreHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions outside the item list are skipped entirely, so no binding or tracking happens
        // for them.
        if (ArrayUtils.inRange(items, position)) {
            BaseItem item = items.get(position);
            if (holder instanceof CommunityEventTopicItemViewHolder && item instanceof CommunityEventTopicItem) {
                CommunityEventTopicItemViewHolder viewHolder = (CommunityEventTopicItemViewHolder) holder;
                viewHolder.setInfo((CommunityEventTopicItem) item);
                // Stays null when the item has no files, and that null is passed to the image
                // loader as it is.
                FileItem fileItem = null;
                List<FileItem> fileList = item.fileItemList;
                if (ArrayUtils.isNotEmpty(fileList)) {
                    fileItem = fileList.get(0);
                }
                ImageLoaderUtil.loadImage(fragment, fileItem, viewHolder.getThumbTarget());
            }
            if (item != null){
                String itemID = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> apis = BaseItem.getAdTrackApiList(item);
                AliAnalytics.instance.monitorCommunityView(holder.itemView, fragment.getPageNameWithId(), itemID, buildTrackParams(), apis);
            }
        }
    }

}
