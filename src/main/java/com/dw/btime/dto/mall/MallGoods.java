/*
 * Carries one goods record's fields: ids, stock and counts, the Long amount fields, status codes,
 * and nested seller, item and model objects. Each field is read and written through a plain
 * accessor pair that has no validation, defaults or derivation. Every field therefore reads null
 * until set. Related fields such as modelId and model, or price, quantity and payment, stay
 * consistent only as far as callers keep them so. Nested objects and Date fields are held by
 * reference, so edits made through a getter's result change this instance.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class MallGoods extends BaseObject {
    /**
     * Java serialization compares this value between a stream and the loaded class. Changing it
     * makes previously serialized copies fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -5368988385277311568L;

    private Long gid;
    private Long uid; //创建者Id
    private String title;
    private Integer status; //GoodsStatusType
    private Integer num; //库存
    private String propSet; //属性值集合：信任卡， 白银段, 100元以下...
    private Date createTime;
    private Date endTime;
    /**
     * checked is an Integer, not a Boolean, so callers compare it against values instead of
     * testing it as a truth value. Null means it was never set.
     */
    private Integer checked; //是否被选中
    private String buyerMessage; //给卖家留言
    private MallSeller seller; //商品商家
    private String url;
    private Long numIId;
    /**
     * modelId and the model object below are stored separately. setModel does not update modelId,
     * and setModelId does not update model, so the two can disagree.
     */
    private Long modelId;
    private String customData;
    /**
     * The Long amount fields (price, amount, discount, rebate, payment, purchase, postFee) are
     * plain storage. None is computed from another here, so a caller that changes price or
     * quantity must also set payment itself.
     */
    private Long price;
    private Long amount;
    /**
     * num, quantity and limitCount are separate counters. Nothing here keeps quantity within num
     * or within limitCount.
     */
    private Integer quantity;

    private Long oid;
    private MallItemData item;
    private String remark; //购物车商品备注
    private MallItemModel model;
    private Integer limitCount;
    /**
     * itemStatus and status are two independent codes. Setting one never changes the other.
     */
    private Integer itemStatus; //ItemStatusType

    private Integer custom;

    private String sku;
    private String outIId;
    private Long discount;

    private Long rebate;
    private Long payment;
    private Integer afterSaleStatus; //AfterSaleStatusType
    private Long purchase;

    private Long postFee;
    private String desc;
    /**
     * The Boolean fields allowComment and allowUpdateModel are boxed, so null, false and true are
     * three distinct states.
     */
    private Boolean allowComment;
    //tag最常用状态标识
    private String tag;

    //类型
    private Integer type;
    private Boolean allowUpdateModel;

    private String secret;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public MallItemData getItem() {
        return item;
    }

    public void setItem(MallItemData item) {
        this.item = item;
    }

    public MallItemModel getModel() {
        return model;
    }

    public void setModel(MallItemModel model) {
        this.model = model;
    }

    public Integer getChecked() {
        return checked;
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }

    public void setGid(Long gid){
        this.gid=gid;
    }
    public Long getGid(){
        return gid;
    }
    public void setUid(Long uid){
        this.uid=uid;
    }
    public Long getUid(){
        return uid;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public String getTitle(){
        return title;
    }
    public void setStatus(Integer status){
        this.status=status;
    }
    public Integer getStatus(){
        return status;
    }
    public void setNum(Integer num){
        this.num=num;
    }
    public Integer getNum(){
        return num;
    }
    public void setPropSet(String propSet){
        this.propSet=propSet;
    }
    public String getPropSet(){
        return propSet;
    }
    public void setCreateTime(Date createTime){
        this.createTime=createTime;
    }
    public Date getCreateTime(){
        return createTime;
    }
    public void setEndTime(Date endTime){
        this.endTime=endTime;
    }
    public Date getEndTime(){
        return endTime;
    }
    public void setBuyerMessage(String buyerMessage){
        this.buyerMessage=buyerMessage;
    }
    public String getBuyerMessage(){
        return buyerMessage;
    }

    /**
     * The seller reference is stored as given rather than copied. The same holds for setItem and
     * setModel.
     */
    public void setSeller(MallSeller seller) {
        this.seller = seller;
    }

    public MallSeller getSeller() {
        return seller;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return amount;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Integer getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(Integer itemStatus) {
        this.itemStatus = itemStatus;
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

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOutIId() {
        return outIId;
    }

    public void setOutIId(String outIId) {
        this.outIId = outIId;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Integer getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(Integer afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public Long getPurchase() {
        return purchase;
    }

    public void setPurchase(Long purchase) {
        this.purchase = purchase;
    }

    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Boolean getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(Boolean allowComment) {
        this.allowComment = allowComment;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns null when the flag was never set, so writing if (goods.getAllowUpdateModel()) throws
     * NullPointerException in that case. A comparison such as Boolean.TRUE.equals(...) treats null
     * as false.
     */
    public Boolean getAllowUpdateModel() {
        return allowUpdateModel;
    }

    public void setAllowUpdateModel(Boolean allowUpdateModel) {
        this.allowUpdateModel = allowUpdateModel;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
