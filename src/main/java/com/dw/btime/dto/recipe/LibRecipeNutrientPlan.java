/*
 * Holds one plan entry for display and sharing. It has ids and kind (pid, type, tag), texts
 * (title, showTitle, shareDes), links (url, innerUrl, shareUrl), pictures (icon, picture), the
 * counts commentNum and recoRecipeCount, and a like flag. LibRecipeNutrientPlanListRes carries a
 * list of these entries. Every accessor reads or replaces a single field with no checks.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

public class LibRecipeNutrientPlan extends BaseObject {
    /**
     * commentNum and recoRecipeCount are Integers that stay null until set; nothing here keeps
     * them non-negative.
     */
    private Integer commentNum;
    private String icon;
    private String innerUrl;
    /**
     * like is a Boolean, so getLike may return null. An if on it unboxes the value and throws
     * NullPointerException in that case, while Boolean.TRUE.equals(getLike()) treats null as
     * false.
     */
    private Boolean like;
    private String picture;
    private Integer pid;
    private Integer recoRecipeCount;
    private String secret;
    private String shareDes;
    private String shareUrl;
    /**
     * showTitle is a separate field from title; setting one leaves the other unchanged.
     */
    private String showTitle;
    private String tag;
    private String title;
    private Integer type;
    private String url;

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getRecoRecipeCount() {
        return recoRecipeCount;
    }

    public void setRecoRecipeCount(Integer recoRecipeCount) {
        this.recoRecipeCount = recoRecipeCount;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
