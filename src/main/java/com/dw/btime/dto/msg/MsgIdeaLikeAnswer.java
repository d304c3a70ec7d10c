package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record of one like on an idea answer, with the liked answer and its question
 * attached. Without a declared serialVersionUID, adding or removing a field changes the default
 * one.
 */
public class MsgIdeaLikeAnswer implements Serializable {
	private Long answerLikeId;
	
	private Long likeUid;
	
	/**
	 * The Date is kept by reference, so the getter, the setter and the caller all share one
	 * mutable instance.
	 */
	private Date likeTime;

	private MsgQuestion question;
	
	private IdeaAnswer answer;
	
	private Date babyBirthday;

	/**
	 * Boxed, so null means unset, and unboxing it without a check throws NullPointerException.
	 */
	private Integer babyType;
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

	/**
	 * @return the answerLikeId
	 */
	public Long getAnswerLikeId() {
		return answerLikeId;
	}

	/**
	 * @param answerLikeId the answerLikeId to set
	 */
	public void setAnswerLikeId(Long answerLikeId) {
		this.answerLikeId = answerLikeId;
	}

	/**
	 * @return the likeUid
	 */
	public Long getLikeUid() {
		return likeUid;
	}

	/**
	 * @param likeUid the likeUid to set
	 */
	public void setLikeUid(Long likeUid) {
		this.likeUid = likeUid;
	}

	/**
	 * @return the likeTime
	 */
	public Date getLikeTime() {
		return likeTime;
	}

	/**
	 * @param likeTime the likeTime to set
	 */
	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
	}

	/**
	 * @return the answer
	 */
	public IdeaAnswer getAnswer() {
		return answer;
	}

	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(IdeaAnswer answer) {
		this.answer = answer;
	}

	/**
	 * @return the question
	 */
	public MsgQuestion getQuestion() {
		return question;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(MsgQuestion question) {
		this.question = question;
	}
}
