/*
 * Audio share payload: an audio URL, a thumbnail given as either a URL or a Bitmap, and either a
 * jump URL or a title and description depending on the constructor. Setters let any of these be
 * changed after construction.
 */
package com.dw.share.obj;

import android.graphics.Bitmap;

/**
 * 音频
 */
public class MusicObject extends BaseObject {

    private String mTitle;
    private String mDes;

    /**
     * The thumbnail may come as this Bitmap or through mThumbUrl; each constructor sets at most
     * one of the two.
     */
    private Bitmap mThumbBmp;
    private String mThumbUrl;// 分享缩略图url

    private String mAudioUrl;// 音频播放url

    /**
     * Jump-URL constructors leave title and description null; set them afterwards if the share
     * target needs them.
     */
    public MusicObject(String audioUrl, String jumpUrl) {
        this.mAudioUrl = audioUrl;
        setJumpUrl(jumpUrl);
    }

    public MusicObject(String audioUrl, String jumpUrl, String thumbUrl) {
        this.mAudioUrl = audioUrl;
        this.mThumbUrl = thumbUrl;
        setJumpUrl(jumpUrl);
    }

    public MusicObject(String audioUrl, String jumpUrl, Bitmap thumbBmp) {
        this.mAudioUrl = audioUrl;
        this.mThumbBmp = thumbBmp;
        setJumpUrl(jumpUrl);
    }


    /**
     * Title constructors never set the jump URL, so getJumpUrl returns null unless setJumpUrl is
     * called.
     */
    public MusicObject(String audioUrl, String title, String des
            , String thumbUrl) {
        this.mAudioUrl = audioUrl;
        this.mTitle = title;
        this.mDes = des;
        this.mThumbUrl = thumbUrl;
    }

    public MusicObject(String audioUrl, String title, String des
            , Bitmap thumbBmp) {
        this.mAudioUrl = audioUrl;
        this.mTitle = title;
        this.mDes = des;
        this.mThumbBmp = thumbBmp;
    }

    public Bitmap getThumbBmp() {
        return mThumbBmp;
    }

    public void setThumbBmp(Bitmap thumbBmp) {
        this.mThumbBmp = thumbBmp;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        this.mDes = des;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.mAudioUrl = audioUrl;
    }
}
