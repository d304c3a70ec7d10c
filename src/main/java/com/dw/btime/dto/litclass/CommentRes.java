/*
 * Wraps a single Comment in a CommonRes subtype, stored and returned by the same reference.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class CommentRes extends CommonRes {
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
