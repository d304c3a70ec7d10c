/*
 * Response wrapper that carries one AddItemListData payload next to whatever the CommonRes base
 * holds.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class AddItemListDataRes extends CommonRes {

    private AddItemListData data;

    public AddItemListData getData() {
        return data;
    }

    public void setData(AddItemListData data) {
        this.data = data;
    }
}
