/*
 * Holds one comment as plain data: its text, counters, state flags and the replies under it, with
 * getter and setter pairs and no logic of its own. Every field is a boxed type or an object
 * reference, so any of them is null until it is set.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class Comment extends BaseObject {
    /**
     * The identifier fields aid, cid, qid and uid are stored as boxed Long values; this class
     * never checks or fills them in.
     */
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    private Date createTime;
    private String data;
    /**
     * likeNum and liked are stored separately, and setting one does not change the other, so code
     * that records a like must update both.
     */
    private Integer likeNum;
    private Boolean liked;
    private Long qid;
    /**
     * replyList and replyNum are independent: replyNum is not computed from the list, and nothing
     * here keeps it equal to replyList.size().
     */
    private List<Reply> replyList;
    private Integer replyNum;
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

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * Returns the boxed Boolean as stored, so a test written as if (c.getLiked()) throws
     * NullPointerException when the value was never set.
     */
    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    /**
     * Stores the given list reference as it is, so later changes made through that list show up in
     * this comment.
     */
    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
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
