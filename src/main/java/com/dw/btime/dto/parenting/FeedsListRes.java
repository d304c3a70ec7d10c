/*
 * Response that adds one FeedsList to the CommonRes fields. feedsList stays null until
 * setFeedsList is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class FeedsListRes extends CommonRes {
    private FeedsList feedsList;

    public FeedsList getFeedsList() {
        return feedsList;
    }

    public void setFeedsList(FeedsList feedsList) {
        this.feedsList = feedsList;
    }
}
