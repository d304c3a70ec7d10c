/*
 * Wraps one topic row of a recycler list so an adapter can fill it, toggle its bottom divider and
 * load its thumbnail into it. It only works with rows that are EventTopicListItemView. For any
 * other view, each call does nothing and getThumbTarget returns null.
 */
package com.dw.btime.event.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.event.item.EventTopicItem;
import com.dw.btime.event.view.EventTopicListItemView;
import com.dw.core.imageloader.request.target.ITarget;

public class EventTopicItemViewHolder extends BaseRecyclerHolder {
    private EventTopicListItemView topicView;

    /**
     * Keeps the typed reference only when the row view really is a topic row view. Otherwise
     * topicView stays null, and each method below checks for that.
     */
    public EventTopicItemViewHolder(View itemView) {
        super(itemView);
        if(itemView instanceof EventTopicListItemView) {
            this.topicView = (EventTopicListItemView) itemView;
        }
    }

    public void setInfo(EventTopicItem item) {
        if(topicView != null) topicView.setInfo(item);
    }

    /**
     * The row view itself serves as the image-load target. It is returned unchecked, so this can
     * be null.
     */
    public ITarget<Drawable> getThumbTarget() {
        return topicView;
    }

    public void hideBottomLine() {
        if(topicView != null) topicView.hideBottomLine();
    }

    public void showBottomLine() {
        if(topicView != null) topicView.showBottomLine();
    }
}
