/*
 * Holds string keys for state-change messages about posts: likes, deletion, and added or deleted
 * comments and replies. Each value carries a POST_STATE_ prefix that the constant names leave out.
 */
package com.dw.btime.provider;

public interface PostStateMessage {
    public static final String POST_LIKE = "POST_STATE_LIKE";
    public static final String POST_DELETE = "POST_STATE_DELETE";
    public static final String POST_COMMENT_ADD = "POST_STATE_COMMENT_ADD";
    public static final String POST_COMMENT_DELETE = "POST_STATE_COMMENT_DELETE";
    public static final String POST_REPLY_ADD = "POST_STATE_REPLY_ADD";
    public static final String POST_REPLY_DELETE = "POST_STATE_REPLY_DELETE";
}
