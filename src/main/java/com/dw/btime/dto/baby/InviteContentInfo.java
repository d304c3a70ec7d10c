/*
 * Groups the text and two link strings for one invitation with two integer kind fields. All are
 * stored as given, with no parsing or checks, so nothing confirms the URL strings are well formed.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class InviteContentInfo implements Serializable {
    private static final long serialVersionUID = 5796262413903179870L;

    /**
     * contentType and inviteType are both boxed Integers and either may be null. A switch on a
     * null Integer throws NullPointerException, so code branching on them must check for null
     * first.
     */
    private Integer contentType;
    private String description;
    private Integer inviteType;
    private String title;
    private String webpageUrl;
    private String wxPageUrl;

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getInviteType() {
        return inviteType;
    }

    public void setInviteType(Integer inviteType) {
        this.inviteType = inviteType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getWxPageUrl() {
        return wxPageUrl;
    }

    public void setWxPageUrl(String wxPageUrl) {
        this.wxPageUrl = wxPageUrl;
    }
}
