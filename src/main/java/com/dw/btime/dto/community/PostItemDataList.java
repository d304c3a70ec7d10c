/*
 * Holds one page of posts with the users they refer to, a load-more flag, and the list id, start
 * id and start index to continue from. The cursor field names match PageRequestParams, but
 * ItemDataList spells its index startIdx. All fields are boxed and stay null until set.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PostItemDataList implements Serializable {
    private List<Post> postList;
    private List<User> userList;
    /**
     * Being a boxed Boolean, this flag can be null as well as true or false, so a bare unboxing
     * test throws when it was never set.
     */
    private Boolean loadMore;
    private Long listId;
    private Long startId;
    private Integer startIndex;

    public List<Post> getPostList() {
        return postList;
    }

    public void setPostList(List<Post> postList) {
        this.postList = postList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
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
}
