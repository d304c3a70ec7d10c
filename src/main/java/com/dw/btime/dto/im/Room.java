/*
 * Describes a room with the same fields IMRoom has, minus process and userRoomSaved, as a
 * serializable bean with plain accessors. creationDate is a Long here while IMRoom stores it as a
 * Date, so copying between the two types needs a conversion.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Room implements Serializable {
    /**
     * Java serialization checks this value, so it must stay fixed for Room data written earlier to
     * load.
     */
    private static final long serialVersionUID = 8487144619623128430L;

    private String avatar;
    /**
     * capacity is a String while size is an Integer, so comparing the two needs capacity parsed,
     * and a non-numeric capacity makes Integer.parseInt throw NumberFormatException.
     */
    private String capacity;
    private Long createdBy;
    private Long creationDate;
    private String description;
    private String location;
    private String name;
    private String notice;
    /**
     * roomId is a boxed Long, so compare rooms with equals, not ==.
     */
    private Long roomId;
    private String secret;
    private Integer size;
    /**
     * type is a boxed Integer code, and unboxing it when null throws NullPointerException.
     */
    private Integer type;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
