/*
 * Holds basic user profile data and is Serializable. Two pairs of fields fall back on each other:
 * screenName with displayName, and babyBirthday with babyBirth. Each getter in a pair returns the
 * other field when its own is empty. The setters write only their own field, so the pair is never
 * synchronised on write.
 */
package com.dw.btime.dto.user;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class BaseUser implements Serializable {
    private Long uid;
    private String gender;
    private String screenName;
    private String displayName;
    private String avatar;
    private String location;
    /**
     * Per its comment, 0 marks a pregnant user and 1 a baby. As an Integer it can also be null.
     */
    private Integer babyType;       //0 为孕妇，1为宝宝
    private Date babyBirthday;      //两个都写，备用
    private Date babyBirth;
    private String userDesc;
    private Long level;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getScreenName() {
        // TextUtils.isEmpty is true for both null and "". For example, screenName "" with
        // displayName "Ann" returns "Ann". When both are empty, the other field comes back
        // unchanged, which may be null or "".
        if (TextUtils.isEmpty(screenName)) {
            return displayName;
        }
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getDisplayName() {
        // This mirrors getScreenName. A display name that is null or "" yields screenName instead.
        if (TextUtils.isEmpty(displayName)) {
            return screenName;
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Date getBabyBirthday() {
        // Only null triggers the fallback here. When both dates are set, each getter returns its
        // own field, even if the two dates differ.
        if (babyBirthday == null) {
            return babyBirth;
        }
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Date getBabyBirth() {
        // This mirrors getBabyBirthday: a null babyBirth yields babyBirthday. If both are null, it
        // returns null.
        if (babyBirth == null) {
            return babyBirthday;
        }
        return babyBirth;
    }

    public void setBabyBirth(Date babyBirth) {
        this.babyBirth = babyBirth;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }
}
