/*
 * Holds one answer record: a Long aid, author uid, baby birthday and type, createTime, status and
 * a list of ContentData blocks. The content arrives as a list rather than a single string, and
 * getContentDatas returns that list itself, so callers iterate it in stored order and share any
 * changes made to it.
 */
package com.dw.btime.dto.msg.idea;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IdeaAnswer extends BaseObject {
    private static final long serialVersionUID = 1052707937280214850L;

    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    /**
     * May be null or empty; check both before reading the first block, or get(0) throws.
     */
    private List<ContentData> contentDatas;
    private Date createTime;
    private Integer status;
    private Long uid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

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

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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
