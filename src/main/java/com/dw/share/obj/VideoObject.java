/*
 * Video share payload: a video URL with an optional description, title and thumbnail given as a
 * Bitmap or a URL. It has no setters of its own, so these fields are fixed at construction.
 */
package com.dw.share.obj;

import android.graphics.Bitmap;

/**
 * 视频
 */
public class VideoObject extends BaseObject {

    private String mTitle;
    private String mDes;

    private Bitmap mThumbBmp;
    private String mThumbUrl;

    private String mUrl;


    public VideoObject(String url) {
        this.mUrl = url;
    }

    public VideoObject(String url, String des) {
        this.mUrl = url;
        this.mDes = des;
    }

    public VideoObject(String url, String des, Bitmap thumbBmp) {
        this.mUrl = url;
        this.mDes = des;
        this.mThumbBmp = thumbBmp;
    }

    public VideoObject(String url, String des, String thumbUrl) {
        this.mUrl = url;
        this.mDes = des;
        this.mThumbUrl = thumbUrl;
    }

    /**
     * Only this constructor sets the title; no constructor sets the jump URL, which stays null
     * until setJumpUrl is called.
     */
    public VideoObject(String url, String title, String des, Bitmap thumbBmp) {
        this.mTitle = title;
        this.mDes = des;
        this.mUrl = url;
        this.mThumbBmp = thumbBmp;
    }


    public Bitmap getThumbBmp() {
        return mThumbBmp;
    }

    public String getThumbUrl() {
        return mThumbUrl;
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
