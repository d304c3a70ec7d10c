/*
 * Serializable bean for one comment on an activity, linked by actid. It carries an id, owner and
 * ownerName, a type, the text, replyto with replytoName, and a creation time.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Comment implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 851154841531439640L;

    private Long actid;
    /**
     * Date is mutable and is returned as stored; change a copy to leave the comment untouched.
     */
    private Date createTime;
    /**
     * Long id; compare it with equals, since == on Long only matches cached values from -128 to
     * 127.
     */
    private Long id;
    /**
     * owner is a Long while replyto is a String, so comparing the two needs a conversion first.
     */
    private Long owner;
    private String ownerName;
    private Integer type;
    private String replyto;
    private String replytoName;
    private String text;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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
}
