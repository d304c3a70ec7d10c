/*
 * Holds one like on a parent-task comment: the like id, the liker's uid and time, the liked
 * MsgParentTaskComment, its LibBaseItemData, and baby birthday and type. It has the same shape as
 * MsgLibLikeComment except for the comment type and that every field is private, so all access
 * goes through the accessors.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.community.MsgParentTaskComment;

import java.io.Serializable;
import java.util.Date;

public class MsgParentTaskLikeComment implements Serializable {
	/**
	 * Every field is a boxed or reference type, so an unset value stays null rather than zero;
	 * callers that unbox commentLikeId or babyType must check for null first.
	 */
	private Long commentLikeId;
	
	private Long likeUid;
	
	private Date likeTime;

	private MsgParentTaskComment comment;
	
	private LibBaseItemData itemData;
	
	private Date babyBirthday;

	private Integer babyType;

	public Long getCommentLikeId() {
		return commentLikeId;
	}

	public void setCommentLikeId(Long commentLikeId) {
		this.commentLikeId = commentLikeId;
	}

	public Long getLikeUid() {
		return likeUid;
	}

	public void setLikeUid(Long likeUid) {
		this.likeUid = likeUid;
	}

	public Date getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
	}

	public MsgParentTaskComment getComment() {
		return comment;
	}

	public void setComment(MsgParentTaskComment comment) {
		this.comment = comment;
	}

	public LibBaseItemData getItemData() {
		return itemData;
	}

	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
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

	
}
