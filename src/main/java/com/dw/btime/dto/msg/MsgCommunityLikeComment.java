/*
 * Describes a like on a community comment: the liking user's id, the post and comment, the like
 * time, the like record id, and the baby birthday and type documented below. The object is
 * serializable, and its getters and setters pass values straight through with no validation.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.community.MsgComment;

import java.io.Serializable;
import java.util.Date;

public class MsgCommunityLikeComment implements Serializable{
    private Long likeUid;
    private MsgPost post;
    private MsgComment comment;
    /**
     * likeTime and babyBirthday are mutable java.util.Date objects stored and returned by
     * reference. A caller that modifies a Date it passed in or got back therefore also changes the
     * state of this object.
     */
    private Date likeTime;
    private Long commentLikeId;


    /**
     * 该宝宝的出生日期
     */
    private Date babyBirthday;
    /**
     * 该宝宝性别类型
     */
    private Integer babyType;

    public Long getLikeUid() {
        return likeUid;
    }

    public void setLikeUid(Long likeUid) {
        this.likeUid = likeUid;
    }

    public MsgComment getComment() {
        return comment;
    }

    public void setComment(MsgComment comment) {
        this.comment = comment;
    }

    public MsgPost getPost() {
        return post;
    }

    public void setPost(MsgPost post) {
        this.post = post;
    }

    public Date getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(Date likeTime) {
        this.likeTime = likeTime;
    }

    public Long getCommentLikeId() {
        return commentLikeId;
    }

    public void setCommentLikeId(Long commentLikeId) {
        this.commentLikeId = commentLikeId;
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
