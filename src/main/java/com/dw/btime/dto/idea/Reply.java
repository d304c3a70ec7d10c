/*
 * Holds one reply as plain data: its text, creation time and status, with uid and userName on one
 * side and uidTo and userToName on the other. It has getters and setters only.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class Reply extends BaseObject {
    private Long cid;
    private Date createTime;
    private String data;
    /**
     * replyTo and uidTo are separate values; setting one fills in neither the other nor
     * userToName.
     */
    private Long replyTo;
    private Long rid;
    private Integer status;
    private Long uid;
    private Long uidTo;
    /**
     * userName and userToName are plain strings stored beside uid and uidTo. Nothing here checks
     * that a name matches its id, and a name may be null while its id is set.
     */
    private String userName;
    private String userToName;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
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

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToName() {
        return userToName;
    }

    public void setUserToName(String userToName) {
        this.userToName = userToName;
    }
}
