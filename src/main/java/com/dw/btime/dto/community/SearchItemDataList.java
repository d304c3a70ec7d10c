/*
 * Serializable result list holding community items, a user list and paging values, with plain
 * accessors and no logic.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class SearchItemDataList implements Serializable {
    private List<CommunityItemData> dataList;
    private List<User> userList;//用户集合
    /**
     * loadMore is a boxed Boolean, so it can be null as well as true or false, and unboxing a null
     * throws NullPointerException.
     */
    private Boolean loadMore; //是否可以加载更多
    /**
     * startId, listId and startIndex are stored exactly as set; nothing here checks them against
     * dataList or against each other.
     */
    private Long startId;
    private Long listId;
    private Integer startIndex;

    public List<CommunityItemData> getDataList() {
        return dataList;
    }

    public void setDataList(List<CommunityItemData> dataList) {
        this.dataList = dataList;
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

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
