/*
 * Holds a comment record: id, itemId and itemType, author uid, baby birthday and type, text data,
 * likeNum, liked, replyNum and status. It has MsgComment's fields without pid and replyList, and
 * implements Serializable directly instead of extending BaseObject, so code handling both must
 * convert field by field.
 */
package com.dw.btime.dto.msg.community;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgParentTaskComment implements Serializable {
    /**
     * Serialization compares this value, so changing it stops earlier serialized copies from being
     * read back.
     */
    private static final long serialVersionUID = 3283054143692141898L;

    /**
     * babyBirthday is a mutable Date held by reference; copy it before changing it if this record
     * must keep its value.
     */
    private Date babyBirthday;
    private Integer babyType;
    private Date createTime;
    private String data;
    private Long id;
    private Long itemId;
    private Integer itemType;
    private Integer likeNum;
    private Boolean liked;
    /**
     * replyNum is only a count; no reply objects are carried with this class, so the replies
     * themselves are not reachable through it.
     */
    private Integer replyNum;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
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
