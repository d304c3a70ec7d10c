/*
 * Adapts a ParentTaskCommentItemView row to the base image holder. The holder keeps the row view
 * cast to that type, and every call is forwarded to it: listener setters, avatar and thumbnail
 * drawables, binding, and like updates. setInfo also copies the item's tracking data into the
 * inherited logTrackInfo field before delegating, and passes along the holder's current adapter
 * position.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.parent.item.ParentTaskCommentItem;
import com.dw.btime.parent.view.MultiImageView;
import com.dw.btime.parent.view.ParentTaskCommentItemView;

public class ParentTaskCommentHolder extends BaseRecyclerImgHolder {
    private ParentTaskCommentItemView commentView;

    /**
     * 设置操作监听
     */
    public void setOnOperListener(ParentTaskCommentItemView.OnOperListener listener) {
        if (commentView != null) {
            commentView.setOnOperListener(listener);
        }
    }

    /**
     * 设置重新上传监听
     */
    public void setOnReuploadListener(ParentTaskCommentItemView.OnReUploadListener listener) {
        if (commentView != null) {
            commentView.setOnReuploadListener(listener);
        }
    }

    public void setOnImageOperationListener(MultiImageView.OnImageOperationListener listener) {
        if (commentView != null) {
            commentView.setOnImageOperationListener(listener);
        }
    }

    /**
     * 文本内容长按回调监听
     */
    public void setOnContentLongClickListener(ParentTaskCommentItemView.OnContentLongClickListener listener) {
        if (commentView != null) {
            commentView.setOnContentLongClickListener(listener);
        }
    }

    /**
     * The row view must be a ParentTaskCommentItemView, or the cast throws. commentView is null
     * only if a null view was passed, and every forwarder below then does nothing.
     */
    public ParentTaskCommentHolder(View itemView) {
        super(itemView);
        commentView = (ParentTaskCommentItemView) itemView;
    }

    @Override
    public void setAvatar(Drawable drawable) {
        if (commentView != null) {
            commentView.setAvatar(drawable);
        }
    }

    @Override
    public void setImgWithIndex(Drawable drawable, int index) {
        if (commentView != null) {
            commentView.setThumb(drawable, index);
        }
    }

    /**
     * The tracking info is stored only when data is non-null. A null item still reaches the view's
     * setInfo, but the holder's previous logTrackInfo stays in place.
     */
    public void setInfo(ParentTaskCommentItem data, boolean showLine) {
        if (data != null) {
            this.logTrackInfo = data.logTrackInfoV2;
        }
        if (commentView != null) {
            // getAdapterPosition is read at bind time, so the view receives the position this
            // holder had when it was bound.
            commentView.setInfo(data, showLine, getAdapterPosition());
        }

    }

    public void notifyLike(ParentTaskCommentItem item) {
        if (commentView != null) {
            commentView.notifyLike(item);
        }
    }

    public ParentTaskCommentItemView getPostItemView() {
        return commentView;
    }

    /**
     * Returns null when there is no comment view. Otherwise it returns whatever content view the
     * comment view exposes.
     */
    public View getContentView() {
        if (commentView == null) {
            return null;
        }
        return commentView.getContentView();
    }

    /**
     * Returns true for every instance of this holder, regardless of how many images the bound
     * comment has.
     */
    @Override
    public boolean isMultImgs() {
        return true;
    }
}
