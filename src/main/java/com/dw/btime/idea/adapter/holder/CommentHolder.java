/*
 * Binds one comment row of a recycler list to an IdeaCommentItemView. The constructor keeps the
 * item view only when it is that view type; otherwise commentView stays null and every setter here
 * does nothing. The two image-loader targets returned by getAvatar and getThumb push loaded
 * drawables into the same view, so loads started for this holder land on whatever item it
 * currently shows.
 */
package com.dw.btime.idea.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.idea.item.CommentItem;
import com.dw.btime.idea.view.IdeaCommentItemView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class CommentHolder extends BaseRecyclerHolder {
    private IdeaCommentItemView commentView;
    /**
     * Image-loader target for the avatar: loadResult passes the drawable through applyResult into
     * the view, ignoring requestVersion, and drops it when no comment view was found.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestVersion) {
            applyResult(data, requestVersion);
        }


        public void applyResult(Drawable drawable, int requestVersion) {
            if (commentView != null) {
                commentView.setAvatar(drawable);
            }
        }
    };
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestVersion) {
            applyResult(data, requestVersion);
        }


        public void applyResult(Drawable drawable, int requestVersion) {
            if (commentView != null) {
                commentView.setThumb(drawable);
            }
        }
    };

    public CommentHolder(View itemView) {
        super(itemView);
        if (itemView instanceof IdeaCommentItemView) {
            commentView = ((IdeaCommentItemView) itemView);
        }
    }

    public void setListener(IdeaCommentItemView.OnCommentOperListener listener) {
        if (commentView != null) {
            commentView.setOnCommentOperListener(listener);
        }
    }

    public void setInfo(CommentItem item) {
        // A null item leaves the view showing its previous content.
        if (item == null) {
            return;
        }
        if (commentView != null) {
            commentView.setInfo(item, false);
        }
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }
}
