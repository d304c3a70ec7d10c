/*
 * Carries the settings of one flash-sale entry: a price with its tip and title, a start and end
 * time, a total quantity, sale text, a remind flag, an item id and a type, and can be written with
 * Java serialization. Each field only passes through its getter and setter, and nothing checks
 * that the start comes before the end or that the quantity is positive.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallSeckillData implements Serializable{
    private Long secKillPrice;
    private String secKillTip;
    private String secKillPriceTitle;
    /**
     * Date objects are mutable and kept by reference, so changing a Date after passing it in also
     * changes what getSeckillStart or getSeckillEnd returns.
     */
    private Date seckillStart;
    private Date seckillEnd;
    private Integer totalQuantity;
    private String saleInfo;
    private Boolean withRemind;
    private Long schItemId;
    /**
     * No allowed values are defined here, so any Integer, including null, is accepted.
     */
    private Integer type;

    public Long getSecKillPrice() {
        return secKillPrice;
    }

    public void setSecKillPrice(Long secKillPrice) {
        this.secKillPrice = secKillPrice;
    }

    public String getSecKillTip() {
        return secKillTip;
    }

    public void setSecKillTip(String secKillTip) {
        this.secKillTip = secKillTip;
    }

    public Date getSeckillStart() {
        return seckillStart;
    }

    public void setSeckillStart(Date seckillStart) {
        this.seckillStart = seckillStart;
    }

    public Date getSeckillEnd() {
        return seckillEnd;
    }

    public void setSeckillEnd(Date seckillEnd) {
        this.seckillEnd = seckillEnd;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getSaleInfo() {
        return saleInfo;
    }

    public void setSaleInfo(String saleInfo) {
        this.saleInfo = saleInfo;
    }

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSecKillPriceTitle() {
        return secKillPriceTitle;
    }

    public void setSecKillPriceTitle(String secKillPriceTitle) {
        this.secKillPriceTitle = secKillPriceTitle;
    }
}
