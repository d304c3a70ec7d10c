/*
 * Holds eight independent display and id fields with plain accessors. Unlike Relative, it uses a
 * lowercase bid, has no creation or visit fields and does not extend BaseObject.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class RelativeInfo implements Serializable {
    private static final long serialVersionUID = 4147962851813540685L;

    private String avatar;
    private String babyName;
    /**
     * Boxed Long. Code that unboxes it, for example to compare it with a primitive long, must
     * check for null first or it throws NullPointerException.
     */
    private Long bid;
    private String gender;
    private String nickName;
    /**
     * Uses the same boxed Integer type as the relationship field in Relative and
     * InvitationRelative, so a value read from one can be set on the others directly.
     */
    private Integer relationship;
    private String rsName;
    private String title;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public String getRsName() {
        return rsName;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
