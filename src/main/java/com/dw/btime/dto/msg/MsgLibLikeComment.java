/*
 * Holds one like on a library comment: the like record's id, the liker's uid and time, the liked
 * MsgComment, the LibBaseItemData it belongs under, and baby birthday and type. All members are
 * plain get/set pairs with no checks.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.msg.community.MsgComment;

import java.io.Serializable;
import java.util.Date;

public class MsgLibLikeComment implements Serializable {
	/**
	 * The first five fields have no access modifier, so any class in this package can read and
	 * write them directly and bypass the setters; only the two baby fields are private.
	 */
	Long commentLikeId;
	Long likeUid;
	Date likeTime;
	MsgComment comment;
	LibBaseItemData itemData;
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

	public MsgComment getComment() {
		return comment;
	}

	public void setComment(MsgComment comment) {
		this.comment = comment;
	}

	public LibBaseItemData getItemData() {
		return itemData;
	}

	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
	}
	
}
