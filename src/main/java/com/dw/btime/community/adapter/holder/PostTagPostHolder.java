package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostWindowView;

/**
 * Row holder for a post in the tag feed. Every call is forwarded to the CommunityPostItemView that
 * is the row view itself.
 */
public class PostTagPostHolder extends BaseRecyclerImgHolder {
    private CommunityPostItemView postItemView;

    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;

    public void setOnOperListener(CommunityPostItemView.OnOperListener onOperListener) {
        if (postItemView != null) {
            postItemView.setOnOperListener(onOperListener);
        }
    }

    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener listener) {
        if (postItemView != null) {
            postItemView.setOnContentLongClickListener(listener);
        }
    }
    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback callback) {
        this.postWindowClickCallback = callback;
    }
    public PostTagPostHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException unless the row view is a CommunityPostItemView.
        postItemView = (CommunityPostItemView) itemView;
    }
    @Override
    public void setAvatar(Drawable drawable) {
        if (postItemView != null) {
            postItemView.setAvatar(drawable);
        }
    }
    @Override
    public void setImgWithIndex(Drawable drawable, int index) {
        if (postItemView != null) {
            postItemView.setThumb(drawable, index);
        }
    }

    public void setInfo(CommunityPostItem item,boolean showReward, boolean showTools, boolean showPostIdentification) {
        // On a null item, logTrackInfo keeps whatever the previous bind stored.
        if (item != null){
           logTrackInfo = item.logTrackInfoV2;
        }

        if (postItemView != null) {
            postItemView.setInfo(item, showReward, showTools, showPostIdentification);
            // Reapplied on every bind, so a callback passed to setOnPostWindowClickCallback only
            // reaches the view at the next setInfo.
            postItemView.setOnPostWindowClickCallback(postWindowClickCallback);
            // This runs after setInfo, so the mark data decides the identification badge. The
            // badge shows when there is a mark title or a mark icon, and is hidden otherwise,
            // including for a null item.
            if (item!=null&&(!TextUtils.isEmpty(item.mMarkTitle)||item.mMarkIcon!=null)){
                postItemView.showPostIdentification();
            }else{
                postItemView.hidePostIdentification();
            }
        }
    }

    public void notifyFollow(CommunityPostItem item, boolean showReward) {
        if (postItemView != null) {
            postItemView.notifyFollow(item, showReward);
        }
    }

    public void notifyLike(CommunityPostItem item) {
        if (postItemView != null) {
            postItemView.notifyLike(item);
        }
    }

    public ImageView getPostIdThumbView() {
        return postItemView == null ? null : postItemView.getPostIdThumbView();
    }

    public CommunityPostItemView getPostItemView() {
        return postItemView;
    }

    public View getContentView() {
        return postItemView == null ? null : postItemView.getContentView();
    }

    /**
     * Always true for this holder; thumbs arrive through setImgWithIndex with their index.
     */
    @Override
    public boolean isMultImgs() {
        return true;
    }

    /**
     * False when there is no item view.
     */
    public boolean isOverHafHeight() {
        return postItemView != null && postItemView.isOverHafHeight();
    }

    public AutoFixedTextureView getVideoView(){
        if(postItemView!=null){
            return postItemView.getVideoView();
        }
        return null;
    }

    public void resetVideoImage(){
        if(postItemView!=null){
            postItemView.resetVideoImage();
        }
    }
}
