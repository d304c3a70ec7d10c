/*
 * Holds one user message, with fromUser and toUser ids, content, type and timing, as a
 * serializable bean with plain accessors.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMUserMessage implements Serializable {
    /**
     * Changing this number prevents reading back IMUserMessage objects serialized under the old
     * value.
     */
    private static final long serialVersionUID = 2571141671016245065L;

    private String content;
    /**
     * creationDate is a Long rather than a Date.
     */
    private Long creationDate;
    /**
     * fromUser and toUser are boxed Long ids, so to check them against a given user id, compare
     * with equals, not ==.
     */
    private Long fromUser;
    private Long mid;
    private Integer postProc;
    private Long toUser;
    private Integer type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Long getFromUser() {
        return fromUser;
    }

    public void setFromUser(Long fromUser) {
        this.fromUser = fromUser;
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

    public Long getToUser() {
        return toUser;
    }

    public void setToUser(Long toUser) {
        this.toUser = toUser;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
