/*
 * Carries one message entry with user ids, content, room title, status codes and timing as a
 * serializable bean whose accessors only read and write fields. The timing comes in two shapes:
 * addTime is a Date while updateTime is a raw Long, so code that sorts or compares the two must
 * convert one side itself.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMMessageCollection implements Serializable {
    /**
     * Readers of serialized objects match on this value, and altering it breaks loading of data
     * written under the old number.
     */
    private static final long serialVersionUID = 8131104590738623615L;

    private Date addTime;
    private String avatar;
    private String content;
    /**
     * fromUid and uid are both Long ids on the same entry, so compare them with equals, since ==
     * on boxed Long tests identity.
     */
    private Long fromUid;
    private Long mid;
    private String roomTitle;
    private String screenName;
    /**
     * status and type are boxed Integer codes, and unboxing a null one, as in a switch or an int
     * assignment, throws NullPointerException.
     */
    private Integer status;
    private Integer type;
    private Long uid;
    private Long updateTime;

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getFromUid() {
        return fromUid;
    }

    public void setFromUid(Long fromUid) {
        this.fromUid = fromUid;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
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

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
