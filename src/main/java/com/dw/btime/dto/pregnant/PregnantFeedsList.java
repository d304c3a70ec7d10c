/*
 * One page of a pregnancy feed: a list of MItemData entries, a list of PregnantUser records, and
 * the paging values startId, startIndex, listId and loadMore. Every field is a plain property with
 * no logic linking one to another.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;
import java.util.List;

public class PregnantFeedsList implements Serializable {
    private List<MItemData> list;
    /**
     * startId and startIndex are two separate paging values, a Long and an Integer; this class
     * does not keep them in step with each other or with the list.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;
    /**
     * Boxed Boolean, so it is null when unset; test for null before unboxing it.
     */
    private Boolean loadMore;
    private List<PregnantUser> userList;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<PregnantUser> getUserList() {
        return userList;
    }

    public void setUserList(List<PregnantUser> userList) {
        this.userList = userList;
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

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }
}
