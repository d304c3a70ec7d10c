/*
 * Forms the shared base of the response classes, such as AppVersionRes and InvitationRelativeRes,
 * which add payload fields on top. The only derived value is isResultCodeOK, recomputed from rc on
 * every call. The other six fields are plain values, set and read as they are.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.Date;

/**
 * Common part of every API response: the result code and the messages and server state the
 * server sends along with it. An rc of 0 means success.
 */
public class CommonRes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so rc is 0 on a new object. isResultCodeOK therefore reports true until
     * setRc stores another value.
     */
    private int rc;
    private String errorInfo;
    private String msgInfo;
    private Date serverTime;
    private Integer ccdVersion;
    private String serAppInfo;
    private String logTrackInfo;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * Reads rc at call time rather than a stored flag. After setRc(0) it returns true; after
     * setRc(-1) or setRc(1) it returns false.
     */
    public boolean isResultCodeOK() {
        return rc == 0;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public Integer getCcdVersion() {
        return ccdVersion;
    }

    public void setCcdVersion(Integer ccdVersion) {
        this.ccdVersion = ccdVersion;
    }

    public String getSerAppInfo() {
        return serAppInfo;
    }

    public void setSerAppInfo(String serAppInfo) {
        this.serAppInfo = serAppInfo;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
