/*
 * Holds a cart add-on response, extending CommonRes with a Long amount, an Integer count and three
 * description strings. Each getter and setter reads or replaces its field with no checks. All
 * fields are boxed types, so each stays null until its setter runs, and unboxing an unset amount
 * or count throws a NullPointerException.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;

public class SaleCartAddOnRes extends CommonRes {
    private Long amount;
    private Integer count;
    private String prefixDes;
    private String deliveryDes;
    private String affixDes;

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getPrefixDes() {
        return prefixDes;
    }

    public void setPrefixDes(String prefixDes) {
        this.prefixDes = prefixDes;
    }

    public String getDeliveryDes() {
        return deliveryDes;
    }

    public void setDeliveryDes(String deliveryDes) {
        this.deliveryDes = deliveryDes;
    }

    public String getAffixDes() {
        return affixDes;
    }

    public void setAffixDes(String affixDes) {
        this.affixDes = affixDes;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
