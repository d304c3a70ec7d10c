package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Describes one item with text fields, two Long ids (numIId and schItemId), two Long prices,
 * Integer quantity, saleVolume and status values, a startTime Date and a withRemind flag, on top
 * of BaseObject. Every field is a wrapper or reference type, so a field that was never set reads
 * back as null. Nothing here relates price to pricePro, compares quantity with saleVolume, or
 * checks status against startTime. Each accessor passes its value through unchanged.
 */
public class SaleSeckillItem extends BaseObject {
    private String  desc;
    private Long    numIId;
    private String  picture;
    /**
     * price and pricePro are separate values; neither is computed from the other here, and either
     * may be null while the other is set.
     */
    private Long    price;
    private Long    pricePro;
    /**
     * quantity and saleVolume are independent Integers; nothing stops saleVolume from exceeding
     * quantity, or either from being negative.
     */
    private Integer quantity;
    private Integer saleVolume;
    private Long    schItemId;
    /**
     * The Date object is shared with the caller through both the getter and the setter, so
     * changing it changes this item.
     */
    private Date    startTime;
    private Integer status;
    private String  tips;
    private String  title;
    private String  url;
    /**
     * A Boolean with three states: true, false, or null when it was never set.
     */
    private Boolean withRemind;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }
}
