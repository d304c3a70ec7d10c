/*
 * Tells RecyclerView's DiffUtil how a community feed list changed between two snapshots. A null
 * list counts as empty, so position lookups never run against it. Identity is decided by item type
 * first, and ad rows are told apart by pid. Content changes fall to BaseItem.equals.
 */
package com.dw.btime.community.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.community.item.CommunityAdItem;

import java.util.List;

public class CommunityPageListDiffCallBack extends DiffUtil.Callback {

    private final List<BaseItem> oldList;

    private final List<BaseItem> newList;

    public CommunityPageListDiffCallBack(List<BaseItem> oldList, List<BaseItem> newList){
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseItem oldItem = oldList.get(oldItemPosition);
        BaseItem newItem = newList.get(newItemPosition);
        // Rows of different types are never the same item.
        if (oldItem.itemType != newItem.itemType) {
            return false;
        }
        // ad items are the same only when their pid matches
        if ((oldItem.itemType == 7
                || oldItem.itemType == 8)
                && oldItem instanceof CommunityAdItem
                && newItem instanceof CommunityAdItem) {
            return ((CommunityAdItem) oldItem).pid == ((CommunityAdItem) newItem).pid;
        }
        // Types 3 and 4 are matched by pid the same way as 7 and 8. Either branch applies only
        // when both items really are CommunityAdItem.
        if ((oldItem.itemType == 3
                || oldItem.itemType == 4)
                && oldItem instanceof CommunityAdItem
                && newItem instanceof CommunityAdItem) {
            return ((CommunityAdItem) oldItem).pid == ((CommunityAdItem) newItem).pid;
        }
        // Any other same-type pair counts as the same row, so whether it is redrawn depends only
        // on areContentsTheSame.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseItem oldItem = oldList.get(oldItemPosition);
        BaseItem newItem = newList.get(newItemPosition);
        return oldItem.equals(newItem);
    }
}
