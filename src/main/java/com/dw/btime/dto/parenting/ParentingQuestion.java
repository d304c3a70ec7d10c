/*
 * Holds one parenting question with its identifiers, text, content blocks, answers, timestamps and
 * baby details, and lets Android pass it between components through a Parcel. writeToParcel and
 * the Parcel constructor must stay in step: they write and read the fields in one fixed order,
 * which is not the declaration order, and CREATOR rebuilds instances through that constructor.
 * Boxed fields go through writeValue so that null survives the trip, while each Date travels as a
 * long with -1 marking null.
 */
package com.dw.btime.dto.parenting;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParentingQuestion extends BaseObject implements Parcelable {
    private Long qid;
    private String secret;
    private Long uid;
    private Integer status;
    private String title;
    private String data;
    private List<ContentData> contentDatas;
    private Integer answerNum;
    private List<ContentData> answerList;
    private Date createTime;
    private Date updateTime;
    private Integer needAnswer;
    private Date babyBirthday;
    private Integer babyType;
    //关联的宝宝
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

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(Integer needAnswer) {
        this.needAnswer = needAnswer;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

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
        return 0;
    }

    /**
     * Field order here is the wire format, and the constructor reads it back in the same sequence.
     * Any field added, removed or moved must be changed at the same spot in the Parcel
     * constructor, or every later field is read from the wrong bytes. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.qid);
        dest.writeString(this.secret);
        dest.writeValue(this.uid);
        dest.writeValue(this.status);
        dest.writeString(this.title);
        dest.writeString(this.data);
        // writeList tags each element with its type. A null list is written as a length of -1,
        // which the constructor reads back as an empty list rather than null.
        dest.writeList(this.contentDatas);
        dest.writeValue(this.answerNum);
        dest.writeList(this.answerList);
        // The Date is flattened to epoch milliseconds, with -1 written when it is null.
        // babyBirthday is sent before babyType and then come the two timestamps, which is unlike
        // the declaration order.
        dest.writeLong(this.babyBirthday != null ? this.babyBirthday.getTime() : -1);
        dest.writeValue(this.babyType);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
        dest.writeValue(this.needAnswer);
        dest.writeValue(this.bid);
    }

    public ParentingQuestion() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; CREATOR calls it to rebuild
     * a question.
     */
    protected ParentingQuestion(Parcel in) {
        this.qid = (Long) in.readValue(Long.class.getClassLoader());
        this.secret = in.readString();
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.data = in.readString();
        // readList appends into an existing list, so a fresh ArrayList is made first. As a result
        // the field is never null after unparcelling, even when the sender's list was.
        this.contentDatas = new ArrayList<ContentData>();
        in.readList(this.contentDatas, ContentData.class.getClassLoader());
        this.answerNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.answerList = new ArrayList<ContentData>();
        in.readList(this.answerList, ContentData.class.getClassLoader());
        long tmpBabyBirthday = in.readLong();
        // The value -1 maps back to null; any other value, for example 1500000000000, becomes new
        // Date(1500000000000).
        this.babyBirthday = tmpBabyBirthday == -1 ? null : new Date(tmpBabyBirthday);
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        long temCreateTime = in.readLong();
        this.createTime = temCreateTime == -1 ? null : new Date(temCreateTime);
        long temUpdateTime = in.readLong();
        this.updateTime = temUpdateTime == -1 ? null : new Date(temUpdateTime);
        this.needAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bid = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Static factory that Parcel uses to rebuild ParentingQuestion objects and to allocate arrays
     * of them; newArray returns an array of the given size whose slots are null.
     */
    public static final Creator<ParentingQuestion> CREATOR = new Creator<ParentingQuestion>() {
        @Override
        public ParentingQuestion createFromParcel(Parcel source) {
            return new ParentingQuestion(source);
        }

        @Override
        public ParentingQuestion[] newArray(int size) {
            return new ParentingQuestion[size];
        }
    };
}
