/*
 * Tells DiffUtil how to match rows between an old and a new order list made of mixed BaseItem
 * types. Two rows count as the same entry only when their itemType matches, and then by a
 * type-specific key: goods by oid and gid, dividers by id, order rows by oid, and double
 * recommendations by both product ids. Content equality checks only a few status fields per type,
 * so changes to other fields are not reported. Card types 3, 8, 9 and 10 always match each other
 * and are never reported as changed, while type 12 never matches and is reported as removed and
 * re-inserted on every diff.
 */
package com.dw.btime.mall.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallOrderCommonItemV2;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.MyOrderDivItem;

import java.util.List;

public class MallOrderDiffCallback extends DiffUtil.Callback {

    private final List<BaseItem> oldList;
    private final List<BaseItem> newList;

    public MallOrderDiffCallback(List<BaseItem> oldList, List<BaseItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so diffing against null reports every row of the other list
        // as inserted or removed.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Entries must not be null; a null element throws NullPointerException when its
            // itemType is read.
            BaseItem item1 = oldList.get(oldItemPosition);
            BaseItem item2 = newList.get(newItemPosition);

            // 类型不同肯定不是同一项
            if (item1.itemType != item2.itemType) {
                return false;
            }

            // 根据类型判断是否为同一项
            switch (item1.itemType) {
                // Goods rows need both oid and gid to match, so the same goods under a different
                // order counts as a different row.
                case 1:
                    return areGoodItemsTheSame(item1, item2);

                case 2:
                    return areDivItemsTheSame(item1, item2);

                // Types 0, 4, 5 and 6 are all order rows keyed only by oid, so a row keeps its
                // identity while its status changes.
                case 0:
                case 4:
                case 5:
                case 6:
                    return areOrderItemsTheSame(item1, item2);
                // Returning false makes DiffUtil treat every type-12 row as a removal plus an
                // insertion, never as a move or an in-place update.
                case 12:
                    //这个永远不会相等
                    return false ;
                // Card types match on type alone, so for example two type-9 cards at different
                // positions are treated as the same entry.
                default:
                    // 检查卡片类型
                    if (isCardType(item1.itemType)) {
                        return true;
                    }
                    if (item1.itemType == 11) {
                        return areDoubleRecommItemsTheSame(item1, item2);
                    }
                    return false;
            }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseItem item1 = oldList.get(oldItemPosition);
        BaseItem item2 = newList.get(newItemPosition);

        // 根据类型判断内容是否相同
        if ((item1.itemType == 4
                || item1.itemType == 6
                || item1.itemType == 5
                || item1.itemType == 0
        ) && item1 instanceof MallOrderCommonItemV2 && item2 instanceof MallOrderCommonItemV2) {
            MallOrderCommonItemV2 orderItem1 = (MallOrderCommonItemV2) item1;
            MallOrderCommonItemV2 orderItem2 = (MallOrderCommonItemV2) item2;
            return orderItem1.status == orderItem2.status &&
                    orderItem1.trackStatus == orderItem2.trackStatus;
        } else if (item1.itemType == 1
                && item1 instanceof MallGoodItem && item2 instanceof MallGoodItem) {
            MallGoodItem good1 = (MallGoodItem) item1;
            MallGoodItem good2 = (MallGoodItem) item2;
            // Goods rows compare status and createTime only.
            return good1.status == good2.status && good1.createTime == good2.createTime;
        } else if (isCardType(item1.itemType)) {
            return true;
        } else if (item1.itemType == 12) {
            return false;
        } else {
            // 默认使用equals比较
            return item1.equals(item2);
        }
    }

    private boolean areGoodItemsTheSame(BaseItem item1, BaseItem item2) {
        // A mismatched class under the same itemType returns false rather than throwing on the
        // cast.
        if (!(item1 instanceof MallGoodItem) || !(item2 instanceof MallGoodItem)) {
            return false;
        }
        MallGoodItem good1 = (MallGoodItem) item1;
        MallGoodItem good2 = (MallGoodItem) item2;
        return good1.oid == good2.oid && good1.gid == good2.gid;
    }

    private boolean areDivItemsTheSame(BaseItem item1, BaseItem item2) {
        if (!(item1 instanceof MyOrderDivItem) || !(item2 instanceof MyOrderDivItem)) {
            return false;
        }
        return ((MyOrderDivItem) item1).id == ((MyOrderDivItem) item2).id;
    }

    private boolean areOrderItemsTheSame(BaseItem item1, BaseItem item2) {
        if (!(item1 instanceof MallOrderCommonItemV2) || !(item2 instanceof MallOrderCommonItemV2)) {
            return false;
        }
        MallOrderCommonItemV2 order1 = (MallOrderCommonItemV2) item1;
        MallOrderCommonItemV2 order2 = (MallOrderCommonItemV2) item2;
        return order1.oid == order2.oid;
    }

    private boolean areDoubleRecommItemsTheSame(BaseItem item1, BaseItem item2) {
        if (!(item1 instanceof MallDoubleRecommItem) || !(item2 instanceof MallDoubleRecommItem)) {
            return false;
        }
        MallDoubleRecommItem item1_ = (MallDoubleRecommItem) item1;
        MallDoubleRecommItem item2_ = (MallDoubleRecommItem) item2;
        MallRecommItem old1 = item1_.recommItem1;
        MallRecommItem old2 = item1_.recommItem2;

        MallRecommItem new1 = item2_.recommItem1;
        MallRecommItem new2 = item2_.recommItem2;
        // All four halves must be non-null. For example, an old pair (A, B) against a new pair (A,
        // C) gives false, and so does a pair with a null half, even when both sides have it.
        return null != old1 && null != old2 && null != new1 && null != new2
                && old1.num_iid == new1.num_iid && old2.num_iid == new2.num_iid;
    }

    /**
     * Card types are 3, 8, 9 and 10, and both diff callbacks treat them as permanently the same
     * and unchanged.
     */
    private boolean isCardType(int type) {
        return type == 3
                || type == 9
                || type == 8
                || type == 10;
    }

}
