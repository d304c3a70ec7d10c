/*
 * Data holder with the same fields and accessors as LibArticle, but a separate class, and both
 * extend LibBaseItem directly. NewsData extends this class, so changes here reach NewsData but not
 * LibArticle. The accessors store and return references as given, so the lists are shared with
 * callers.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.List;

public class LibNewsArticle extends LibBaseItem {

    private List<Category> categories;
    /**
     * A primitive, so it is false until set, while the boxed fields stay null until set.
     */
    private boolean news;
    private Long aid;
    /**
     * Kept separately from trackApiList; neither setter touches the other field.
     */
    private String trackApiIds;
    private List<AdTrackApi> trackApiList;
    private String extInfo;
    /**
     * These counters are boxed, so null means not supplied and is not the same as 0.
     */
    private Integer stayAvgTime;
    private Integer commentNumber;
    private Integer commentatorNumber;
    private Integer position;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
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

    public String getTrackApiIds() {
        return trackApiIds;
    }

    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public Integer getStayAvgTime() {
        return stayAvgTime;
    }

    public void setStayAvgTime(Integer stayAvgTime) {
        this.stayAvgTime = stayAvgTime;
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
