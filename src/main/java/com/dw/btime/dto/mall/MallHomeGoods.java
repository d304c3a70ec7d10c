/*
 * Holds a goods entry for a home listing: ids, display strings, price fields, tags, timing and
 * video data. It can be built through one of two convenience constructors or through the
 * no-argument constructor plus setters. Apart from the constructors, each field has a plain getter
 * and setter with no logic. gid and goodsId are separate values, as are tagList and tagIdList, and
 * the class never fills one from the other. Fields that no constructor or setter has touched stay
 * null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class MallHomeGoods extends BaseObject {
    private Long gid;
    private String img;
    private String title;
    private Long showPrice;
    private String des;
    private Integer status;
    /**
     * price is a String, while showPrice and pricePro are Longs. There is no conversion between
     * them, so each must be set on its own.
     */
    private String price;
    private Long pricePro;
    private Integer quantity;
    private Integer custom;
    private String innerUrl;
    /**
     * tagList and tagIdList are independent. Setting the HomePageTag list does not fill the id
     * list, and setting the id list does not fill the tag list.
     */
    private List<HomePageTag> tagList;
    private Date listTime;
    private List<Long> tagIdList;
    private String videoCover;
    private Long cid;
    private Long goodsId;
    /**
     * priceRange is boxed, so null is distinct from false. Unboxing it while unset throws
     * NullPointerException.
     */
    private Boolean priceRange;
    private String homeVideoUrl;

    /**
     * Sets gid, goodsId, title, img and innerUrl, leaving every other field null. For example, new
     * MallHomeGoods(1L, 2L, "t", "i", "u") yields getGid() == 1 and getGoodsId() == 2.
     */
    public MallHomeGoods(Long gid, Long goodsId, String title, String img, String innerUrl) {
        this.gid = gid;
        this.goodsId = goodsId;
        this.title = title;
        this.img = img;
        this.innerUrl = innerUrl;
    }

    /**
     * Same as the five-argument form, except that gid stays null. After this constructor, getGid()
     * returns null until setGid is called.
     */
    public MallHomeGoods(Long goodsId, String title, String img, String innerUrl) {
        this.goodsId = goodsId;
        this.title = title;
        this.img = img;
        this.innerUrl = innerUrl;
    }

    /**
     * Leaves every field null. Callers fill the instance through setters.
     */
    public MallHomeGoods(){}

    public Long getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(Long showPrice) {
        this.showPrice = showPrice;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public List<HomePageTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<HomePageTag> tagList) {
        this.tagList = tagList;
    }

    public Date getListTime() {
        return listTime;
    }

    public void setListTime(Date listTime) {
        this.listTime = listTime;
    }

    /**
     * Returns the stored list itself rather than a copy. Edits made by the caller change this
     * object.
     */
    public List<Long> getTagIdList() {
        return tagIdList;
    }

    public void setTagIdList(List<Long> tagIdList) {
        this.tagIdList = tagIdList;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Boolean getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(Boolean priceRange) {
        this.priceRange = priceRange;
    }

    public String getHomeVideoUrl() {
        return homeVideoUrl;
    }

    public void setHomeVideoUrl(String homeVideoUrl) {
        this.homeVideoUrl = homeVideoUrl;
    }
}
