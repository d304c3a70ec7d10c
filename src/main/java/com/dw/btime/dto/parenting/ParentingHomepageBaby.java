/*
 * Holds one baby's homepage profile: avatar and default avatar strings, nickname, birthday, type
 * code and bid, in a Serializable class.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;

public class ParentingHomepageBaby implements Serializable {
    private String avatar;
    private Integer babyType;
    private Long bid;
    /**
     * birthday is a mutable java.util.Date returned as the stored instance, so changing the
     * returned object changes this one.
     */
    private Date birthday;
    private String defAvatar;
    private String nickName;
    /**
     * forceContent is public and has no accessor pair, so it is read and written directly as a
     * field.
     */
    public String forceContent;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getDefAvatar() {
        return defAvatar;
    }

    public void setDefAvatar(String defAvatar) {
        this.defAvatar = defAvatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
