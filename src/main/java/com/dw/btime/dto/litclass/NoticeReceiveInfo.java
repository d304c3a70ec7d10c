/*
 * Combines several identifiers, a receive time, integer codes and an embedded Student into one
 * receiver entry. Every field is nullable and set on its own, and nothing checks that sid or cid
 * agree with the values inside student.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class NoticeReceiveInfo implements Serializable {
    private Long actid;
    private Long cid;
    /**
     * Stored by reference; java.util.Date is mutable, so changing the passed Date later also
     * changes this record.
     */
    private Date receiveTime;
    private String receiverTitle;
    private Integer remind;
    private Long sid;
    private Integer status;
    /**
     * Full Student object nested beside the bare sid and cid fields; the two copies are never
     * compared.
     */
    private Student student;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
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

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }
}
