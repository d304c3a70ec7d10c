/*
 * Serializable bean of the account details kept after logout: uid, area code, phone, avatar, a
 * local avatar copy and gender.
 */
package com.dw.uc.dto;

import java.io.Serializable;

/**
 * 退出登录后保留的账号信息，用于登录页的"记住的账号"
 */
public class OfflineKeepUserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved instances readable after compatible field changes;
     * changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an unset uid reads as 0, unlike the nullable Long in SimpleUserInfo.
     */
    private long uid;
    private String areaCode;
    private String phone;
    private String avatar;
    private String avatarLocal;
    private String gender;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLocal() {
        return avatarLocal;
    }

    public void setAvatarLocal(String avatarLocal) {
        this.avatarLocal = avatarLocal;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
