/*
 * Mutable holder for one share request, filled through setters and read by ShareMgr.share. share
 * uses shareType to pick the content object, and title, des, url, thumbBitmap, thumbUrl and
 * mediaUrl to build it. Nothing is validated here. Every field starts at null or zero, so an unset
 * shareType equals ShareType.PHOTO_OBJECT.
 */
package com.dw.btime.share;

import android.graphics.Bitmap;

public class ShareParams {

    /**
     * Meant to hold a ShareType constant, but any int is accepted.
     */
    private int shareType;
    private String title;
    private String des;
    private String url;
    private Bitmap thumbBitmap;
    private String thumbUrl;
    /**
     * 本地圖片路徑
     */
    private String thumbPath;
    /**
     * share uses this only for MUSIC_OBJECT, as the music object's first argument alongside url.
     */
    private String mediaUrl;
    private String flurryType;
    private int imShareType;
    private int imMediaType;
    /**
     * Kept apart from des; share reads only des.
     */
    private String webDes;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getImShareType() {
        return imShareType;
    }

    public void setImShareType(int imShareType) {
        this.imShareType = imShareType;
    }

    public int getImMediaType() {
        return imMediaType;
    }

    public void setImMediaType(int imMediaType) {
        this.imMediaType = imMediaType;
    }

    public String getFlurryType() {
        return flurryType;
    }

    public void setFlurryType(String flurryType) {
        this.flurryType = flurryType;
    }

    public String getWebDes() {
        return webDes;
    }

    public void setWebDes(String webDes) {
        this.webDes = webDes;
    }

    /**
     * Plain int codes rather than an enum, so shareType is compared with ==. share has branches
     * for 0, 1, 2, 3 and 6 only.
     */
    public static class ShareType {
        public static final int PHOTO_OBJECT = 0;
        public static final int VIDEO_OBJECT = 1;
        public static final int MUSIC_OBJECT = 2;
        public static final int ONLY_TEXT = 3;
        public static final int ONLY_VIDEO = 4;
        public static final int ONLY_MUSIC = 5;
        public static final int ONLY_PICTURE = 6;
    }
}
