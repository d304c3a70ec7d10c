/*
 * Holds a reply to a comment in a serializable object: the MsgPost, the MsgComment replied to and
 * the MsgReply itself. The accessors read and replace each reference, and any of the three may be
 * null until set.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;

import java.io.Serializable;

public class MsgCommunityReply2Comment implements Serializable {
    private MsgPost post;
    private MsgComment comment;
    private MsgReply reply;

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

    public MsgReply getReply() {
        return reply;
    }

    public void setReply(MsgReply reply) {
        this.reply = reply;
    }
}
