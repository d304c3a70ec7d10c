/*
 * Carries one user's profile as sixteen fields, from avatar and displayName to several counters
 * and the uid, on top of BaseObject. Each getter returns the stored field and each setter replaces
 * it, with no checks or conversion.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class PregnantUser extends BaseObject {
    private String avatar;
    /**
     * The Date is kept by reference, so a caller that later mutates the instance it passed to
     * setBabyBirth also changes this object.
     */
    private Date babyBirth;
    private Integer babyType;
    /**
     * collectNum, fansNum, followNum and postNum are boxed Integers. They stay null until set, and
     * unboxing a null one into an int throws NullPointerException.
     */
    private Integer collectNum;
    private String displayName;
    private Integer fansNum;
    private Integer followNum;
    /**
     * gender is a String, unlike the Integer babyType and relation, so compare it with equals
     * rather than ==.
     */
    private String gender;
    /**
     * level is a Long and levelName is a separate String; nothing here keeps the two in step when
     * one of them changes.
     */
    private Long level;
    private String levelName;
    private String location;
    private Integer postNum;
    private Integer relation;
    /**
     * A Boolean, so getSelected may return null; test it with Boolean.TRUE.equals rather than
     * unboxing it.
     */
    private Boolean selected;
    private Long uid;
    private String userDesc;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBabyBirth() {
        return babyBirth;
    }

    public void setBabyBirth(Date babyBirth) {
        this.babyBirth = babyBirth;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Integer getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(Integer collectNum) {
        this.collectNum = collectNum;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getFansNum() {
        return fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }
}
