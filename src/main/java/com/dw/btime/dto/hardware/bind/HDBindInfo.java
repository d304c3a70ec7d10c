/*
 * Carries a bind record on top of HDBaseObj: the user ids uid, adminUid and hdUid, a bid, the
 * device fields deviceId, deviceSn, deviceType and productId, plus permission, status, updateTime,
 * a nested HDRemind and a UserData object in hdUserData. Every field is a boxed or object type, so
 * any may be null after partial deserialization, and unboxing a null Integer or Long throws
 * NullPointerException. The accessors only read and write fields, with no checks or copying.
 */
package com.dw.btime.dto.hardware.bind;

import com.dw.btime.dto.hardware.base.HDBaseObj;
import com.dw.uc.dto.UserData;

public class HDBindInfo extends HDBaseObj {
    private Long     adminUid;
    private Long     bid;
    private String   deviceId;
    private String   deviceSn;
    /**
     * deviceType, permission and status are Integer codes with no range check here; the setters
     * accept any value, including null.
     */
    private Integer  deviceType;
    private Long     hdUid;
    /**
     * setHdUserData stores the caller's UserData instance itself, so later changes made through
     * that reference show up here.
     */
    private UserData hdUserData;
    private Long     id;
    private Integer  permission;
    private String   productId;
    /**
     * Nested HDRemind has its own updateTime, separate from this record's updateTime; remind is
     * null when absent.
     */
    private HDRemind remind;
    private Integer  status;
    private Long     uid;
    private Long     updateTime;

    public Long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(Long adminUid) {
        this.adminUid = adminUid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Long getHdUid() {
        return hdUid;
    }

    public void setHdUid(Long hdUid) {
        this.hdUid = hdUid;
    }

    public UserData getHdUserData() {
        return hdUserData;
    }

    public void setHdUserData(UserData hdUserData) {
        this.hdUserData = hdUserData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPermission() {
        return permission;
    }

    public void setPermission(Integer permission) {
        this.permission = permission;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public HDRemind getRemind() {
        return remind;
    }

    public void setRemind(HDRemind remind) {
        this.remind = remind;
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
}
