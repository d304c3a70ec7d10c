/*
 * Holds one reply as a Serializable bean of nullable fields with plain getters and setters. It
 * implements Serializable directly rather than extending a base type. Every field type it uses
 * (boxed numbers, String and Date) is itself serializable, so an instance can be written whole
 * with Java serialization.
 */
package com.dw.btime.dto.news;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes that number and stops earlier serialized copies from being read.
 */
public class LibraryReply implements Serializable {
    private Long commentId;
    private Date createTime;
    private String data;
    private Long id;
    private Integer itemId;
    private Integer itemType;
    private Long replyTo;
    private Integer status;
    private Long uid;
    private Long uidTo;
    /**
     * userName and userToName sit next to uid and uidTo, but nothing here keeps the pairs
     * consistent; each setter changes only its own field.
     */
    private String userName;
    private String userToName;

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
