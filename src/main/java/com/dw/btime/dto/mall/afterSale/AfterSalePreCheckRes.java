/*
 * Wraps one AfterSalePreCheck as its data field, extending CommonRes.
 */
package com.dw.btime.dto.mall.afterSale;

import com.dw.btime.dto.commons.CommonRes;

public class AfterSalePreCheckRes extends CommonRes {
    public AfterSalePreCheck getData() {
        return data;
    }

    public void setData(AfterSalePreCheck data) {
        this.data = data;
    }

    private AfterSalePreCheck data;
}
