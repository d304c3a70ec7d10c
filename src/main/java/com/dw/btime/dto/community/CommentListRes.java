/*
 * Response whose only own field is a CommentList; a null commentList means none was sent.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class CommentListRes extends CommonRes {
    private CommentList commentList;

    public CommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentList commentList) {
        this.commentList = commentList;
    }
}
