package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds a Long amount with three separate text parts; the class only stores them and does no
 * joining or formatting.
 */
public class MallAddOnBarTip extends BaseObject {
    /**
     * Boxed Long, so an unset amount is null rather than 0.
     */
    private Long amount;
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
}
