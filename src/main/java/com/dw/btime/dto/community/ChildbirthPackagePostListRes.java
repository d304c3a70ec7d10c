/*
 * One page of posts, with the users they refer to and the listId, startId and startIndex values
 * sent alongside. Posts and users arrive as two separate lists, and nothing here links a Post to
 * an entry in users.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ChildbirthPackagePostListRes extends CommonRes {
    private Long       listId;
    private List<Post> posts;
    /**
     * Boxed, so it is null when absent; check it before unboxing into a long.
     */
    private Long       startId;
    private Integer    startIndex;
    private List<User> users;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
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

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
