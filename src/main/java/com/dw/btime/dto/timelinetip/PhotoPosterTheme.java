/*
 * Describes a poster theme: a target width and height, a list of theme items, a resource URL, a
 * version and an update time. Values pass through the setters unchanged.
 */
package com.dw.btime.dto.timelinetip;

import java.util.List;

public class PhotoPosterTheme {

    private Integer targetWidth;
    private Integer targetHeight;
    /**
     * The update time is a Long here, not a Date as in the other tip classes. Its epoch unit is
     * not fixed by this class.
     */
    private Long updateTime;
    /**
     * The item list reference is stored as given, so outside changes to that list show through
     * getItemList(). It is null until set.
     */
    private List<PhotoPosterThemeItem> itemList;
    private String resourceUrl;
    /**
     * Version is an Integer, so a missing value is null rather than 0. Compare it only after
     * checking for null.
     */
    private Integer version;

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(Integer targetWidth) {
        this.targetWidth = targetWidth;
    }

    public Integer getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(Integer targetHeight) {
        this.targetHeight = targetHeight;
    }

    public List<PhotoPosterThemeItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<PhotoPosterThemeItem> itemList) {
        this.itemList = itemList;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
