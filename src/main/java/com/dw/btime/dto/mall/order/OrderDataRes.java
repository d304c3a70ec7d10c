/*
 * Wraps a MallMiniOrderList in a CommonRes response.
 */
package com.dw.btime.dto.mall.order;

import com.dw.btime.dto.commons.CommonRes;

public class OrderDataRes extends CommonRes {

    /**
     * data has package access, so same-package code can bypass the accessors.
     */
    MallMiniOrderList data;

    public MallMiniOrderList getData() {
        return data;
    }

    public void setData(MallMiniOrderList data) {
        this.data = data;
    }
}
