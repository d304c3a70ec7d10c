/*
 * Holds one social-network account: the screen name, token, type code, uid strings, an expiry
 * date, a Long uid and a nested SnsUserDetail. Serializing the account also serializes that
 * detail, which is itself Serializable, together with the token.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class SnsAccount implements Serializable {
    private static final long serialVersionUID = 8671248279028684455L;

    private String screenName;
    private String snsToken;
    private Integer snsType;
    private String snsUid;
    /**
     * Nothing here compares it with the current time; it is null when absent.
     */
    private Date expireDate;
    private Long uid;
    /**
     * A nested object, kept by reference and serialized along with the account; it may be null.
     */
    private SnsUserDetail userDetail;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getSnsToken() {
        return snsToken;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }

    public Integer getSnsType() {
        return snsType;
    }

    public void setSnsType(Integer snsType) {
        this.snsType = snsType;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public SnsUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(SnsUserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
