/*
 * Response type for a single Comment together with the IdeaUser list that comes with it; both are
 * plain references that stay null until set.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CommentRes extends CommonRes {
    private Comment comment;
    private List<IdeaUser> users;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public List<IdeaUser> getUsers() {
        return users;
    }

    public void setUsers(List<IdeaUser> users) {
        this.users = users;
    }
}
