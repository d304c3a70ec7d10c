/*
 * Extends LibBaseItem with a url, a news flag, an aid, tracking calls and two comment-related
 * numbers. All are plain fields with getters and setters.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.List;

public class CommunityArticle extends LibBaseItem {
    private String url;
    /**
     * A primitive that defaults to false. Its getter is named getNews rather than isNews, which
     * matters to anything that finds properties by accessor name.
     */
    private boolean news;
    private Long aid;
    private List<AdTrackApi> trackApiList;
    /**
     * Both numbers here are boxed Integers, so either may be null and must be checked before
     * arithmetic or unboxing.
     */
    private Integer commentNumber;
    private Integer commentatorNumber;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }

    public Integer getCommentatorNumber() {
        return commentatorNumber;
    }

    public void setCommentatorNumber(Integer commentatorNumber) {
        this.commentatorNumber = commentatorNumber;
    }
}
