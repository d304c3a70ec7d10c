/*
 * Serializable bean of a user's account and profile fields, plus a hand-written Parcel format in
 * which writeToParcel and the Parcel constructor walk the same 22 fields in the same order. Boxed
 * fields go through writeValue and readValue so that null survives the round trip. Date fields
 * travel as epoch milliseconds, with -1 marking null.
 */
package com.dw.uc.dto;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户的基本信息(账号、资料)，UserData在此基础上加宝宝等信息
 */
public class UserBasicData implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long uid;
    private String screenName;
    private String avatar;
    private String gender;
    private Date birthday;
    private String phone;
    private String areaCode;
    private String email;
    private String pwd;
    private String location;
    private String province;
    private String city;
    private String des;
    private Integer status;
    private Boolean geoEnabled;
    private Long usedSpace;
    private Long maxSpace;
    private Date regTime;
    private Date lastLogin;
    private Integer regAppid;
    private String regDeviceid;
    private String trackinfo;

    /**
     * Public no-argument constructor kept beside the protected Parcel one, so plain construction
     * with setters stays possible.
     */
    public UserBasicData() {
    }

    public Long getUID() {
        return uid;
    }

    public void setUID(Long uid) {
        this.uid = uid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(Boolean geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Long getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(Long maxSpace) {
        this.maxSpace = maxSpace;
    }

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public Integer getRegAppid() {
        return regAppid;
    }

    public void setRegAppid(Integer regAppid) {
        this.regAppid = regAppid;
    }

    public String getRegDeviceid() {
        return regDeviceid;
    }

    public void setRegDeviceid(String regDeviceid) {
        this.regDeviceid = regDeviceid;
    }

    public String getTrackinfo() {
        return trackinfo;
    }

    public void setTrackinfo(String trackinfo) {
        this.trackinfo = trackinfo;
    }

    /**
     * 写入顺序必须与UserBasicData(Parcel)的读取顺序一致；Date以-1表示null
     */
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the boxed uid with its type so a null uid round-trips, which writeLong
        // could not do.
        dest.writeValue(this.uid);
        dest.writeString(this.screenName);
        dest.writeString(this.avatar);
        dest.writeString(this.gender);
        // A birthday of exactly -1 ms would also read back as null, since -1 is the null marker.
        dest.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
        dest.writeString(this.phone);
        dest.writeString(this.areaCode);
        dest.writeString(this.email);
        dest.writeString(this.pwd);
        dest.writeString(this.location);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.des);
        // status, geoEnabled, usedSpace and maxSpace use writeValue so their nulls survive, each
        // value carrying a type tag.
        dest.writeValue(this.status);
        dest.writeValue(this.geoEnabled);
        dest.writeValue(this.usedSpace);
        dest.writeValue(this.maxSpace);
        // regTime and lastLogin use the same -1 marker for null.
        dest.writeLong(this.regTime != null ? this.regTime.getTime() : -1);
        dest.writeLong(this.lastLogin != null ? this.lastLogin.getTime() : -1);
        dest.writeValue(this.regAppid);
        dest.writeString(this.regDeviceid);
        // A new field needs its write and its read at the same position in both methods; otherwise
        // every later read shifts onto the wrong field.
        dest.writeString(this.trackinfo);
    }

    /**
     * Reads back what writeToParcel wrote, strictly in the same order; being protected, a subclass
     * constructor can call it first and then read its own fields.
     */
    protected UserBasicData(Parcel in) {
        // The cast expects readValue to give a Long or null; with the two orders out of step it
        // throws ClassCastException here.
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.screenName = in.readString();
        this.avatar = in.readString();
        this.gender = in.readString();
        long tmpBirthday = in.readLong();
        // Example: 1500000000000 read here becomes new Date(1500000000000), while -1 becomes null.
        this.birthday = tmpBirthday == -1 ? null : new Date(tmpBirthday);
        this.phone = in.readString();
        this.areaCode = in.readString();
        this.email = in.readString();
        this.pwd = in.readString();
        this.location = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.des = in.readString();
        // The Integer and Boolean casts mirror the writeValue calls one for one.
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.geoEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.usedSpace = (Long) in.readValue(Long.class.getClassLoader());
        this.maxSpace = (Long) in.readValue(Long.class.getClassLoader());
        // regTime and lastLogin are read as longs in the order they were written, each -1 turning
        // back into null.
        long tmpRegTime = in.readLong();
        this.regTime = tmpRegTime == -1 ? null : new Date(tmpRegTime);
        long tmpLastLogin = in.readLong();
        this.lastLogin = tmpLastLogin == -1 ? null : new Date(tmpLastLogin);
        this.regAppid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.regDeviceid = in.readString();
        this.trackinfo = in.readString();
    }
}
