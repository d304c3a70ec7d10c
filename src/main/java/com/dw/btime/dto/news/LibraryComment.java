/*
 * Holds one comment as nullable fields with plain accessors and embeds a list of LibraryReply
 * objects alongside its own values. No method checks or links these values, so any agreement
 * between them is left to whoever fills the object.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class LibraryComment extends BaseObject {
    private Date babyBirthday;
    private Integer babyType;
    private Date createTime;
    private String data;
    private Long id;
    private Integer itemId;
    private Integer likeNum;
    /**
     * A Boolean, so it has three states: true, false, and null when not sent. Unboxing a null into
     * a boolean condition throws NullPointerException.
     */
    private Boolean liked;
    /**
     * Stored and returned by reference, so the list given to setReplyList is the same one
     * getReplyList hands back.
     */
    private List<LibraryReply> replyList;
    /**
     * Kept apart from replyList and not computed from it, so this count need not equal the list
     * size.
     */
    private Integer replyNum;
    private Long uid;
    private Integer itemType;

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

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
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

    public List<LibraryReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<LibraryReply> replyList) {
        this.replyList = replyList;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }
}
