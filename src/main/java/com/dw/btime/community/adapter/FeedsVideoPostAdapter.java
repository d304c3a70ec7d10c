/*
 * Backs a recycler of post tag items, each shown by a FeedsVideoPostHolder. On each bind the
 * holder is told, through a position code, whether its item is the first, the last or one in
 * between.
 */
package com.dw.btime.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.FeedsVideoPostHolder;
import com.dw.btime.community.item.PostTagItem;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class FeedsVideoPostAdapter extends BaseRecyclerAdapter {
    public FeedsVideoPostAdapter(RecyclerView recycler) {
        super(recycler);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_video_post, parent, false);
        FeedsVideoPostHolder holder = new FeedsVideoPostHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        if (ArrayUtils.inRange(items, position)) {
            FeedsVideoPostHolder postHolder = (FeedsVideoPostHolder)holder;
            BaseItem item = items.get(position);
            if (item != null){
                PostTagItem postTagItem = (PostTagItem)item;
                // Position code: 0 for the first item, 1 for the last, 2 otherwise; the first-item
                // check runs first, so a single-item list gets 0. With three items, positions 0, 1
                // and 2 get codes 0, 2 and 1.
                if (position == 0){
                    postHolder.setInfo(postTagItem, 0);
                }else if (position == items.size()-1){
                    postHolder.setInfo(postTagItem, 1);
                }else {
                    postHolder.setInfo(postTagItem, 2);
                }
            }
        }
    }
}
