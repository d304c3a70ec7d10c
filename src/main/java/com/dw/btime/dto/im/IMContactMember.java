/*
 * Holds one member entry of an IM contact list: an avatar, a screen name, a title, a visit count
 * and two relationship codes, stored beside cid and uid. It only stores these values.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMContactMember implements Serializable {
    /**
     * Java serialization fails with InvalidClassException when a stream's UID differs from this
     * one, so the value must stay fixed.
     */
    private static final long serialVersionUID = 2864541778477142883L;

    private String avatar;
    private Long cid;
    /**
     * relShipWithClass and relationship are two separate Integer codes; neither is derived from
     * the other, and both stay null until set.
     */
    private Integer relShipWithClass;
    private Integer relationship;
    private String screenName;
    private String title;
    private Long uid;
    /**
     * visitNum is a boxed Integer, so arithmetic such as getVisitNum() + 1 throws
     * NullPointerException when it was never set.
     */
    private Integer visitNum;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Integer getRelShipWithClass() {
        return relShipWithClass;
    }

    public void setRelShipWithClass(Integer relShipWithClass) {
        this.relShipWithClass = relShipWithClass;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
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
