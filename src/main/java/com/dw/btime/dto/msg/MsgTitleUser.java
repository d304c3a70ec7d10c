/*
 * Holds user details for a title: uid, a target URL string, name, avatar string, and Integer codes
 * for identity and relation, with plain accessors and no validation.
 */
package com.dw.btime.dto.msg;

public class MsgTitleUser {
    private Long uid;
    /**
     * Note the capital U: the matching field in MsgTitleButton is targetQbb6url, so name-based
     * mapping treats the two as different keys.
     */
    private String targetQbb6Url;
    private String name;
    private String avatar;
    /**
     * Both codes are boxed, so absent values stay null.
     */
    private Integer userIdentity;
    private Integer userRelation;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getTargetQbb6Url() {
        return targetQbb6Url;
    }

    public void setTargetQbb6Url(String targetQbb6Url) {
        this.targetQbb6Url = targetQbb6Url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(Integer userIdentity) {
        this.userIdentity = userIdentity;
    }

    public Integer getUserRelation() {
        return userRelation;
    }

    public void setUserRelation(Integer userRelation) {
        this.userRelation = userRelation;
    }
}
