/*
 * Holds a copy of one question's fields as a plain bean that can be passed between components
 * through an Android Parcel. Its getters and setters satisfy IQuestion, so callers can treat it
 * like any other question. writeToParcel and the Parcel constructor are a matched pair: both must
 * handle the same fields in the same order. Boxed numbers go through writeValue so null survives,
 * dates go as epoch milliseconds with -1 standing for null, and the two ContentData lists go
 * through writeList.
 */
package com.dw.btime.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FailedQuestion extends BaseObject implements Parcelable, IQuestion {

    private Long qid;
    private String secret;
    private Long uid;
    private Integer status;
    private String title;
    private String data;
    /**
     * contentDatas and answerList keep the list objects handed to the setters, with no copy, so
     * later changes made through the caller's list show up here too.
     */
    private List<ContentData> contentDatas;
    private Integer answerNum;
    private List<ContentData> answerList;
    private Date babyBirthday;
    private Integer babyType;
    private Date createTime;
    private Date updateTime;
    private Integer needAnswer;
    private Long bid;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public List<ContentData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<ContentData> answerList) {
        this.answerList = answerList;
    }

    @Override
    public Date getCreateTime() {
        return this.createTime;
    }

    @Override
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public Date getUpdateTime() {
        return this.updateTime;
    }

    @Override
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(Integer needAnswer) {
        this.needAnswer = needAnswer;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    @Override
    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special objects such as file descriptors among the written
        // contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null Long or Integer comes back as null
        // from readValue, which writeLong or writeInt could not carry.
        dest.writeValue(this.qid);
        dest.writeString(this.secret);
        dest.writeValue(this.uid);
        dest.writeValue(this.status);
        dest.writeString(this.title);
        dest.writeString(this.data);
        dest.writeList(this.contentDatas);
        dest.writeValue(this.answerNum);
        dest.writeList(this.answerList);
        // A Date whose getTime() is 1000 is written as 1000 and read back as new Date(1000), while
        // a null Date is written as -1 and read back as null.
        dest.writeLong(babyBirthday != null ? babyBirthday.getTime() : -1);
        dest.writeValue(this.babyType);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
        dest.writeValue(this.needAnswer);
        dest.writeValue(this.bid);
    }

    public FailedQuestion() {
    }

    /**
     * Called by CREATOR; reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected FailedQuestion(Parcel in) {
        this.qid = (Long) in.readValue(Long.class.getClassLoader());
        this.secret = in.readString();
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.data = in.readString();
        // The list is created before readList fills it, so contentDatas, and answerList below, are
        // never null after unparcelling.
        this.contentDatas = new ArrayList<ContentData>();
        in.readList(this.contentDatas, ContentData.class.getClassLoader());
        this.answerNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.answerList = new ArrayList<ContentData>();
        in.readList(this.answerList, ContentData.class.getClassLoader());
        long tmpBabyBirthday = in.readLong();
        // -1 is the null marker written by writeToParcel.
        this.babyBirthday = tmpBabyBirthday == -1 ? null : new Date(tmpBabyBirthday);
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        long tmpUpdateTime = in.readLong();
        this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
        this.needAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bid = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild FailedQuestion objects:
     * createFromParcel delegates to the Parcel constructor, and newArray supplies the typed array
     * needed when whole arrays of this class are read.
     */
    public static final Parcelable.Creator<FailedQuestion> CREATOR = new Parcelable.Creator<FailedQuestion>() {
        @Override
        public FailedQuestion createFromParcel(Parcel source) {
            return new FailedQuestion(source);
        }

        @Override
        public FailedQuestion[] newArray(int size) {
            return new FailedQuestion[size];
        }
    };
}
