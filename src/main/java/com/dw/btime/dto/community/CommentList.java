/*
 * One page of comments, with the users they refer to kept in a separate list, userInfos, and a
 * startId sent alongside. CommentListRes wraps it.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class CommentList implements Serializable {
    /**
     * The same list reference goes in and comes out; it is null when absent.
     */
    private List<Comment> commentList;
    private Long          startId;
    private List<User>    userInfos;

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<User> userInfos) {
        this.userInfos = userInfos;
    }
}
