/*
 * Records a user's entry in one message group: Long ids bid, cid, gid and uid, a groupType and
 * status code, a createDate and an updateTime, plus the display fields documented below. All
 * fields are independent and unchecked; the class neither derives unreadCount nor keeps des in
 * step with any message list, so whoever fills it must set them together.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class UserMsgGroupInfo implements Serializable {
    private static final long serialVersionUID = 2407830931858451676L;

    private Long bid;
    private Long cid;
    /**
     * createDate is a java.util.Date while updateTime is a Long, so comparing or sorting by the
     * two first needs converting them to a common type, for example with Date.getTime().
     */
    private Date createDate;
    private Long gid;
    private Integer groupType;
    private Integer status;
    private Long uid;
    private Long updateTime;
    /** the group's name, as the message list shows it */
    private String title;
    /** the text of the group's newest message */
    private String des;
    /** how many of the group's messages the user has not read */
    private Integer unreadCount;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    /**
     * groupType and status are raw Integer codes with no constants defined here; compare them with
     * equals, not ==.
     */
    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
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

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Returns null when no count was set; handle that case before doing arithmetic, since unboxing
     * null throws NullPointerException.
     */
    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
