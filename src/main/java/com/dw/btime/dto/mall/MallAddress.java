/*
 * Wraps one stored record: an id, a uid, a default flag, a status code, create and update
 * timestamps, and a text payload in jsonData. Getters and setters pass values through unchanged.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallAddress implements Serializable {
    private Date    createTime;
    private Long    id;
    /**
     * This is a Boolean rather than a boolean, so the flag has three states; unboxing a null in a
     * condition throws NullPointerException.
     */
    private Boolean isDefault;
    /**
     * Kept as raw text; this class never parses it, so its format is set by whoever writes it.
     */
    private String  jsonData;
    private Integer status;
    private Long    uid;
    private Date    updateTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
