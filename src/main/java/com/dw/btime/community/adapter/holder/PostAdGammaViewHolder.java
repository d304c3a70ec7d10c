/*
 * Binds a community ad item to a horizontal ad view with one thumbnail and a close button. Loaded
 * images reach the view through the target from getThumb and then setImg, with the request tag
 * ignored.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdHorizontalView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class PostAdGammaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdHorizontalView adView;

    public PostAdGammaViewHolder(View itemView) {
        super(itemView);
        adView = (CommunityAdHorizontalView) itemView;
    }

    /**
     * A null item keeps the previous logTrackInfo but is still passed to the view's setInfo.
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

    /**
     * The same instance is returned on every getThumb call. Its index parameter is unused, so each
     * result overwrites the single thumbnail.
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
