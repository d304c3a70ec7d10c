/*
 * Holds one page of item cells together with the user records for those items. It also carries
 * paging state: the list id, a start index, a start id, the total count and a load-more flag.
 * Every field is a boxed type and is null until set, so callers must check before unboxing.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;
import java.util.List;

public class ItemDataList implements Serializable {
    private List<MItemData> list;
    private List<User> userInfos;
    /**
     * The start index field here is named startIdx, while PageRequestParams and PostItemDataList
     * use startIndex. Values must therefore be copied field by field, not by matching names.
     */
    private Long listId;
    private Integer allCount;
    private Integer startIdx;
    private Long startId;
    private Boolean loadMore;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<User> userInfos) {
        this.userInfos = userInfos;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Integer getStartIdx() {
        return startIdx;
    }

    public void setStartIdx(Integer startIdx) {
        this.startIdx = startIdx;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }
}
