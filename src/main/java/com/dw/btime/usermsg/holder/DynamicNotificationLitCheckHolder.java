/*
 * Binds a LitCheckItem onto a DynamicCommentLikeItemView. It uses the avatar variant selected by
 * true for both the reset and the load, and wires both stored listeners into the view. Unlike the
 * comment and like holders, a missing file list hides the thumb entirely instead of leaving it
 * empty. Both listeners must be set before setInfo, since they are passed to the view only during
 * binding.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;
import com.dw.btime.usermsg.view.LitCheckItem;

public class DynamicNotificationLitCheckHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    private DynamicCommentLikeItemView.OnThumbClickListener thumbClickListener;
    public DynamicNotificationLitCheckHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(LitCheckItem item) {
        if (item != null && itemView instanceof DynamicCommentLikeItemView) {
            DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) itemView;
            // The same boolean goes to setAvatar and getAvatar, so the reset and the load target
            // the same avatar view.
            commentLikeItemView.setAvatar(null, true);
            commentLikeItemView.setAvatarFileItem(item);
            // The thumb listener is attached before the view's setInfo, so it is already in place
            // when the item is bound.
            commentLikeItemView.setOnThumbClickListener(thumbClickListener);
            commentLikeItemView.setInfo(item);
            commentLikeItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, commentLikeItemView.getAvatar(true));
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                // If this first entry is null, the loader still runs with null and the thumb stays
                // visible.
                FileItem fi = item.fileItemList.get(0);
                if (fi != null) {
                    fi.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                    fi.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                    fi.isAvatar = false;
                    fi.index = 0;
                }
                BTImageLoader.loadImage(getContext(), fi, commentLikeItemView.getThumb());
            } else {
                // The cast selects the FileItem overload of loadImage for the null argument; the
                // thumb is then hidden.
                BTImageLoader.loadImage(getContext(), (FileItem)null, commentLikeItemView.getThumb());
                commentLikeItemView.hideThumb();
            }

        }
    }

    public void setOnThumbClickListener(DynamicCommentLikeItemView.OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }
}
