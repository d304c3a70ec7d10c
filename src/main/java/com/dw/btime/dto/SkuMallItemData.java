/*
 * Flattens a mall item from either MallItemData or MallItemModels into one snapshot of id, secret,
 * title, stock, prices, purchase limit, seckill data, displayed sales, sale state and the image,
 * property and model lists. Two constructors build a snapshot, and three update overloads
 * overwrite every field from another source. There are no setters, so update is the only way to
 * change an existing object. The copy paths differ only in list getter names: MallItemData uses
 * getItemImgs, getProps and getModels, while MallItemModels and this class use the ...List names.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemPropData;
import com.dw.btime.dto.mall.MallSeckillData;

import java.util.List;

public class SkuMallItemData {

    private Long numIId;
    private String secret;
    private String title;                           //名字
    private Integer quantity;                       //库存
    private Long price;                             //正常售价
    private Long pricePro;                          //促销售价
    private Integer limitCount;                     //购买限制
    private MallSeckillData secData;                //秒杀信息
    private Integer showCount;                      //界面显示销量
    /**
     * Is 0 only after the no-argument constructor or a constructor given null. A copying
     * constructor takes the source's value even when it is null, and any update with null sets it
     * to null, not 0.
     */
    private Integer saleState = 0; //销售状态
    private List<MallItemImg> itemImgList;          //图片
    private List<MallItemPropData> propList;        //商品规格
    /**
     * Holds whatever list the source getter returned; no new list is made here.
     */
    private List<MallItemModel> modelList;

    /**
     * Leaves every field null except saleState, which is 0.
     */
    public SkuMallItemData(){

    }

    public SkuMallItemData(MallItemData mallItemData) {
        // A null source returns early, so the object ends up as the no-argument constructor leaves
        // it: all fields null and saleState 0.
        if(mallItemData == null){
            return;
        }
        this.numIId = mallItemData.getNumIId();
        this.secret = mallItemData.getSecret();
        this.title = mallItemData.getTitle();
        this.quantity = mallItemData.getQuantity();
        this.price = mallItemData.getPrice();
        this.pricePro = mallItemData.getPricePro();
        this.limitCount = mallItemData.getLimitCount();
        this.secData = mallItemData.getSecData();
        this.showCount = mallItemData.getShowCount();
        // Overwrites the 0 default. If the source's sale state is null, this field becomes null.
        this.saleState = mallItemData.getSaleState();
        this.itemImgList = mallItemData.getItemImgs();
        this.propList = mallItemData.getProps();
        this.modelList = mallItemData.getModels();
    }

    /**
     * Same field-by-field copy as the MallItemData constructor, but it reads the lists through the
     * ...List getters.
     */
    public SkuMallItemData(MallItemModels mallItemData) {
        if(mallItemData == null){
            return;
        }
        this.numIId = mallItemData.getNumIId();
        this.secret = mallItemData.getSecret();
        this.title = mallItemData.getTitle();
        this.quantity = mallItemData.getQuantity();
        this.price = mallItemData.getPrice();
        this.pricePro = mallItemData.getPricePro();
        this.limitCount = mallItemData.getLimitCount();
        this.secData = mallItemData.getSecData();
        this.showCount = mallItemData.getShowCount();
        this.saleState = mallItemData.getSaleState();
        this.itemImgList = mallItemData.getItemImgList();
        this.propList = mallItemData.getPropList();
        this.modelList = mallItemData.getModelList();
    }

    /**
     * Replaces all thirteen fields from another snapshot. A null argument clears every field,
     * saleState included, to null instead of restoring the 0 default. Passing this object itself
     * copies each field onto itself and changes nothing.
     */
    public void update(SkuMallItemData mallItemData) {
        if(mallItemData == null){
            this.numIId = null;
            this.secret = null;
            this.title = null;
            this.quantity = null;
            this.price = null;
            this.pricePro = null;
            this.limitCount = null;
            this.secData = null;
            this.showCount = null;
            this.saleState = null;
            this.itemImgList = null;
            this.propList = null;
            this.modelList = null;
        }else{
            this.numIId = mallItemData.getNumIId();
            this.secret = mallItemData.getSecret();
            this.title = mallItemData.getTitle();
            this.quantity = mallItemData.getQuantity();
            this.price = mallItemData.getPrice();
            this.pricePro = mallItemData.getPricePro();
            this.limitCount = mallItemData.getLimitCount();
            this.secData = mallItemData.getSecData();
            this.showCount = mallItemData.getShowCount();
            this.saleState = mallItemData.getSaleState();
            this.itemImgList = mallItemData.getItemImgList();
            this.propList = mallItemData.getPropList();
            this.modelList = mallItemData.getModelList();
        }
    }

    /**
     * Follows the same overwrite-or-clear rule as the other overloads, reading the lists through
     * the ...List getters of MallItemModels.
     */
    public void update(MallItemModels mallItemData) {
        if(mallItemData == null){
            this.numIId = null;
            this.secret = null;
            this.title = null;
            this.quantity = null;
            this.price = null;
            this.pricePro = null;
            this.limitCount = null;
            this.secData = null;
            this.showCount = null;
            this.saleState = null;
            this.itemImgList = null;
            this.propList = null;
            this.modelList = null;
        }else{
            this.numIId = mallItemData.getNumIId();
            this.secret = mallItemData.getSecret();
            this.title = mallItemData.getTitle();
            this.quantity = mallItemData.getQuantity();
            this.price = mallItemData.getPrice();
            this.pricePro = mallItemData.getPricePro();
            this.limitCount = mallItemData.getLimitCount();
            this.secData = mallItemData.getSecData();
            this.showCount = mallItemData.getShowCount();
            this.saleState = mallItemData.getSaleState();
            this.itemImgList = mallItemData.getItemImgList();
            this.propList = mallItemData.getPropList();
            this.modelList = mallItemData.getModelList();
        }
    }
    /**
     * A bare update(null) matches all three overloads and does not compile, so a null argument
     * must be cast to one of the parameter types to pick the clearing branch.
     */
    public void update(MallItemData mallItemData) {
        if(mallItemData == null){
            this.numIId = null;
            this.secret = null;
            this.title = null;
            this.quantity = null;
            this.price = null;
            this.pricePro = null;
            this.limitCount = null;
            this.secData = null;
            this.showCount = null;
            this.saleState = null;
            this.itemImgList = null;
            this.propList = null;
            this.modelList = null;
        }else{
            this.numIId = mallItemData.getNumIId();
            this.secret = mallItemData.getSecret();
            this.title = mallItemData.getTitle();
            this.quantity = mallItemData.getQuantity();
            this.price = mallItemData.getPrice();
            this.pricePro = mallItemData.getPricePro();
            this.limitCount = mallItemData.getLimitCount();
            this.secData = mallItemData.getSecData();
            this.showCount = mallItemData.getShowCount();
            this.saleState = mallItemData.getSaleState();
            // MallItemData names its list getters getItemImgs, getProps and getModels, unlike the
            // other two sources.
            this.itemImgList = mallItemData.getItemImgs();
            this.propList = mallItemData.getProps();
            this.modelList = mallItemData.getModels();
        }
    }

    public Long getNumIId() {
        return numIId;
    }

    public String getSecret() {
        return secret;
    }

    public String getTitle() {
        return title;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Long getPrice() {
        return price;
    }

    /**
     * price and pricePro are both returned as stored. This class chooses neither, so deciding
     * which one to show is left to callers.
     */
    public Long getPricePro() {
        return pricePro;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public MallSeckillData getSecData() {
        return secData;
    }

    public Integer getShowCount() {
        return showCount;
    }

    /**
     * Can return 0, the source's value, or null after a null update, so check for null before
     * unboxing.
     */
    public Integer getSaleState() {
        return saleState;
    }

    public List<MallItemImg> getItemImgList() {
        return itemImgList;
    }

    public List<MallItemPropData> getPropList() {
        return propList;
    }

    public List<MallItemModel> getModelList() {
        return modelList;
    }
}
