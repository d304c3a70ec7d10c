/*
 * Serializable holder of notice data: two counts, a status code, an owner avatar string, a
 * description and a push flag. No method relates these values to one another, so each getter
 * returns exactly what its setter last stored, or null.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class NoticeData implements Serializable {
    private Integer allNum;
    private String ownerAvatar;
    private Integer receiveNum;
    private Integer status;
    /**
     * Boxed flag: null is distinct from false, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean pushToIM;
    private String des;

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public Integer getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(Integer receiveNum) {
        this.receiveNum = receiveNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getPushToIM() {
        return pushToIM;
    }

    public void setPushToIM(Boolean pushToIM) {
        this.pushToIM = pushToIM;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
