/*
 * Plain holder for a QQ authorization's token, expiry, open id, screen name and auth time, read
 * and written only through its getters and setters.
 */
package com.dw.btime.engine;

public class QQAuthInfo {
    /**
     * Every field starts as null or 0, so an unfilled instance returns those values from its
     * getters.
     */
    private String token = null;
    private String expires = null;
    private String openId = null;
    private String screenName = null;
    private long authTime = 0;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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
