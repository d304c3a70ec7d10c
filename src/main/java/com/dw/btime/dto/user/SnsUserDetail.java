/*
 * Holds the profile of a social-network user: avatar url, nickname, city, province, a gender and a
 * type code, open and union ids, and a raw JSON string. All fields are nullable and set as
 * received, with no checks or parsing.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class SnsUserDetail implements Serializable {
    private static final long serialVersionUID = 3324727452995838957L;

    private String avatarUrl;
    private String city;
    /**
     * gender and type are boxed codes, so they are null when absent and throw NullPointerException
     * if unboxed into an int.
     */
    private Integer gender;
    /**
     * The JSON is kept as text; nothing here parses or validates it.
     */
    private String jsonData;
    private String nickName;
    private String openID;
    private String province;
    private Integer type;
    private String unionID;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }
}
