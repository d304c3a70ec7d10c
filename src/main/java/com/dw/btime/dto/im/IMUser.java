/*
 * Carries a user's profile fields, namely avatar, names, gender, baby data and uid, as a
 * serializable bean with plain accessors.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMUser implements Serializable {
    /**
     * Changing this number stops Java serialization from reading IMUser data written earlier.
     */
    private static final long serialVersionUID = 6290243901893092548L;

    private String avatar;
    /**
     * babyBirth is a mutable Date, and the getter hands back the same instance, so changing that
     * instance alters this object too.
     */
    private Date babyBirth;
    private Integer babyType;
    /**
     * gender is a free String, not a code, so this class accepts any value, including null.
     */
    private String gender;
    private String nickname;
    private String screenName;
    private Long uid;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
