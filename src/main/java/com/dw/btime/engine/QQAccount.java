/*
 * Plain holder for a QQ login's token, expiry, open and union ids, screen name, refresh token and
 * auth time. Its getters and setters only read and write the fields, with no checks.
 */
package com.dw.btime.engine;

public class QQAccount {
    private String token;
    /**
     * Kept as text exactly as set; nothing here parses it.
     */
    private String expires;
    private String openId;
    private String unionId;
    private String screenName ;
    private String refresh_token;
    /**
     * Stays 0 until setAuthTime is called.
     */
    private long authTime;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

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

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
