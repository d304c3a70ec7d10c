/*
 * Response carrying a list of PtInteractionTaskSimple plus tabId and the same paging values as
 * PtInteractionTaskData (loadMore, listId, startId, startIndex). The list field here is named list
 * rather than taskList, and every accessor is plain, with no checks.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtInteractionTaskSimpleListRes extends CommonRes {
    /**
     * Kept by reference: getList hands back the same List that setList received.
     */
    private List<PtInteractionTaskSimple> list;
    private Boolean loadMore;
    private Long tabId;
    private Long listId;
    private Long startId;
    /**
     * startIndex is an Integer while startId and listId are Longs; each may be null independently
     * of the others.
     */
    private Integer startIndex;

    public List<PtInteractionTaskSimple> getList() {
        return list;
    }

    public void setList(List<PtInteractionTaskSimple> list) {
        this.list = list;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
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
