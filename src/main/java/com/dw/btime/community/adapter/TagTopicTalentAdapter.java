/*
 * Lists talent users for a tag topic, with talent rows, a load-more footer and divider rows, and
 * falls back to the base adapter for other view types. The adapter passes itself as the
 * follow-click listener to each talent holder, and concrete subclasses decide what a follow click
 * does through the abstract onClickFollow. Exposure tracking happens when a talent row is attached
 * to the window, tagged with the tag and tab ids.
 */
package com.dw.btime.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.TalentViewHolder;
import com.dw.btime.community.item.TopicTalentItem;
import com.dw.btime.config.AliAnalytics;

import java.util.HashMap;

public abstract class TagTopicTalentAdapter extends BaseRecyclerAdapter implements TalentViewHolder.OnFollowClickListener {

    /**
     * These view type ids are mutable statics shared by every instance; binding and tracking
     * compare against their current values.
     */
    public static int TYPE_TALENT = 1;
    public static int TYPE_MORE = 2;
    public static int TYPE_DIV = 3;
    private long tagId;//tag ID
    private long cid;//tab ID
    private String pageName;

    public TagTopicTalentAdapter(RecyclerView recyclerView, long tagId, long cid, String pageName) {
        super(recyclerView);
        this.tagId = tagId;
        this.cid = cid;
        this.pageName = pageName;
    }

    /**
     * Builds a fresh map on each call, e.g. tagId 7 and cid 3 give {"tagId":"7","Cid":"3"}.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tagId", String.valueOf(tagId));
        params.put("Cid", String.valueOf(cid));
        return params;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition can be -1 for a holder not yet bound or already removed, so the range
        // check skips tracking in that case.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < items.size()){
            BaseItem item = items.get(position);

            // Both the item type and the class are checked, so a mismatched item is skipped
            // instead of failing the cast.
            if (item.itemType == TYPE_TALENT && item instanceof TopicTalentItem){
                TopicTalentItem talentItem = (TopicTalentItem) item;
                AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, talentItem.logTrackInfoV2, buildTrackParams(), null);
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TALENT) {
            View view = inflater.inflate(R.layout.item_tag_topic_talent, parent, false);
            return new TalentViewHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.list_load_more, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = inflater.inflate(R.layout.item_search_type_div,
                    parent, false);
            return new BaseRecyclerHolder(view);
        }
        // Types other than the three listed here are left to the base adapter to create.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items != null && position >= 0 && position < items.size()) {
            int type = holder.getItemViewType();
            if (type == TYPE_TALENT) {
                TopicTalentItem post = (TopicTalentItem) getItem(position);
                TalentViewHolder viewHolder = (TalentViewHolder) holder;
                // The adapter itself receives follow clicks and forwards them to the subclass's
                // onClickFollow.
                viewHolder.setOnFollowClickListener(this);
                viewHolder.setInfo(post);
            }
        }
    }

    @Override
    public abstract void onClickFollow(long uid, String followArgs);
}
