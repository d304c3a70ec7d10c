/*
 * Holds one theme's content: its Integer theme code and its detail entries. Alongside them it
 * carries startIndex, startId, listId and loadMore, each set independently through its own setter.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDHomeThemeItem extends HDBaseObj{
    private Integer themeType;
    private List<HDHomeThemeItemDetail> themeItemDetails;
    /**
     * startIndex, startId and listId are independent boxed values. None is derived from another in
     * this class, so whoever fills them must keep them consistent.
     */
    private Integer startIndex;
    private Long startId;
    private Long listId;
    /**
     * A Boolean has three states, and unboxing a null loadMore to boolean throws
     * NullPointerException. Read it with Boolean.TRUE.equals or after a null check.
     */
    private Boolean loadMore;

    public Integer getThemeType() {
        return themeType;
    }

    public void setThemeType(Integer themeType) {
        this.themeType = themeType;
    }

    public List<HDHomeThemeItemDetail> getThemeItemDetails() {
        return themeItemDetails;
    }

    public void setThemeItemDetails(List<HDHomeThemeItemDetail> themeItemDetails) {
        this.themeItemDetails = themeItemDetails;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }
}
