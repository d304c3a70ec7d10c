/*
 * Response that extends CommonRes with a single CommentFeedsList, which stays null until
 * setCommentFeedsList is called.
 */
package com.dw.btime.dto.libary;

import com.dw.btime.dto.commons.CommonRes;

public class LibraryCommentFeedsListRes extends CommonRes {
    private CommentFeedsList commentFeedsList;

    public CommentFeedsList getCommentFeedsList() {
        return commentFeedsList;
    }

    public void setCommentFeedsList(CommentFeedsList commentFeedsList) {
        this.commentFeedsList = commentFeedsList;
    }
}
