package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the Comment request.
 * Fields the server leaves out stay null.
 */
public class CommentRes extends CommonRes {
    private static final long serialVersionUID = 2177992411599565299L;

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
