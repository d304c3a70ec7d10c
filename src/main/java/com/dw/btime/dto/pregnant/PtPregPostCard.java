/*
 * A PregnantBaseCard subclass that adds one PregnantFeedsList field, read and replaced by its
 * accessors.
 */
package com.dw.btime.dto.pregnant;

public class PtPregPostCard extends PregnantBaseCard {
    private PregnantFeedsList feedsList;

    public PregnantFeedsList getFeedsList() {
        return feedsList;
    }

    public void setFeedsList(PregnantFeedsList feedsList) {
        this.feedsList = feedsList;
    }
}
