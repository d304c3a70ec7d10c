/*
 * Binds a comment or like notification for a ClassDynamicCommentLikeItem onto a
 * DynamicCommentLikeItemView. The steps match the baby variant: reset the avatar, pass the item
 * and the stored avatar listener to the view, then load the avatar and a single thumbnail. The
 * listener has to be set before setInfo, since it is copied into the view only while binding.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.DynamicCommentLikeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

public class DynamicNotificationCommentQuickLikeLitHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationCommentQuickLikeLitHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(ClassDynamicCommentLikeItem item) {
        // A null item or a row view of another type skips binding entirely, leaving recycled
        // content in place.
        if (item != null && itemView instanceof DynamicCommentLikeItemView) {
            DynamicCommentLikeItemView commentLikeItemView = (DynamicCommentLikeItemView) itemView;
            // Resetting the avatar before the load stops an earlier avatar from showing on a
            // reused row.
            commentLikeItemView.setAvatar(null, false);
            commentLikeItemView.setInfo(item);
            commentLikeItemView.setAvatarFileItem(item);
            commentLikeItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, commentLikeItemView.getAvatar(false));
            // fi remains null for a null or empty list or a null first entry, and the loader below
            // still receives it.
            FileItem fi = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fi = item.fileItemList.get(0);
                if (fi != null) {
                    // Only the first file is prepared: display size from the thumb dimensions,
                    // non-avatar, index 0.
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
