/*
 * Serializable record for one relative in a share list: two ids, a display title and name, an
 * avatar, a relationship code, a baby order, a rights code and a bound flag. Every field is a
 * wrapper type, so an unset value stays null rather than defaulting to zero or false, and callers
 * must check for null before unboxing.
 */
package com.dw.btime.dto.hardware.bind;

import java.io.Serializable;

public class HDShareRelative implements Serializable{
    private static final long serialVersionUID = 2765509554452505552L;
    private Long bid;
    private Long uid;
    private String title;
    /**
     * Numeric rights code kept as an Integer, so an unset value is null and auto-unboxing it
     * throws NullPointerException.
     */
    private Integer right;
    private Integer relationship;
    private String rsName;
    private Integer babyOrder;
    private String avatar;
    /**
     * The accessors are named getIsBinded and setIsBinded, so accessor-based mappers expose this
     * as a property named isBinded; renaming either method changes that name.
     */
    private Boolean isBinded;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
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

    public Integer getBabyOrder() {
        return babyOrder;
    }

    public void setBabyOrder(Integer babyOrder) {
        this.babyOrder = babyOrder;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getIsBinded() {
        return isBinded;
    }

    public void setIsBinded(Boolean isBinded) {
        this.isBinded = isBinded;
    }
}
