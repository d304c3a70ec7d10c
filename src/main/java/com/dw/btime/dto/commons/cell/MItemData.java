package com.dw.btime.dto.commons.cell;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One cell of a mixed list: its type tells how to parse data, a JSON string.
 * Fields the server leaves out stay null.
 */
public class MItemData implements Serializable, Parcelable {
    private static final long serialVersionUID = 2331709222627756810L;

    private String data;
    private Long id;
    private Integer type;

    public MItemData() {
    }

    protected MItemData(Parcel in) {
        // Read back in the order writeToParcel writes: data, id, type.
        this.data = in.readString();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeValue(this.id);
        dest.writeValue(this.type);
    }

    public static final Parcelable.Creator<MItemData> CREATOR = new Parcelable.Creator<MItemData>() {
        @Override
        public MItemData createFromParcel(Parcel source) {
            return new MItemData(source);
        }

        @Override
        public MItemData[] newArray(int size) {
            return new MItemData[size];
        }
    };
}
