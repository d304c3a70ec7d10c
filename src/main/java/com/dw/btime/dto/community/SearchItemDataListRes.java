/*
 * Response wrapper whose single field, itemDataList, holds a SearchItemDataList and stays null
 * until set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class SearchItemDataListRes extends CommonRes {
    private SearchItemDataList itemDataList;

    public SearchItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(SearchItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
