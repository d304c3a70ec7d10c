/*
 * Implements WeChat sharing on one process-wide IWXAPI and a static map of pending callbacks keyed
 * by request transaction. register creates and registers the api from the WECHAT_APPID meta-data
 * entry and creates the map. share builds a WXMediaMessage for the ShareObject's content type,
 * stores the callback under a new transaction and sends the request. WXCallbackActivity later
 * calls dealWithCallback with that transaction, so the stored callback runs and is removed.
 * destroy detaches and clears the api, so register or getApi must run again before the next share.
 */
package com.dw.share.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.dw.share.ShareObject;
import com.dw.share.Utils;
import com.dw.share.impl.IShare;
import com.dw.share.impl.ISharePlatform;
import com.dw.share.impl.ShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

/**
 * 微信分享平台实现
 */

public class WXShare implements IShare, ISharePlatform {

    /**
     * 微信appId在meta-data中的键
     */
    private static final String WECHAT_APPID = "WECHAT_APPID";

    /**
     * Guards the null checks and assignments of api and mShareCallbacks in register and destroy.
     * Other readers of these fields do not take it.
     */
    private static final Object lockObject = new Object();
    /**
     * Shared by every WXShare instance and by WXCallbackActivity through getApi.
     */
    private static IWXAPI api = null;
    /**
     * Maps a transaction string to the callback waiting for WeChat's response. Each put, get and
     * remove on a Hashtable is synchronized.
     */
    private static Hashtable<String, ShareCallback> mShareCallbacks;

    public IWXAPI getWxApi() {
        return api;
    }

    @Override
    public void register(Context context) {
        synchronized (lockObject) {
            // Creating the api only when it is null means repeated register calls reuse the first
            // api and app id.
            if (api == null) {
                context = context.getApplicationContext();
                String wxappId = Utils.getMetaData(context, WECHAT_APPID, null);
                api = WXAPIFactory.createWXAPI(context, wxappId, false);
                api.registerApp(wxappId);
            }

            if (mShareCallbacks == null) {
                mShareCallbacks = new Hashtable<>();
            }
        }
    }

    @Override
    public void unRegister() {
        // Only the pending callbacks are dropped and the api stays registered. A response that
        // arrives later finds no entry and reports nothing.
        if (mShareCallbacks != null) {
            mShareCallbacks.clear();
        }
    }

    @Override
    public boolean isAppInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    @Override
    public void destroy() {
        synchronized (lockObject) {
            if (api != null) {
                // The next getApi or register call builds a new api.
                api.detach();
                api = null;
            }
        }
    }

    @Override
    public void share(Context context, ShareObject share) {
        if (share == null) {
            return;
        }

        // Pairs the platform with the caller's listener, so a result can be reported at once on
        // failure or later by transaction.
        ShareCallback shareCallback = new ShareCallback(share.getPlatform(), share.callback);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();


        //平台17分享到朋友圈，其余分享到会话
        int extra = 0;
        // Example: platform 17 with a WeChat that meets the timeline API level is sent to
        // WXSceneTimeline. With an older WeChat or a null api, code -5 is reported and the method
        // returns before any message is built.
        switch (share.getPlatform()) {
            case 17:
                if (isSupportMoments()) {
                    extra = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    WXShare.dealWithCallback(shareCallback, -5,
                            "微信版本不支持分享到朋友圈");
                    return;
                }
                break;
            default:
                extra = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        // Branches are tried in the order text, picture, music, video, web, multi-picture, and the
        // first whose flag is set and whose payload is non-null wins. A share flagged as text but
        // with a null textObject falls through the later checks.
        if (share.isText() && share.textObject != null) {

            WXTextObject textObject = new WXTextObject();
            String title = share.textObject.getTitle();
            String description = share.textObject.getDes();

            // For text, the title is the body that is sent. The description falls back to the
            // title and is cut to 1024 characters, and if it is still empty the share throws.
            textObject.text = title;
            mediaMessage.mediaObject = textObject;
            if (TextUtils.isEmpty(description)) {
                mediaMessage.description = checkDes(title);
            } else {
                mediaMessage.description = checkDes(description);
            }
            if (TextUtils.isEmpty(mediaMessage.description)) {
                throw new RuntimeException("WeChat need description text when sharing the text");
            }
            sendRequest.transaction = buildTransaction("text");

        } else if (share.isPicture() && share.bitmap != null) {

            WXImageObject imageObject;
            // An in-memory bitmap takes precedence. Otherwise the image is sent by the path from
            // getBitmapUrl.
            if (share.bitmap.getBitmap() != null) {
                imageObject = new WXImageObject(share.bitmap.getBitmap());
            } else {
                imageObject = new WXImageObject();
                imageObject.imagePath = share.bitmap.getBitmapUrl();
            }
            mediaMessage.thumbData = Utils.bmpToByteArray(share.bitmap.getThumbBmp(), false, true, false);
            mediaMessage.mediaObject = imageObject;
            mediaMessage.title = checkTitle(share.bitmap.getTitle());
            mediaMessage.description = checkDes(share.bitmap.getDes());
            sendRequest.transaction = buildTransaction("img");

        } else if (share.isMusic() && share.music != null) {

            WXMusicObject musicObject = new WXMusicObject();
            musicObject.musicUrl = share.music.getJumpUrl();
            musicObject.musicDataUrl = share.music.getAudioUrl();
            mediaMessage.mediaObject = musicObject;
            String title = share.music.getTitle();
            mediaMessage.title = checkTitle(title);
            String description = share.music.getDes();
            if (TextUtils.isEmpty(description)) {
                mediaMessage.description = checkDes(title);
            } else {
                mediaMessage.description = checkDes(description);
            }
            // textObject fills the title or description only where the content's own values left
            // them empty. After that an empty description throws before thumbData is built.
            if (share.textObject != null) {
                if (TextUtils.isEmpty(mediaMessage.title)) {
                    mediaMessage.title = checkTitle(share.textObject.getTitle());
                }
                if (TextUtils.isEmpty(mediaMessage.description)) {
                    mediaMessage.description = checkDes(share.textObject.getDes());
                }
            }
            if (TextUtils.isEmpty(mediaMessage.description)) {
                throw new RuntimeException("WeChat need description text when sharing the music url");
            }
            mediaMessage.thumbData = Utils.bmpToByteArray(share.music.getThumbBmp(), false, true, false);
            sendRequest.transaction = buildTransaction("music");

        } else if (share.isVideo() && share.video != null) {

            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = share.video.getUrl();
            // Video and web replace the message created above with one built around the media
            // object. Text, picture and music keep the original message.
            mediaMessage = new WXMediaMessage(videoObject);
            String title = share.video.getTitle();
            mediaMessage.title = checkTitle(title);
            String description = share.video.getDes();
            if (TextUtils.isEmpty(description)) {
                mediaMessage.description = checkDes(title);
            } else {
                mediaMessage.description = checkDes(description);
            }
            if (share.textObject != null) {
                if (TextUtils.isEmpty(mediaMessage.title)) {
                    mediaMessage.title = checkTitle(share.textObject.getTitle());
                }
                if (TextUtils.isEmpty(mediaMessage.description)) {
                    mediaMessage.description = checkDes(share.textObject.getDes());
                }
            }
            if (TextUtils.isEmpty(mediaMessage.description)) {
                throw new RuntimeException("WeChat need description text when sharing the video url");
            }
            mediaMessage.thumbData = Utils.bmpToByteArray(share.video.getThumbBmp(), false, true, false);
            sendRequest.transaction = buildTransaction("video");

        } else if (share.isWeb() && share.web != null) {

            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = share.web.getUrl();
            // An empty url falls back to the jump url.
            if (TextUtils.isEmpty(webpageObject.webpageUrl)) {
                webpageObject.webpageUrl = share.web.getJumpUrl();
            }
            mediaMessage = new WXMediaMessage(webpageObject);
            String title = share.web.getTitle();
            mediaMessage.title = checkTitle(title);
            String description = share.web.getDes();
            if (TextUtils.isEmpty(description)) {
                mediaMessage.description = checkDes(title);
            } else {
                mediaMessage.description = checkDes(description);
            }
            if (share.textObject != null) {
                if (TextUtils.isEmpty(mediaMessage.title)) {
                    mediaMessage.title = checkTitle(share.textObject.getTitle());
                }
                if (TextUtils.isEmpty(mediaMessage.description)) {
                    mediaMessage.description = checkDes(share.textObject.getDes());
                }
            }
            if (TextUtils.isEmpty(mediaMessage.description)) {
                throw new RuntimeException("WeChat need description text when sharing the web url");
            }
            mediaMessage.thumbData = Utils.bmpToByteArray(share.web.getThumbBmp(), false, true, false);
            sendRequest.transaction = buildTransaction("webpage");
        } else if (share.isMultiPictures()) {
            // Multi-picture shares throw. Any other content returns with no request sent and no
            // result reported.
            throw new RuntimeException("WeChat share doesn't support sharing multiply pictures.");
        } else {
            return;
        }

        sendRequest.message = mediaMessage;
        sendRequest.scene = extra;

        // The callback is stored before sendReq so the response can find it. If register never
        // ran, the map is null and no later result reaches the caller.
        if (mShareCallbacks != null) {
            mShareCallbacks.put(sendRequest.transaction, shareCallback);
        }

        // With a null api nothing is sent and nothing is reported. When sendReq returns false, the
        // caller gets -9998 at once and the entry is removed so it cannot fire again.
        if (api != null) {
            boolean ret = api.sendReq(sendRequest);
            if (!ret) {
                WXShare.dealWithCallback(shareCallback, -9998, "分享参数错误");
                if (mShareCallbacks != null) {
                    mShareCallbacks.remove(sendRequest.transaction);
                }
            }
        }

    }

    /**
     * 判断当前api是否为null
     */
    public static boolean isWXAPINULL() {
        return api == null;
    }

    //api为空时注册并返回
    public static IWXAPI getApi(Context context) {
        // Registers through a throwaway instance, which fills the static api and callback map.
        // Exceptions are printed and the current api, possibly null, is returned.
        try {
            if (api == null) {
                WXShare share = new WXShare();
                share.register(context);
                api = share.getWxApi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return api;
    }

    /**
     * 判断微信是否已经安装
     */
    public static boolean isWeChatInstalled(Context context) {
        // Looks up WeChat's package name through Utils.checkApkExist.
        return Utils.checkApkExist(context, "com.tencent.mm");
    }

    /**
     * 判断当前微信版本是否支持
     * 朋友圈支持
     */
    public static boolean isSupportMoments() {
        // Requires a WeChat API level at or above the timeline threshold; false when there is
        // no api.
        return api != null && api.getWXAppSupportAPI()
                >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * Reports straight to the given callback without touching the map. Success means errCode is
     * exactly 0.
     */
    public static void dealWithCallback(ShareCallback shareCallback, int errCode, String msg) {
        if (shareCallback == null) {
            return;
        }
        if (shareCallback.getOnShareResultCallback() != null) {
            shareCallback.getOnShareResultCallback().onShareCallback(
                    errCode == 0, shareCallback.getSharePlatform(), errCode, msg);
        }
    }

    /**
     * An unknown transaction, or a null map, reports nothing. The entry is removed even when it
     * had no listener, so a second response for the same transaction is ignored.
     */
    public static void dealWithCallback(String transaction, int errCode, String msg) {
        ShareCallback shareCallback = null;
        if (mShareCallbacks != null) {
            shareCallback = mShareCallbacks.get(transaction);
        }

        if (shareCallback != null && shareCallback.getOnShareResultCallback() != null) {
            shareCallback.getOnShareResultCallback().onShareCallback(
                    errCode == 0, shareCallback.getSharePlatform(), errCode, msg);
        }

        if (mShareCallbacks != null) {
            mShareCallbacks.remove(transaction);
        }
    }


    private static String buildTransaction(String type) {
        // The type is followed by the current millisecond count, so type "img" at 1700 ms gives
        // "img1700". A null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static String checkTitle(String title) {
        // Titles longer than 512 characters keep their first 512. Null and empty titles pass
        // through unchanged.
        if (!TextUtils.isEmpty(title) && (title.length() > 512)) {
            title = title.substring(0, 512);
        }
        return title;
    }

    private static String checkDes(String des) {
        // Same rule with a 1024 limit: a 1500-character description keeps characters 0 to 1023.
        if (!TextUtils.isEmpty(des) && (des.length() > 1024)) {
            des = des.substring(0, 1024);
        }
        return des;
    }

}
