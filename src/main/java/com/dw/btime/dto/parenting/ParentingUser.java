/*
 * Holds a user's profile in the parenting section, with names, avatar, baby details, timestamps,
 * activity counters, level data and a selection flag, and makes it Parcelable so it can move
 * between Android components. writeToParcel and the Parcel constructor share one fixed field
 * order, which differs from the declaration order, and CREATOR rebuilds objects through that
 * constructor. Boxed numbers and the Boolean go through writeValue so that null is kept, Strings
 * go through writeString, and each Date goes as a long with -1 standing for null.
 */
package com.dw.btime.dto.parenting;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class ParentingUser extends BaseObject implements Parcelable {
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
    private Integer followNum;
    private Integer fansNum;
    private Integer visitNum;
    private Integer questionNum;
    private Integer relation;
    /**
     * level is a Long while levelTag is an Integer. The Parcel constructor casts each value it
     * reads to that exact box type, so changing the type of either field means changing both
     * writeToParcel and the matching cast.
     */
    private Long level;
    private Integer levelTag;
    private String levelName;
    /**
     * selected is a boxed Boolean, so it has three states: true, false and null. writeValue keeps
     * all three states across a Parcel.
     */
    private Boolean selected;
    //妈妈达人类型
    private Integer activeMotherType;
    //用户简介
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

    /**
     * The accessors for questionNum sit here, but in the Parcel it is written right after visitNum
     * and before relation.
     */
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
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them. That order is the
     * identity fields and strings, the baby birth date, babyType, the two timestamps, the counters
     * from score to relation, then the level data, selected, activeMotherType and userDesc.
     * Inserting a field in one method but not the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatar);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        // A null date is written as -1; otherwise the epoch milliseconds are written. For example,
        // a Date of 2000 ms is written as 2000 and read back as new Date(2000).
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
        // questionNum is written after visitNum and before relation, not in its declaration
        // position, and the constructor must read it at the same point.
        dest.writeValue(this.questionNum);
        dest.writeValue(this.relation);
        dest.writeValue(this.level);
        dest.writeValue(this.levelTag);
        dest.writeString(this.levelName);
        dest.writeValue(this.selected);
        dest.writeValue(this.activeMotherType);
        dest.writeString(this.userDesc);
    }

    public ParentingUser() {
    }

    /**
     * Restores a user from a Parcel written by writeToParcel, reading each field in the same
     * sequence. If the order or a type does not match, the casts fail with ClassCastException or
     * values land in the wrong fields.
     */
    protected ParentingUser(Parcel in) {
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.displayName = in.readString();
        this.avatar = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        long tmpBabyBirth = in.readLong();
        // The value -1 turns back into null, and any other long becomes a Date with that many
        // milliseconds.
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
        // The value is read with Boolean's class loader and then cast. A null written by
        // writeValue comes back as null, not as false.
        this.selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.activeMotherType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userDesc = in.readString();
    }

    /**
     * Static Creator that Parcel uses to build ParentingUser objects from a Parcel and to allocate
     * typed arrays, whose slots start out null.
     */
    public static final Creator<ParentingUser> CREATOR = new Creator<ParentingUser>() {
        @Override
        public ParentingUser createFromParcel(Parcel source) {
            return new ParentingUser(source);
        }

        @Override
        public ParentingUser[] newArray(int size) {
            return new ParentingUser[size];
        }
    };
}
