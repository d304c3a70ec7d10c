/*
 * Holds one reply: its id, the commentId it belongs to, the itemId and itemType, the author uid
 * and userName, the target uidTo and userToName, a replyTo value, text data and status. Both names
 * are carried in the record next to their ids, and nothing here checks that uid matches userName
 * or that uidTo matches userToName.
 */
package com.dw.btime.dto.msg.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgReply extends BaseObject {
    private static final long serialVersionUID = 6658878848732965889L;

    private Date babyBirthday;
    private Integer babyType;
    /**
     * commentId ties the reply to a comment only by value; this class holds no reference to the
     * comment object.
     */
    private Long commentId;
    private Date createTime;
    private String data;
    private Long id;
    private Integer itemId;
    private Integer itemType;
    /**
     * replyTo is kept apart from uidTo; the code sets and reads them independently, so neither is
     * derived from the other.
     */
    private Long replyTo;
    private Integer status;
    private Long uid;
    /**
     * uidTo and userToName may both be null, so display code must handle a reply that has no
     * target.
     */
    private Long uidTo;
    private String userName;
    private String userToName;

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

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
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

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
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

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToName() {
        return userToName;
    }

    public void setUserToName(String userToName) {
        this.userToName = userToName;
    }
}
