/*
 * Holds one goods entry as a BaseObject subclass with twenty-one fields: ids (gid, modelId,
 * numIId, uid), counts (num, quantity, limitCount), status codes, display text and flags. Every
 * field is a wrapper or reference type, so each defaults to null, and every getter and setter
 * passes its value through unchanged. Nothing in the class derives one field from another, so
 * callers that change num or modelId must update related fields themselves.
 */
package com.dw.btime.dto.mall.cart;

import com.dw.btime.dto.base.BaseObject;

public class CartGoods extends BaseObject {
    /**
     * This is a Boolean wrapper, while checked and custom are Integer codes; treat null as its own
     * case rather than unboxing it.
     */
    private Boolean allowUpdateModel;
    /**
     * amount is a Long stored as given; it is not computed from num or from any price in this
     * class.
     */
    private Long    amount;
    /**
     * checked is an Integer, not a Boolean, so its meaning rests on the code values callers use,
     * and null is also possible.
     */
    private Integer checked;
    private Integer custom;
    private String  desc;
    private Long    gid;
    private String  imgUrl;
    private Integer itemStatus;
    /**
     * setNum accepts values above limitCount or quantity without complaint, so any such limit must
     * be checked by callers.
     */
    private Integer limitCount;
    private Long    modelId;
    private Integer num;
    private Long    numIId;
    private String  propSet;
    private Integer quantity;
    private String  remark;
    /**
     * Stored and returned like the other strings, with no masking or change of any kind in this
     * class.
     */
    private String  secret;
    /**
     * status and itemStatus are two separate codes; setting one leaves the other unchanged.
     */
    private Integer status;
    private String  tag;
    private String  title;
    private Integer type;
    private Long    uid;

    public Boolean getAllowUpdateModel() {
        return allowUpdateModel;
    }

    public void setAllowUpdateModel(Boolean allowUpdateModel) {
        this.allowUpdateModel = allowUpdateModel;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Integer getChecked() {
        return checked;
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(Integer itemStatus) {
        this.itemStatus = itemStatus;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getPropSet() {
        return propSet;
    }

    public void setPropSet(String propSet) {
        this.propSet = propSet;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
