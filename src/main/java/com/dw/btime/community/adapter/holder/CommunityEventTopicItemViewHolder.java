/*
 * Holds an event topic row and passes binding, bottom-line visibility and the thumbnail load
 * target on to the item view itself, when that view is a CommunityEventTopicListItemView.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.view.CommunityEventTopicListItemView;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * 活动话题信息
 */
public class CommunityEventTopicItemViewHolder extends BaseRecyclerHolder {
    private CommunityEventTopicListItemView listItemView;
    public CommunityEventTopicItemViewHolder(View itemView) {
        super(itemView);
        // If the item view is any other type, listItemView stays null. setInfo and both line
        // methods then do nothing, and getThumbTarget returns null.
        if (itemView instanceof CommunityEventTopicListItemView) {
            listItemView = (CommunityEventTopicListItemView) itemView;
        }
    }

    public void setInfo(CommunityEventTopicItem item) {
        if (listItemView != null) {
            listItemView.setInfo(item);
        }
    }

    /**
     * The item view also serves as the ITarget<Drawable>, so thumbnail loads are delivered
     * straight to it.
     */
    public ITarget<Drawable> getThumbTarget() {
        return listItemView;
    }

    public void hideBottomLine() {
        if (listItemView != null) {
            listItemView.hideBottomLine();
        }
    }

    public void showBottomLine() {
        if (listItemView != null) {
            listItemView.showBottomLine();
        }
    }

}
