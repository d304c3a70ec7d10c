/*
 * Response wrapping one FeedingRecord together with a bid. bid is a boxed Long, so when it is
 * never set it stays null, which is distinct from zero.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class FeedingRecordRes  extends CommonRes {
    private FeedingRecord record;
    private Long bid;

    public FeedingRecord getRecord() {
        return record;
    }

    public void setRecord(FeedingRecord record) {
        this.record = record;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
