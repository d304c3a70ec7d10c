package com.dw.btime.dto.base;

import java.io.Serializable;

/**
 * Base of the data objects: carries the log tracking info and the algorithm id that the server
 * attaches to an item. Both stay null until set.
 */
public class BaseObject implements Serializable {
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
