package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.im.IMRoom;

/**
 * Group chat row model built from an IMRoom. The key is fixed at construction; update keeps it.
 */
public class IMRoomItem extends BaseItem {
    public long roomId;
    public String name;
    public String avatar;
    public String description;
    public boolean canAdd = false;
    public boolean last;

    public IMRoomItem(int itemType, IMRoom room) {
        super(itemType);
        if (room != null) {
            if (room.getRoomId() != null) {
                roomId = room.getRoomId();
            }
            key = createKey(roomId);
            update(room);
        }
    }

    /**
     * Name and description follow the room. The avatar FileItem is made again only when the
     * avatar changed, so a loaded thumb is kept otherwise.
     */
    public void update(IMRoom room) {
        if (room == null) {
            return;
        }
        name = room.getName();
        description = room.getDescription();
        if (!TextUtils.isEmpty(room.getAvatar()) && !TextUtils.equals(avatar, room.getAvatar())) {
            avatar = room.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }
    }
}
