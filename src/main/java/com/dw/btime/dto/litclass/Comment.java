/*
 * Holds one comment as serializable wrapper and String fields with plain accessors: an actid, its
 * owner's id, name and type, an optional reply target with its name, the text and a type code.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
    private Long actid;
    private Date createTime;
    private Long id;
    /**
     * owner is a Long while replyto is a String, so the two cannot be compared directly without
     * converting one of them.
     */
    private Long owner;
    private String ownerName;
    private Integer ownerType;
    /**
     * replyto and replytoName are set separately; nothing keeps the name in step with replyto, and
     * both stay null until set.
     */
    private String replyto;
    private String replytoName;
    private String text;
    /**
     * A nullable Integer code with no range checked here.
     */
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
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

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public String getReplyto() {
        return replyto;
    }

    public void setReplyto(String replyto) {
        this.replyto = replyto;
    }

    public String getReplytoName() {
        return replytoName;
    }

    public void setReplytoName(String replytoName) {
        this.replytoName = replytoName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
