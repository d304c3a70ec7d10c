/*
 * Binds a homework submission notification onto a ClassDynamicCommitRemarkItemView. It resets and
 * loads the avatar, then passes the item along with a flag derived from its itemType. Last, it
 * prepares and loads one thumbnail, using a default drawable for audio homework. The avatar
 * listener must be set before setInfo because it is handed to the view only while binding.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.ClassDynamicCommitRemarkItemView;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

public class DynamicNotificationHomeworkHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationHomeworkHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(ClassDynamicHomeworkSubmitItem item) {
        // A null item or a row view of another type leaves the row as it was.
        if (item != null && itemView instanceof ClassDynamicCommitRemarkItemView) {
            ClassDynamicCommitRemarkItemView commitRemarkItemView = (ClassDynamicCommitRemarkItemView) itemView;
            commitRemarkItemView.setAvatar(null, false);
            commitRemarkItemView.setAvatarFileItem(item);
            // The second argument is true only when item.itemType is 13, and false for every other
            // type.
            commitRemarkItemView.setInfo(item, item.itemType == 13);
            commitRemarkItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, commitRemarkItemView.getAvatar(false));
            // fi stays null when the list is null or empty or its first entry is null, and that
            // null is still passed to loadImage at the end.
            FileItem fi = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fi = item.fileItemList.get(0);
                if (fi != null) {
                    // The first file gets the thumb's display size and is marked non-avatar at
                    // index 0 before loading.
                    fi.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                    fi.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                    fi.isAvatar = false;
                    fi.index = 0;
                }
            }
            // audio homework shows a default audio thumb
            if (item.homeworkType == 2) {
                // For audio homework, the default drawable is set before the loader runs; other
                // types start with an empty thumb.
                commitRemarkItemView.setThumb(getResources().getDrawable(R.drawable.bg_dynamic_audio_default));
            } else {
                commitRemarkItemView.setThumb(null);
            }
            BTImageLoader.loadImage(getContext(), fi, commitRemarkItemView.getThumb());
        }
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }
}
