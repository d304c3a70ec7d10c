/*
 * Serializable record for a Parent, holding identifiers, display data, an order value, status and
 * right codes, and visit counters with a last-visit time. Every field is a boxed type or reference
 * that starts null, and each setter only replaces the stored value. The class keeps no rules
 * between fields, so visitNum and visitTime, for example, can change independently.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class Parent implements Serializable {
    private String avatar;
    private Long cid;
    private Integer classOrder;
    private Long inviter;
    private String nickName;
    /**
     * Plain String with no format check; getPhoneNum returns whatever was set.
     */
    private String phoneNum;
    private Long pid;
    /**
     * Spelled relationShip here, so the bean property name derived from getRelationShip differs
     * from Student's relationship.
     */
    private Integer relationShip;
    private Integer right;
    private String rsName;
    private Long sid;
    private Integer status;
    private Long uid;
    /**
     * Counter stored as Integer; nothing increments it here, and it is null rather than zero until
     * it is set.
     */
    private Integer visitNum;
    /**
     * Mutable Date kept by reference, so changing the caller's Date afterwards also changes this
     * value.
     */
    private Date visitTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Integer getClassOrder() {
        return classOrder;
    }

    public void setClassOrder(Integer classOrder) {
        this.classOrder = classOrder;
    }

    public Long getInviter() {
        return inviter;
    }

    public void setInviter(Long inviter) {
        this.inviter = inviter;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Integer getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(Integer relationShip) {
        this.relationShip = relationShip;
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

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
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
