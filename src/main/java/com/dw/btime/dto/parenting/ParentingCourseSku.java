/*
 * Serializable record for one purchasable option of a course, holding its id, price, property
 * value text, image URL and quantity.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCourseSku implements Serializable {
    private Long courseSkuId;
    /**
     * Boxed Long price kept per SKU, independent of the course-level oriPrice and sellPrice.
     */
    private Long skuPrice;
    private String skuPropValue;
    private String imgUrl;
    /**
     * Boxed Integer, so null is distinct from 0 and must be checked before unboxing into an int.
     */
    private Integer skuQuantity;

    public Long getCourseSkuId() {
        return courseSkuId;
    }

    public void setCourseSkuId(Long courseSkuId) {
        this.courseSkuId = courseSkuId;
    }

    public Long getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(Long skuPrice) {
        this.skuPrice = skuPrice;
    }

    public String getSkuPropValue() {
        return skuPropValue;
    }

    public void setSkuPropValue(String skuPropValue) {
        this.skuPropValue = skuPropValue;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getSkuQuantity() {
        return skuQuantity;
    }

    public void setSkuQuantity(Integer skuQuantity) {
        this.skuQuantity = skuQuantity;
    }
}
