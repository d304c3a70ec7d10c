/*
 * Records one growth measurement for a baby: head, height and weight readings as integers, a
 * record time, a status, owner and related ids, and interpretation text. It is both Serializable
 * and Parcelable. The Parcelable side writes only actid, bid, head, height, recordTime, status and
 * weight, in a fixed order. id, interpretation, ownerid, pretermDes and updateTime do not survive
 * a trip through a Parcel.
 */
package com.dw.btime.dto.growth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class GrowthData implements Serializable, Parcelable {
    private static final long serialVersionUID = 3059054819261953174L;

    private Long actid;
    private Long bid;
    /**
     * head, height and weight are whole Integers with no unit fixed here, so the reader must scale
     * them the same way the sender did.
     */
    private Integer head;
    private Integer height;
    private Long id;
    private String interpretation;
    private Long ownerid;
    private String pretermDes;
    private Date recordTime;
    private Integer status;
    private Date updateTime;
    private Integer weight;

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

    public Integer getHead() {
        return head;
    }

    public void setHead(Integer head) {
        this.head = head;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(String interpretation) {
        this.interpretation = interpretation;
    }

    public Long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(Long ownerid) {
        this.ownerid = ownerid;
    }

    public String getPretermDes() {
        return pretermDes;
    }

    public void setPretermDes(String pretermDes) {
        this.pretermDes = pretermDes;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so the contents flag is 0.
        return 0;
    }

    /**
     * The growth messages (msg_growth_add, _update, _delete) carry this object; the parenting home reads
     * it back as com.dw.btime.dto.parenting.GrowthData, so this writes that class's fields in its order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // actid is written through intValue as an Integer, not a Long, so the reader must read the
        // first slot as an Integer. A null actid is written as a null value.
        dest.writeValue(this.actid != null ? this.actid.intValue() : null);
        // writeValue puts a type tag before each value, so a null bid, head, height, status or
        // weight is sent as null and read back as null.
        dest.writeValue(this.bid);
        dest.writeValue(this.head);
        dest.writeValue(this.height);
        // recordTime is written as a bare long, with -1 standing for no time, so the reader must
        // map -1 back to null.
        dest.writeLong(this.recordTime != null ? this.recordTime.getTime() : -1);
        dest.writeValue(this.status);
        dest.writeValue(this.weight);
    }
}
