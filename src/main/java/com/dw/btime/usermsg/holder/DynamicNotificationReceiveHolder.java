/*
 * Binds a received class notice to a ClassDynamicNoticeReceivedItemView. The view's setInfo fills
 * the text, and the holder loads the sender's avatar and a single thumbnail taken from the first
 * file item. The avatar listener must be set through the setter before setInfo, or the view
 * receives whatever was stored before.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceivedItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

/**
 * 收到的通知 item
 */
public class DynamicNotificationReceiveHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationReceiveHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(ClassDynamicNoticeReceiveItem info){
        if (info == null || !(itemView instanceof ClassDynamicNoticeReceivedItemView))
            return;
        FileItem fileItem;
        ClassDynamicNoticeReceivedItemView itemView = (ClassDynamicNoticeReceivedItemView) this.itemView;
        itemView.setAvatar(null, false);
        itemView.setInfo(info);
        itemView.setAvatarFileItem(info);
        itemView.setOnAvatarClickListener(avatarClickListener);
        BTImageLoader.loadImage(getContext(), info.avatarItem, itemView.getAvatar(false));
        // fileItem stays null when there are no files. The thumb is still cleared, and loadImage
        // is still called with that null.
        fileItem = null;
        if(info.fileItemList != null && !info.fileItemList.isEmpty()){
            fileItem = info.fileItemList.get(0);
            if(fileItem != null){
                // The first file is given the fixed thumbnail width and height and marked as a
                // non-avatar image at index 0 before it is loaded.
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                fileItem.isAvatar = false;
                fileItem.index = 0;
            }
        }
        itemView.setThumb(null);
        BTImageLoader.loadImage(getContext(), fileItem, itemView.getThumb());

    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener listener){
        avatarClickListener = listener;
    }
}
