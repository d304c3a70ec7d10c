/*
 * Holds one unit of a Z1 homepage card: an image, an inner link, display text and two prices, with
 * plain accessors and no checks between fields.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;

public class HomepageZ1CardUnitVO extends BaseObject {
    private String img;
    private String innerUrl;
    private String showInfo;
    /**
     * Both prices are boxed Long, so an unset price reads as null rather than zero, and a caller
     * that unboxes must test for null first.
     */
    private Long price;
    private Long pricePro;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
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
}
