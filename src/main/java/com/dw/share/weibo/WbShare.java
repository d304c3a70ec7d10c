/*
 * Implements Weibo sharing through WbSdk and a static WbShareHandler. register installs the SDK
 * from manifest meta-data when no auth info exists yet, then binds a handler to the given
 * Activity. share converts the ShareObject into a WeiboMultiMessage and passes it to that handler.
 * Results are reported only when the static wbShareCallback is invoked. It uses the single
 * ShareCallback stored by the latest share call, so a new share replaces the listener of any
 * earlier one still pending.
 */
package com.dw.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.share.BTShareCore;
import com.dw.share.ShareObject;
import com.dw.share.Utils;
import com.dw.share.impl.IShare;
import com.dw.share.impl.ISharePlatform;
import com.dw.share.impl.OnShareResultCallback;
import com.dw.share.impl.ShareCallback;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 微博分享SDK实现
 */

public class WbShare implements IShare, ISharePlatform {

    private static final String WEIBO_KEY = "WEIBO_KEY";
    private static final String WEIBO_REDIRECT_URL = "WEIBO_REDIRECT_URL";
    private static final String WEIBO_SCOPE = "WEIBO_SCOPE";

    /**
     * Holds only the latest share's callback and is cleared by unRegister.
     */
    private static ShareCallback shareCallback;
    /**
     * Bound to the Activity given to register. share reports -11999 while it is null.
     */
    public static WbShareHandler mShareHandler;

    @Override
    public void register(Context context) {
        AuthInfo authInfo = null;
        try {
            // getAuthInfo may throw before the SDK is installed. The exception is swallowed and
            // treated as missing auth info.
            authInfo = WbSdk.getAuthInfo();
        } catch (Exception e) {
            // 未初始化时按未安装处理
        }
        if (authInfo == null) {
            Context appContext = context.getApplicationContext();
            String key = Utils.getMetaData(appContext, WEIBO_KEY, null);
            String redirectUrl = Utils.getMetaData(appContext, WEIBO_REDIRECT_URL, null);
            String scope = Utils.getMetaData(appContext, WEIBO_SCOPE, null);
            // Key, redirect URL and scope come from the meta-data entries named by the constants
            // above.
            WbSdk.install(context.getApplicationContext(),
                    new AuthInfo(context.getApplicationContext(), key, redirectUrl, scope));
        }
        // context must be an Activity, otherwise this cast throws ClassCastException. A new
        // handler replaces the old one on every register call.
        mShareHandler = new WbShareHandler((Activity) context);
        mShareHandler.registerApp();
    }

    @Override
    public void unRegister() {
        if (mShareHandler != null) {
            mShareHandler = null;
        }
        // After this, a late result finds no callback and is ignored, and share fails with -11999
        // until register runs again.
        shareCallback = null;
    }

    @Override
    public boolean isAppInstalled(Context context) {
        return WbSdk.isWbInstall(context);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void share(Context context, ShareObject shareObject) {
        WbSdk.checkInit();

        if (shareObject == null) {
            return;
        }


        if (mShareHandler == null) {
            if (shareObject.callback != null) {
                shareObject.callback.onShareCallback(false, shareObject.getPlatform(),
                        -11999, "WbShareHandler is null");
            }
            return;
        }

        // Stored in a static field because results arrive through wbShareCallback rather than
        // through this call.
        shareCallback = new ShareCallback(shareObject.getPlatform(), shareObject.callback);

        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        // Branches are tried in the order text, picture, music, video, web, multi-picture, and the
        // first whose flag and payload are both set wins.
        if (shareObject.isText() && shareObject.textObject != null) {

            String title = shareObject.textObject.getTitle();
            String description = shareObject.textObject.getDes();
            String jumpUrl = shareObject.textObject.getJumpUrl();

            TextObject textObject = new TextObject();
            textObject.title = title;
            textObject.text = description;
            textObject.actionUrl = jumpUrl;
            weiboMultiMessage.textObject = textObject;

        } else if (shareObject.isPicture() && shareObject.bitmap != null) {

            String bitmapUrl = shareObject.bitmap.getBitmapUrl();
            Bitmap bitmap = shareObject.bitmap.getBitmap();

            ImageObject imageObject = new ImageObject();

            // Only one source is used: bytes when there is no URL, the path when there is no
            // bitmap. With both or neither set, the image object stays empty.
            if (TextUtils.isEmpty(bitmapUrl) && bitmap != null) {
                imageObject.imageData = Utils.bmpToByteArray(bitmap, false, false, true);
            } else if (!TextUtils.isEmpty(bitmapUrl) && bitmap == null) {
                imageObject.imagePath = bitmapUrl;
            }

            //图片数据超过512KB时写入缓存文件，改用路径分享
            if (imageObject.imageData != null && imageObject.imageData.length > (512 * 1024)) {
                // Example: a 600 KB encoding (614400 bytes) exceeds 524288, so it is written to
                // the external cache. The file name is fixed, so each large image replaces the
                // file left by the previous one.
                File sdCard = BTShareCore.getAppContext().getExternalCacheDir();
                File weiboTemp = new File(sdCard, "wbtemp.jpg");
                try {
                    if (weiboTemp.exists()) {
                        weiboTemp.delete();
                    }
                } catch (Exception ex) {

                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(weiboTemp);
                    out.write(imageObject.imageData);
                    out.flush();
                    // imageData is cleared only after the write succeeds. If writing fails, the
                    // bytes stay and are shared directly.
                    imageObject.imageData = null;
                    imageObject.imagePath = weiboTemp.getAbsolutePath();
                } catch (Exception e) {

                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            String title = shareObject.bitmap.getTitle();
            String des = shareObject.bitmap.getDes();
            // Text is attached only when title or description is present. The description is
            // preferred and the title is used when it is empty.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(des)) {
                TextObject textObject = new TextObject();
                if (!TextUtils.isEmpty(des)) {
                    textObject.text = des;
                } else {
                    textObject.text = title;
                }
                weiboMultiMessage.textObject = textObject;
            }

            weiboMultiMessage.imageObject = imageObject;
        } else if (shareObject.isMusic() && shareObject.music != null) {
            // Throws after shareCallback has already been replaced, so the earlier share's
            // listener is gone.
            throw new RuntimeException("Weibo share doesn't support sharing music, please use web instead.");
        } else if (shareObject.isVideo() && shareObject.video != null) {

            String mp4Path = shareObject.video.getUrl();
            String coverPath = shareObject.video.getThumbUrl();

            VideoSourceObject videoSourceObject = new VideoSourceObject();
            if (!TextUtils.isEmpty(coverPath)) {
                try {
                    // A cover that fails to parse is logged, and the video is shared without one.
                    videoSourceObject.coverPath = Uri.parse(coverPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // The path is turned into a file Uri, so it must be a local file. A null path
                // makes new File throw, which surfaces as the RuntimeException below.
                videoSourceObject.videoPath = Uri.fromFile(new File(mp4Path));
            } catch (Exception e) {
                throw new RuntimeException("Weibo only can share local video, please check  whether or not the video path is correct:" + mp4Path);
            }

            String title = shareObject.video.getTitle();
            String des = shareObject.video.getDes();
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(des)) {
                TextObject textObject = new TextObject();
                if (!TextUtils.isEmpty(des)) {
                    textObject.text = des;
                } else {
                    textObject.text = title;
                }
                weiboMultiMessage.textObject = textObject;
            }

            weiboMultiMessage.videoSourceObject = videoSourceObject;
        } else if (shareObject.isWeb() && shareObject.web != null) {

            String title = shareObject.web.getTitle();
            String description = shareObject.web.getDes();
            String webUrl = shareObject.web.getUrl();
            Bitmap thumb = shareObject.web.getThumbBmp();

            WebpageObject webpageObject = new WebpageObject();
            // Each web share gets a new GUID, and the thumbnail is compressed by
            // Utils.compressBmpForWeibo before it is attached.
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = title;
            webpageObject.description = description;
            webpageObject.setThumbImage(Utils.compressBmpForWeibo(thumb, false));
            webpageObject.actionUrl = webUrl;
            // Unlike the other branches, web text comes only from getText and never from the title
            // or description.
            if (!TextUtils.isEmpty(shareObject.web.getText())) {
                TextObject textObject = new TextObject();
                textObject.text = shareObject.web.getText();
                weiboMultiMessage.textObject = textObject;
            }
            weiboMultiMessage.mediaObject = webpageObject;
        } else if (shareObject.isMultiPictures() && shareObject.multiBitmaps != null) {

            ArrayList<String> bitmapUrls = shareObject.multiBitmaps.getBmpUrls();

            MultiImageObject imageObject = new MultiImageObject();
            // Each entry becomes a file Uri, so it must be a local path. A null list leaves the
            // image list unset.
            if (bitmapUrls != null) {
                ArrayList<Uri> list = new ArrayList<Uri>();
                for (String url : bitmapUrls) {
                    list.add(Uri.fromFile(new File(url)));
                }
                imageObject.setImageList(list);
            }
            String title = shareObject.multiBitmaps.getTitle();
            String des = shareObject.multiBitmaps.getDes();
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(des)) {
                TextObject textObject = new TextObject();
                if (!TextUtils.isEmpty(des)) {
                    textObject.text = des;
                } else {
                    textObject.text = title;
                }
                weiboMultiMessage.textObject = textObject;
            }

            weiboMultiMessage.multiImageObject = imageObject;
        } else {
            // Returns without sending, though shareCallback has already been replaced.
            return;
        }

        // Nothing is reported here. The outcome arrives later through wbShareCallback.
        if (mShareHandler != null) {
            mShareHandler.shareMessage(weiboMultiMessage, false);
        }
    }

    /**
     * Each method reads the static shareCallback when it is called, so it reports to the share
     * started last. After unRegister it does nothing.
     */
    public static WbShareCallback wbShareCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            if (shareCallback == null) {
                return;
            }
            OnShareResultCallback resultCallback = shareCallback.getOnShareResultCallback();
            if (resultCallback != null) {
                // Success is reported with code 0.
                resultCallback.onShareCallback(true, shareCallback.getSharePlatform(), 0, "分享成功");
            }
        }

        @Override
        public void onWbShareCancel() {
            if (shareCallback == null) {
                return;
            }

            OnShareResultCallback resultCallback = shareCallback.getOnShareResultCallback();
            if (resultCallback != null) {
                // Cancel reports -11998 and failure reports -1, both with success false.
                resultCallback.onShareCallback(false, shareCallback.getSharePlatform(), -11998, "取消分享");
            }
        }

        @Override
        public void onWbShareFail() {
            if (shareCallback == null) {
                return;
            }
            OnShareResultCallback resultCallback = shareCallback.getOnShareResultCallback();
            if (resultCallback != null) {
                resultCallback.onShareCallback(false, shareCallback.getSharePlatform(), -1, "分享失败");
            }
        }
    };

}
