/*
 * Describes one item entry: numIId, title, description, image URL, price, a priceRange flag,
 * quantity, a secret string and a list of HomePageTag labels. It extends BaseObject and adds only
 * fields with plain accessors, so no price or quantity arithmetic happens here.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AddItemData extends BaseObject {
    private String            desc;
    private String            imgUrl;
    private Long              numIId;
    /**
     * Tag list held by reference, so adding to the list returned by getPageTagList changes this
     * object.
     */
    private List<HomePageTag> pageTagList;
    /**
     * Whole-number Long; this class fixes no unit for it, and a null price is distinct from zero.
     */
    private Long              price;
    /**
     * Boxed flag kept beside price; the class never reads it to alter price.
     */
    private Boolean           priceRange;
    private Integer           quantity;
    private String            secret;
    private String            title;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public List<HomePageTag> getPageTagList() {
        return pageTagList;
    }

    public void setPageTagList(List<HomePageTag> pageTagList) {
        this.pageTagList = pageTagList;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Boolean getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(Boolean priceRange) {
        this.priceRange = priceRange;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
