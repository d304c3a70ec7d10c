/*
 * Adds a single CommentFeedList to the fields inherited from CommonRes. The getter returns null
 * until one is set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class CommentFeedListRes extends CommonRes {
    private CommentFeedList commentFeedList;

    public CommentFeedList getCommentFeedList() {
        return commentFeedList;
    }

    public void setCommentFeedList(CommentFeedList commentFeedList) {
        this.commentFeedList = commentFeedList;
    }
}
