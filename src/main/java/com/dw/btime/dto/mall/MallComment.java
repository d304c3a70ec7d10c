/*
 * Holds one comment as a BaseObject subclass: a commentid, a uid, a creation time, text data, a
 * prop string, a rate and a likeNum count. Every member is a wrapper or reference type, so each
 * can be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class MallComment extends BaseObject {
    private Long    commentid;
    /**
     * The getter returns the same Date instance that is stored, so changing it through a caller
     * also changes this comment's createTime.
     */
    private Date    createTime;
    private String  data;
    private Integer likeNum;
    private String  prop;
    /**
     * rate is an Integer with no range check here, so any value, including a negative one or null,
     * is kept as set.
     */
    private Integer rate;
    private Long    uid;

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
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

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
