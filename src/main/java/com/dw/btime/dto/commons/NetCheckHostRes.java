package com.dw.btime.dto.commons;

/**
 * Response data of the NetCheckHost request.
 * Fields the server leaves out stay null.
 */
public class NetCheckHostRes extends CommonRes {
    private static final long serialVersionUID = 766953645825310564L;

    private String pingHost;
    private String tracertHost;

    public String getPingHost() {
        return pingHost;
    }

    public void setPingHost(String pingHost) {
        this.pingHost = pingHost;
    }

    public String getTracertHost() {
        return tracertHost;
    }

    public void setTracertHost(String tracertHost) {
        this.tracertHost = tracertHost;
    }
}
