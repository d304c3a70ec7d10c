/*
 * Response wrapper that adds one PregnantFeedsList to CommonRes; feedsList is null until
 * setFeedsList is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

public class PregnantFeedsListRes extends CommonRes {
    private PregnantFeedsList feedsList;

    public PregnantFeedsList getFeedsList() {
        return feedsList;
    }

    public void setFeedsList(PregnantFeedsList feedsList) {
        this.feedsList = feedsList;
    }
}
