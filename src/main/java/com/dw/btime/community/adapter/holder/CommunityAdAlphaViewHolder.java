/*
 * Wraps a CommunityAdItemCustomImgView that is the row's root view, and forwards ad info,
 * thumbnails and the close-button listener to it. The constructor's cast requires the root to be
 * of that type. getView returns the same view as an ITarget<Drawable>, so image loads deliver
 * thumbnails straight to it.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdItemCustomImgView;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityAdAlphaViewHolder extends BaseRecyclerHolder {
    public CommunityAdItemCustomImgView mCommunityAdItemCustomImgView;
    public CommunityAdAlphaViewHolder(View itemView) {
        super(itemView);
        mCommunityAdItemCustomImgView = (CommunityAdItemCustomImgView) itemView;
    }

    public void setInfo(CommunityPromItem promItem){
        mCommunityAdItemCustomImgView.setInfo(promItem);
    }

    /**
     * requestCode is passed through unchanged for the view to use.
     */
    public void setThumb(Drawable thumb, int requestCode){
        if(null != mCommunityAdItemCustomImgView){
            mCommunityAdItemCustomImgView.setThumb(thumb, requestCode);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener listener){
        if(null != mCommunityAdItemCustomImgView){
            mCommunityAdItemCustomImgView.setOnCloseBtnClick(listener);
        }
    }

    public ITarget<Drawable> getView() {
        return mCommunityAdItemCustomImgView;
    }
}
