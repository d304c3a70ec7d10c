/*
 * Serializable bean of uid, status and phone; the boxed types stay null when a value is absent
 * instead of defaulting to 0.
 */
package com.dw.uc.dto;

import java.io.Serializable;

/**
 * 用户信息中常用的几项(与UserData的json字段同名，可直接从用户json解析)
 */
public class SimpleUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long uid;
    private Integer status;
    private String phone;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
