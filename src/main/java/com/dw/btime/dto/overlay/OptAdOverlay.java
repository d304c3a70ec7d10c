package com.dw.btime.dto.overlay;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class OptAdOverlay extends AdBaseOverlay {
    private static final long serialVersionUID = 4061761372512056410L;

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
