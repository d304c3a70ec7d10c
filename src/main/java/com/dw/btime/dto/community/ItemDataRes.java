/*
 * Response carrying one MItemData. That item is also Parcelable, so it can be passed on in a
 * Parcel.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;

public class ItemDataRes extends CommonRes {
    private MItemData itemData;

    public MItemData getItemData() {
        return itemData;
    }

    public void setItemData(MItemData itemData) {
        this.itemData = itemData;
    }
}
