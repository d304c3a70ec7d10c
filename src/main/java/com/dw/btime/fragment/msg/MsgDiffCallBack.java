/*
 * Lets DiffUtil update the message list row by row instead of reloading it. areItemsTheSame
 * settles identity: first the item type, then subType, then the key for that kind of row. DiffUtil
 * only asks areContentsTheSame for pairs that passed, and that method compares the fields a row
 * shows. A null list counts as empty, so neither list is read when it is null.
 */
package com.dw.btime.fragment.msg;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.im.view.IMRecordItem;

import java.util.List;

/**
 * Diff of two message tab lists. Rows are the same when their item type and conversation match
 * (room id or user id for chats, group id and type for groups); contents are the same when the
 * shown values did not change.
 */
public class MsgDiffCallBack extends DiffUtil.Callback {
    private final List<BaseItem> oldItems;
    private final List<BaseItem> newItems;

    public MsgDiffCallBack(List<BaseItem> oldItems, List<BaseItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // With a size of 0, DiffUtil never calls get on a null list.
        return oldItems == null ? 0 : oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems == null ? 0 : newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseItem oldItem = oldItems.get(oldItemPosition);
        BaseItem newItem = newItems.get(newItemPosition);
        // A null entry never matches anything, so DiffUtil treats it as removed and inserted.
        if (oldItem == null || newItem == null || oldItem.itemType != newItem.itemType) {
            return false;
        }
        if (oldItem instanceof IMRecordItem && newItem instanceof IMRecordItem) {
            IMRecordItem o = (IMRecordItem) oldItem;
            IMRecordItem n = (IMRecordItem) newItem;
            if (o.subType != n.subType) {
                return false;
            }
            // Groups (item type 2) are keyed by gid alone. subType was already checked to be equal
            // above.
            if (o.itemType == 2) {
                return o.gid == n.gid;
            }
            // Rooms (subType 1) are keyed by roomId and other chats by toUid. Two chats with the
            // same toUid but subTypes 0 and 1 already failed the check above.
            if (o.subType == 1) {
                return o.roomId == n.roomId;
            }
            return o.toUid == n.toUid;
        }
        // The header row.
        return !(oldItem instanceof IMRecordItem) && !(newItem instanceof IMRecordItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseItem oldItem = oldItems.get(oldItemPosition);
        BaseItem newItem = newItems.get(newItemPosition);
        if (oldItem instanceof IMRecordItem && newItem instanceof IMRecordItem) {
            IMRecordItem o = (IMRecordItem) oldItem;
            IMRecordItem n = (IMRecordItem) newItem;
            return o.updateTime == n.updateTime
                    && o.last == n.last
                    && o.read == n.read
                    && o.unread == n.unread
                    && o.disturb == n.disturb
                    && o.status == n.status
                    && TextUtils.equals(o.title, n.title)
                    && TextUtils.equals(o.des, n.des)
                    && TextUtils.equals(o.avatar, n.avatar);
        }
        // Rows that are not records, such as the header, count as unchanged only when they are the
        // very same object, so a new header instance is rebound.
        return oldItem == newItem;
    }
}
