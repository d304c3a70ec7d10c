/*
 * Web page share payload: a page URL with optional title, description, free text and a thumbnail
 * given as a Bitmap or a URL. Every constructor also copies the page URL into the inherited jump
 * URL.
 */
package com.dw.share.obj;

import android.graphics.Bitmap;

/**
 * 网页
 */
public class WebObject extends BaseObject {

    private String mTitle;
    private String mDes;
    private String mText;

    private Bitmap mThumbBmp;
    private String mThumbUrl;// 分享缩略图url

    private String mUrl;// 网页地址

    /**
     * Copying url into the jump URL keeps getJumpUrl and getUrl equal until setJumpUrl changes it;
     * QQShare reads getJumpUrl for QQ friends but getUrl for QQ Zone.
     */
    public WebObject(String url) {
        this.mUrl = url;
        setJumpUrl(url);
    }

    /**
     * The thumbnail comes as either a URL or a Bitmap; each constructor sets at most one of them.
     */
    public WebObject(String url, String title, String des, String thumbUrl) {
        this.mTitle = title;
        this.mDes = des;
        this.mUrl = url;
        this.mThumbUrl = thumbUrl;
        setJumpUrl(url);
    }

    public WebObject(String url, String title, String des, Bitmap thumbBmp) {
        this.mTitle = title;
        this.mDes = des;
        this.mUrl = url;
        this.mThumbBmp = thumbBmp;
        setJumpUrl(url);
    }

    public WebObject(String url, String des) {
        this.mUrl = url;
        this.mDes = des;
        setJumpUrl(url);
    }

    public WebObject(String url, String des, String thumbUrl) {
        this.mUrl = url;
        this.mDes = des;
        this.mThumbUrl = thumbUrl;
        setJumpUrl(url);
    }

    public WebObject(String url, String des, Bitmap thumbBmp) {
        this.mUrl = url;
        this.mDes = des;
        this.mThumbBmp = thumbBmp;
        setJumpUrl(url);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDes(String des) {
        this.mDes = des;
    }

    /**
     * mText is filled only here; no constructor sets it.
     */
    public void setText(String mText) {
        this.mText = mText;
    }

    public String getText() {
        return mText;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public Bitmap getThumbBmp() {
        return mThumbBmp;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDes() {
        return mDes;
    }

    public String getUrl() {
        return mUrl;
    }
}
