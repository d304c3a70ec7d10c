/*
 * Holds one reply as a plain bean. Each field is a boxed type or a reference, so a value the
 * server leaves out reads back as null rather than a default such as 0 or false. Every getter
 * returns the stored reference and every setter overwrites it, with no checks and no copying.
 */
package com.dw.btime.dto.msg.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IdeaReply extends BaseObject {
    /**
     * Fixing the number keeps the serialized form matching this class when members are added;
     * without it, Java derives the number from the class shape.
     */
    private static final long serialVersionUID = 2190935632077240097L;

    private Date babyBirthday;
    private Integer babyType;
    private Date createTime;
    private String data;
    private Long rid;
    private Long uid;
    private Long uidTo;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }
}
