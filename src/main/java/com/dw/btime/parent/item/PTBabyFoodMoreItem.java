/*
 * Collects the entries of a baby food card into PTBabyFoodMoreSubItem rows, all with the same view
 * type. Null entries are skipped, and the row at the list's final position is flagged as last.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PTBabyFoodBaseCard;
import com.dw.btime.dto.parenting.PTBabyFoodItem;

import java.util.ArrayList;
import java.util.List;

public class PTBabyFoodMoreItem extends BaseItem {
    public List<PTBabyFoodMoreSubItem> subItems;

    public PTBabyFoodMoreItem(int type, PTBabyFoodBaseCard<PTBabyFoodItem> card) {
        super(type);
        // subItems stays null when the card or its list is null or empty. It is created only once
        // a non-null entry is found.
        if (card == null) {
            return;
        }
        List<PTBabyFoodItem> list = card.getList();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PTBabyFoodItem item = list.get(i);
            if (item != null) {
                PTBabyFoodMoreSubItem subItem = new PTBabyFoodMoreSubItem(type, item);
                if (subItems == null) {
                    subItems = new ArrayList<>();
                }
                // The last flag follows the list position, not the kept rows. For a list of 3
                // whose third entry is null, no row is marked last.
                if (i == list.size() - 1) {
                    subItem.last = true;
                }
                subItems.add(subItem);
            }
        }
    }
}
