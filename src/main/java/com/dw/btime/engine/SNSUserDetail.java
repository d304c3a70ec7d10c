/*
 * Holds one social-network user's profile as plain fields, each with a getter and setter. Nothing
 * is checked, parsed or defaulted beyond Java's own defaults. A new instance therefore has null
 * strings and dates, type 0 and geoEnabled false. Callers fill it field by field and read back
 * exactly what they stored.
 */
package com.dw.btime.engine;

import java.util.Date;

public class SNSUserDetail {
    private String openId;
    private String unionid;
    /**
     * Stored as given; this class attaches no meaning to the number, and it stays 0 until setType
     * is called.
     */
    private int type;
    private String avatar;
    private String email;
    /**
     * A mutable Date kept by reference: getBirthday returns the very object passed to setBirthday,
     * so changing that object later changes this profile too.
     */
    private Date birthday;
    private String province;
    private String city;
    private String location;
    /**
     * Primitive flag, so it reads false rather than null when never set.
     */
    private boolean geoEnabled;
    private String gender;
    private String screenName;  //昵称
    private String name;        //真实姓名
    private String desc;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(boolean geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
