/*
 * Carries the title, button text, picture and redirect target of one ad item, added to
 * AdBaseItem's fields as plain get/set pairs with no checks or conversion.
 */
package com.dw.ad.dto.ad;

import com.dw.btime.dto.ad.AdBaseItem;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdSearchBanner extends AdBaseItem {
    /**
     * Keep this value unchanged, or serialized copies written under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6499609733662166243L;

    private String btnTitle;
    private String displayTitle;
    private String picture;
    private String redirectUrl;

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
