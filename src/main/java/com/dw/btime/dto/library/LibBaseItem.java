/*
 * Data holder for one library entry: identifiers, text fields, media references, a start and end
 * month, type and status codes, counters and URLs, each kept in a private field with a plain
 * getter and setter that do no checks and derive nothing.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class LibBaseItem extends BaseObject {
    /**
     * Every field is a wrapper or reference type, so null means not set and stays distinct from 0
     * or false.
     */
    private Integer id;
    private String  title;
    private String  des;
    private String  keywords;
    private String  showTitle;
    private String  picture;
    private String  video;
    private String  secret;
    /**
     * The setters enforce no ordering between startMonth and endMonth and accept any Integer,
     * including null.
     */
    private Integer startMonth;
    private Integer endMonth;
    private Integer type;
    private Integer status;
    private String constant;
    private Boolean liked;
    private Date    publishTime;
    private Integer showTag;
    /**
     * The four counters are independent fields: setLiked does not change likeNum, and setting one
     * count never updates another.
     */
    private Integer likeNum;
    private Integer commentNum;
    private Integer visitNum;
    private String  key;
    private Integer outerVisitNum;
    private String  shareUrl;
    private String  innerUrl;
    private String sourceName;
    private Integer source;

    /**
     * The accessors for id, type, title, des, startMonth and endMonth are final, so subclasses
     * cannot override them, while all the other getters and setters can be overridden.
     */
    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final Integer getType() {
        return type;
    }

    public final void setType(Integer type) {
        this.type = type;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDes() {
        return des;
    }

    public final void setDes(String des) {
        this.des = des;
    }

    public final Integer getStartMonth() {
        return startMonth;
    }

    public final void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public final Integer getEndMonth() {
        return endMonth;
    }

    public final void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    /**
     * The setter stores the given Date reference and the getter returns that same object, so
     * changing the Date afterwards also changes this item's publish time.
     */
    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setShowTag(Integer showTag) {
        this.showTag = showTag;
    }

    public Integer getShowTag() {
        return showTag;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public Integer getOuterVisitNum() {
        return outerVisitNum;
    }

    public void setOuterVisitNum(Integer outerVisitNum) {
        this.outerVisitNum = outerVisitNum;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getSourceName() { return sourceName;}

    public void setSourceName(String sourceName) { this.sourceName = sourceName; }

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

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getConstant() {
        return constant;
    }

    public void setConstant(String constant) {
        this.constant = constant;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
