/*
 * Describes one audio item: id, title, url and picture, lrc text, duration, play count, like state
 * and like time, source, status, tag and secret. It extends HDBaseObj and only stores values, with
 * each getter returning what its setter last stored.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HDAudioFull extends HDBaseObj {
    /**
     * aid is an Integer, unlike the Long ids in other classes, so values above 2147483647 cannot
     * be held.
     */
    private Integer aid;
    private Integer duration;
    /**
     * likeTime is a Long, not a Date, so any conversion to a date happens outside this class.
     */
    private Long    likeTime;
    /**
     * liked and likeTime are set separately, and nothing here keeps them consistent.
     */
    private Boolean liked;
    /**
     * lrc is stored as given; no parsing is done here.
     */
    private String  lrc;
    private String  picture;
    private Integer playCount;
    private String  secret;
    private Integer source;
    private Integer status;
    private String  tag;
    private String  title;
    private String  url;

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(Long likeTime) {
        this.likeTime = likeTime;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
