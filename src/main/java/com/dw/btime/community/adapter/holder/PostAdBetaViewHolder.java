/*
 * Binds a community ad item to a vertical ad view that shows a single thumbnail, and exposes click
 * hooks for the close button and the title. Images come back through the target from getThumb and
 * go to setImg, which ignores the request tag.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class PostAdBetaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdVerticalView adView;
    private TextView titleView;

    public PostAdBetaViewHolder(View itemView) {
        super(itemView);
        adView = (CommunityAdVerticalView) itemView;
        // The title is looked up inside the ad view's layout. setOnTitleClick does nothing if this
        // id is not found.
        titleView = itemView.findViewById(R.id.tv_pgnt_topic_ad_title);
    }

    /**
     * The log tracking info is updated only for a non-null item. The view's setInfo is still
     * called when the item is null, so the view decides how an empty ad looks.
     */
    public void setInfo(CommunityPromItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
        }
        if (adView != null) {
            adView.setInfo(item);
        }
    }

    @Override
    public void setImg(Drawable drawable) {
        if (adView != null) {
            adView.setThumb(drawable);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener clickListener) {
        if (adView != null) {
            adView.setOnCloseBtnClick(clickListener);
        }
    }

    public void setOnTitleClick(View.OnClickListener clickListener) {
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
    }

    /**
     * The index argument is dropped because this ad has one thumbnail. Every result, whatever its
     * request tag, replaces that image.
     */
    SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int requestTag) {
            setThumbImg(result, requestTag);
        }

        public void setThumbImg(Drawable drawable, int index) {
            setImg(drawable);
        }
    };

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }
}
