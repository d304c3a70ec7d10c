/*
 * Models one comment on a task: uid, bid, baby type and birthday, a list of ContentData blocks,
 * like state and count, status and local codes, a String taskId, and creation and update times.
 * Each of the thirteen fields has a plain getter and setter, and no method keeps related fields
 * such as liked and likeNum in step.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

public class PtInteractionTaskComment extends BaseObject {
    /**
     * The three Date fields are mutable and returned as the stored instances, so a caller changing
     * a returned Date changes this comment.
     */
    private Date babyBirthday;
    private Integer babyType;
    private List<ContentData> contentDatas;
    private Date createTime;
    private Long id;
    private Integer likeNum;
    /**
     * liked is a Boolean that may be null, so unboxing it while unset throws NullPointerException.
     */
    private Boolean liked;
    private Integer local;
    private Integer status;
    /**
     * taskId is a String here, while id, uid and bid are Long; PtInteractionTaskDoneParam uses the
     * same String type for its taskId.
     */
    private String taskId;
    private Long uid;
    private Date updateTime;
    private Long bid;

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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
