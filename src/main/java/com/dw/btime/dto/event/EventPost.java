/*
 * Represents one post in an event topic. It holds post, author and topic ids, create and update
 * times, text, counters, flags, ranking data, a list of EventPostItem entries, links, a rate, and
 * baby birthday and type. It extends BaseObject and only stores values through direct getters and
 * setters. Only rate starts with a value (0.0). Every other field is null until set, so readers
 * must check counters such as likeNum before unboxing them.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class EventPost extends BaseObject {
    private Long pid;
    private Long uid;
    private Long tid;
    private Date updateTime;
    private Date createTime;
    private String des;
    /**
     * likeNum, visitNum, shareNum and hot are Integer counters with no increment logic here. Null
     * means not filled rather than zero.
     */
    private Integer likeNum;
    private Integer status;
    private Integer local;
    private Integer visitNum;
    private Integer shareNum;
    private Integer hot;
    /**
     * Three-state flag (null, TRUE, FALSE). Unboxing it straight into a boolean throws when it is
     * null.
     */
    private Boolean liked;
    private String secret;
    /**
     * rankCode and rankTag are set separately, and neither is derived from the other.
     */
    private Integer rankCode;
    private String rankTag;
    /**
     * The list is stored and returned as the same reference, so changes made through getItemList
     * alter this post.
     */
    private List<EventPostItem> itemList;
    private String shareUrl;
    private String innerUrl;
    /**
     * The 0.0 default covers posts built without a setRate call. setRate(null) still overwrites
     * it, so getRate can return null.
     */
    private Double rate = 0.0;
    /**
     * Date is mutable and getBabyBirthday returns the stored instance, so modifying it changes
     * this post.
     */
    private Date babyBirthday;
    private Integer babyType;

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }
    public Long getPid() {
        return pid;
    }
    public Long getUid() {
        return uid;
    }
    public void setUid(Long uid) {
        this.uid = uid;
    }
    public void setTid(Long tid) {
        this.tid = tid;
    }
    public Long getTid() {
        return tid;
    }
    public Date getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public String getDes() {
        return des;
    }
    public void setDes(String des) {
        this.des = des;
    }
    public Integer getLikeNum() {
        return likeNum;
    }
    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getStatus() {
        return status;
    }
    public void setLocal(Integer local) {
        this.local = local;
    }
    public Integer getLocal() {
        return local;
    }
    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }
    public Integer getVisitNum() {
        return visitNum;
    }
    public void setShareNum(Integer shareNum) {
        this.shareNum = shareNum;
    }
    public Integer getShareNum() {
        return shareNum;
    }
    public void setHot(Integer hot) {
        this.hot = hot;
    }
    public Integer getHot() {
        return hot;
    }
    public void setLiked(Boolean liked) {
        this.liked = liked;
    }
    public Boolean getLiked() {
        return liked;
    }
    public void setSecret(String secret) {
        this.secret = secret;
    }
    public String getSecret() {
        return secret;
    }

    public void setRankCode(Integer rankCode) {
        this.rankCode = rankCode;
    }

    public Integer getRankCode() {
        return rankCode;
    }

    public void setRankTag(String rankTag) {
        this.rankTag = rankTag;
    }

    public String getRankTag() {
        return rankTag;
    }

    public void setItemList(List<EventPostItem> itemList) {
        this.itemList = itemList;
    }

    public List<EventPostItem> getItemList() {
        return itemList;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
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
