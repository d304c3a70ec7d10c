/*
 * Holds one answer in the community question-and-answer feature: ids for the answer and its
 * author, the author's baby birthday and type, like and comment counters, whether the viewer liked
 * it, its content blocks and ad tracking entries. It extends BaseObject, so whatever that base
 * adds comes along. Every field is a boxed type, so an unset value reads as null rather than zero
 * or false.
 */
package com.dw.btime.dto.community.idea;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

public class CommunityAnswer extends BaseObject {
    private Long              aid;
    private Date              babyBirthday;
    private Integer           babyType;
    private Integer           cmntNum;
    /**
     * The answer body as an ordered list of ContentData blocks. The getter returns the same list
     * the setter stored, so a change made through either reference is seen by both.
     */
    private List<ContentData> contentDatas;
    private Date              createTime;
    private Integer           likeNum;
    /**
     * This is a boxed Boolean, so code that unboxes it in a plain condition must check for null
     * first or get a NullPointerException.
     */
    private Boolean           liked;
    private Integer           local;
    /**
     * Ad tracking entries for this answer; null when none were set.
     */
    private List<AdTrackApi>  trackApiList;
    private Long              uid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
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

    public Integer getCmntNum() {
        return cmntNum;
    }

    public void setCmntNum(Integer cmntNum) {
        this.cmntNum = cmntNum;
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

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
