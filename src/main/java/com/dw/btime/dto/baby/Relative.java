/*
 * Describes one relative record: three Long ids, relationship and right values, display text, and
 * visit counters and times. Extending BaseObject adds the log tracking info and algorithm id,
 * giving thirteen properties in all. No method combines or checks them.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Relative extends BaseObject {
    /**
     * Changing this value makes previously serialized Relative instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4008310686010864647L;

    private String avatar;
    /**
     * The uppercase field names match their accessors getBID, getID and getUID. They are boxed, so
     * a missing id reads as null, not 0.
     */
    private Long BID;
    private Date createTime;
    private Long ID;
    private Integer relationship;
    private Integer right;
    private String rsName;
    private String title;
    private Long UID;
    private Integer visitNum;
    /**
     * createTime and visitTime are mutable java.util.Date objects, stored and returned by
     * reference. A caller that changes one changes this record too.
     */
    private Date visitTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getBID() {
        return BID;
    }

    public void setBID(Long BID) {
        this.BID = BID;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public String getRsName() {
        return rsName;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUID() {
        return UID;
    }

    public void setUID(Long UID) {
        this.UID = UID;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public Date getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(Date visitTime) {
        this.visitTime = visitTime;
    }
}
