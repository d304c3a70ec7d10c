/*
 * Holds a reply to another reply in a serializable object: the post, the comment the thread
 * belongs to, the new reply and the reply it answers. The accessors read and replace each field
 * directly.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.community.MsgComment;
import com.dw.btime.dto.msg.community.MsgReply;

import java.io.Serializable;

public class MsgCommunityReply2Reply implements Serializable {
    private MsgPost post;
    private MsgReply reply;
    /**
     * replyTo and reply share the MsgReply type, so swapping the two setters compiles but reverses
     * which reply answers which.
     */
    private MsgReply replyTo;
    private MsgComment comment;

    public MsgPost getPost() {
        return post;
    }

    public void setPost(MsgPost post) {
        this.post = post;
    }

    public MsgReply getReply() {
        return reply;
    }

    public void setReply(MsgReply reply) {
        this.reply = reply;
    }

    public MsgReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(MsgReply replyTo) {
        this.replyTo = replyTo;
    }

    public MsgComment getComment() {
        return comment;
    }

    public void setComment(MsgComment comment) {
        this.comment = comment;
    }
}
