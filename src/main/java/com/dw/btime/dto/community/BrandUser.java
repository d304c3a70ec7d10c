/*
 * Wraps a User with brand-level extras: a background, an introduction, share and inner urls, read
 * and interaction counts, and a brand code. BrandUserInfoRes returns it beside a category list and
 * a chat value.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

/**
 * No serialVersionUID is declared here. If the hierarchy is serializable, Java derives the id from
 * the class shape, so any field change alters it.
 */
public class BrandUser extends BaseObject {
    private String  background;
    private Integer brand;
    private String  innerUrl;
    /**
     * Counts are boxed Integers and are null, not 0, when absent.
     */
    private Integer interactionNum;
    private String  introduction;
    private Integer readNum;
    private String  shareUrl;
    private User    user;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Integer getBrand() {
        return brand;
    }

    public void setBrand(Integer brand) {
        this.brand = brand;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getInteractionNum() {
        return interactionNum;
    }

    public void setInteractionNum(Integer interactionNum) {
        this.interactionNum = interactionNum;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
