/*
 * Holds one user's profile fields and counters and lets Android pass the object across process or
 * component boundaries as a Parcel. writeToParcel writes each field in a fixed order, and the
 * protected constructor reads them back in exactly that order. CREATOR calls that constructor when
 * Android rebuilds an instance. Boxed numbers go through writeValue/readValue so that null
 * survives. Dates are flattened to epoch milliseconds, with -1 written for null.
 */
package com.dw.btime.dto.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Every field is a reference type, so any of them may be null. The parcel code below carries those
 * nulls across instead of defaulting them.
 */
public class IdeaUser extends BaseObject implements Parcelable {
    /**
     * 用户ID
     */
    private Long uid;
    /**
     * 用户名
     */
    private String displayName;
    /**
     * 头像URL地址
     */
    private String avatar;
    /**
     * 性别
     */
    private String gender;
    /**
     * 所在地
     */
    private String location;
    /**
     * 宝宝生日
     */
    private Date babyBirth;
    /**
     * 宝宝类型
     */
    private Integer babyType;

    private Date createTime;

    private Date updateTime;
    /**
     * 积分
     */
    private Integer score;
    /**
     * 发布内容数量
     */
    private Integer postNum;
    /**
     * 收藏数量
     */
    private Integer collectNum;
    /**
     * 关注数量
     */
    private Integer followNum;
    /**
     * 粉丝数量
     */
    private Integer fansNum;
    /**
     * 来访数量
     */
    private Integer visitNum;
    /**
     *  发起的问答数量
     */
    private Integer questionNum;
    /**
     *  用户等级
     */
    private Long level;

    /**
     * Has no doc comment; it holds one of the IIdea.ActiveMotherType codes in boxed form, so null
     * is also possible.
     */
    private Integer activeMotherType;

    private String userDesc;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getBabyBirth() {
        return babyBirth;
    }

    public void setBabyBirth(Date babyBirth) {
        this.babyBirth = babyBirth;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Integer getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(Integer collectNum) {
        this.collectNum = collectNum;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public Integer getFansNum() {
        return fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    /**
     * level is a Long, unlike the Integer counters, so its parcel read must cast to Long.
     */
    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    public Integer getActiveMotherType() {
        return activeMotherType;
    }

    public void setActiveMotherType(Integer activeMotherType) {
        this.activeMotherType = activeMotherType;
    }

    public Integer getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(Integer questionNum) {
        this.questionNum = questionNum;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    /**
     * Returning 0 tells Android that this parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the protected constructor. Adding, removing or moving a
     * field means making the same change at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with the value, so a null Long or Integer is written as
        // null and read back as null.
        dest.writeValue(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatar);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        // A Date is stored as its epoch milliseconds, with -1 standing for null. The reader turns
        // -1 back into null, so a date exactly one millisecond before the epoch would also come
        // back as null.
        dest.writeLong(this.babyBirth != null ? this.babyBirth.getTime() : -1);
        dest.writeValue(this.babyType);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
        dest.writeValue(this.score);
        dest.writeValue(this.postNum);
        dest.writeValue(this.collectNum);
        dest.writeValue(this.followNum);
        dest.writeValue(this.fansNum);
        dest.writeValue(this.visitNum);
        dest.writeValue(this.questionNum);
        dest.writeValue(this.level);
        dest.writeValue(this.activeMotherType);
        dest.writeString(this.userDesc);
    }

    public IdeaUser() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any mismatch shifts every later
     * field and leads to wrong values or a ClassCastException on the casts.
     */
    protected IdeaUser(Parcel in) {
        // readValue returns Object, so this cast depends on writeValue having stored a Long, or
        // null, at this position.
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.displayName = in.readString();
        this.avatar = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        // For example, a stored 1000 becomes new Date(1000), while a stored -1 becomes null.
        long tmpBabyBirth = in.readLong();
        this.babyBirth = tmpBabyBirth == -1 ? null : new Date(tmpBabyBirth);
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        long tmpUpdateTime = in.readLong();
        this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.postNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.collectNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.followNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fansNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visitNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.questionNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.level = (Long) in.readValue(Long.class.getClassLoader());
        this.activeMotherType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userDesc = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild IdeaUser objects; createFromParcel
     * simply delegates to the protected constructor.
     */
    public static final Creator<IdeaUser> CREATOR = new Creator<IdeaUser>() {
        @Override
        public IdeaUser createFromParcel(Parcel source) {
            return new IdeaUser(source);
        }

        @Override
        public IdeaUser[] newArray(int size) {
            return new IdeaUser[size];
        }
    };
}
