/*
 * Turns one seller's cart data into a flat list of display items and reuses earlier items where it
 * can. Old items are matched by seller id or goods id, updated in place, and removed from oldList,
 * so whatever is left there afterwards was not reused. For each seller, a caller can add the
 * header with updateSellerItem and then the group rows with updateRebateGroupItem. Goods that fail
 * isGoodsValid are collected into the two no-stock lists, which checkInvalidGoods can later turn
 * into a counted section. The line fields lineState and needBottom are reset on each goods item
 * and then adjusted at group and section boundaries, so the order of the appends matters.
 * updateRecommendGoods separately packs recommendations two per row.
 */
package com.dw.btime.mall.controller.helper;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.dto.mall.cart.CartRebateGroup;
import com.dw.btime.dto.mall.cart.CartRecommend;
import com.dw.btime.dto.mall.cart.CartSeller;
import com.dw.btime.dto.mall.cart.CartSellerGoods;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.dto.mall.sale.SaleCartRedemptionTip;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.item.MallGoodRedTipItem;
import com.dw.btime.mall.item.MallGoodsInvalidItem;
import com.dw.btime.mall.item.MallRebateItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.item.MallSellerItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so its methods share state only through the lists the caller passes in and
 * mutates.
 */
public class MallGoodsCartHelper {

    /**
     * Moves or creates the seller header, appending it to newList only when the seller has at
     * least one valid goods item.
     */
    public void updateSellerItem(List<BaseItem> oldList, List<BaseItem> newList,
                                 CartSellerGoods sellerGoods, boolean fromGoodsCountChange) {
        if (sellerGoods == null) {
            return;
        }
        CartSeller seller = sellerGoods.getSeller();
        if (seller == null) {
            return;
        }
        SaleCartBarTip barTip = sellerGoods.getBarTip();
        long sid = V.tl(seller.getSid());
        MallSellerItem oldItem = null;
        // True as soon as any goods item of this seller passes isGoodsCanSelected.
        boolean isHaveActivity = countSelectableInSeller(sellerGoods) > 0;
        // Items of type 0 are treated as seller headers, and the first one with the same sid is
        // reused.
        for (int i = 0; i < oldList.size(); i++) {
            if (BaseItem.isType(oldList.get(i), 0)) {
                MallSellerItem mallSellerItem = (MallSellerItem) oldList.get(i);
                if (mallSellerItem.sid == sid) {
                    mallSellerItem.update(seller, barTip, isHaveActivity);
                    oldItem = mallSellerItem;
                    // The removal is safe inside the loop only because of the break right after
                    // it; once removed, the header stays out of oldList even if it is not re-added
                    // below.
                    oldList.remove(i);
                    break;
                }
            }
        }
        if (oldItem == null) {
            oldItem = new MallSellerItem(seller, barTip, isHaveActivity, 0);
        }
        // A seller whose goods are all invalid, or who has no groups, gets no header at all, even
        // though its old header has already been taken out of oldList.
        int sellerGoodsCount = countValidInSeller(sellerGoods);
        if (sellerGoodsCount > 0) {
            oldItem.count = sellerGoodsCount;

            // When the rebuild comes from a quantity change, the header keeps its previous
            // isSelected instead of recomputing it.
            if (!fromGoodsCountChange) {
                // isSelected becomes true exactly when none of the selectable goods has a checked
                // value above 0.
                oldItem.isSelected = noGoodsChecked(sellerGoods);
            }
            newList.add(oldItem);
        }
    }

    /**
     * The tip is added only when it has a non-empty title; a null tip or a blank title adds
     * nothing.
     */
    public void updateRedTipItem(List<BaseItem> newList, SaleCartRedemptionTip tip) {
        if (tip != null && !TextUtils.isEmpty(tip.getTitle())) {
            newList.add(new MallGoodRedTipItem(7, tip));
        }
    }

    /**
     * Appends each rebate group's tips and valid goods to newList. Invalid goods are diverted into
     * noStockGoodsList, with the seller id pushed at the same index into noStockGidList.
     */
    public void updateRebateGroupItem(List<BaseItem> oldList, List<BaseItem> newList, List<CartGoods> noStockGoodsList,
                                      List<Long> noStockGidList, CartSellerGoods sellerGoods, boolean fromGoodsCountChange) {
        if (sellerGoods == null) {
            return;
        }
        List<CartRebateGroup> groupList = sellerGoods.getGroupList();
        if (groupList == null) {
            return;
        }
        CartSeller seller = sellerGoods.getSeller();
        if (seller == null) {
            return;
        }
        long sid = V.tl(seller.getSid());
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            CartRebateGroup cartRebateGroup = groupList.get(i);
            if (cartRebateGroup == null) {
                continue;
            }
            // The item just before a group's tips is marked with lineState 1 so the previous block
            // closes before the new group starts. markMiddleLine ignores anything that is not a
            // goods item.
            if (cartRebateGroup.getRebateTip() != null || cartRebateGroup.getEventTip() != null) {
                if (newList.size() > 0) {
                    markMiddleLine(newList.get(newList.size() - 1));
                }
                if (cartRebateGroup.getEventTip() != null) {
                    newList.add(new MallGoodRedTipItem(8, cartRebateGroup.getEventTip()));
                }
                if (cartRebateGroup.getRebateTip() != null) {
                    newList.add(new MallRebateItem(sid, cartRebateGroup.getRebateTip(), 3));
                }
            }

            List<CartGoods> groupGoodsList = cartRebateGroup.getGoodsList();
            // Tracks whether this group appended any goods, so the closing mark below never lands
            // on a tip or on a header.
            boolean hasValidAdd = false;
            if (groupGoodsList != null) {
                for (int j = 0; j < groupGoodsList.size(); j++) {
                    CartGoods cartGoods = groupGoodsList.get(j);
                    if (cartGoods == null) {
                        continue;
                    }
                    if (isGoodsValid(cartGoods)) {
                        long gid = V.tl(cartGoods.getGid());
                        boolean isEdit = false;
                        MallGoodItem goodItem = null;
                        // Linear scan of oldList for every goods item, so the cost grows with the
                        // size of both lists.
                        for (int k = 0; k < oldList.size(); k++) {
                            if (BaseItem.isType(oldList.get(k), 1)) {
                                // goodItem is assigned for every type-1 item, even when its gid
                                // does not match. That is why isEdit, not a null check, decides
                                // whether a fresh item is needed.
                                goodItem = (MallGoodItem) oldList.get(k);
                                if (goodItem.gid == gid) {
                                    goodItem.update(cartGoods, 0L, sid, fromGoodsCountChange);
                                    oldList.remove(k);
                                    isEdit = true;
                                    break;
                                }
                            }
                        }
                        if (!isEdit) {
                            goodItem = new MallGoodItem(cartGoods, 0L, sid, 1);
                        }
                        // Every goods row starts with needBottom false and lineState 3, and the
                        // group's last row is then overridden to 1 below.
                        goodItem.needBottom = false;
                        goodItem.lineState = 3;
                        newList.add(goodItem);
                        hasValidAdd = true;
                    } else {
                        noStockGoodsList.add(cartGoods);
                        // The list receives the seller id, not a goods id, and its index stays
                        // aligned with noStockGoodsList.
                        noStockGidList.add(sid);
                    }
                }
            }
            if (hasValidAdd) {
                markMiddleLine(newList.get(newList.size() - 1));
            }
        }
    }

    private void markMiddleLine(BaseItem item) {
        if (item instanceof MallGoodItem) {
            ((MallGoodItem) item).lineState = 1;
        }
    }

    /**
     * Adds one invalid-section header and then a row for each non-null invalid goods item, reusing
     * old rows by gid exactly as the group rows do.
     */
    public void checkInvalidGoods(List<BaseItem> oldList, List<BaseItem> newList, List<CartGoods> invalidGoods,
                                  List<Long> invalidGidList, boolean fromGoodsCountChange) {
        if (ArrayUtils.isNotEmpty(invalidGoods)) {
            MallGoodsInvalidItem mallGoodsInvalidItem = new MallGoodsInvalidItem(2);
            // Uses the raw list size, so null entries that are skipped below still count. For
            // example, three entries with one null give a count of 3 but only two rows.
            mallGoodsInvalidItem.count = invalidGoods.size();
            newList.add(mallGoodsInvalidItem);
            for (int i = 0; i < invalidGoods.size(); i++) {
                CartGoods cartGoods = invalidGoods.get(i);
                if (cartGoods == null) {
                    continue;
                }

                long gid = V.tl(cartGoods.getGid());
                long sid = 0;
                // The seller id is read by the same index as the goods. If the list is null or too
                // short, the sid falls back to 0. Skipping null goods still advances i, so the two
                // lists stay aligned.
                if (invalidGidList != null && invalidGidList.size() > i) {
                    sid = invalidGidList.get(i);
                }

                MallGoodItem goodItem = null;
                for (int k = 0; k < oldList.size(); k++) {
                    if (BaseItem.isType(oldList.get(k), 1)) {
                        MallGoodItem oldGoodItem = (MallGoodItem) oldList.get(k);
                        if (oldGoodItem.gid == gid) {
                            oldGoodItem.update(cartGoods, 0L, sid, fromGoodsCountChange);
                            oldList.remove(k);
                            goodItem = oldGoodItem;
                            break;
                        }
                    }
                }
                if (goodItem == null) {
                    goodItem = new MallGoodItem(cartGoods, 0L, sid, 1);
                }
                goodItem.needBottom = false;
                goodItem.lineState = 3;
                newList.add(goodItem);
            }
            // newList cannot be empty here because the header was just added. The type check
            // matters when every entry was null, because then the last item is the header itself.
            if (!newList.isEmpty()) {
                BaseItem baseItem = newList.get(newList.size() - 1);
                if (BaseItem.isType(baseItem, 1)) {
                    MallGoodItem mallGoodItem = (MallGoodItem) baseItem;
                    mallGoodItem.needBottom = true;
                    mallGoodItem.lineState = 0;
                }
            }
        }
    }

    /**
     * Sums, over all non-null groups, the goods that pass isGoodsValid; it returns 0 for a null
     * seller or a null group list.
     */
    private int countValidInSeller(CartSellerGoods sellerGoods) {
        int totalValidCount = 0;
        if (sellerGoods != null) {
            List<CartRebateGroup> groupList = sellerGoods.getGroupList();
            if (groupList != null) {
                for (CartRebateGroup group : groupList) {
                    if (group == null) {
                        continue;
                    }
                    List<CartGoods> goodsList = group.getGoodsList();
                    if (goodsList != null) {
                        totalValidCount += countValidGoods(goodsList);
                    }
                }
            }
        }
        return totalValidCount;
    }

    /**
     * Same walk as countValidInSeller, but it counts goods that pass the stricter
     * isGoodsCanSelected.
     */
    private int countSelectableInSeller(CartSellerGoods sellerGoods) {
        int totalCount = 0;
        if (sellerGoods != null) {
            List<CartRebateGroup> groupList = sellerGoods.getGroupList();
            if (groupList != null) {
                for (CartRebateGroup group : groupList) {
                    if (group == null) {
                        continue;
                    }
                    List<CartGoods> goodsList = group.getGoodsList();
                    if (goodsList != null) {
                        totalCount += countSelectableGoods(goodsList);
                    }
                }
            }
        }
        return totalCount;
    }

    private int countSelectableGoods(List<CartGoods> sellerGoodsList) {
        if (sellerGoodsList == null || sellerGoodsList.isEmpty()) {
            return 0;
        }
        int totalValidCount = 0;
        int size = sellerGoodsList.size();
        for (int i = 0; i < size; i++) {
            if (isGoodsCanSelected(sellerGoodsList.get(i))) {
                totalValidCount++;
            }
        }
        return totalValidCount;
    }

    private int countValidGoods(List<CartGoods> sellerGoodsList) {
        if (sellerGoodsList == null || sellerGoodsList.isEmpty()) {
            return 0;
        }
        int totalValidCount = 0;
        int size = sellerGoodsList.size();
        for (int i = 0; i < size; i++) {
            if (isGoodsValid(sellerGoodsList.get(i))) {
                totalValidCount++;
            }
        }
        return totalValidCount;
    }

    /**
     * Also returns true for a null seller or a null group list. It stops at the first selectable
     * goods item with a positive checked value.
     */
    private boolean noGoodsChecked(CartSellerGoods sellerGoods) {
        if (sellerGoods == null) {
            return true;
        }
        List<CartRebateGroup> groupList = sellerGoods.getGroupList();
        if (groupList == null) {
            return true;
        }
        for (CartRebateGroup group : groupList) {
            if (group == null) {
                continue;
            }
            List<CartGoods> goodsList = group.getGoodsList();
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    CartGoods cartGoods = goodsList.get(i);
                    if (isGoodsCanSelected(cartGoods)
                            && V.ti(cartGoods.getChecked()) > 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A null status is treated as 0. Only status 0 or 9 counts as valid, and any other value,
     * including negatives, is invalid.
     */
    public static boolean isGoodsValid(CartGoods goods) {
        if (goods == null) {
            return false;
        }
        int itemStatus = 0;
        if (goods.getItemStatus() != null) {
            itemStatus = goods.getItemStatus();
        }
        return itemStatus == 0 || itemStatus == 9;
    }

    /**
     * Goods can be selected only when the status is 0 or 9 and the quantity in the cart does not
     * exceed what can be bought. Unlike isGoodsValid, a null status returns false here.
     */
    public static boolean isGoodsCanSelected(CartGoods goods) {
        if (goods == null) {
            return false;
        }
        if (goods.getItemStatus() != null) {
            int itemStatus = goods.getItemStatus();
            if (itemStatus == 0 || itemStatus == 9) {
                int count = V.ti(goods.getLimitCount(), -1);
                int stock = V.ti(goods.getQuantity());
                int selectedCount = V.ti(goods.getNum());

                // -1 means no purchase limit
                if (count == -1) {
                    return selectedCount <= stock;
                }
                // Example: with a limit count of 2, stock of 5 and 3 selected, min(5, 2) is 2 and
                // 3 > 2, so the result is false. With a selected count of 2 it would be true.
                return selectedCount <= Math.min(stock, count);
            }
        }
        return false;
    }

    /**
     * Always returns a fresh list, even for null input. The title row is added whenever a title
     * exists, even if the item list is null or empty.
     */
    public List<BaseItem> updateRecommendGoods(CartRecommend cartRecommend) {
        List<BaseItem> list = new ArrayList<>();
        if (cartRecommend == null) {
            return list;
        }
        if (cartRecommend.getTitle() != null) {
            list.add(new MallGoodRecommendTitleItem(5, cartRecommend.getTitle()));
        }
        List<MallCommonRecommendItem> mallCommonRecommendItems = cartRecommend.getItemList();
        if (mallCommonRecommendItems == null) {
            return list;
        }

        MallDoubleRecommItem item = null;
        boolean isFirst = true;
        for (int i = 0; i < mallCommonRecommendItems.size(); i++) {
            MallCommonRecommendItem recommendItem = mallCommonRecommendItems.get(i);
            if (recommendItem == null) {
                continue;
            }
            // Each null item slot opens a new row, and each filled slot completes the row. For
            // example, items a, b and c give rows [a, b] and [c], and the last row keeps
            // recommItem2 unset. Null entries are skipped without breaking the pairing.
            if (item == null) {
                item = new MallDoubleRecommItem(4);
                item.needBackground = true;
                item.recommItem1 = new MallRecommItem(recommendItem, 4);
                if (isFirst) {
                    // Only the first row created gets isFirst, and all later rows keep the
                    // default.
                    item.isFirst = true;
                    isFirst = false;
                }
                list.add(item);
            } else {
                item.recommItem2 = new MallRecommItem(recommendItem, 4);
                // Resetting to null makes the next non-null recommendation open a new row.
                item = null;
            }
        }
        return list;
    }
}
