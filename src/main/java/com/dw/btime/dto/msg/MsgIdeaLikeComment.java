package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.dto.msg.idea.IdeaComment;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable record of one like on an idea comment, carrying the comment plus the answer and
 * question it belongs to. All fields are nullable, and setters store arguments unchecked.
 */
public class MsgIdeaLikeComment implements Serializable {
	/**
	 * Boxed Long, so null means unset. Two ids compared with == compare references, so use equals.
	 */
	private Long commentLikeId;
	
	private Long likeUid;
	
	/**
	 * Stored and returned by reference, so changing the returned Date changes this object.
	 */
	private Date likeTime;

	private IdeaComment comment;
	
	private MsgQuestion question;
	
	private IdeaAnswer answer;
	
	private Date babyBirthday;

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
	 * @return the commentLikeId
	 */
	public Long getCommentLikeId() {
		return commentLikeId;
	}

	/**
	 * @param commentLikeId the commentLikeId to set
	 */
	public void setCommentLikeId(Long commentLikeId) {
		this.commentLikeId = commentLikeId;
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
	 * @return the comment
	 */
	public IdeaComment getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(IdeaComment comment) {
		this.comment = comment;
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
