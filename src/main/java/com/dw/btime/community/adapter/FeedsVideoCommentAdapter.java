/*
 * Backs a recycler of comments under a feed video, with a load-more footer. View type 1 gets a
 * comment holder and every other type gets the footer. Binding fills each comment holder from a
 * CommunityCommentItem and hands it the comment listener, and puts the footer into loading state.
 * The item count comes from the shared item list.
 */
package com.dw.btime.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.FeedsVideoCommentHolder;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.view.FeedsVideoCommentListener;
import com.dw.core.utils.ArrayUtils;

public class FeedsVideoCommentAdapter extends BaseRecyclerAdapter {

    private FeedsVideoCommentListener commentListener;

    public static final int TYPE_MORE = 0;

    public FeedsVideoCommentAdapter(RecyclerView recycler) {
        super(recycler);
    }

    /**
     * Only this constructor sets a listener; with the other one the field stays null, and that
     * null is passed on to each comment holder.
     */
    public FeedsVideoCommentAdapter(RecyclerView recycler, FeedsVideoCommentListener commentListener) {
        super(recycler);
        this.commentListener = commentListener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is a comment; anything else is the load-more footer
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feeds_video_comment, parent, false);
            BaseRecyclerHolder feedsVideoCommentHolder = new FeedsVideoCommentHolder(view);
            return feedsVideoCommentHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(v);
            return moreHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // No super.onBindViewHolder call is made here, and positions outside the item list bind
        // nothing.
        if (ArrayUtils.inRange(items, position)) {
            if (holder instanceof FeedsVideoCommentHolder) {
                // The cast assumes any item bound to a comment holder is a CommunityCommentItem; a
                // null entry is skipped.
                CommunityCommentItem item = (CommunityCommentItem) items.get(position);
                if (item != null) {
                    FeedsVideoCommentHolder viewHolder = (FeedsVideoCommentHolder) holder;
                    viewHolder.setInfo(item);
                    viewHolder.setCommentViewListener(commentListener);
                }
            } else if (holder instanceof RecyclerMoreHolder) {
                RecyclerMoreHolder moreHolder = (RecyclerMoreHolder)holder;
                // The footer is set to loading on every bind.
                moreHolder.setLoading(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.getSize(items);
    }

}
