/*
 * Holder whose item view is itself a FeedsVideoCommentView; it passes the bound comment item and a
 * listener straight to that view.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.view.FeedsVideoCommentListener;
import com.dw.btime.community.view.FeedsVideoCommentView;

public class FeedsVideoCommentHolder extends BaseRecyclerHolder{
    /**
     * The root view must be a FeedsVideoCommentView, otherwise the cast throws ClassCastException.
     */
    public FeedsVideoCommentHolder(View v) {
        super(v);
        mCommentView = (FeedsVideoCommentView) v;
    }
    private FeedsVideoCommentView mCommentView;

    /**
     * Null items are ignored, which keeps the previous content.
     */
    public void setInfo(CommunityCommentItem item){
        if (mCommentView != null && item != null){
            mCommentView.setInfo(item);
        }
    }

    public void setCommentViewListener(FeedsVideoCommentListener listener){
        if (mCommentView != null){
            mCommentView.setVideoCommentListener(listener);
        }
    }
}
