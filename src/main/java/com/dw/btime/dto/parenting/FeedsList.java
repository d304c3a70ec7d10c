/*
 * Serializable page of feed content that holds MItemData items and a separate list of
 * ParentingUser entries. It also carries startId, listId, startIndex and loadMore as values for
 * paging. Every field is held by reference through plain getters and setters, and none of them has
 * a default.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;
import java.util.List;

public class FeedsList implements Serializable {
    private List<MItemData> list;
    /**
     * The users are held apart from list rather than nested inside each item.
     */
    private List<ParentingUser> userList;
    /**
     * startId, listId, startIndex and loadMore are boxed, so each one is null until it is set.
     * Unboxing an unset value throws a NullPointerException, for example in if (getLoadMore()).
     */
    private Long startId;
    private Long listId;
    private Integer startIndex;
    private Boolean loadMore;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<ParentingUser> getUserList() {
        return userList;
    }

    public void setUserList(List<ParentingUser> userList) {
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
