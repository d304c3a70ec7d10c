/*
 * Describes one ad card with banner, titles, description, redirect target and type name, plus a
 * list of nested ExtraInfo entries. Each field has a plain getter and setter with no checks, so
 * whatever the server omitted stays null.
 */
package com.dw.ad.dto.ad;

import com.dw.btime.dto.base.BaseObject;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MultitypeHotkeyCommonAd extends BaseObject {
    private static final long serialVersionUID = 7381380006817988471L;

    private String banner;
    private String btnTitle;
    private String des;
    private String displayTitle;
    /**
     * Each entry pairs a button title with a data string; the list and its entries are kept as
     * given, so the getter returns the same list, or null when none was set.
     */
    private List<MultitypeHotkeyCommonAd.ExtraInfo> extraInfos;
    private String redirectUrl;
    private String typeName;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public List<MultitypeHotkeyCommonAd.ExtraInfo> getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(List<MultitypeHotkeyCommonAd.ExtraInfo> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * One extra entry of the ad: a button title and its data.
     */
    public static class ExtraInfo implements Serializable {
        /**
         * The nested class has its own serialVersionUID because it is serialized as part of the
         * list; changing it breaks reading copies stored earlier.
         */
        private static final long serialVersionUID = 6405437325571027153L;

        /**
         * Both fields are plain strings with no format checks, so data is passed on exactly as it
         * was received.
         */
        private String btnTitle;
        private String data;

        public String getBtnTitle() {
            return btnTitle;
        }

        public void setBtnTitle(String btnTitle) {
            this.btnTitle = btnTitle;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
