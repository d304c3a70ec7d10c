/*
 * Describes one food entry in the library, extending LibBaseItem with a link, an alias, free-text
 * eating notes, a list of EatStatus entries, categories and engagement figures. Each accessor
 * stores and returns its value as given, including list references.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.List;

public class LibFood extends LibBaseItem {

    private String url;
    private String alias;
    /**
     * eatStatus and eatStatusBaby hold text, while eatStatusList holds structured per-period
     * entries; nothing in this class ties the text to the list.
     */
    private String eatStatus;//食物添加说明
    private String eatStatusBaby;//宝宝添加说明
    private List<EatStatus> eatStatusList;
    private List<Category> categories;
    /**
     * The three statistics are boxed Integers, so a food with no recorded figures yields null, not
     * zero.
     */
    private Integer stayAvgTime;//平均停留时间
    private Integer commentNumber;//评论数
    private Integer commentatorNumber;//评论者数量

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEatStatus() {
        return eatStatus;
    }

    public void setEatStatus(String eatStatus) {
        this.eatStatus = eatStatus;
    }

    public List<EatStatus> getEatStatusList() {
        return eatStatusList;
    }

    /**
     * Stores the list reference itself, so edits to the caller's list show up in
     * getEatStatusList().
     */
    public void setEatStatusList(List<EatStatus> eatStatusList) {
        this.eatStatusList = eatStatusList;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getEatStatusBaby() {
        return eatStatusBaby;
    }

    public void setEatStatusBaby(String eatStatusBaby) {
        this.eatStatusBaby = eatStatusBaby;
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
}
