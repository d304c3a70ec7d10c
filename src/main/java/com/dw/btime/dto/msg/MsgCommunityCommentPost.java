/*
 * Pairs a MsgPost with a MsgComment in a serializable object. Both are plain references read and
 * replaced through accessors, and when non-null both must be serializable for Java serialization
 * to succeed.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.community.MsgComment;

import java.io.Serializable;

public class MsgCommunityCommentPost implements Serializable {
    private MsgPost post;
    private MsgComment comment;

    public MsgPost getPost() {
        return post;
    }

    public void setPost(MsgPost post) {
        this.post = post;
    }

    public MsgComment getComment() {
        return comment;
    }

    public void setComment(MsgComment comment) {
        this.comment = comment;
    }
}
