/*
 * Binds a relative's baby dynamic to a BabyDynamicRelativeItemView. The view's setInfo fills the
 * content, and the holder resets and loads the avatar and attaches the avatar listener. That
 * listener must be stored through setOnAvatarClickListener before setInfo, or null is passed to
 * the view.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItemView;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

/**
 * 宝宝亲友动态holder
 */
public class DynamicNotificationRelativeHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationRelativeHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(BabyDynamicRelativeItem info){
        // Does nothing for null data or a view of another type, so the cast below cannot fail.
        if (info == null || !(itemView instanceof BabyDynamicRelativeItemView))
            return;
        BabyDynamicRelativeItemView itemView = (BabyDynamicRelativeItemView) this.itemView;
        itemView.setAvatar(null, false);
        itemView.setInfo(info);
        itemView.setAvatarFileItem(info);
        itemView.setOnAvatarClickListener(avatarClickListener);
        BTImageLoader.loadImage(getContext(), info.avatarItem, itemView.getAvatar(false));
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener listener){
        avatarClickListener = listener;
    }
}
