/*
 * Carries an app id, a check result string and version details (name, number and description), all
 * stored as given. AppVersionSecretInfoRes wraps one instance of it under info.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AppVersionSecretInfo implements Serializable {
    private static final long serialVersionUID = 3854243108222328305L;

    /**
     * Boxed Long, null when absent. Unbox it only after a null check.
     */
    private Long appid;
    /**
     * Kept as an uninterpreted string. No method here parses it or maps it to a status.
     */
    private String checkResult;
    private String version;
    private Integer versionCode;
    private String versionDesc;

    public Long getAppid() {
        return appid;
    }

    public void setAppid(Long appid) {
        this.appid = appid;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }
}
