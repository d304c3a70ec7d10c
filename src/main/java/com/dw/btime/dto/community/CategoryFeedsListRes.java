/*
 * Adds a category id and a FeedsItemDataList to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class CategoryFeedsListRes extends CommonRes {
    /**
     * Boxed, so it stays null until it is set.
     */
    private Long cid;
    private FeedsItemDataList itemDataList;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public FeedsItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(FeedsItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
