/*
 * Response carrying an h5Token string and its expireTime on top of the CommonRes fields; both stay
 * null until set.
 */
package com.dw.btime.dto.commons;

public class H5TokenRes extends CommonRes {
    private String h5Token;
    private Long expireTime;

    public String getH5Token() {
        return h5Token;
    }

    public void setH5Token(String h5Token) {
        this.h5Token = h5Token;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }
}
