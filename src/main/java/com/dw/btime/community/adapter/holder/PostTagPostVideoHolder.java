package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;

/**
 * Row holder for a video post in the tag feed, forwarding to the CommunityPostVideoItemView that
 * is the row view. Unlike PostTagPostHolder it binds a CommunityPostForceBannerItem and has no
 * post window callback.
 */
public class PostTagPostVideoHolder extends BaseRecyclerImgHolder {
    private CommunityPostVideoItemView videoItemView;

    public void setOnOperListener(CommunityPostItemView.OnOperListener onOperListener) {
        if (videoItemView != null) {
            videoItemView.setOnOperListener(onOperListener);
        }
    }

    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener listener) {
        if (videoItemView != null) {
            videoItemView.setOnContentLongClickListener(listener);
        }
    }

    public void setOnClickVideoListener(CommunityPostVideoItemView.OnItemVideoClickListener listener) {
        if (videoItemView != null) {
            videoItemView.setOnVideoClickListener(listener);
        }
    }

    public PostTagPostVideoHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException unless the row view is a CommunityPostVideoItemView.
        videoItemView = (CommunityPostVideoItemView) itemView;
    }

    @Override
    public void setAvatar(Drawable drawable) {
        if (videoItemView != null) {
            videoItemView.setAvatar(drawable);
        }
    }


    /**
     * Sets a single thumb with no index; this is not an override of the base holder.
     */
    public void setContentImg(Drawable drawable) {
        if (videoItemView != null) {
            videoItemView.setThumb(drawable);
        }
    }

    public void setInfo(CommunityPostForceBannerItem item, boolean showReward, boolean showTools, boolean showPostIdentification) {
        // On a null item, logTrackInfo keeps whatever the previous bind stored.
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
        }

        if (videoItemView != null) {
            videoItemView.setInfo(item, showReward, showTools, showPostIdentification);

            // This runs after setInfo, so the mark data wins. The badge shows when a mark title or
            // mark icon exists, and is hidden otherwise and for a null item.
            if (item!=null&&(!TextUtils.isEmpty(item.mMarkTitle)||item.mMarkIcon!=null)){
                videoItemView.showPostIdentification();
            }else{
                videoItemView.hidePostIdentification();
            }
        }
    }

    public void notifyFollow(CommunityPostForceBannerItem item, boolean showReward) {
        if (videoItemView != null) {
            videoItemView.notifyFollow(item, showReward);
        }
    }

    public void notifyLike(CommunityPostForceBannerItem item) {
        if (videoItemView != null) {
            videoItemView.notifyLike(item);
        }
    }

    public ImageView getPostIdThumbView() {
        return videoItemView == null ? null : videoItemView.getPostIdThumbView();
    }

    public CommunityPostVideoItemView getPostVideoView() {
        return videoItemView;
    }

    public View getContentView() {
        return videoItemView == null ? null : videoItemView.getContentView();
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }

    public boolean isOverHafHeight() {
        return videoItemView != null && videoItemView.isOverHafHeight();
    }

    public AutoFixedTextureView getVideoView(){
        if(videoItemView!=null){
            return videoItemView.getVideoView();
        }
        return null;
    }

    public void resetVideoImage(){
        if(videoItemView!=null){
            videoItemView.resetVideoImage();
        }
    }
}
