/*
 * Carries everything one share needs: the result callback, the platform code, a content-type code
 * and one field for each kind of content. The type code picks which content field a platform
 * implementation should read. The is* checks compare it for equality, so a value that combines
 * several ShareType bits matches none of them.
 */
package com.dw.share;

import com.dw.share.impl.OnShareResultCallback;
import com.dw.share.obj.BitmapObject;
import com.dw.share.obj.MultiBitmapObject;
import com.dw.share.obj.MusicObject;
import com.dw.share.obj.TextObject;
import com.dw.share.obj.VideoObject;
import com.dw.share.obj.WebObject;

public class ShareObject {

    public OnShareResultCallback callback;
    /**
     * ShareAction.share sets this from the last with* call. It is 0 until then, which no is* check
     * matches.
     */
    public int mContentType;// 1:文字 2:图片 4:多图 8:音乐链接 16:视频链接 32:网页链接
    private int mPlatform;// 分享平台类型

    /**
     * 文字对象
     */
    public TextObject textObject;
    /**
     * 图片对象
     */
    public BitmapObject bitmap;
    /**
     * 多图分享
     */
    public MultiBitmapObject multiBitmaps;
    /**
     * 音乐链接
     */
    public MusicObject music;
    /**
     * 视频链接
     */
    public VideoObject video;
    /**
     * 网页链接
     */
    public WebObject web;

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public boolean isText() {
        return mContentType == ShareType.TYPE_TEXT;
    }

    public boolean isPicture() {
        return mContentType == ShareType.TYPE_PIC;
    }

    public boolean isMultiPictures() {
        return mContentType == ShareType.TYPE_PICS;
    }

    public boolean isMusic() {
        return mContentType == ShareType.TYPE_MUSIC;
    }

    public boolean isVideo() {
        return mContentType == ShareType.TYPE_VIDEO;
    }

    public boolean isWeb() {
        return mContentType == ShareType.TYPE_WEB;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    public int getPlatform() {
        return mPlatform;
    }

}
