/*
 * Community user profile that can travel between Android components as a Parcelable. Besides plain
 * getters and setters, writeToParcel flattens the fields declared in this class into a Parcel in a
 * fixed order, and the protected Parcel constructor reads them back in that same order; CREATOR
 * hands that constructor to the platform. Boxed fields use writeValue so that null survives,
 * strings use writeString, and the three dates are sent as epoch milliseconds with -1 marking
 * null. Adding or moving a field means changing both methods together.
 */
package com.dw.btime.dto.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class User extends BaseObject implements Parcelable {
    /**
     * All numeric and flag fields are boxed, so each can be null, and that null is kept across a
     * parcel round trip.
     */
    private Long uid;
    private String displayName;
    private String avatar;
    private String gender;
    private String location;
    private Date babyBirth;
    private Integer babyType;
    private Date createTime;
    private Date updateTime;
    private Integer score;
    private Integer postNum;
    private Integer collectNum;
    private Integer followNum;//关注数量
    private Integer fansNum;//粉丝数量
    private Integer visitNum;
    private Integer questionNum;
    private Integer relation;
    private Long level;
    private Integer levelTag;
    private String levelName;
    /**
     * selected is a boxed Boolean, which gives it three states: true, false and null.
     */
    private Boolean selected;//用户是否被选中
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

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public Long getLevel() {
        return level;
    }

    public void setLevel(Long level) {
        this.level = level;
    }

    public Integer getLevelTag() {
        return levelTag;
    }

    public void setLevelTag(Integer levelTag) {
        this.levelTag = levelTag;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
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

    @Override
    public int describeContents() {
        // Returns 0, the flag meaning the parcel contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in User(Parcel) field for field; swapping
        // two writes would make the reader cast values into the wrong fields or misread the
        // stream.
        dest.writeValue(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatar);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        // A null Date is written as -1 (for example, a null babyBirth gives -1), while a set date
        // gives its getTime() milliseconds, such as 1000; a date at exactly -1 ms also reads back
        // as null.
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
        dest.writeValue(this.relation);
        dest.writeValue(this.level);
        dest.writeValue(this.levelTag);
        dest.writeString(this.levelName);
        // writeValue records a type tag before each value, which is how null Integer, Long and
        // Boolean values are restored as null.
        dest.writeValue(this.selected);
        dest.writeValue(this.activeMotherType);
        dest.writeString(this.userDesc);
    }

    /**
     * No-argument constructor that leaves every field null, used when a User is built without a
     * Parcel.
     */
    public User() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; each readValue result is
     * cast to the field's type, so an order mismatch throws ClassCastException.
     */
    protected User(Parcel in) {
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.displayName = in.readString();
        this.avatar = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        long tmpBabyBirth = in.readLong();
        // The -1 sentinel is turned back into null, and any other value becomes a new Date; for
        // example, 1000 gives a Date one second after the epoch.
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
        this.relation = (Integer) in.readValue(Integer.class.getClassLoader());
        this.level = (Long) in.readValue(Long.class.getClassLoader());
        this.levelTag = (Integer) in.readValue(Integer.class.getClassLoader());
        this.levelName = in.readString();
        this.selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.activeMotherType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userDesc = in.readString();
    }

    /**
     * Parcelable implementations must expose a static CREATOR; the platform calls createFromParcel
     * to rebuild a User and newArray to size arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the given size filled with null, not with User objects.
            return new User[size];
        }
    };
}
