/*
 * Holds two titled lists of SaleSeckillItem, one paired with onSaleTitle and one with
 * forSaleTitle, on top of CommonRes, through plain accessors.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class SaleSeckillRemindListRes extends CommonRes {
    /**
     * These fields have package-private access, so classes in the same package can read or assign
     * them directly without the accessors. Each list and title starts as null.
     */
    List<SaleSeckillItem> onSaleList;
    String onSaleTitle;
    List<SaleSeckillItem> forSaleList;
    String forSaleTitle;

    public String getOnSaleTitle() {
        return onSaleTitle;
    }

    public void setOnSaleTitle(String onSaleTitle) {
        this.onSaleTitle = onSaleTitle;
    }

    public List<SaleSeckillItem> getOnSaleList() {
        return onSaleList;
    }

    public void setOnSaleList(List<SaleSeckillItem> onSaleList) {
        this.onSaleList = onSaleList;
    }

    public String getForSaleTitle() {
        return forSaleTitle;
    }

    public void setForSaleTitle(String forSaleTitle) {
        this.forSaleTitle = forSaleTitle;
    }

    public List<SaleSeckillItem> getForSaleList() {
        return forSaleList;
    }

    public void setForSaleList(List<SaleSeckillItem> forSaleList) {
        this.forSaleList = forSaleList;
    }
}
