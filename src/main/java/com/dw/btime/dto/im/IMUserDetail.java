/*
 * Holds a fuller user profile than IMUser: the same basic fields plus description, location, tag,
 * source, user birth date, a baby list and a list of posts. It extends BaseObject and declares its
 * own serialVersionUID. Its accessors only read and replace fields, and the list setters keep the
 * caller's list itself.
 */
package com.dw.btime.dto.im;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.msg.MsgPostData;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMUserDetail extends BaseObject {
    /**
     * This value must stay the same for IMUserDetail objects serialized earlier to load.
     */
    private static final long serialVersionUID = 4177140026070408615L;

    private String avatar;
    private Date babyBirth;
    /**
     * babyList and postDataList are stored by reference, so later changes to the passed list show
     * through the getter, and a null list stays null rather than becoming empty.
     */
    private List<BabyData> babyList;
    private Integer babyType;
    private String des;
    private String gender;
    private String location;
    private List<MsgPostData> postDataList;
    /**
     * qbb6Url is kept exactly as given, with no URL checking.
     */
    private String qbb6Url;
    private String screenName;
    /**
     * source is a boxed Integer, and unboxing it when null throws NullPointerException.
     */
    private Integer source;
    private String tag;
    private Long uid;
    /**
     * userBirth and babyBirth are both mutable Date instances returned as they are, so callers
     * that edit them change this object.
     */
    private Date userBirth;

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

    public List<BabyData> getBabyList() {
        return babyList;
    }

    public void setBabyList(List<BabyData> babyList) {
        this.babyList = babyList;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<MsgPostData> getPostDataList() {
        return postDataList;
    }

    public void setPostDataList(List<MsgPostData> postDataList) {
        this.postDataList = postDataList;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Date getUserBirth() {
        return userBirth;
    }

    public void setUserBirth(Date userBirth) {
        this.userBirth = userBirth;
    }
}
