/*
 * Holds one question with its content, answers, comment lists and timestamps, and is Parcelable so
 * it can travel between Android components. writeToParcel writes the seventeen declared fields in
 * a fixed order, and the Parcel constructor reads them back in exactly that order. CREATOR hands
 * that constructor to the Android runtime. Boxed numbers, lists and the two CommentInfo fields go
 * through writeValue, which records a type tag and accepts null. The three Date fields are
 * flattened to longs, with -1 marking null.
 */
package com.dw.btime.dto.idea;

import android.os.Parcel;
import android.os.Parcelable;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.provider.IQuestion;

import java.util.Date;
import java.util.List;

public class Question extends BaseObject implements IQuestion, Parcelable {
    private List<ContentData> answerList;
    private Integer answerNum;
    private Date babyBirthday;
    private Integer babyType;
    private Long bid;
    private CommentInfo commentList;
    private List<ContentData> contentDatas;
    private Date createTime;
    private String data;
    private CommentInfo hotCommentList;
    private Integer needAnswer;
    private Long qid;
    private String secret;
    private Integer status;
    private String title;
    private Long uid;
    private Date updateTime;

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

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public CommentInfo getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentInfo commentList) {
        this.commentList = commentList;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public CommentInfo getHotCommentList() {
        return hotCommentList;
    }

    public void setHotCommentList(CommentInfo hotCommentList) {
        this.hotCommentList = hotCommentList;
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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only content flag this method
     * can report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes below is the wire format. The Parcel constructor must read the same
     * fields in the same order with matching calls, so adding, removing or moving a field on only
     * one side shifts every later read. Only fields declared in this class are written; nothing
     * from BaseObject goes into the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.answerList);
        dest.writeValue(this.answerNum);
        // A Date is written as its millisecond time, or as -1 when it is null. For example, a
        // createTime of new Date(1500) is written as 1500 and read back as new Date(1500), and a
        // null one is written as -1 and read back as null.
        dest.writeLong(this.babyBirthday != null ? this.babyBirthday.getTime() : -1);
        dest.writeValue(this.babyType);
        dest.writeValue(this.bid);
        // For a CommentInfo, writeValue falls back to Java serialization, so every object
        // reachable from it, each Comment included, must be serializable or the write fails.
        dest.writeValue(this.commentList);
        dest.writeValue(this.contentDatas);
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        // writeString and readString carry null through unchanged, so data, secret and title need
        // no sentinel.
        dest.writeString(this.data);
        dest.writeValue(this.hotCommentList);
        dest.writeValue(this.needAnswer);
        dest.writeValue(this.qid);
        dest.writeString(this.secret);
        dest.writeValue(this.status);
        dest.writeString(this.title);
        dest.writeValue(this.uid);
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
    }

    public Question() {
    }

    /**
     * readValue returns Object, so the list casts cannot be checked at runtime; the unchecked
     * warning is suppressed for them.
     */
    @SuppressWarnings("unchecked")
    protected Question(Parcel in) {
        // The class loader passed to readValue resolves the classes of the values read, such as
        // the serialized ContentData elements inside this list.
        this.answerList = (List<ContentData>) in.readValue(Question.class.getClassLoader());
        this.answerNum = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpBabyBirthday = in.readLong();
        this.babyBirthday = tmpBabyBirthday == -1 ? null : new Date(tmpBabyBirthday);
        this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bid = (Long) in.readValue(Long.class.getClassLoader());
        this.commentList = (CommentInfo) in.readValue(CommentInfo.class.getClassLoader());
        this.contentDatas = (List<ContentData>) in.readValue(Question.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.data = in.readString();
        this.hotCommentList = (CommentInfo) in.readValue(CommentInfo.class.getClassLoader());
        this.needAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
        this.qid = (Long) in.readValue(Long.class.getClassLoader());
        this.secret = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        long tmpUpdateTime = in.readLong();
        this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so it must
     * keep that name. createFromParcel delegates to the Parcel constructor, and newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
