/*
 * Bean for one mall goods entry in a message: description, image, inner link, two prices, a price
 * title, a range flag, tags and a title. All of them are nullable.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.mall.HomePageTag;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgMallGoods extends BaseObject {
    /**
     * Version id used if this object is serialized; changing it stops copies written earlier from
     * being read back.
     */
    private static final long serialVersionUID = 8650102251792319847L;

    private String des;
    private String img;
    private String innerUrl;
    /**
     * Prices are Long, not long; unboxing a missing price throws NullPointerException, so check
     * for null first.
     */
    private Long price;
    private Long pricePro;
    private String priceProTitle;
    /**
     * Boolean has three states here: true, false and absent (null). A plain if on the getter
     * unboxes it and throws when the value is null.
     */
    private Boolean priceRange;
    /**
     * The getter returns, and the setter stores, the same list reference, so changes made through
     * it show in this object.
     */
    private List<HomePageTag> tagList;
    private String title;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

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

    public Boolean getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(Boolean priceRange) {
        this.priceRange = priceRange;
    }

    public List<HomePageTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<HomePageTag> tagList) {
        this.tagList = tagList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
