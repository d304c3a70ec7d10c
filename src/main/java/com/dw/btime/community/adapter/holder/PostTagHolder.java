/*
 * Binds a list of recommended post tags to a tags view that holds several thumbnails, and forwards
 * tag clicks to it. Images from the target returned by getThumb reach setImgWithIndex with the
 * request tag as the thumbnail index.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.community.view.PostTagsRecommendView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class PostTagHolder extends BaseRecyclerImgHolder {
    private PostTagsRecommendView tagsView;
    /**
     * Holds the last bound item, including null, so callers can read back what this row shows.
     */
    public CommunityPostTagsItem tagsItem;

    public PostTagHolder(View view) {
        super(view);
        tagsView = (PostTagsRecommendView) view;
    }

    public void setInfo(CommunityPostTagsItem item, String fromAt) {
        tagsItem = item;
        if (tagsView != null) {
            tagsView.setInfo(item, fromAt);
        }
    }

    @Override
    public void setImgWithIndex(Drawable drawable, int index) {
        if (tagsView != null) {
            tagsView.setThumb(index, drawable);
        }
    }

    public void setOnPostTagClickListener(PostTagsRecommendView.OnPostTagClickListener listener) {
        if (tagsView != null) {
            tagsView.setOnPostTagClickListener(listener);
        }
    }

    /**
     * A single target instance is shared by all thumbnail requests for this holder; the request
     * tag tells which thumbnail each result is for.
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
