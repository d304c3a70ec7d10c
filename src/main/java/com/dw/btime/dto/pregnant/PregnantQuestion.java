/*
 * Holds one question with its answers as ContentData, an answer count, two dates, several codes
 * and a title, and implements Parcelable so it can travel through an Android Parcel. A Parcel
 * carries no field names, so writeToParcel and the Parcel constructor must visit the fields in the
 * same order with matching read and write calls. CREATOR routes unparceling to that constructor.
 * Only the eight fields declared in this class are written.
 */
package com.dw.btime.dto.pregnant;

import android.os.Parcel;
import android.os.Parcelable;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

public class PregnantQuestion extends BaseObject implements Parcelable {
    private List<ContentData> answerList;
    private Integer answerNum;
    private Date babyBirthday;
    private Integer babyType;
    private Date createTime;
    private Integer needAnswer;
    private Long qid;
    private String title;

    public List<ContentData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<ContentData> answerList) {
        this.answerList = answerList;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(Integer needAnswer) {
        this.needAnswer = needAnswer;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which is what allows the boxed Integers, the
        // Long and the list to be written even when they are null.
        dest.writeValue(this.answerList);
        dest.writeValue(this.answerNum);
        // Dates are written as epoch milliseconds, with -1 marking null. For example, a Date whose
        // getTime() is 1000 is written as 1000, and a null birthday is written as -1.
        dest.writeLong(this.babyBirthday != null ? this.babyBirthday.getTime() : -1);
        dest.writeValue(this.babyType);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeValue(this.needAnswer);
        dest.writeValue(this.qid);
        dest.writeString(this.title);
    }

    /**
     * The no-arg constructor leaves every field null.
     */
    public PregnantQuestion() {
    }

    @SuppressWarnings("unchecked")
    protected PregnantQuestion(Parcel in) {
        // readValue needs a class loader to rebuild the list's elements. The unchecked cast relies
        // on writeToParcel having written a List in this position.
        this.answerList = (List<ContentData>) in.readValue(PregnantQuestion.class.getClassLoader());
        this.answerNum = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpBabyBirthday = in.readLong();
        // Reverses the -1 convention: a stored -1 becomes null, and any other value, such as 1000,
        // becomes new Date(1000).
        this.babyBirthday = tmpBabyBirthday == -1 ? null : new Date(tmpBabyBirthday);
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.needAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
        this.qid = (Long) in.readValue(Long.class.getClassLoader());
        // title is read last because it was written last. Moving either call would shift every
        // read that follows it and corrupt the fields it reads.
        this.title = in.readString();
    }

    /**
     * Parcelable requires a public static final field named CREATOR to rebuild the type. Its
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<PregnantQuestion> CREATOR = new Creator<PregnantQuestion>() {
        @Override
        public PregnantQuestion createFromParcel(Parcel source) {
            return new PregnantQuestion(source);
        }

        @Override
        public PregnantQuestion[] newArray(int size) {
            return new PregnantQuestion[size];
        }
    };
}
