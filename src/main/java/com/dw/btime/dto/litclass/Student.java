/*
 * Serializable snapshot of a Student: identifiers, name, gender, avatar, birthday, counters for
 * homework, notices and parents, parent data as a raw JSON string, and create and update times.
 * All fields start null and every setter only stores its argument, so no counter is derived from
 * another field; parentNum, for instance, is not computed from parentsJson.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class Student implements Serializable {
    private String avatar;
    /**
     * Mutable Date held by reference; later changes to the caller's object show up here.
     */
    private Date birthday;
    private Long cid;
    private Date createTime;
    /**
     * Gender is a free String here, unlike the Integer codes used elsewhere in the class.
     */
    private String gender;
    /**
     * Boxed flag; unboxing a null value into a boolean throws NullPointerException.
     */
    private Boolean hasComplemented;
    private Integer homeWorkNum;
    private String name;
    private Integer noticeNum;
    private Integer parentNum;
    /**
     * JSON text kept as a String; this class neither parses nor validates it.
     */
    private String parentsJson;
    private String secret;
    private Long sid;
    /**
     * Only setUpdateTime changes this value, so it does not move when other fields are set.
     */
    private Date updateTime;
    /**
     * Spelled relationship here while Parent uses relationShip, which gives the two classes
     * different bean property names.
     */
    private Integer relationship;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getHasComplemented() {
        return hasComplemented;
    }

    public void setHasComplemented(Boolean hasComplemented) {
        this.hasComplemented = hasComplemented;
    }

    public Integer getHomeWorkNum() {
        return homeWorkNum;
    }

    public void setHomeWorkNum(Integer homeWorkNum) {
        this.homeWorkNum = homeWorkNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(Integer noticeNum) {
        this.noticeNum = noticeNum;
    }

    public Integer getParentNum() {
        return parentNum;
    }

    public void setParentNum(Integer parentNum) {
        this.parentNum = parentNum;
    }

    public String getParentsJson() {
        return parentsJson;
    }

    public void setParentsJson(String parentsJson) {
        this.parentsJson = parentsJson;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }
}
