/*
 * Describes one post as a flat record: ids, counters, flags, timestamps, several URL strings and
 * three nested parts, the MsgPostData items in postDataList, a MsgPostMark and the AdTrackApi
 * entries in trackApiList. No method computes anything; each setter stores the given reference and
 * each getter hands that same reference back, so the lists and Date values are shared with whoever
 * set or reads them. Every field is a reference type, including counts and flags, so an absent
 * value stays distinct from zero or false.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgPost extends BaseObject {
    /**
     * Serialization checks this value; altering it makes previously serialized MsgPost instances
     * unreadable.
     */
    private static final long serialVersionUID = 3081682532285363768L;

    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    /**
     * Boolean rather than boolean, so writing if (getCollected()) throws NullPointerException when
     * it is null; Boolean.TRUE.equals(getCollected()) treats null as false instead.
     */
    private Boolean collected;
    /**
     * This count, likeNum and replyNum are independent fields; nothing here keeps them in step
     * with postDataList or any other content.
     */
    private Integer commentNum;
    /**
     * Date is mutable and stored by reference, so changing the Date passed to a setter or returned
     * by a getter also changes this post's createTime, showTime or updateTime.
     */
    private Date createTime;
    private String data;
    private String forceUrl;
    private Long id;
    private String innerUrl;
    private Integer likeNum;
    private Boolean liked;
    private Integer local;
    /**
     * Items keep whatever order the list has; each pairs a data string with an Integer type.
     */
    private List<MsgPostData> postDataList;
    private MsgPostMark postMark;
    private Integer replyNum;
    private Integer score;
    private String shareUrl;
    /**
     * Kept as a String, not a Boolean, so callers must compare its text themselves.
     */
    private String showAllPic;
    private Date showTime;
    private Integer status;
    private String title;
    private List<AdTrackApi> trackApiList;
    private Long uid;
    private Date updateTime;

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

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Boolean getCollected() {
        return collected;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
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

    public String getForceUrl() {
        return forceUrl;
    }

    public void setForceUrl(String forceUrl) {
        this.forceUrl = forceUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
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

    /**
     * Returns the live list, possibly null; adding to or removing from it alters this post, and
     * iterating it without a null check throws NullPointerException.
     */
    public List<MsgPostData> getPostDataList() {
        return postDataList;
    }

    public void setPostDataList(List<MsgPostData> postDataList) {
        this.postDataList = postDataList;
    }

    public MsgPostMark getPostMark() {
        return postMark;
    }

    public void setPostMark(MsgPostMark postMark) {
        this.postMark = postMark;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShowAllPic() {
        return showAllPic;
    }

    public void setShowAllPic(String showAllPic) {
        this.showAllPic = showAllPic;
    }

    public Date getShowTime() {
        return showTime;
    }

    public void setShowTime(Date showTime) {
        this.showTime = showTime;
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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
