/*
 * Holds one relative of a view range list as a list item: update copies the relative's ids and
 * title, builds the item key from the id and, when the relative has an avatar, an avatar file item
 * under that key. The other flags are plain fields that whoever builds the list sets.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.utils.V;

/**
 * One relative in a view range list, ticked when the relative may see the activity.
 */
public class ActRangeRelativeItem extends BaseItem {
    public long rid;
    public long uid;
    public String title;
    public boolean selected;
    public boolean lastSelected;
    public boolean expanded;
    public boolean isOwner;
    public boolean isMan;
    public boolean first;
    public boolean bottom;

    public ActRangeRelativeItem(int type, Relative relative) {
        super(type);
        update(relative);
    }

    public void update(Relative relative) {
        if (relative == null) {
            return;
        }
        rid = V.toLong(relative.getID(), -1);
        uid = V.toLong(relative.getUID());
        title = relative.getTitle();
        key = createKey(rid);
        String avatar = relative.getAvatar();
        // Without an avatar the previous avatar item is dropped, so an updated item keeps no stale
        // picture.
        if (TextUtils.isEmpty(avatar)) {
            avatarItem = null;
        } else {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }
    }
}
