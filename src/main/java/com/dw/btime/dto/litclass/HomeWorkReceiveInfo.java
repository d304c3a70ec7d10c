/*
 * Describes one homework receiver as a serializable value: the ids actid, cid and sid, completion
 * and remark statuses, a remind value, the Student object, a submit time and a submitter title.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class HomeWorkReceiveInfo implements Serializable {
    private Long actid;
    private Long cid;
    private Integer completeStatus;
    private Integer remarkStatus;
    private Integer remind;
    /**
     * sid is stored beside student and nothing ties it to that object, so changing one does not
     * update the other.
     */
    private Long sid;
    private Student student;
    /**
     * A Date held by reference; mutating that Date after setting it also changes what this object
     * returns.
     */
    private Date submitTime;
    /**
     * The field and its accessors use the spelling submiter, so bean tools that derive names from
     * getters expose the property as submiterTitle.
     */
    private String submiterTitle;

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

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public Integer getRemarkStatus() {
        return remarkStatus;
    }

    public void setRemarkStatus(Integer remarkStatus) {
        this.remarkStatus = remarkStatus;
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

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public String getSubmiterTitle() {
        return submiterTitle;
    }

    public void setSubmiterTitle(String submiterTitle) {
        this.submiterTitle = submiterTitle;
    }
}
