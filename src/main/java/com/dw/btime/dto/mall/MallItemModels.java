/*
 * Groups one item's id, title, prices, stock, per-order limit, flash-sale data and its image, prop
 * and model lists. The fields mirror part of MallItemData, but the lists are named itemImgList,
 * propList and modelList instead of itemImgs, props and models, so copying between the two needs
 * those names mapped by hand. Only saleState has a default (0); all other fields are null until
 * set. The class extends no base class and implements no interface.
 */
package com.dw.btime.dto.mall;

import java.util.List;

public class MallItemModels {
    private Long numIId;//商品Id
    private String title;//商品标题
    private Long price;//价格
    /**
     * Has the same Long type as MallItemData.pricePro, so the value copies across unchanged. Like
     * price, it is null until set.
     */
    private Long pricePro;
    private Integer quantity;//库存
    private Integer limitCount;//每单限购数量
    private MallSeckillData secData;//秒杀的信息
    private Integer showCount;
    /**
     * The 0 default makes unboxing safe until someone calls setSaleState(null).
     */
    private Integer saleState = 0;//商品活动状态
    private String secret;
    /**
     * Each of the three lists is stored and returned as the same reference. Changing a list taken
     * from a getter changes this object.
     */
    private List<MallItemImg> itemImgList;
    private List<MallItemPropData> propList;
    private List<MallItemModel> modelList;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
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

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public MallSeckillData getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillData secData) {
        this.secData = secData;
    }

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public Integer getSaleState() {
        return saleState;
    }

    public void setSaleState(Integer saleState) {
        this.saleState = saleState;
    }

    public List<MallItemImg> getItemImgList() {
        return itemImgList;
    }

    public void setItemImgList(List<MallItemImg> itemImgList) {
        this.itemImgList = itemImgList;
    }

    public List<MallItemPropData> getPropList() {
        return propList;
    }

    public void setPropList(List<MallItemPropData> propList) {
        this.propList = propList;
    }

    public List<MallItemModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<MallItemModel> modelList) {
        this.modelList = modelList;
    }
}
