/*
 * Binds a TreasuryCommentItem to a recycler row whose root view is a TreasuryCommentItemView and
 * lets that view do all the drawing. The holder also passes through the view's avatar and
 * thumbnail loader targets, setters for those images and a comment operation listener, so an
 * adapter can load images and handle comment actions through the holder. Each call is skipped when
 * the row view is null.
 */
package com.dw.btime.treasury.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.view.TreasuryCommentItemView;
import com.dw.core.imageloader.request.target.ITarget;

public class TreasuryCommentHolder extends BaseRecyclerHolder {
    private TreasuryCommentItemView commentItemView;

    public TreasuryCommentHolder(View itemView) {
        super(itemView);
        commentItemView = (TreasuryCommentItemView)itemView;
    }

    public void setInfo(TreasuryCommentItem commentItem){
        // Both must be non-null; a null item leaves the row and logTrackInfo as they were.
        if(commentItemView != null && commentItem != null){
            logTrackInfo =commentItem.logTrackInfoV2;
            commentItemView.setInfo(commentItem, false);
        }
    }

    public void setAvatar(Drawable avatar) {
        if (commentItemView != null) {
            commentItemView.setAvatar(avatar);
        }
    }

    public void setOnCommentOperListener(TreasuryCommentItemView.OnCommentOperListener commentOperListener){
        if(commentItemView != null) {
            commentItemView.setOnCommentOperListener(commentOperListener);
        }
    }

    /**
     * Returns the row view's own avatar loader target, or null when there is no row view.
     */
    public ITarget<Drawable> getAvatar() {
        if(commentItemView != null) {
            return commentItemView.getAvatar();
        }
        return null;
    }

    public void setThumb(Drawable thumb) {
        if (commentItemView != null) {
            commentItemView.setThumb(thumb);
        }
    }

    public ITarget<Drawable> getThumb() {
        if (commentItemView != null) {
            return commentItemView.getThumb();
        }
        return null;
    }
}
