/*
 * Response whose single own field is an ItemDataList, which is null when the server sends none.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class ItemDataListRes extends CommonRes {
    private ItemDataList dataList;

    public ItemDataList getDataList() {
        return dataList;
    }

    public void setDataList(ItemDataList dataList) {
        this.dataList = dataList;
    }
}
