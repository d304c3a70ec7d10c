/*
 * Ad banner data built on AdBaseItem. It keeps raw JSON text and a structured form side by side:
 * pictureListJson with pictureList, and extInfoJson with extInfo. No method here converts between
 * each pair, so each setter changes only its own field. Code that fills one form has to fill or
 * ignore the other itself. Every numeric field is a boxed Integer and may be null.
 */
package com.dw.btime.dto.ad;

import java.util.List;

public class AdBanner extends AdBaseItem{
    /**
     * Boxed Integer like every other number field in this class. An absent value stays null, and
     * unboxing it throws.
     */
    private Integer size;
    private String displayTitle;
    private Integer position;
    private String desUrl;
    /**
     * Stored apart from pictureList. Setting this string does not parse it, and setting the list
     * does not rewrite the string.
     */
    private String pictureListJson;
    private List<String> pictureList;
    private AdBannerExtInfo extInfo;
    /**
     * Likewise independent of extInfo. The JSON text and the object can disagree if only one of
     * them is updated.
     */
    private String extInfoJson;

    private String adDescription;
    private String categoryIds;
    private Integer form;
    private Integer order;
    private Integer manager;

    private Integer onceView;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public String getPictureListJson() {
        return pictureListJson;
    }

    public void setPictureListJson(String pictureListJson) {
        this.pictureListJson = pictureListJson;
    }


    public List<String> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    public AdBannerExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(AdBannerExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public String getExtInfoJson() {
        return extInfoJson;
    }

    public void setExtInfoJson(String extInfoJson) {
        this.extInfoJson = extInfoJson;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Integer getForm() {
        return form;
    }

    public void setForm(Integer form) {
        this.form = form;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getManager() {
        return manager;
    }

    public void setManager(Integer manager) {
        this.manager = manager;
    }

    public Integer getOnceView() {
        return onceView;
    }

    public void setOnceView(Integer onceView) {
        this.onceView = onceView;
    }
}
