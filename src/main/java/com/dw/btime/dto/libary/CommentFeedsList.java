/*
 * Data object for a comment feed list: a title, the MItemData items, the UserData entries and
 * paging values. It extends BaseObject and adds only getters and setters, which store and return
 * each field without copying or checks.
 */
package com.dw.btime.dto.libary;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.uc.dto.UserData;

import java.util.List;

public class CommentFeedsList extends BaseObject {
    private String title;
    private List<MItemData> list;
    /**
     * The list getters return the stored List reference, so changes made through it show up in
     * this object.
     */
    private List<UserData> userList;
    /**
     * Paging and count values are wrappers, so null separates an unset value from 0 or false.
     */
    private Long startId;
    private Long listId;
    private Integer startIndex;
    private Boolean loadMore;
    private Integer allCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setUserList(List<UserData> userList) {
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

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }
}
