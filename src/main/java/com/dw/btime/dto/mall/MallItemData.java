/*
 * Holds everything known about one mall item as a mutable bean: identity and text, prices, stock,
 * list and delist times, seller, images, models, props, comments, recommendations and many display
 * tips and labels. Values go in and come out only through plain setters and getters, with no
 * checks, copies or derived values, so whatever a caller stores is exactly what every later reader
 * gets. Three fields start with defaults (isLiked false, saleState 0, showQuantity false), and
 * every other field stays null until set. Nested values use sibling types from this package and
 * two cart tip types from the sale package.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.mall.sale.SaleCartRebateTip;
import com.dw.btime.dto.mall.sale.SaleCartTip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Accessors hand back the stored references themselves. A caller that changes a list or Date taken
 * from a getter changes this item's data too, so copy first if the original must stay as it was.
 */
public class MallItemData extends BaseObject {
    /**
     * Item id. MallItemModels and MallItemRecommend each have a numIId of the same Long type, so
     * the value copies straight across between the three classes.
     */
    private Long numIId;
    private String title;
    /**
     * The three Date fields are mutable objects, and getters return the same instance that was
     * set. Calling setTime on a returned Date changes this item without going through a setter.
     */
    private Date createTime;
    private String desc;
    private String shareUrl;
    /**
     * MallItemModels keeps the same kind of list under the name modelList. Code that copies
     * between the two classes has to map models to modelList by hand.
     */
    private List<MallItemModel> models;
    private Integer quantity;
    private String quantityTip;
    private Date listTime;
    private Date delistTime;
    /**
     * MallItemModels holds the same element type as itemImgList, and props below corresponds to
     * its propList.
     */
    private List<MallItemImg> itemImgs;
    /**
     * Price-like fields here (price, postFee, pricePro, minPrice) are boxed Long with no default,
     * so null means unset. Unboxing a null one in arithmetic or a comparison throws
     * NullPointerException, so check for null first.
     */
    private Long price;
    private MallSeller seller;
    private Integer saleVolume;
    private String tags;
    private Integer status;
    private Long postFee;
    private Long pricePro;
    private Integer holdQuantity;
    private String url;
    private MallTagList tagList;
    private List<MallItemPropData> props;
    /**
     * Declared as ArrayList, while seedingRecommends uses List. setRecommends therefore accepts
     * only an ArrayList, and a list built any other way must be copied into a new ArrayList before
     * it can be stored.
     */
    private ArrayList<MallItemRecommend> recommends;
    private List<MallItemRecommend> seedingRecommends;
    private String intro;
    /**
     * Defaults to false, so reading it before any setter runs gives false rather than null. Both
     * getLiked/setLiked and getIsLiked/setIsLiked read and write this one field. JavaBeans
     * introspection therefore reports two properties, liked and isLiked, which always hold the
     * same value.
     */
    private Boolean isLiked = false;
    private MallSeckillData secData;
    private MallItemComment comment;
    /**
     * Defaults to 0, so unboxing is safe until a caller explicitly stores null.
     */
    private Integer saleState = 0;
    private String imUrl;
    private Integer order;
    private Integer global;
    private Integer limitCount;
    private Integer custom;
    private String remark;
    private Integer showCount;
    private Long inactiveId;
    /**
     * Boxed Double with no default. It is null until set, and unboxing it in that state throws.
     */
    private Double rate;
    private String innerUrl;
    private SaleCartRebateTip cartRebateTip;
    private String secret;
    private Long minPrice;
    /**
     * saleCartTips and activityTips share the element type SaleCartTip but are separate lists.
     * Putting a tip in one does not make it appear in the other.
     */
    private List<SaleCartTip> saleCartTips;
    private String priceProTitle;
    private String titleSideDes;
    private String tagListTitle;
    private String saleTip;
    private String rebateInfoPrefix;
    private String activityInfoPrefix;
    private List<SaleCartTip> activityTips;
    private String recommendTitle;
    private String seedingTitle;
    /**
     * Defaults to false, unlike showHomeButton and priceRange further down, which have no
     * initializer.
     */
    private Boolean showQuantity = false;
    private String detailUrl;
    private MallItemBuyerTrail buyerTrail;
    private String miniProUrl;
    /**
     * SaleCartTipCell is not imported, so it resolves to this same package. SaleCartTip comes from
     * the sale package.
     */
    private List<SaleCartTipCell> cells;
    private MallItemTip itemTip;
    private MallItemEventTip itemEventTip;
    private MallItemEventBanner itemEventBanner;

    /**
     * No initializer, so showHomeButton (and priceRange below) is null until set. Use
     * Boolean.TRUE.equals rather than unboxing when testing it.
     */
    private Boolean showHomeButton;
    private MallDetailBeltInfo beltInfo;
    private Boolean priceRange;

    /**
     * Plain strings stored and returned as given. Nothing here checks for null entries or
     * duplicates.
     */
    private List<String> textSellPoints;
    private List<MallGoodsSaleTagList> saleTagList;
    private HomePageTag bannerTag;
    private ItemDetailMixVO itemMix;

    /**
     * Reads the same field as getIsLiked. The two names exist side by side, and either one returns
     * the current isLiked value.
     */
    public Boolean getLiked() {
        return isLiked;
    }

    /**
     * Writes the same field as setIsLiked, so whichever setter runs last decides the value.
     * Passing null replaces the false default with null.
     */
    public void setLiked(Boolean liked) {
        isLiked = liked;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setNumIId(Long numIId){
        this.numIId=numIId;
    }
    public Long getNumIId(){
        return numIId;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public String getTitle(){
        return title;
    }
    public void setCreateTime(Date createTime){
        this.createTime=createTime;
    }
    public Date getCreateTime(){
        return createTime;
    }
    public void setDesc(String desc){
        this.desc=desc;
    }
    public String getDesc(){
        return desc;
    }
    public void setModels(List<MallItemModel> models){
        this.models=models;
    }
    public List<MallItemModel> getModels(){
        return models;
    }
    public void setQuantity(Integer quantity){
        this.quantity=quantity;
    }
    public Integer getQuantity(){
        return quantity;
    }
    public void setListTime(Date listTime){
        this.listTime=listTime;
    }
    public Date getListTime(){
        return listTime;
    }
    public void setDelistTime(Date delistTime){
        this.delistTime=delistTime;
    }
    public Date getDelistTime(){
        return delistTime;
    }
    public void setItemImgs(List<MallItemImg> itemImgs){
        this.itemImgs=itemImgs;
    }
    public List<MallItemImg> getItemImgs(){
        return itemImgs;
    }
    public void setPrice(Long price){
        this.price=price;
    }
    public Long getPrice(){
        return price;
    }
    public void setSeller(MallSeller seller){
        this.seller=seller;
    }
    public MallSeller getSeller(){
        return seller;
    }
    public void setSaleVolume(Integer saleVolume){
        this.saleVolume=saleVolume;
    }
    public Integer getSaleVolume(){
        return saleVolume;
    }
    public void setTags(String tags){
        this.tags=tags;
    }
    public String getTags(){
        return tags;
    }
    public void setStatus(Integer status){
        this.status=status;
    }
    public Integer getStatus(){
        return status;
    }
    public void setPostFee(Long postFee){
        this.postFee=postFee;
    }
    public Long getPostFee(){
        return postFee;
    }
    public void setPricePro(Long pricePro){
        this.pricePro=pricePro;
    }
    public Long getPricePro(){
        return pricePro;
    }
    public void setHoldQuantity(Integer holdQuantity){
        this.holdQuantity=holdQuantity;
    }
    public Integer getHoldQuantity(){
        return holdQuantity;
    }
    public void setUrl(String url){
        this.url=url;
    }
    public String getUrl(){
        return url;
    }

    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    public List<MallItemPropData> getProps() {
        return props;
    }

    public void setProps(List<MallItemPropData> props) {
        this.props = props;
    }

    public ArrayList<MallItemRecommend> getRecommends() {
        return recommends;
    }

    /**
     * Needs an ArrayList argument because the field is typed that way. For example, a list from
     * Arrays.asList has to be wrapped in new ArrayList<>(...) first.
     */
    public void setRecommends(ArrayList<MallItemRecommend> recommends) {
        this.recommends = recommends;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public MallItemComment getComment() {
        return comment;
    }

    public void setComment(MallItemComment comment) {
        this.comment = comment;
    }

    public Integer getSaleState() {
        return saleState;
    }

    /**
     * Accepts null, which replaces the default 0. After that, any code that unboxes the value
     * throws NullPointerException.
     */
    public void setSaleState(Integer saleState) {
        this.saleState = saleState;
    }

    public MallSeckillData getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillData secData) {
        this.secData = secData;
    }

    /**
     * Same field as getLiked. Under JavaBeans rules this getter names a property isLiked, separate
     * from the liked property of getLiked.
     */
    public Boolean getIsLiked() {
        return isLiked;
    }

    /**
     * Same field as setLiked. A value written through either setter is what both getters return.
     */
    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public Integer getGlobal() {
        return global;
    }

    public void setGlobal(Integer global) {
        this.global = global;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public Long getInactiveId() {
        return inactiveId;
    }

    public void setInactiveId(Long inactiveId) {
        this.inactiveId = inactiveId;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public SaleCartRebateTip getCartRebateTip() {
        return cartRebateTip;
    }

    public void setCartRebateTip(SaleCartRebateTip cartRebateTip) {
        this.cartRebateTip = cartRebateTip;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSaleTip() {
        return saleTip;
    }

    public void setSaleTip(String saleTip) {
        this.saleTip = saleTip;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public Boolean getShowQuantity() {
        return showQuantity;
    }

    /**
     * Passing null here drops the false default, so later readers must handle null.
     */
    public void setShowQuantity(Boolean showQuantity) {
        this.showQuantity = showQuantity;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public MallItemBuyerTrail getBuyerTrail() {
        return buyerTrail;
    }

    public void setBuyerTrail(MallItemBuyerTrail buyerTrail) {
        this.buyerTrail = buyerTrail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getQuantityTip() {
        return quantityTip;
    }

    public void setQuantityTip(String quantityTip) {
        this.quantityTip = quantityTip;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    public List<SaleCartTip> getSaleCartTips() {
        return saleCartTips;
    }

    public void setSaleCartTips(List<SaleCartTip> saleCartTips) {
        this.saleCartTips = saleCartTips;
    }

    public String getPriceProTitle() {
        return priceProTitle;
    }

    public void setPriceProTitle(String priceProTitle) {
        this.priceProTitle = priceProTitle;
    }

    public String getTitleSideDes() {
        return titleSideDes;
    }

    public void setTitleSideDes(String titleSideDes) {
        this.titleSideDes = titleSideDes;
    }

    public String getTagListTitle() {
        return tagListTitle;
    }

    public void setTagListTitle(String tagListTitle) {
        this.tagListTitle = tagListTitle;
    }

    public String getRebateInfoPrefix() {
        return rebateInfoPrefix;
    }

    public void setRebateInfoPrefix(String rebateInfoPrefix) {
        this.rebateInfoPrefix = rebateInfoPrefix;
    }

    public String getSeedingTitle() {
        return seedingTitle;
    }

    public void setSeedingTitle(String seedingTitle) {
        this.seedingTitle = seedingTitle;
    }

    public List<MallItemRecommend> getSeedingRecommends() {
        return seedingRecommends;
    }

    public void setSeedingRecommends(List<MallItemRecommend> seedingRecommends) {
        this.seedingRecommends = seedingRecommends;
    }

    public List<SaleCartTip> getActivityTips() {
        return activityTips;
    }

    public void setActivityTips(List<SaleCartTip> activityTips) {
        this.activityTips = activityTips;
    }

    public String getActivityInfoPrefix() {
        return activityInfoPrefix;
    }

    public void setActivityInfoPrefix(String activityInfoPrefix) {
        this.activityInfoPrefix = activityInfoPrefix;
    }

    public String getMiniProUrl() {
        return miniProUrl;
    }

    public void setMiniProUrl(String miniProUrl) {
        this.miniProUrl = miniProUrl;
    }

    public List<SaleCartTipCell> getCells() {
        return cells;
    }

    public void setCells(List<SaleCartTipCell> cells) {
        this.cells = cells;
    }

    public MallItemTip getItemTip() {
        return itemTip;
    }

    public void setItemTip(MallItemTip itemTip) {
        this.itemTip = itemTip;
    }

    public MallItemEventTip getItemEventTip() {
        return itemEventTip;
    }

    public void setItemEventTip(MallItemEventTip itemEventTip) {
        this.itemEventTip = itemEventTip;
    }

    public MallItemEventBanner getItemEventBanner() {
        return itemEventBanner;
    }

    public void setItemEventBanner(MallItemEventBanner itemEventBanner) {
        this.itemEventBanner = itemEventBanner;
    }

    public Boolean getShowHomeButton() {
        return showHomeButton;
    }

    public void setShowHomeButton(Boolean showHomeButton) {
        this.showHomeButton = showHomeButton;
    }

    public MallDetailBeltInfo getBeltInfo() {
        return beltInfo;
    }

    public void setBeltInfo(MallDetailBeltInfo beltInfo) {
        this.beltInfo = beltInfo;
    }

    public Boolean getPriceRange() {
        return priceRange;
    }

    /**
     * Like the other Boolean setters, it stores null as given. Nothing here falls back to false.
     */
    public void setPriceRange(Boolean priceRange) {
        this.priceRange = priceRange;
    }

    public List<String> getTextSellPoints() {
        return textSellPoints;
    }

    public void setTextSellPoints(List<String> textSellPoints) {
        this.textSellPoints = textSellPoints;
    }

    public List<MallGoodsSaleTagList> getSaleTagList() {
        return saleTagList;
    }

    public void setSaleTagList(List<MallGoodsSaleTagList> saleTagList) {
        this.saleTagList = saleTagList;
    }

    public HomePageTag getBannerTag() {
        return bannerTag;
    }

    public void setBannerTag(HomePageTag bannerTag) {
        this.bannerTag = bannerTag;
    }

    public ItemDetailMixVO getItemMix() {
        return itemMix;
    }

    public void setItemMix(ItemDetailMixVO itemMix) {
        this.itemMix = itemMix;
    }
}
