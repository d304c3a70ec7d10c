/*
 * A fluent builder that fills one ShareObject and then starts a share through a new BTShareCore.
 * Each with* method stores its content in the matching field and sets the content type. The last
 * with* call therefore decides which content is sent, while fields set by earlier calls stay in
 * the object. share copies the callback, content type and platform into the object. unRegister
 * reaches only the core made by the most recent share.
 */
package com.dw.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dw.share.impl.OnShareResultCallback;
import com.dw.share.obj.BitmapObject;
import com.dw.share.obj.MultiBitmapObject;
import com.dw.share.obj.MusicObject;
import com.dw.share.obj.TextObject;
import com.dw.share.obj.VideoObject;
import com.dw.share.obj.WebObject;

import java.util.ArrayList;

public class ShareAction {
    /**
     * Starts at 0, which matches no platform case in BTShareCore, so sharing without setPlatform
     * does nothing.
     */
    private int mPlatform;

    private ShareObject shareObject;
    private Context mContext;
    /**
     * Kept alongside its application context because QQ and Weibo shares are started with the
     * Activity itself.
     */
    private Activity mActivity;
    private int mContentType;

    private BTShareCore btShareCore;

    /**
     * The activity must be non-null, since setActivity reads its application context at once.
     */
    public ShareAction(Activity activity) {
        this.shareObject = new ShareObject();
        setActivity(activity);
    }

    /**
     * 设置activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * Returns this so calls chain, for example setPlatform(256).withText(text).share(callback).
     */
    public ShareAction setPlatform(int platform) {
        mPlatform = platform;
        return this;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public ShareAction withText(String text) {
        mContentType = ShareType.TYPE_TEXT;
        shareObject.textObject = new TextObject(text);
        return this;
    }

    public ShareAction withText(String text, String title) {
        mContentType = ShareType.TYPE_TEXT;
        shareObject.textObject = new TextObject(text, title);
        return this;
    }

    /**
     * The jump URL is set on the newly built TextObject, so none is carried over from an earlier
     * withText call.
     */
    public ShareAction withText(String text, String title, String jumpUrl) {
        mContentType = ShareType.TYPE_TEXT;
        shareObject.textObject = new TextObject(text, title);
        shareObject.textObject.setJumpUrl(jumpUrl);
        return this;
    }

    public ShareAction withText(TextObject textObject) {
        mContentType = ShareType.TYPE_TEXT;
        shareObject.textObject = textObject;
        return this;
    }

    public ShareAction withBitmap(Bitmap bitmap) {
        mContentType = ShareType.TYPE_PIC;
        shareObject.bitmap = new BitmapObject(bitmap);
        return this;
    }

    public ShareAction withBitmap(BitmapObject bitmap) {
        mContentType = ShareType.TYPE_PIC;
        shareObject.bitmap = bitmap;
        return this;
    }

    /**
     * The list of picture strings is handed to a new MultiBitmapObject, and the type becomes
     * TYPE_PICS (4).
     */
    public ShareAction withBitmaps(ArrayList<String> pictures) {
        mContentType = ShareType.TYPE_PICS;
        shareObject.multiBitmaps = new MultiBitmapObject(pictures);
        return this;
    }

    public ShareAction withBitmaps(MultiBitmapObject multiBitmaps) {
        mContentType = ShareType.TYPE_PICS;
        shareObject.multiBitmaps = multiBitmaps;
        return this;
    }

    public ShareAction withMusic(String musicUrl) {
        mContentType = ShareType.TYPE_MUSIC;
        // The one-argument form builds the music object with a null thumbnail URL.
        shareObject.music = new MusicObject(musicUrl, null);
        return this;
    }

    public ShareAction withMusic(String musicUrl, String thumbUrl) {
        mContentType = ShareType.TYPE_MUSIC;
        shareObject.music = new MusicObject(musicUrl, thumbUrl);
        return this;
    }

    public ShareAction withMusic(MusicObject music) {
        mContentType = ShareType.TYPE_MUSIC;
        shareObject.music = music;
        return this;
    }

    public ShareAction withVideo(String videoUrl) {
        mContentType = ShareType.TYPE_VIDEO;
        shareObject.video = new VideoObject(videoUrl);
        return this;
    }

    public ShareAction withVideo(String videoUrl, String thumbUrl) {
        mContentType = ShareType.TYPE_VIDEO;
        shareObject.video = new VideoObject(videoUrl, thumbUrl);
        return this;
    }

    public ShareAction withVideo(VideoObject video) {
        mContentType = ShareType.TYPE_VIDEO;
        shareObject.video = video;
        return this;
    }

    public ShareAction withWeb(String linkUrl) {
        mContentType = ShareType.TYPE_WEB;
        shareObject.web = new WebObject(linkUrl);
        return this;
    }

    public ShareAction withWeb(String linkUrl, String previewUrl) {
        mContentType = ShareType.TYPE_WEB;
        shareObject.web = new WebObject(linkUrl, previewUrl);
        return this;
    }

    public ShareAction withWeb(WebObject web) {
        mContentType = ShareType.TYPE_WEB;
        shareObject.web = web;
        return this;
    }

    public void share(OnShareResultCallback callback) {
        if (shareObject != null) {
            shareObject.callback = callback;
            shareObject.setContentType(mContentType);
            shareObject.setPlatform(mPlatform);

            // Each call makes a new core that replaces the previous one, so an earlier share's
            // implementation can no longer be unregistered through this action.
            btShareCore = new BTShareCore();
            // QQ或微博分享，传递Activity，用于处理回调结果
            if (mPlatform == 256 ||
                    mPlatform == 257 ||
                    mPlatform == 4096) {
                btShareCore.share(mActivity, shareObject);
            } else {
                btShareCore.share(mContext, shareObject);
            }
        }
    }

    public void unRegister() {
        if (btShareCore != null) {
            btShareCore.unRegister();
        }
    }

}
