/*
 * Wraps one MsgGroupMenu entry as a list item, copying its tracking info, id, title, url and icon.
 * It builds an avatar FileItem only when an icon is present.
 */
package com.dw.btime.config.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgGroupMenu;

public class MenuItem extends BaseItem {
    public String title;
    public long mid;
    public String url;
    public String icon;

    public MenuItem(int itemType, MsgGroupMenu menu) {
        super(itemType);
        if (menu != null) {
            this.logTrackInfoV2 = menu.getLogTrackInfo();
            // A missing mid becomes 0, and the key is derived from it only here.
            this.mid = menu.getMid() == null ? 0 : menu.getMid();
            this.key = createKey(mid);
            this.title = menu.getTitle();
            this.url = menu.getUrl();
            this.icon = menu.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                avatarItem = new FileItem(itemType, 0, 1, this.key);
                avatarItem.isAvatar = true;
                avatarItem.setData(icon);
            }
        }
    }

    /**
     * Refreshes the fields in place but keeps the key set at construction. The avatar is replaced
     * only for a non-empty icon that differs from the current one. An empty icon keeps the old
     * icon and avatar, and an unchanged icon keeps the existing FileItem.
     */
    public void update(MsgGroupMenu menu) {
        if (menu != null) {
            this.logTrackInfoV2 = menu.getLogTrackInfo();
            this.mid = menu.getMid() == null ? 0 : menu.getMid();
            this.title = menu.getTitle();
            this.url = menu.getUrl();
            String icon = menu.getIcon();
            if (!TextUtils.isEmpty(icon) && !TextUtils.equals(this.icon, icon)) {
                this.icon = icon;
                avatarItem = new FileItem(itemType, 0, 1, this.key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.icon);
            }
        }
    }
}
