/*
 * Serializable record with its own id, an actid link, an owner id and name, and two integer codes.
 * Every value is boxed, so each can be null, and nothing checks that ownerName matches owner.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class QuickLike implements Serializable {
    private Long actid;
    private Long id;
    private Long owner;
    private String ownerName;
    /**
     * Integer code kept apart from type; the two are stored independently.
     */
    private Integer ownerType;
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

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
