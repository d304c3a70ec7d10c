/*
 * Holds one growth record that can travel through Java serialization or through an Android Parcel.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order; CREATOR is the entry point Android uses to rebuild objects. Reordering,
 * adding or removing a field on one side but not the other shifts every later read.
 */
package com.dw.btime.dto.parenting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class GrowthData implements Serializable, Parcelable {
    private Integer actid;
    private Long bid;
    private Integer head;
    private Integer height;
    private Date recordTime;
    private Integer status;
    private Integer weight;

    public Integer getActid() {
        return actid;
    }

    public void setActid(Integer actid) {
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

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each boxed value, so nulls survive the round trip and
        // come back as null.
        dest.writeValue(this.actid);
        dest.writeValue(this.bid);
        dest.writeValue(this.head);
        dest.writeValue(this.height);
        // Dates go as epoch milliseconds, with -1 standing for null. For example, a recordTime of
        // 1000 ms is written as 1000 and read back as new Date(1000).
        dest.writeLong(this.recordTime != null ? this.recordTime.getTime() : -1);
        dest.writeValue(this.status);
        dest.writeValue(this.weight);
    }

    public GrowthData() {
    }

    @SuppressWarnings("unchecked")
    protected GrowthData(Parcel in) {
        this.actid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bid = (Long) in.readValue(Long.class.getClassLoader());
        this.head = (Integer) in.readValue(Integer.class.getClassLoader());
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpRecordTime = in.readLong();
        this.recordTime = tmpRecordTime == -1 ? null : new Date(tmpRecordTime);
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weight = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<GrowthData> CREATOR = new Creator<GrowthData>() {
        @Override
        public GrowthData createFromParcel(Parcel source) {
            return new GrowthData(source);
        }

        @Override
        public GrowthData[] newArray(int size) {
            return new GrowthData[size];
        }
    };
}
