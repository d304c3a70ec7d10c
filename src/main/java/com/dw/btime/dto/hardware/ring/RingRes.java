/*
 * Response wrapping a single Ring alongside the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.ring;

import com.dw.btime.dto.commons.CommonRes;

public class RingRes extends CommonRes {
    private Ring ring;

    /**
     * Leaves ring null until setRing is called.
     */
    public RingRes() {

    }
    public Ring getRing() {
        return ring;
    }

    public void setRing(Ring ring) {
        this.ring = ring;
    }
}
