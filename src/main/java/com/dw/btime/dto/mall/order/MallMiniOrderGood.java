/*
 * Describes one line of an order: the gid, numIId and modelId ids, an image, tag and title, a
 * price, the skuPropsText string, a count, an after-sale status, whether comments are allowed and
 * a custom code, each with a plain accessor.
 */
package com.dw.btime.dto.mall.order;

import com.dw.btime.dto.base.BaseObject;

public class MallMiniOrderGood extends BaseObject {

    private Long gid;
    private Long numIId;
    private Long modelId;
    private String img;
    private String tag;
    private String title;
    /**
     * price and count are kept apart and nothing here multiplies them, so any total has to be
     * computed by the caller after testing both for null.
     */
    private Long price;
    private String skuPropsText;
    private Integer count;
    private Integer afterSaleStatus;//订单级售中、售后状态
    /**
     * allowComment is a boxed Boolean that is null until set, so treat null as its own case rather
     * than unboxing it directly.
     */
    private Boolean allowComment;
    /**
     * custom is an Integer code with no values defined in this class; it is null until set.
     */
    private Integer custom;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public String getSkuPropsText() {
        return skuPropsText;
    }

    public void setSkuPropsText(String skuPropsText) {
        this.skuPropsText = skuPropsText;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(Integer afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public Boolean getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(Boolean allowComment) {
        this.allowComment = allowComment;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }
}
