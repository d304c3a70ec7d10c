package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgCommunityFollow implements Serializable {
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 2886368458834523544L;

    /**
     * java.util.Date is mutable and is stored and returned as the same object, so changes the
     * caller makes to it show up here; the same holds for followTime.
     */
    private Date babyBirthday;
    private Integer babyType;
    private Date followTime;
    private Long followUid;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Date getFollowTime() {
        return followTime;
    }

    public void setFollowTime(Date followTime) {
        this.followTime = followTime;
    }

    public Long getFollowUid() {
        return followUid;
    }

    public void setFollowUid(Long followUid) {
        this.followUid = followUid;
    }
}
