/*
 * Carries one quick-like record as five nullable fields: three Long ids (actid, id, owner), the
 * owner's name and an Integer type. Each setter stores its argument as is, and each getter returns
 * it unchanged.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class QuickLike implements Serializable {
    private static final long serialVersionUID = 3984724343756628328L;

    private Long actid;
    private Long id;
    private Long owner;
    private String ownerName;
    /**
     * Integer, so unboxing it into an int throws NullPointerException when the server left it out.
     */
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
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
}
