/*
 * Binds a recommended-users item to a horizontal recommendation view and forwards the user click
 * listener to it. Images come back through the target from getThumb, with the request tag passed
 * on as an index.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class PostRecUserHorViewHolder extends BaseRecyclerImgHolder {
    private CommunityRecommendHorizontalView recommendView;

    public PostRecUserHorViewHolder(View itemView) {
        super(itemView);
        recommendView = (CommunityRecommendHorizontalView) itemView;
    }

    /**
     * The view's setInfo always gets null as its first argument. fromAt is passed through
     * unchanged.
     */
    public void setInfo(String fromAt, CommunityRecUserItem item) {
        if (recommendView != null) {
            recommendView.setInfo(null, fromAt, item);
        }
    }

    public void setOnRecommendUserClickListener(RecommendHolder.OnRecommendUserClickListener listener) {
        if (recommendView != null) {
            recommendView.setOnRecommendUserClickListener(listener);
        }
    }

    /**
     * This class does not override setImgWithIndex, so results go to the inherited version with
     * the request tag as the index.
     */
    SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int requestTag) {
            setThumbWithIndex(result, requestTag);
        }

        public void setThumbWithIndex(Drawable drawable, int index) {
            setImgWithIndex(drawable, index);
        }
    };

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }
}
