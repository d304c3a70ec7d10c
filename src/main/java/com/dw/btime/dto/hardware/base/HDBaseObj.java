/*
 * Serializable holder for two optional strings, a log-tracking value and an algorithm id; both
 * start null and are set and read through plain accessors that perform no checks.
 */
package com.dw.btime.dto.hardware.base;

import java.io.Serializable;

public class HDBaseObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private String logTrackInfo;
    private String algorithmId;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(String algorithmId) {
        this.algorithmId = algorithmId;
    }
}
