/*
 * Plain holder for a Sina account's ids, screen name and token data, with one getter and setter
 * per field and no parsing or checks.
 */
package com.dw.btime.engine;

public class SinaAccount {
    private String openId;
    private String unionId;
    private String screenName;
    private String token;
    /**
     * Kept as the raw string; nothing here turns it into a time or compares it with authTime.
     */
    private String expires;
    private long authTime;
    private String refreshToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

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

    /**
     * These accessors read and write the refreshToken field despite the underscore in their names.
     */
    public String getRefresh_token() {
        return refreshToken;
    }

    public void setRefresh_token(String refresh_token) {
        this.refreshToken = refresh_token;
    }
}
