/*
 * Wraps one SaleSeckillItem on top of CommonRes; the package-private field stays null until
 * setItem runs.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;

public class SaleSeckillItemRes extends CommonRes {
    SaleSeckillItem item;

    public SaleSeckillItem getItem() {
        return item;
    }

    public void setItem(SaleSeckillItem item) {
        this.item = item;
    }
}
