/*
 * Wraps a post-article item view, passing it the bound banner item, the display flags, listeners
 * and loaded images. It also decides whether the post identification mark is shown. Every method
 * checks the view for null first, so once the constructor's cast succeeds the calls are safe to
 * make before or after binding.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;

public class PostTagPostArticleHolder extends BaseRecyclerImgHolder{

    private CommunityPostArticleItemView articleView;

    /**
     * Listeners only take effect after the constructor has set the article view, which it always
     * does unless the cast throws.
     */
    public void setOnOperListener(CommunityPostItemView.OnOperListener
                                          onOperListener){
        if(articleView != null){
            articleView.setOnOperListener(onOperListener);
        }
    }

    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener listener){
        if(articleView != null){
            articleView.setOnContentLongClickListener(listener);
        }
    }

    public void setOnClickArticleListener(CommunityPostArticleItemView.OnItemArticleClickListener listener){
        if(articleView != null){
            articleView.setOnItemArticleClickListener(listener);
        }
    }
    public PostTagPostArticleHolder(View itemView) {
        super(itemView);
        // The item view itself must be a CommunityPostArticleItemView, or the cast throws
        // ClassCastException.
        articleView = (CommunityPostArticleItemView)itemView;
    }

    @Override
    public void setAvatar(Drawable drawable) {
        if(articleView != null){
            articleView.setAvatar(drawable);
        }
    }

    /**
     * Content images go to the article view's thumbnail, while avatar images go through setAvatar.
     */
    public void setContentImg(Drawable drawable){
        if(articleView != null){
            articleView.setThumb(drawable);
        }
    }

    /**
     * The item is passed to the view even when null, and the log tracking info is updated only for
     * a non-null item. The identification mark is shown when the item has a non-empty mark title
     * or a non-null mark icon. It is hidden when the item is null or has neither.
     */
    public void setInfo(CommunityPostForceBannerItem communityPostItem, boolean showAvatar, boolean showMore, boolean showContent){
        if(communityPostItem != null){
            logTrackInfo = communityPostItem.logTrackInfoV2;
        }
        if(articleView != null){
            articleView.setInfo(communityPostItem, showAvatar, showMore, showContent);
            if(communityPostItem == null || (TextUtils.isEmpty(communityPostItem.mMarkTitle)
                    && communityPostItem.mMarkIcon == null)){
                articleView.hidePostIdentification();
            }else{
                articleView.showPostIdentification();
            }
        }
    }

    public ImageView getPostIdThumbView(){
        return articleView == null ? null : articleView.getPostIdThumbView();
    }

    public CommunityPostArticleItemView getPostArticleView() {
        return articleView;
    }
    public View getContentView(){
        return articleView == null ? null : articleView.getContentView();
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }
}
