/*
 * Holds one message posted in a room, with author and room ids, content, timing and status codes,
 * as a serializable bean with plain accessors.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMRoomMessage implements Serializable {
    /**
     * Altering this number breaks reading back IMRoomMessage objects serialized before the change.
     */
    private static final long serialVersionUID = 7610520702089051022L;

    /**
     * atMe is a boxed Boolean, so a test like if (msg.getAtMe()) throws NullPointerException when
     * it is null, while Boolean.TRUE.equals(msg.getAtMe()) does not.
     */
    private Boolean atMe;
    private String content;
    private Long createdBy;
    /**
     * creationDate is a Long here rather than a Date, so callers build any Date from it
     * themselves.
     */
    private Long creationDate;
    private Long mid;
    private Integer postProc;
    /**
     * roomId is the same kind of Long id used on IMRoom and Room, so match it with equals.
     */
    private Long roomId;
    private Integer status;
    private Integer type;

    public Boolean getAtMe() {
        return atMe;
    }

    public void setAtMe(Boolean atMe) {
        this.atMe = atMe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getPostProc() {
        return postProc;
    }

    public void setPostProc(Integer postProc) {
        this.postProc = postProc;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
