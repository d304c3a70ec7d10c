/*
 * Multi-image share payload holding a list of image URLs plus an optional title and description.
 */
package com.dw.share.obj;

import java.util.ArrayList;

/**
 * 多图类型
 */
public class MultiBitmapObject extends BaseObject {

    private ArrayList<String> mBmpUrls;
    private String mTitle;
    private String mDes;

    public MultiBitmapObject(String bmpUrl) {
        this(null, null, bmpUrl);
    }

    public MultiBitmapObject(String title, String des, String bmpUrl) {
        this.mTitle = title;
        this.mDes = des;
        // A single URL becomes a one-element list, even when that URL is null.
        this.mBmpUrls = new ArrayList<>(1);
        this.mBmpUrls.add(bmpUrl);
    }

    public MultiBitmapObject(ArrayList<String> bmpUrls) {
        this(null, null, bmpUrls);
    }

    public MultiBitmapObject(String title, String des, ArrayList<String> bmpUrls) {
        this.mTitle = title;
        this.mDes = des;
        // The caller's list is kept by reference, so later edits to it show through getBmpUrls.
        this.mBmpUrls = bmpUrls;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDes() {
        return mDes;
    }

    public ArrayList<String> getBmpUrls() {
        return mBmpUrls;
    }
}
