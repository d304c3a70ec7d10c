/*
 * Card that adds one FeedsList to the fields from ParentingBaseCard; the field stays null until it
 * is set.
 */
package com.dw.btime.dto.parenting;

public class PtIdeaCard extends ParentingBaseCard {
    private FeedsList feedsList;

    public FeedsList getFeedsList() {
        return feedsList;
    }

    public void setFeedsList(FeedsList feedsList) {
        this.feedsList = feedsList;
    }
}
