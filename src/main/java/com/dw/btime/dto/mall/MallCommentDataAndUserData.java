/*
 * One comment record merged with its author's data: user id, avatar, name and baby fields sit
 * beside the comment id, rating, text, time, likes, reply and item id. Every field is a boxed type
 * or object, so each reads null until set, and the class only stores values without checking or
 * deriving any of them.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class MallCommentDataAndUserData extends BaseObject {
    
    private Long   uid;

	private String avatar;

	private String userName;

	/**
	 * java.util.Date is mutable and the setter stores the reference given, so changing the passed
	 * Date later also changes this field.
	 */
	private Date   babyBirthday;

	private Integer babyType;

	private Long  commentid;

	/**
	 * No range is enforced here, so any Double, including null, is accepted.
	 */
	private Double  rate;

	private String  commentData;

	private Date commentTime;

	private String prop;

	private Integer likeNum;

	private String reply;

	private String replyScreenName;

	/**
	 * GoodsAddReqDTO marks a field of this same name as the goods id, so this ties the comment to
	 * an item.
	 */
	private Long numIId;

	/**
	 * Boxed Boolean, so null is a third state apart from true and false; code that unboxes it must
	 * check for null first.
	 */
	private Boolean liked;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public Date getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Date commentTime) {
        this.commentTime = commentTime;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReplyScreenName() {
        return replyScreenName;
    }

    public void setReplyScreenName(String replyScreenName) {
        this.replyScreenName = replyScreenName;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }
}
