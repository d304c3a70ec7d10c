/*
 * Plain holder for a Sina sign-in result: token, expiry string, user id, screen name and auth
 * time, each behind a getter and setter.
 */
package com.dw.btime.engine;

public class SinaAuthInfo {
    private String token = null;
    private String expires = null;
    private String snsUid = null;
    private String screenName = null;
    /**
     * Stays 0 until setAuthTime is called; the strings above start null.
     */
    private long authTime = 0;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }
}
