/*
 * Image share payload: the image comes either as an in-memory Bitmap or as a URL, optionally with
 * a thumbnail Bitmap; title and description are set afterwards through setters.
 */
package com.dw.share.obj;

import android.graphics.Bitmap;

/**
 * 图片类型
 */
public class BitmapObject extends BaseObject {

    private String mTitle;
    private String mDes;
    private Bitmap mBitmap;
    private String mBitmapUrl;
    private Bitmap mThumbBmp;

    /**
     * Each constructor fills exactly one of mBitmap or mBitmapUrl and leaves the other null, so
     * the constructor chosen decides the image source.
     */
    public BitmapObject(String bitmapUrl) {
        this.mBitmapUrl = bitmapUrl;
    }

    public BitmapObject(Bitmap bmp) {
        this.mBitmap = bmp;
    }

    public BitmapObject(String bitmapUrl,Bitmap thumbBmp){
        this.mThumbBmp=thumbBmp;
        this.mBitmapUrl=bitmapUrl;
    }

    public BitmapObject(Bitmap bmp,Bitmap thumbBmp){
        this.mBitmap=bmp;
        this.mThumbBmp=thumbBmp;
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

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getThumbBmp() {
        return mThumbBmp;
    }

    public String getBitmapUrl() {
        return mBitmapUrl;
    }
}
