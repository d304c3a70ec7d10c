/*
 * Represents a question with its ids, status, title, raw data string, content and answer lists,
 * count, timestamps and baby fields, and lets it be passed between Android components as a
 * Parcelable. writeToParcel flattens every field into a Parcel in a fixed order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * stay in step. Nullable numbers go through writeValue/readValue, Dates go as epoch milliseconds
 * with -1 for null, and lists go through writeList/readList.
 */
package com.dw.btime.dto.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgQuestion extends BaseObject implements Parcelable {

	private Long qid;
	
	private String secret;
	
	private Long uid;
	
	private Integer status;
	
	private String title;

	private String data;
	
	private List<ContentData> contentDatas;
	
	private Integer answerNum;
	
	private List<ContentData> answerList;
	
	private Integer needAnswer;

	private Date createTime;
	
	private Date updateTime;

	private Date babyBirthday;

	private Integer babyType;

	private Long bid;

	public MsgQuestion() {
		super();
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

	/**
	 * Returns the stored list itself, not a copy, so edits made by the caller change this object.
	 */
	public List<ContentData> getContentDatas() {
		return contentDatas;
	}

	public void setContentDatas(List<ContentData> contentDatas) {
		this.contentDatas = contentDatas;
	}

	/**
	 * @return the answerNum
	 */
	public Integer getAnswerNum() {
		return answerNum;
	}

	/**
	 * @param answerNum the answerNum to set
	 */
	public void setAnswerNum(Integer answerNum) {
		this.answerNum = answerNum;
	}

	/**
	 * @return the answerList
	 */
	public List<ContentData> getAnswerList() {
		return answerList;
	}

	/**
	 * @param answerList the answerList to set
	 */
	public void setAnswerList(List<ContentData> answerList) {
		this.answerList = answerList;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the needAnswer
	 */
	public Integer getNeedAnswer() {
		return needAnswer;
	}

	/**
	 * @param needAnswer the needAnswer to set
	 */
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

	/**
	 * Android uses this to rebuild instances from a Parcel; newArray only allocates a null-filled
	 * array of the given size.
	 */
	public static final Parcelable.Creator<MsgQuestion> CREATOR = new Parcelable.Creator<MsgQuestion>() {
		public MsgQuestion createFromParcel(Parcel in) {
			return new MsgQuestion(in);
		}

		public MsgQuestion[] newArray(int size) {
			return new MsgQuestion[size];
		}
	};

	/**
	 * Zero means no special contents, such as file descriptors, are flattened.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the field declaration order: babyBirthday and babyType come
	 * before createTime, and needAnswer and bid come last. The constructor below must read in
	 * exactly this sequence, or every later value is misread.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.qid);
		dest.writeString(this.secret);
		dest.writeValue(this.uid);
		dest.writeValue(this.status);
		dest.writeString(this.title);
		dest.writeString(this.data);
		// writeList writes each element with writeValue, so ContentData must be a type Parcel can
		// write, or this throws at runtime; a null list is written as length -1.
		dest.writeList(this.contentDatas);
		dest.writeValue(this.answerNum);
		dest.writeList(answerList);
		// A null date becomes -1; a Date whose getTime is exactly -1 looks the same and reads back
		// as null.
		dest.writeLong(babyBirthday != null ? babyBirthday.getTime() : -1);
		dest.writeValue(babyType);
		dest.writeLong(createTime != null ? createTime.getTime() : -1);
		dest.writeLong(updateTime != null ? updateTime.getTime() : -1);
		dest.writeValue(needAnswer);
		dest.writeValue(bid);
	}

	protected MsgQuestion(Parcel in) {
		this.qid = (Long) in.readValue(Long.class.getClassLoader());
		this.secret = in.readString();
		this.uid = (Long) in.readValue(Long.class.getClassLoader());
		this.status = (Integer) in.readValue(Integer.class.getClassLoader());
		this.title = in.readString();
		this.data = in.readString();
		// A fresh ArrayList is always created before readList, so a list that was null when
		// written comes back empty, not null.
		this.contentDatas = new ArrayList<ContentData>();
		in.readList(this.contentDatas, ContentData.class.getClassLoader());
		this.answerNum = (Integer) in.readValue(Integer.class.getClassLoader());
		this.answerList = new ArrayList<ContentData>();
		in.readList(this.answerList, ContentData.class.getClassLoader());
		long tmpBirthday = in.readLong();
		// Example: a stored 1500000000000 becomes new Date(1500000000000), while -1 yields null.
		this.babyBirthday = tmpBirthday == -1 ? null : new Date(tmpBirthday);
		this.babyType = (Integer) in.readValue(Integer.class.getClassLoader());
		long tmpCreateTime = in.readLong();
		this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
		long tmpUpdateTime = in.readLong();
		this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
		this.needAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
		this.bid = (Long) in.readValue(Long.class.getClassLoader());
	}
}
