/*
 * Holds one weight record: the ids actid, bid, uid and wid, the body figures weight, height, bmi,
 * bmiRange and riseRate, plus status, type, suggestion and three times. It implements Serializable
 * directly instead of extending BaseObject. Every field type is serializable, so an instance can
 * be written with Java serialization as is. PregnantWeightListRes carries a list of these records
 * and PregnantWeightRes carries a single one.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.Date;

public class PregnantWeight implements Serializable {
    private Long actid;
    private Long bid;
    /**
     * bmi is a Double while weight and height are Integers; it is stored as given and not derived
     * from them here.
     */
    private Double bmi;
    private String bmiRange;
    private Date createTime;
    private Integer height;
    private Date recordTime;
    /**
     * riseRate, status and type are boxed and may be null; unboxing a null value throws
     * NullPointerException.
     */
    private Integer riseRate;
    private Integer status;
    private String suggestion;
    private Integer type;
    private Long uid;
    /**
     * updateTime is a Long, unlike the Date fields createTime and recordTime, so comparing it with
     * them needs a conversion such as recordTime.getTime().
     */
    private Long updateTime;
    private Integer weight;
    private Long wid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Double getBmi() {
        return bmi;
    }

    public void setBmi(Double bmi) {
        this.bmi = bmi;
    }

    public String getBmiRange() {
        return bmiRange;
    }

    public void setBmiRange(String bmiRange) {
        this.bmiRange = bmiRange;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public Integer getRiseRate() {
        return riseRate;
    }

    public void setRiseRate(Integer riseRate) {
        this.riseRate = riseRate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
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

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }
}
