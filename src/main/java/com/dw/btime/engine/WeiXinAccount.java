/*
 * Holds a WeChat account: access and refresh tokens, expiry string, open id, union id, screen name
 * and auth time. It has only getters and setters, with no checks or conversion.
 */
package com.dw.btime.engine;

public class WeiXinAccount {
    private String token;
    /**
     * Expiry is kept as raw text and never parsed here.
     */
    private String expires;
    private String openId;
    private String screenName;
    private String unionId;
    /**
     * Plain long with no unit set by this class; it is 0 until setAuthTime is called.
     */
    private long authTime;
    private String refreshToken;


    /**
     * Accessor names such as getUnionid and getRefresh_token differ from the field names they read
     * and write.
     */
    public String getUnionid() {
        return unionId;
    }

    public void setUnionid(String unionid) {
        this.unionId = unionid;
    }

    public String getRefresh_token() {
        return refreshToken;
    }

    public void setRefresh_token(String refresh_token) {
        this.refreshToken = refresh_token;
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

    public void setOpenId(String uid) {
        this.openId = uid;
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
