/*
 * Parcelable user profile that adds child details, counters, a description, a level and membership
 * info to the fields of UserBasicData. writeToParcel and the Parcel constructor form a pair: the
 * superclass writes and reads its fields first, then this class handles its own in one shared
 * order. CREATOR rebuilds instances through that constructor, and the nested membership object
 * travels inside the parcel through Java serialization.
 */
package com.dw.uc.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 用户信息的实体对象
 * 
 */
public class UserData extends UserBasicData implements Parcelable {
    private static final long serialVersionUID = 7322412571539124083L;

    private Integer actiNum;
    private Integer babyType;
    private Date babyBirthday;
    private String babyGender;
    private Integer msgNum;

    private String userDesc;

    private Long level;

    private UserMembershipInfoDTO userMembershipInfoDTO;

    public UserMembershipInfoDTO getUserMembershipInfoDTO() {
        return userMembershipInfoDTO;
    }

    public void setUserMembershipInfoDTO(UserMembershipInfoDTO userMembershipInfoDTO) {
        this.userMembershipInfoDTO = userMembershipInfoDTO;
    }

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyGender(String babyGender) {
        this.babyGender = babyGender;
    }

    public String getBabyGender() {
        return babyGender;
    }

    public void setMsgNum(Integer msgNum) {
        this.msgNum = msgNum;
    }

    public Integer getMsgNum() {
        return msgNum;
    }

    /**
     * @return the userDesc
     */
    public String getUserDesc() {
        return userDesc;
    }

    /**
     * @param userDesc the userDesc to set
     */
    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, matching super(in) at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        // writeValue tags each boxed value with its type, so null Integers survive. The order
        // actiNum, msgNum, babyType differs from the field order, and the reads must follow it
        // exactly.
        dest.writeValue(this.actiNum);
        dest.writeValue(this.msgNum);
        dest.writeValue(this.babyType);
        // A null birthday is written as -1. For example, a Date of 1000 ms writes 1000, and null
        // writes -1.
        dest.writeLong(babyBirthday != null ? babyBirthday.getTime() : -1);
        dest.writeString(this.babyGender);
        dest.writeString(this.userDesc);
        dest.writeValue(level);
        // This relies on UserMembershipInfoDTO staying Serializable.
        dest.writeSerializable(userMembershipInfoDTO);
    }

    /**
     * Used to build an instance in code and fill it through setters.
     */
    public UserData() {}

    /**
     * Reads must mirror writeToParcel field for field. Any added field needs a matching write and
     * read at the same position, or every later value is read from the wrong place.
     */
    protected UserData(Parcel in) {
        super(in);
        this.actiNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.msgNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpBabyBirthday = in.readLong();
        // Reverses the -1 marker: reading -1 gives null, and reading 1000 gives new Date(1000).
        this.babyBirthday = tmpBabyBirthday == -1 ? null : new Date(tmpBabyBirthday);
        this.babyGender = in.readString();
        this.userDesc = in.readString();
        this.level = (Long) in.readValue(Long.class.getClassLoader());
        // The cast holds only because writeToParcel stored a UserMembershipInfoDTO in this slot.
        userMembershipInfoDTO = (UserMembershipInfoDTO) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to unparcel UserData.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            // Returns an array of null slots for the framework to fill.
            return new UserData[size];
        }
    };
}
