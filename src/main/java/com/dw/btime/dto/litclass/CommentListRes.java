/*
 * Adds a list of Comment objects to CommonRes; the list passed to the setter is kept as is, not
 * copied.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CommentListRes extends CommonRes {
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
