/*
 * Push payload carrying only a nullable Long bid.
 */
package com.dw.btime.dto.hardware.im;

public class AisBidPushData {
    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
