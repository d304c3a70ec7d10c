/*
 * Turns a ShareObject into a parameter Bundle for the Tencent SDK and sends it to QQ friends
 * (platform 256) or QQ Zone (platform 257). register lazily builds one static Tencent instance,
 * and share needs that instance plus an Activity context or it returns without sending. Each share
 * stores a static ShareCallback that the static iUiListener reads when the SDK reports cancel,
 * completion or error. unRegister drops the callback and destroy drops the SDK instance. Some
 * content types raise a RuntimeException instead of being sent.
 */
package com.dw.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.share.BTShareCore;
import com.dw.share.ShareObject;
import com.dw.share.Utils;
import com.dw.share.impl.IShare;
import com.dw.share.impl.ISharePlatform;
import com.dw.share.impl.OnShareResultCallback;
import com.dw.share.impl.ShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * shareobject 转 qq分享对象
 * shareobject分类比qq分享类型要多几个 这里做一下转化处理
 */
public class QQShare implements IShare, ISharePlatform {

    /**
     * Shared by all QQShare instances; created once by register under lockObject and cleared by
     * destroy.
     */
    private static Tencent mTencent;
    /**
     * Result target of the latest share call; static so the static iUiListener can reach it.
     * Replaced on each share and cleared by unRegister or a null share object.
     */
    private static ShareCallback shareCallback;
    /**
     * Key handed to Utils.getMetaData to look up the app id.
     */
    private static final String QQ_APPID = "QQ_APPID";
    /**
     * Guards creation and clearing of mTencent across threads.
     */
    private static final Object lockObject = new Object();

    /**
     * Returns null before register succeeds or after destroy.
     */
    public Tencent getTencent() {
        return mTencent;
    }

    @Override
    public void register(Context context) {
        // The lock plus the null check make repeated or concurrent register calls create at most
        // one instance.
        synchronized (lockObject) {
            if (mTencent == null) {
                // The application context is used so the static instance does not hold on to an
                // Activity.
                Context mContext = context.getApplicationContext();
                String appId = Utils.getMetaData(mContext, QQ_APPID, null);
                try {
                    // If creation throws, the exception is only printed and mTencent stays null,
                    // so share returns early and a later register call can retry.
                    mTencent = Tencent.createInstance(appId, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void unRegister() {
        // Only the callback is dropped; the Tencent instance survives until destroy.
        shareCallback = null;
    }

    @Override
    public void destroy() {
        // After this, share returns early until register runs again.
        synchronized (lockObject) {
            if (mTencent != null) {
                mTencent = null;
            }
        }

    }

    @Override
    public boolean isAppInstalled(Context context) {
        boolean result;
        // With an SDK instance the SDK does the check; otherwise the package is looked up through
        // Utils.checkApkExist, so this also works before register.
        if (mTencent != null) {
            result = mTencent.isQQInstalled(context);
        } else {
            result = Utils.checkApkExist(context, "com.tencent.mobileqq");
        }
        return result;
    }

    /**
     * One static listener is passed to every SDK call in share; it reports through whatever
     * shareCallback holds when the SDK calls back, so a newer share replaces the target of an
     * older pending one.
     */
    public static IUiListener iUiListener = new IUiListener() {

        @Override
        public void onCancel() {
            // 通过callback把取消结果回调给外部调用
            if (shareCallback != null) {
                // Nothing is reported if the listener has been collected; a cancel always reports
                // failure with code -10998.
                OnShareResultCallback onShareResultCallback = shareCallback.getOnShareResultCallback();
                if (onShareResultCallback != null) {
                    onShareResultCallback.onShareCallback(false, shareCallback.getSharePlatform(), -10998, "取消分享");
                }
            }
        }

        @Override
        public void onComplete(Object response) {
            if (shareCallback != null) {
                OnShareResultCallback onShareResultCallback = shareCallback.getOnShareResultCallback();
                // Only a JSON response is reported. ret 0 means success, and any other value is
                // passed on as the error code. A missing ret is reported as -10901. Other response
                // types produce no callback.
                if (response instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) response;
                    try {
                        // check callback params
                        int errorCode = jsonResponse.getInt("ret");
                        // Example: {"ret":0} reports success with code 0; {"ret":3} reports
                        // failure with code 3 and the unknown-error message.
                        if (onShareResultCallback != null) {
                            onShareResultCallback.onShareCallback(errorCode == 0, shareCallback.getSharePlatform(),
                                    errorCode, errorCode == 0 ? "分享成功" : "未知错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onShareResultCallback != null) {
                            onShareResultCallback.onShareCallback(false, shareCallback.getSharePlatform(),
                                    -10901, "未知错误");
                        }
                    }
                }
            }

        }

        @Override
        public void onError(UiError uiError) {
            if (shareCallback != null) {
                OnShareResultCallback onShareResultCallback = shareCallback.getOnShareResultCallback();
                if (onShareResultCallback != null) {
                    // A null UiError falls back to -10901 and the unknown-error text; otherwise
                    // message and detail are joined by a newline.
                    int errorCode = uiError != null ? uiError.errorCode : -10901;
                    String errorMsg = uiError != null ? uiError.errorMessage + "\n" + uiError.errorDetail : "未知错误";
                    onShareResultCallback.onShareCallback(false, shareCallback.getSharePlatform(), errorCode, errorMsg);
                }
            }
        }
    };

    @Override
    public void share(Context context, ShareObject shareObject) {
        // A null share object also clears any earlier callback, so the listener cannot report to a
        // stale target.
        if (shareObject == null) {
            shareCallback = null;
            return;
        }
        // The callback is stored before the Activity and SDK checks, so it is set even when the
        // method returns early below.
        shareCallback = new ShareCallback(shareObject.getPlatform(), shareObject.callback);
        Activity mActivity = null;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // create qq share object
        Bundle params = new Bundle();
        // A platform value other than 256 or 257 matches neither branch below and sends nothing.
        int sharePlatform = shareObject.getPlatform();
        // The SDK calls need an Activity; an application context or a missing SDK instance ends
        // the call with no share and no callback.
        if (mActivity == null || mTencent == null) {
            return;
        }
        // 分享qq好友
        if (sharePlatform == 256) {
            // 纯文本
            if (shareObject.isText() && shareObject.textObject != null) {
                String title = shareObject.textObject.getTitle();
                String text = shareObject.textObject.getDes();
                String jumpUrl = shareObject.textObject.getJumpUrl();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", text);
                params.putString("targetUrl", jumpUrl);
            }
            // 纯图片分享 必须提供本地url
            else if (shareObject.isPicture() && shareObject.bitmap != null) {
                String jumpUrl = shareObject.bitmap.getJumpUrl();
                String localPicUrl = shareObject.bitmap.getBitmapUrl();
                // A Bitmap given without a URL is refused here, since only the URL is passed on to
                // the SDK.
                if (TextUtils.isEmpty(localPicUrl) && shareObject.bitmap.getBitmap() != null) {
                    // qq does not support bitmap type, if url or local url is empty, then throw exception.
                    throw new RuntimeException("Sharing to qq un-supports the type of bitmap, please use local url instead.");
                }
                // if jump url is empty then share picture instead of text & picture
                if (TextUtils.isEmpty(jumpUrl)) {
                    // req_type 5 carries only imageLocalUrl; a title and description set on the
                    // BitmapObject are not sent in this case.
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", localPicUrl);
                } else {
                    String title = shareObject.bitmap.getTitle();
                    String text = shareObject.bitmap.getDes();
                    String jumpTargetUrl = shareObject.bitmap.getJumpUrl();

                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", text);
                    params.putString("imageUrl", localPicUrl);
                    params.putString("targetUrl", jumpTargetUrl);
                }
            }
            // 多图分享 qq不支持
            else if (shareObject.isMultiPictures()) {
                // Thrown whatever multiBitmaps holds, unlike the other branches, which also need
                // their payload to be non-null.
                throw new RuntimeException("Sharing multiply pictures to qq is unsupported.");
            }
            // 音乐分享
            else if (shareObject.isMusic() && shareObject.music != null) {
                String title = shareObject.music.getTitle();
                String des = shareObject.music.getDes();
                String thumbUrl = shareObject.music.getThumbUrl();
                String mediaUrl = shareObject.music.getAudioUrl();
                String jumpUrl = shareObject.music.getJumpUrl();

                // Music uses req_type 2 and sends the thumbnail URL as imageUrl; a thumbnail given
                // only as a Bitmap is not sent.
                params.putInt("req_type", 2);
                params.putString("title", title);
                params.putString("summary", des);
                params.putString("imageUrl", thumbUrl);
                params.putString("audio_url", mediaUrl);
                params.putString("targetUrl", jumpUrl);
            }
            // 视频分享 qq不支持
            else if (shareObject.isVideo() && shareObject.video != null) {
                throw new RuntimeException("Sharing Video to qq is unsupported, please use web instead.");
            }
            // 网页分享
            else if (shareObject.isWeb() && shareObject.web != null) {
                String title = shareObject.web.getTitle();
                String des = shareObject.web.getDes();
                String thumbUrl = shareObject.web.getThumbUrl();
                String jumpUrl = shareObject.web.getJumpUrl();

                // The thumbnail must be a URL, since a Bitmap set on the WebObject is not sent;
                // targetUrl comes from getJumpUrl, which the WebObject constructors set to the
                // page URL.
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", des);
                params.putString("targetUrl", jumpUrl);
                params.putString("imageUrl", thumbUrl);
            }
            // appName is added after whichever branch ran, so every request to QQ friends carries
            // it, and the result arrives through iUiListener.
            params.putString("appName", BTShareCore.APP_NAME);
            mTencent.shareToQQ(mActivity, params, iUiListener);
        }

        // 分享qq空间
        else if (sharePlatform == 257) {
            // Unlike the friends path, each QQ Zone branch makes its own SDK call, so a type with
            // no matching branch sends nothing and the callback never fires.
            if (shareObject.isText() && shareObject.textObject != null) {
                String title = shareObject.textObject.getTitle();
                String text = shareObject.textObject.getDes();
                String jumpUrl = shareObject.textObject.getJumpUrl();
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", text);
                params.putString("targetUrl", jumpUrl);
                mTencent.shareToQzone(mActivity, params, iUiListener);
            }
            // 图片分享 不支持bitmap 需要图片本地url
            else if (shareObject.isPicture() && shareObject.bitmap != null) {
                String jumpUrl = shareObject.bitmap.getJumpUrl();
                // Same Bitmap check as the friends path; below, imageUrl is sent as a string list
                // rather than a single string.
                if (shareObject.bitmap.getBitmap() != null
                        && TextUtils.isEmpty(shareObject.bitmap.getBitmapUrl())) {
                    throw new RuntimeException("Sharing to QQZone un-support the type of Bitmap, please use local url instead");
                }
                ArrayList<String> imageList = new ArrayList<>(1);
                imageList.add(shareObject.bitmap.getBitmapUrl());
                // 纯图片分享
                if (TextUtils.isEmpty(jumpUrl)) {
                    // Without a jump URL the image goes through publishToQzone with req_type 3;
                    // with one it becomes a req_type 1 link share through shareToQzone.
                    params.putInt("req_type", 3);
                    params.putStringArrayList("imageUrl", imageList);
                    mTencent.publishToQzone(mActivity, params, iUiListener);
                }
                // 图文分享
                else {
                    String title = shareObject.bitmap.getTitle();
                    String text = shareObject.bitmap.getDes();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", text);
                    params.putStringArrayList("imageUrl", imageList);
                    params.putString("targetUrl", jumpUrl);
                    mTencent.shareToQzone(mActivity, params, iUiListener);
                }
            }
            // 多图分享
            else if (shareObject.isMultiPictures() && shareObject.multiBitmaps != null) {
                String jumpUrl = shareObject.multiBitmaps.getJumpUrl();
                // picArray is the MultiBitmapObject's own list, passed on as is; its description
                // is sent even in the pure-picture case, unlike the single-image branch.
                ArrayList<String> picArray = shareObject.multiBitmaps.getBmpUrls();
                // pure pictures
                if (TextUtils.isEmpty(jumpUrl)) {
                    String text = shareObject.multiBitmaps.getDes();
                    params.putInt("req_type", 3);
                    params.putString("summary", text);
                    params.putStringArrayList("imageUrl", picArray);
                    mTencent.publishToQzone(mActivity, params, iUiListener);
                } else {
                    String title = shareObject.multiBitmaps.getTitle();
                    String text = shareObject.multiBitmaps.getDes();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", text);
                    params.putStringArrayList("imageUrl", picArray);
                    params.putString("targetUrl", jumpUrl);
                    mTencent.shareToQzone(mActivity, params, iUiListener);
                }
            }
            // 音乐分享
            else if (shareObject.isMusic() && shareObject.music != null) {
                throw new RuntimeException("Sharing music to QQZone is unsupported, please use web instead.");
            }
            // 视频分享
            else if (shareObject.isVideo() && shareObject.video != null) {
                // Video uses req_type 4 through publishToQzone with only the description and video
                // URL; title and thumbnail are not sent.
                String text = shareObject.video.getDes();
                String videoUrl = shareObject.video.getUrl();
                params.putInt("req_type", 4);
                params.putString("summary", text);
                params.putString("videoPath", videoUrl);
                mTencent.publishToQzone(mActivity, params, iUiListener);
            }
            // h5页面分享
            else if (shareObject.isWeb() && shareObject.web != null) {
                String title = shareObject.web.getTitle();
                String des = shareObject.web.getDes();
                // Unlike the friends path, targetUrl here comes from getUrl rather than
                // getJumpUrl; the two match unless setJumpUrl was called later.
                String webUrl = shareObject.web.getUrl();
                String imgUrl = shareObject.web.getThumbUrl();
                // The thumbnail URL is wrapped in a one-element list, as in the picture branch; a
                // Bitmap thumbnail is not sent.
                ArrayList<String> thumArray = new ArrayList<>(1);
                thumArray.add(imgUrl);
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", des);
                params.putString("targetUrl", webUrl);
                params.putStringArrayList("imageUrl", thumArray);
                mTencent.shareToQzone(mActivity, params, iUiListener);
            }
        }
    }
}
