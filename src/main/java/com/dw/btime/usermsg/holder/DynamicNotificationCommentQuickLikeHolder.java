/*
 * Binds a comment or like notification for a BabyDynamicCommentLikeItem onto a
 * DynamicCommentLikeItemView. It resets the avatar and hands the item and the stored avatar
 * listener to the view, then loads the avatar and one thumbnail through BTImageLoader. The avatar
 * listener must be set before setInfo, because it reaches the view only during binding.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

public class DynamicNotificationCommentQuickLikeHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationCommentQuickLikeHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(BabyDynamicCommentLikeItem item) {
        // Nothing is bound when the item is null or the row view is another type, so the row keeps
        // its old content.
        if (item != null && itemView instanceof DynamicCommentLikeItemView) {
            DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) itemView;
            // Clearing the avatar first keeps a recycled row from showing the previous user's
            // picture while the new one loads.
            commentLikeItemView.setAvatar(null, false);
            commentLikeItemView.setInfo(item);
            commentLikeItemView.setAvatarFileItem(item);
            commentLikeItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, commentLikeItemView.getAvatar(false));
            // Only the first file is used. fi stays null when the list is null or empty or its
            // first entry is null, and that null is still passed to the loader at the end.
            FileItem fi = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fi = item.fileItemList.get(0);
                if (fi != null) {
                    // The first file gets the thumb's display size and is marked as a non-avatar
                    // image at index 0 before loading.
                    fi.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                    fi.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                    fi.isAvatar = false;
                    fi.index = 0;
                }
            }
            // audio activities show a default audio thumb
            if (item.actType == 2) {
                commentLikeItemView.setThumb(getResources().getDrawable(R.drawable.bg_dynamic_audio_default));
            } else {
                commentLikeItemView.setThumb(null);
            }
            BTImageLoader.loadImage(getContext(), fi, commentLikeItemView.getThumb());
        }
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }
}
