/*
 * Response carrying one FeedingFoodAction. Unlike the diaper and feeding responses, it extends
 * CommentRes rather than CommonRes, so it inherits that class's fields instead.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.idea.CommentRes;

public class FeedingFoodActionRes extends CommentRes {
    private FeedingFoodAction feedingFood;

    public FeedingFoodAction getFeedingFood() {
        return feedingFood;
    }

    public void setFeedingFood(FeedingFoodAction feedingFood) {
        this.feedingFood = feedingFood;
    }
}
