/*
 * Adds one FeedsItemDataList to the fields from CommonRes, with no other state or logic.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class FeedsItemListRes extends CommonRes {
    private FeedsItemDataList itemDataList;

    public FeedsItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(FeedsItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
