/*
 * Describes one product: title, picture, URL, two Long prices (price and pricePro) and a
 * priceProTitle label.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class ChildbirthPackageGoods implements Serializable {
    private String picture;
    /**
     * Both prices are Long, so they hold whole numbers only. Nothing here relates price to
     * pricePro, and either may be null.
     */
    private Long price;
    private Long pricePro;
    private String priceProTitle;
    private String title;
    private String url;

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

    public String getPriceProTitle() {
        return priceProTitle;
    }

    public void setPriceProTitle(String priceProTitle) {
        this.priceProTitle = priceProTitle;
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
}
