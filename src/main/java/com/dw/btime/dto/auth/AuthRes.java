/*
 * Response body carrying an issued token, a flag and a usage value on top of the common response
 * fields.
 */
package com.dw.btime.dto.auth;

import com.dw.btime.dto.commons.CommonRes;

public class AuthRes extends CommonRes {
    private String token;
    /**
     * This is a primitive boolean, so it reads false when never set, while usage is boxed and
     * reads null.
     */
    private boolean newVersion;
    private Integer usage;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setUsage(Integer usage) {
        this.usage = usage;
    }

    public Integer getUsage() {
        return usage;
    }
}
