/*
 * Serializable record for a Teacher: identifiers, display name and avatar, job and subject
 * strings, an order value, status and right codes, visit counters, and create, update and visit
 * times. Like Parent it carries cid, classOrder, inviter, right, status, uid, visitNum and
 * visitTime, but its own id field is tid. No field is derived from another, and every setter
 * stores its argument unchanged.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class Teacher implements Serializable {
    private String avatar;
    private Long cid;
    private Integer classOrder;
    /**
     * Creation and update times are independent; neither setter touches the other one or
     * visitTime.
     */
    private Date createTime;
    private Long inviter;
    /**
     * Stored as a plain String; nothing here ties it to a TeacherJob entry.
     */
    private String job;
    private String name;
    /**
     * Integer code that is null until set; the class gives it no meaning.
     */
    private Integer right;
    private Integer status;
    /**
     * Also a plain String; no link to TeacherSubject is enforced.
     */
    private String subject;
    private Long tid;
    private Long uid;
    private Date updateTime;
    /**
     * Counter held as Integer; it reads null, not zero, before setVisitNum runs.
     */
    private Integer visitNum;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getInviter() {
        return inviter;
    }

    public void setInviter(Long inviter) {
        this.inviter = inviter;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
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
