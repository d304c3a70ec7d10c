/*
 * Response that extends CommonRes with two CommentFeedsList values, one for hot comments and one
 * for all comments. Each is set separately and may be null, so readers should check both.
 */
package com.dw.btime.dto.libary;

import com.dw.btime.dto.commons.CommonRes;

public class LibraryCommentContentFeedsListRes extends CommonRes {
    private CommentFeedsList hotCommentFeedsList;
    private CommentFeedsList allCommentFeedsList;

    public CommentFeedsList getHotCommentFeedsList() {
        return hotCommentFeedsList;
    }

    public void setHotCommentFeedsList(CommentFeedsList hotCommentFeedsList) {
        this.hotCommentFeedsList = hotCommentFeedsList;
    }

    public CommentFeedsList getAllCommentFeedsList() {
        return allCommentFeedsList;
    }

    public void setAllCommentFeedsList(CommentFeedsList allCommentFeedsList) {
        this.allCommentFeedsList = allCommentFeedsList;
    }
}
