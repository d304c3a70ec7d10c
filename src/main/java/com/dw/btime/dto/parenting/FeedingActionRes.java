/*
 * Response that adds one FeedingAction payload to the fields inherited from CommonRes. feeding
 * stays null until setFeeding is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class FeedingActionRes  extends CommonRes {
    private FeedingAction feeding;

    public FeedingAction getFeeding() {
        return feeding;
    }

    public void setFeeding(FeedingAction feeding) {
        this.feeding = feeding;
    }
}
