/*
 * Wraps a CommunityAdVerticalView that is the row's root view, and forwards ad info, the thumbnail
 * and the close-button listener to it. The constructor's cast requires the root view to be of that
 * type.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdVerticalView;

public class CommunityAdBetaViewHolder extends BaseRecyclerHolder {
    public CommunityAdVerticalView mCommunityAdVerticalView;
    public CommunityAdBetaViewHolder(View itemView) {
        super(itemView);
        mCommunityAdVerticalView = (CommunityAdVerticalView) itemView;
    }

    public void setInfo(CommunityPromItem promItem){
        mCommunityAdVerticalView.setInfo(promItem);
    }

    public void setThumb(Drawable thumb){
        if(null != mCommunityAdVerticalView){
            mCommunityAdVerticalView.setThumb(thumb);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener listener){
        if(null != mCommunityAdVerticalView){
            mCommunityAdVerticalView.setOnCloseBtnClick(listener);
        }
    }

    /**
     * Returns the view's inner ImageView for callers that need it, or null when there is no
     * wrapped view.
     */
    public ImageView getImageView() {
        return null != mCommunityAdVerticalView ? mCommunityAdVerticalView.getImageView() : null;
    }
}
