/*
 * Collects string keys for state-change messages about questions, answers, comments, replies and
 * likes, so that senders and receivers share one value. Matching is on the string value, not the
 * constant name: LOCAL_IDEA_DELETE holds a different text, and LOCAL_LIKE_UPDATE is lower case.
 */
package com.dw.btime.provider;

public interface IdeaStateMessage {
    public static final String IDEA_ANSWER_LIKE_UPDATE = "IDEA_ANSWER_LIKE_UPDATE";
    public static final String IDEA_QUESTION_ADD = "IDEA_QUESTION_ADD";
    public static final String IDEA_ANSWER_ADD = "IDEA_ANSWER_ADD";
    public static final String IDEA_ANSWER_DELETE = "IDEA_ANSWER_DELETE";
    public static final String IDEA_COMMENT_ADD = "IDEA_COMMENT_ADD";
    public static final String IDEA_COMMENT_DELETE = "IDEA_COMMENT_DELETE";
    public static final String IDEA_REPLY_ADD = "IDEA_REPLY_ADD";
    public static final String IDEA_REPLY_DELETE = "IDEA_REPLY_DELETE";
    public static final String IDEA_OPT_REPLY_DELETE = "IDEA_OPT_REPLY_DELETE";
    public static final String IDEA_OPT_COMMENT_DELETE = "IDEA_OPT_COMMENT_DELETE";
    public static final String LOCAL_LIKE_UPDATE = "local_like_update";
    public static final String LOCAL_IDEA_DELETE = "LOCAL_IDEA_STATE_DELETE";
    public static final String MSG_IDEA_ANSWER_UPLOAD = "MSG.IDEA_ANSWER.UPLOAD";
}
