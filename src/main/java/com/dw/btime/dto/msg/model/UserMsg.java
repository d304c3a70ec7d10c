/*
 * Plain message record holding ids, type codes, a data string, status values and two timestamps,
 * made Parcelable so it can be passed through an Android Parcel. A Parcel carries no field names,
 * so writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR
 * connects that constructor to the framework's unmarshalling.
 */
package com.dw.btime.dto.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class UserMsg extends BaseObject implements Parcelable {
    private Long mid;
    private Long uid;
    private Long gid;
    private Integer groupType;
    private Integer msgType;
    private Integer style;
    private String data;
    private Integer status;
    private Integer local;
    private Date createDate;
    private Long updateTime;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }


    /**
     * Writes eleven values in a fixed order. The boxed fields go through writeValue, which also
     * stores a type tag, so a null field reads back as null and not as zero.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mid);
        dest.writeValue(this.uid);
        dest.writeValue(this.gid);
        dest.writeValue(this.groupType);
        dest.writeValue(this.msgType);
        dest.writeValue(this.style);
        dest.writeString(this.data);
        dest.writeValue(this.status);
        dest.writeValue(this.local);
        // A null createDate is stored as the sentinel -1; otherwise its epoch milliseconds are
        // written, so a date at 1000 ms writes 1000.
        dest.writeLong(this.createDate != null ? this.createDate.getTime() : -1L);
        dest.writeValue(this.updateTime);
    }

    /**
     * No-arg constructor that leaves every field null, for callers that fill the object through
     * the setters.
     */
    public UserMsg() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Reordering either side
     * would shift each later value into the wrong field, and the casts could throw
     * ClassCastException.
     */
    protected UserMsg(Parcel in) {
        this.mid = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.gid = (Long) in.readValue(Long.class.getClassLoader());
        this.groupType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.msgType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.style = (Integer) in.readValue(Integer.class.getClassLoader());
        this.data = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.local = (Integer) in.readValue(Integer.class.getClassLoader());
        // Reverses the sentinel: -1 becomes null, and any other value becomes a Date with those
        // milliseconds.
        long tmpCreateDate = in.readLong();
        this.createDate = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        this.updateTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild an instance and
     * newArray to allocate a typed array.
     */
    public static final Parcelable.Creator<UserMsg> CREATOR = new Parcelable.Creator<UserMsg>() {
        public UserMsg createFromParcel(Parcel source) {
            return new UserMsg(source);
        }

        public UserMsg[] newArray(int size) {
            return new UserMsg[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }
}
