/*
 * Response for a single Comment, sent with a postUid, a startId and a list of User objects. Each
 * of these is null when the server leaves it out.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CommentRes extends CommonRes {
    private Comment    comment;
    /**
     * Held apart from the comment's own uid, and nothing here checks one against the other.
     */
    private Long       postUid;
    private Long       startId;
    private List<User> userList;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Long getPostUid() {
        return postUid;
    }

    public void setPostUid(Long postUid) {
        this.postUid = postUid;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
