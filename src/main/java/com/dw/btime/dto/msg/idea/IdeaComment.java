/*
 * Holds one comment record with a Long cid, author uid, baby birthday and type, createTime, status
 * and its text in a single data string. Unlike IdeaAnswer, the content here is one String, not a
 * list of ContentData blocks.
 */
package com.dw.btime.dto.msg.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IdeaComment extends BaseObject {
    private static final long serialVersionUID = 1677567113169884482L;

    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    /**
     * createTime is a mutable Date stored by reference; calling setTime on the returned object
     * changes this comment too.
     */
    private Date createTime;
    private String data;
    /**
     * status is a raw Integer code with no constants defined in this class; unboxing it when unset
     * throws NullPointerException.
     */
    private Integer status;
    private Long uid;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
}
