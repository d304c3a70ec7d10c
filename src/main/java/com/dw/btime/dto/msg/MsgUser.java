/*
 * Holds a user profile as a set of nullable fields behind plain getters and setters, and moves it
 * across Android Parcels. writeToParcel and the Parcel constructor walk the fields in one fixed
 * sequence, so the two must stay in step. The CREATOR hands parcels to that constructor. Boxed
 * numbers, the Boolean and the strings keep null through the parcel, and the three Date fields
 * travel as epoch milliseconds with -1 standing for null.
 */
package com.dw.btime.dto.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Extends BaseObject and implements Parcelable itself, so an instance can be flattened into a
 * Parcel and rebuilt through CREATOR.
 */
public class MsgUser extends BaseObject implements Parcelable {
    /**
     * Every field uses a wrapper or reference type, so null means the value was not set; nothing
     * here fills in defaults.
     */
    private Long uid;
    private String displayName;
    private String avatar;
    private String gender;
    private String location;
    /**
     * Dates are not parcelled as objects: writeToParcel flattens babyBirth, createTime and
     * updateTime to one long each, and the Parcel constructor rebuilds them.
     */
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
    private Long level;
    private Integer levelTag;
    private String levelName;
    /**
     * This is a boxed Boolean rather than boolean, so null is a third state, and
     * writeValue/readValue carry it through the parcel.
     */
    private Boolean selected;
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
        // Returning 0 declares that the flattened form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before each value, so a null Long or Integer is written and
        // read back as null. The field order from here down is the layout the Parcel constructor
        // reads.
        dest.writeValue(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatar);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        // A null date is written as -1 and any other date as its getTime() milliseconds, so every
        // date slot takes exactly one long and the reader can always call readLong.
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
        // writeString handles null itself, so string fields need no marker.
        dest.writeString(this.levelName);
        dest.writeValue(this.selected);
        dest.writeValue(this.activeMotherType);
        dest.writeString(this.userDesc);
    }

    /**
     * Leaves every field null for the setters to fill.
     */
    public MsgUser() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding, removing or reordering a
     * field on only one side shifts every later read onto the wrong bytes.
     */
    protected MsgUser(Parcel in) {
        // readValue returns Object, so each cast must name the same boxed type that was written,
        // or a ClassCastException follows.
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.displayName = in.readString();
        this.avatar = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        long tmpBabyBirth = in.readLong();
        // Maps the -1 marker back to null: a stored -1 gives null, while a stored 1000 gives a
        // Date 1000 ms after the epoch.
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
        // level is read as a Long, unlike the Integer counters around it, because a Long was
        // written for it.
        this.level = (Long) in.readValue(Long.class.getClassLoader());
        this.levelTag = (Integer) in.readValue(Integer.class.getClassLoader());
        this.levelName = in.readString();
        // Read with readValue so that a null selected stays null instead of becoming false.
        this.selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.activeMotherType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userDesc = in.readString();
    }

    /**
     * The static factory that Parcelable requires. UserMsgListRes passes it to
     * createTypedArrayList to rebuild its list of these users.
     */
    public static final Creator<MsgUser> CREATOR = new Creator<MsgUser>() {
        @Override
        public MsgUser createFromParcel(Parcel source) {
            return new MsgUser(source);
        }

        @Override
        public MsgUser[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new MsgUser[size];
        }
    };
}
