/*
 * Holds one list of comment feed items, together with a title, a list of users and the paging
 * values startId, startIndex and loadMore. All fields are plain and reached through getters and
 * setters.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

public class CommentFeedList extends BaseObject{
    private String title;
    /**
     * The field keeps an m prefix, but its accessors are getItemDataList and setItemDataList. The
     * property name seen through the accessors therefore differs from the field name.
     */
    private List<MItemData> mItemDataList;
    private List<User> userInfos;
    private Long startId;
    private Integer startIndex;
    /**
     * Boxed, so getLoadMore may return null. Assigning that result straight to a boolean then
     * throws a NullPointerException.
     */
    private Boolean loadMore;

    public CommentFeedList() {

    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MItemData> getItemDataList() {
        return mItemDataList;
    }

    public void setItemDataList(List<MItemData> mItemDataList) {
        this.mItemDataList = mItemDataList;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<User> userInfos) {
        this.userInfos = userInfos;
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

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }
}
