/*
 * Holds one contact record as plain bean properties: each getter returns its field and each setter
 * replaces it, with no checks, defaults or derived values, and the class can be written by Java
 * serialization.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMContactQin implements Serializable {
    /**
     * Java serialization checks this number when reading an object back, so changing it makes
     * IMContactQin data written earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 4353168563711922695L;

    private String avatar;
    /**
     * Compare boxed Long ids such as bid and uid with equals, because == compares references and
     * only holds for small cached values.
     */
    private Long bid;
    private Integer relationship;
    private String relative;
    private Integer right;
    private String screenName;
    private String title;
    private Long uid;
    private Integer visitNum;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public String getRelative() {
        return relative;
    }

    public void setRelative(String relative) {
        this.relative = relative;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }
}
