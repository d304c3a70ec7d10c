/*
 * Describes one recommended item as a mutable bean, the element type of MallItemData's recommends
 * and seedingRecommends lists. It repeats part of MallItemData's fields with the same names and
 * types (title, price, pricePro, numIId, saleState, secData, custom, priceRange, tagList and
 * others), so values copy across one to one. It adds two tag lists of its own, recommondTags and
 * pageTagList. saleState defaults to 0; every other field is null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class MallItemRecommend extends BaseObject{
    private String title;
    private Long price;
    /**
     * A single String, separate from the recommondTags list below. Setting one does not fill the
     * other.
     */
    private String tags;
    private String url;
    private Integer saleVolume;
    private Long pricePro;
    private Integer holdQuantity;
    private Integer quantity;
    private Long numIId;
    private String desc;
    /**
     * List of plain strings kept apart from pageTagList, which holds HomePageTag objects. The two
     * lists are set and read independently.
     */
    private List<String> recommondTags;
    /**
     * The 0 default means unboxing is safe until null is stored explicitly.
     */
    private Integer saleState = 0;
    private MallSeckillData secData;
    private Integer custom;
    private String priceProTitle;
    /**
     * No default, unlike saleState, so it reads as null until set. Test it with
     * Boolean.TRUE.equals rather than unboxing.
     */
    private Boolean priceRange;
    /**
     * The field is private and getTagList/setTagList carry no annotation, so code that goes
     * through the accessors gets no deprecation warning. Only this marker on the field records its
     * status. pageTagList sits beside it as the list-based tag field.
     */
    @Deprecated
    private MallTagList tagList;
    private List<HomePageTag> pageTagList;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getRecommondTags() {
        return recommondTags;
    }

    public void setRecommondTags(List<String> recommondTags) {
        this.recommondTags = recommondTags;
    }

    public void setTitle(String title){
        this.title=title;
    }
    public String getTitle(){
        return title;
    }
    public void setPrice(Long price){
        this.price=price;
    }
    public Long getPrice(){
        return price;
    }
    public void setTags(String tags){
        this.tags=tags;
    }
    public String getTags(){
        return tags;
    }
    public void setUrl(String url){
        this.url=url;
    }
    public String getUrl(){
        return url;
    }
    public void setSaleVolume(Integer saleVolume){
        this.saleVolume=saleVolume;
    }
    public Integer getSaleVolume(){
        return saleVolume;
    }
    public void setPricePro(Long pricePro){
        this.pricePro=pricePro;
    }
    public Long getPricePro(){
        return pricePro;
    }
    public Integer getHoldQuantity(){
        return holdQuantity;
    }
    public void setHoldQuantity(Integer holdQuantity){
        this.holdQuantity=holdQuantity;
    }
    public Integer getQuantity(){
        return quantity;
    }
    public void setQuantity(Integer quantity){
        this.quantity=quantity;
    }
    public void setNumIId(Long numIId){
        this.numIId=numIId;
    }
    public Long getNumIId(){
        return numIId;
    }

    public Integer getSaleState() {
        return saleState;
    }

    public void setSaleState(Integer saleState) {
        this.saleState = saleState;
    }

    public MallSeckillData getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillData secData) {
        this.secData = secData;
    }

    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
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

    public List<HomePageTag> getPageTagList() {
        return pageTagList;
    }

    public void setPageTagList(List<HomePageTag> pageTagList) {
        this.pageTagList = pageTagList;
    }
}
