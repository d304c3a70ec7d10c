/*
 * Binds a community ad item to a custom image ad view and feeds it images that may arrive in
 * several slots. The image loader is handed the target from getThumb. Each result's request tag is
 * passed on as a slot index through setImgWithIndex to the view's setThumb.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class PostAdAlphaViewHolder extends BaseRecyclerImgHolder {
    private CommunityAdItemCustomImgView adView;

    public PostAdAlphaViewHolder(View itemView) {
        super(itemView);
        adView = (CommunityAdItemCustomImgView) itemView;
    }

    /**
     * A null item changes nothing, so the previous logTrackInfo and view content stay in place.
     */
    public void setInfo(CommunityPromItem info) {
        if (info != null) {
            logTrackInfo = info.logTrackInfoV2;
            if (adView != null) {
                adView.setInfo(info);
            }
        }
    }

    @Override
    public void setImgWithIndex(Drawable drawable, int index) {
        if (adView != null) {
            adView.setThumb(drawable, index);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener clickListener) {
        if (adView != null) {
            adView.setOnCloseBtnClick(clickListener);
        }
    }

    /**
     * One target per holder, so every call to getThumb returns the same instance. The request tag
     * doubles as the image slot index.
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
