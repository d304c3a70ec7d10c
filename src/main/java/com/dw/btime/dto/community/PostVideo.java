/*
 * Describes one video post through ids (pid, cid, uid), baby birthday and type, comment, like and
 * reply counts, a liked flag, links, a tag and a PostMark, the PostVideoData payload, an optional
 * AdRoll and a list of AdTrackApi entries. It extends BaseObject and holds only fields with plain
 * getters and setters, so every value stays exactly as the caller set it. Nothing ties the
 * counters to each other or to liked; any consistency must come from whoever fills the object.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class PostVideo extends BaseObject {
    private AdRoll           adRoll;
    /**
     * Date is mutable and stored by reference, so changing the passed Date later also changes this
     * field.
     */
    private Date             babyBirthday;
    private Integer          babyType;
    private Long             cid;
    /**
     * commentNum, likeNum and replyNum are boxed; a null count unboxed into int, as in int n =
     * getLikeNum(), throws NullPointerException, so readers should check for null.
     */
    private Integer          commentNum;
    private Date             createTime;
    private String           innerUrl;
    private Integer          likeNum;
    /**
     * Boolean with three states: true, false, or null when unset; a test such as if (getLiked())
     * throws when it is null.
     */
    private Boolean          liked;
    private Long             pid;
    /**
     * Content pieces of the post as PostData, held alongside videoData; the list may be null or
     * empty.
     */
    private List<PostData>   postDataList;
    private PostMark         postMark;
    private Integer          replyNum;
    private String           shareUrl;
    /**
     * showAll and showBabyBirth are Boolean flags with the same null-unboxing caveat as liked.
     */
    private Boolean          showAll;
    private Boolean          showBabyBirth;
    private String           tag;
    /**
     * AdTrackApi entries from the ad package, stored by reference and null until set.
     */
    private List<AdTrackApi> trackApiList;
    private Long             uid;
    /**
     * The video payload itself; null until set.
     */
    private PostVideoData    videoData;

    public AdRoll getAdRoll() {
        return adRoll;
    }

    public void setAdRoll(AdRoll adRoll) {
        this.adRoll = adRoll;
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

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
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

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public List<PostData> getPostDataList() {
        return postDataList;
    }

    public void setPostDataList(List<PostData> postDataList) {
        this.postDataList = postDataList;
    }

    public PostMark getPostMark() {
        return postMark;
    }

    public void setPostMark(PostMark postMark) {
        this.postMark = postMark;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Boolean getShowAll() {
        return showAll;
    }

    public void setShowAll(Boolean showAll) {
        this.showAll = showAll;
    }

    public Boolean getShowBabyBirth() {
        return showBabyBirth;
    }

    public void setShowBabyBirth(Boolean showBabyBirth) {
        this.showBabyBirth = showBabyBirth;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public PostVideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(PostVideoData videoData) {
        this.videoData = videoData;
    }
}
