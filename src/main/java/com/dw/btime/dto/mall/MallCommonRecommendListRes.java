/*
 * Extends CommonRes with a list of MallCommonRecommendItem entries together with listId, loadMore,
 * startId and startIndex. All five are set independently, and nothing here keeps startIndex or
 * loadMore in step with the list's size.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;

import java.util.List;

public class MallCommonRecommendListRes extends CommonRes {
    /**
     * The setter stores the caller's list reference and the getter returns it, so both sides share
     * one list object.
     */
    private List<MallCommonRecommendItem> list;
    private Integer                       listId;
    /**
     * This is a Boolean wrapper, so it can be null; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean                       loadMore;
    private Long                          startId;
    private Integer                       startIndex;

    public List<MallCommonRecommendItem> getList() {
        return list;
    }

    public void setList(List<MallCommonRecommendItem> list) {
        this.list = list;
    }

    public Integer getListId() {
        return listId;
    }

    public void setListId(Integer listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
