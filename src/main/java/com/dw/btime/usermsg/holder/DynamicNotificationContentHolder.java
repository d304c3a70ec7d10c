/*
 * Binds invite-style notification rows onto a ClassDynamicInviteItemView. The avatar is reset,
 * wired to the stored click listener and loaded. The text is then filled by the setInfo overload
 * that matches the item's concrete type.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.usermsg.view.ClassDynamicExchangeItem;
import com.dw.btime.usermsg.view.ClassDynamicInviteItemView;
import com.dw.btime.usermsg.view.ClassDynamicParentItem;
import com.dw.btime.usermsg.view.ClassDynamicTeacherItem;
import com.dw.btime.usermsg.view.DynamicListBaseItemView;

public class DynamicNotificationContentHolder extends BaseRecyclerHolder {
    private DynamicListBaseItemView.OnAvatarClickListener avatarClickListener;
    public DynamicNotificationContentHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(BaseItem item) {
        // Binding is skipped for a null item or a row view of another type.
        if (item != null && itemView instanceof ClassDynamicInviteItemView) {
            ClassDynamicInviteItemView inviteItemView = (ClassDynamicInviteItemView) itemView;
            // Resetting the avatar before loading keeps a recycled row from briefly showing an
            // earlier avatar.
            inviteItemView.setAvatar(null, false);
            inviteItemView.setAvatarFileItem(item);
            inviteItemView.setOnAvatarClickListener(avatarClickListener);
            BTImageLoader.loadImage(getContext(), item.avatarItem, inviteItemView.getAvatar(false));
            // The checks run in the order teacher, parent, exchange. An item of none of these
            // types gets its avatar but no text update, so the view keeps its earlier text.
            if (item instanceof ClassDynamicTeacherItem) {
                inviteItemView.setInfo((ClassDynamicTeacherItem) item);
            } else if (item instanceof ClassDynamicParentItem) {
                inviteItemView.setInfo((ClassDynamicParentItem) item);
            } else if (item instanceof ClassDynamicExchangeItem) {
                inviteItemView.setInfo((ClassDynamicExchangeItem) item);
            }
        }
    }

    public void setOnAvatarClickListener(DynamicListBaseItemView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }
}
