/*
 * Holds homework summary data as nullable wrapper and String fields with plain accessors; counts,
 * statuses and an end time sit side by side, and no method relates one field to another.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkData implements Serializable {
    /**
     * allNum and completeNum are set independently, so nothing here keeps completeNum at or below
     * allNum.
     */
    private Integer allNum;
    private Integer completeNum;
    private Integer completeStatus;
    /**
     * A Long rather than a Date, unlike the time fields of other classes in this package; its unit
     * is not fixed by this class.
     */
    private Long endTime;
    private String ownerAvatar;
    private Integer readStatus;
    /**
     * A plain String; HomeWorkSubmitDataRes instead carries remark data as a HomeWorkRemarkData
     * object, and nothing here converts between the two.
     */
    private String remarkData;
    private Integer remarkNum;
    private Integer submitType;
    /**
     * A Boolean wrapper with a get-prefixed accessor, which JavaBeans tools map to the property
     * all; it can be null as well as true or false.
     */
    private Boolean all;
    /**
     * Kept as raw text; parsing it is left to callers.
     */
    private String groupJson;
    private Integer remarkStatus;

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public Integer getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(Integer completeNum) {
        this.completeNum = completeNum;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getRemarkData() {
        return remarkData;
    }

    public void setRemarkData(String remarkData) {
        this.remarkData = remarkData;
    }

    public Integer getRemarkNum() {
        return remarkNum;
    }

    public void setRemarkNum(Integer remarkNum) {
        this.remarkNum = remarkNum;
    }

    public Integer getSubmitType() {
        return submitType;
    }

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }

    public Boolean getAll() {
        return all;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public Integer getRemarkStatus() {
        return remarkStatus;
    }

    public void setRemarkStatus(Integer remarkStatus) {
        this.remarkStatus = remarkStatus;
    }
}
