/*
 * Serializable bean for a view range: id, name, status, bid, uid, a list of uids and an update
 * time. Each is nullable.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ActivityViewRange implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 7022730763355090066L;

    private Long bid;
    private Long id;
    private String name;
    /**
     * Boxed Integer; compare it with equals, or unbox it after a null check.
     */
    private Integer status;
    private Long uid;
    /**
     * The list here and the Date below are returned and stored by reference, so a caller that
     * modifies them modifies this object too.
     */
    private List<Long> uidList;
    private Date updateTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public List<Long> getUidList() {
        return uidList;
    }

    public void setUidList(List<Long> uidList) {
        this.uidList = uidList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
