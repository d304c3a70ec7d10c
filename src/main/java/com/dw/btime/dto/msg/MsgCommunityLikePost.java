/*
 * Describes a like on a community post: the liking user's id, the post, the like time and like
 * record id, plus the baby birthday and type. It has the same fields as MsgCommunityLikeComment
 * minus the comment, and all values pass through plain accessors.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

public class MsgCommunityLikePost implements Serializable {

    /**
     * 喜欢父贴用户
     */
    private Long likeUid;
    private MsgPost post;
    private Date likeTime;
    /**
     * postLikeId is a boxed Long that stays null until set. Compare it with equals, since == on
     * Long objects outside the cached range of -128 to 127 tests identity.
     */
    private Long postLikeId;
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

    public Long getPostLikeId() {
        return postLikeId;
    }

    public void setPostLikeId(Long postLikeId) {
        this.postLikeId = postLikeId;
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
