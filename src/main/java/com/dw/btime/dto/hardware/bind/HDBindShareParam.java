/*
 * Groups one bid, deviceId and hdUid with a List of Long user ids in uids.
 */
package com.dw.btime.dto.hardware.bind;

import java.io.Serializable;
import java.util.List;

public class HDBindShareParam implements Serializable {
    private Long       bid;
    private String     deviceId;
    private Long       hdUid;
    /**
     * getUids returns the stored list itself, so a caller that modifies it changes this object;
     * null and duplicate ids pass through unchecked.
     */
    private List<Long> uids;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getHdUid() {
        return hdUid;
    }

    public void setHdUid(Long hdUid) {
        this.hdUid = hdUid;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }
}
