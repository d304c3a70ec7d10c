/*
 * Response that adds a comment list and a list of ParentingUser objects to the common response
 * fields. Both are stored as given and may be null, and nothing here matches users to comments.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtInteractionTaskCommentListRes extends CommonRes {
    private PtInteractionTaskCommentList commentList;
    private List<ParentingUser> userList;

    public PtInteractionTaskCommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(PtInteractionTaskCommentList commentList) {
        this.commentList = commentList;
    }

    public List<ParentingUser> getUserList() {
        return userList;
    }

    public void setUserList(List<ParentingUser> userList) {
        this.userList = userList;
    }
}
