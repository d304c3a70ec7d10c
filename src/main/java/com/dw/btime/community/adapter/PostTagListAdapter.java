/*
 * Shows topic post cards for CommunityNewTopicActivity. View type 0 inflates a TopicPostHolder,
 * and any other type gets a bare empty View. Binding fills the card, sets its margins from its
 * position in the list, and reports the row to AliAnalytics under the activity's page name. The
 * activity is set only by the two-argument constructor and supplies the inflation context, the
 * dimension resources and the page name.
 */
package com.dw.btime.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.TopicPostHolder;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class PostTagListAdapter extends BaseRecyclerAdapter {
    public CommunityNewTopicActivity activity;
    public PostTagListAdapter(RecyclerView recyclerView){
        super(recyclerView);
    }
    public PostTagListAdapter(RecyclerView recyclerView, CommunityNewTopicActivity activity){
        this(recyclerView);
        this.activity = activity;
    }
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_MORE = 1;


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        switch (viewType){
            case TYPE_TITLE:
                View view = LayoutInflater.from(activity).inflate(R.layout.community_topic_post_item, parent, false);
                holder = new TopicPostHolder(view);
                break;
            default:
                // Every type other than TYPE_TITLE, TYPE_MORE included, gets a blank View with no
                // content.
                holder = new BaseRecyclerHolder(new View(activity));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        BaseItem item = getItem(position);
        // A null item stops binding before the analytics call, so such rows are never monitored.
        if(item == null){
            return;
        }
        if(type == TYPE_TITLE){
            // These casts rely on every type 0 row being a TopicPostItem.
            TopicPostHolder topicPostHolder = (TopicPostHolder)holder;
            TopicPostItem topicPostItem = (TopicPostItem) item;
            topicPostHolder.setInfo(topicPostItem);
            setItemMargins(topicPostHolder.itemView, position);
        }
        String logInfo = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> list = BaseItem.getAdTrackApiList(item);
        // Every non-null row, whatever its type, is reported with its log track info and ad track
        // list, but only when an activity was supplied.
        if (activity != null) {
            AliAnalytics.instance.monitorCommunityView(holder.itemView, activity.getPageNameWithId(),logInfo, list);
        }

    }

    private void setItemMargins(View v, int position) {
        if (v != null && position >= 0 && position < getItemCount()){
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
                int defaultMargin = activity.getResources().getDimensionPixelSize(R.dimen.community_topic_post_left_margin);
                int bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.community_topic_post_bottom_margin);
                int itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.community_topic_post_margin);

                // A new RelativeLayout.LayoutParams is built from the current params, then its
                // margins are replaced.
                RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(lp);
                // The first card gets the outer left margin, the last gets the item margin on the
                // left plus the outer margin on the right, and the others get only the item margin
                // on the left. All get the same bottom margin. With three cards, 0 is
                // (outer,0,0,bottom), 1 is (item,0,0,bottom) and 2 is (item,0,outer,bottom). A
                // single card takes the first branch and gets no right margin.
                if (position == 0) {
                    parentLayoutParams.setMargins(defaultMargin, 0, 0, bottomMargin);
                }else if (position == getItemCount() - 1){
                    parentLayoutParams.setMargins(itemMargin, 0, defaultMargin, bottomMargin);
                }else {
                    parentLayoutParams.setMargins(itemMargin, 0, 0, bottomMargin);
                }
                v.setLayoutParams(parentLayoutParams);
            }
        }
    }

}
