/*
 * Describes one room, with its creator, size, type and text settings, as a serializable bean with
 * plain field accessors. It carries the same fields as Room plus process and userRoomSaved, but
 * holds creationDate as a Date where Room uses a Long, so moving data between the two types needs
 * a conversion.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMRoom implements Serializable {
    /**
     * Changing this value makes Java serialization reject IMRoom data written with the old one.
     */
    private static final long serialVersionUID = 1781377546815725044L;

    private String avatar;
    private Long createdBy;
    private Date creationDate;
    private String name;
    private Integer process;
    /**
     * roomId is a boxed Long, so match rooms with equals, not ==.
     */
    private Long roomId;
    /**
     * size is an Integer while capacity is a String, so comparing them needs capacity parsed
     * first, and unboxing a null size throws NullPointerException.
     */
    private Integer size;
    private Integer type;
    /**
     * userRoomSaved is an Integer code rather than a Boolean, and this class puts no limit on the
     * numbers it can hold.
     */
    private Integer userRoomSaved;
    private String capacity;
    private String description;
    private String location;
    private String notice;
    private String secret;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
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

    public Integer getUserRoomSaved() {
        return userRoomSaved;
    }

    public void setUserRoomSaved(Integer userRoomSaved) {
        this.userRoomSaved = userRoomSaved;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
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

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
