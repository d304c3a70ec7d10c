package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.btime.share.WXMiniProParams;
import com.dw.share.wechat.WXShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Sign-in and sharing through WeChat (the WeChat SDK's IWXAPI, as registered by WXShare).
 * The code-to-token exchange and the user info request go to WeChat's own server with the app's
 * secret, which this build does not have: both report failure, so the login continues without
 * them (LoginBaseActivity handles a failed token as a failed WeChat login).
 */
public class AgencySNS {

    public interface onSnsLoginListener {
        /** The reply of the login by a social account (/user/login/sns). */
        void onLoginDone(Message message);
    }

    public interface onWechatTokenGetListener {
        void onTokenGet(boolean success, String token, String refreshToken, String openId);
    }

    public interface onWechatPersonInfoGetListener {
        void onInfoGet(boolean success);
    }

    private static final String API_SNS_LOGIN = "/user/login/sns";

    private final Context context;
    private onSnsLoginListener snsLoginListener;
    private BTMessageLooper.OnMessageListener snsLoginReceiver;
    /** Mini programs open (and are shared) as the release build; off means the preview build. */
    private boolean wxMiniRelease = true;

    public AgencySNS(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    private IWXAPI api() {
        return context == null ? null : WXShare.getApi(context);
    }

    public IWXAPI getIwxapi() {
        return api();
    }

    public boolean getWxMiniRelease() {
        return wxMiniRelease;
    }

    public void setWxMiniRelease(boolean release) {
        wxMiniRelease = release;
    }

    public void setSnsLoginListener(onSnsLoginListener listener) {
        snsLoginListener = listener;
    }

    /** While the login screen is up, the replies of the social login reach its listener. */
    public void onRegisterMessageReceiver(Activity activity) {
        if (snsLoginReceiver != null) {
            return;
        }
        snsLoginReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (snsLoginListener != null) {
                    snsLoginListener.onLoginDone(message);
                }
            }
        };
        BTListenerMgr.registerMessageReceiver(API_SNS_LOGIN, snsLoginReceiver);
    }

    public void unRegisterMessageReceiver(Activity activity) {
        if (snsLoginReceiver != null) {
            BTListenerMgr.unRegisterMessageReceiver(API_SNS_LOGIN, snsLoginReceiver);
            snsLoginReceiver = null;
        }
    }

    /** Asks WeChat for an authorization code; the result comes back to WXEntryActivity. */
    public void authFromWeiXin(Activity activity) {
        IWXAPI api = api();
        if (api == null) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    /** See the class comment: the exchange is not possible here, so it reports failure. */
    public void requestWechatToken(String authCode, onWechatTokenGetListener listener) {
        if (listener != null) {
            listener.onTokenGet(false, null, null, null);
        }
    }

    /** See the class comment: reports failure; the login goes on without the WeChat profile. */
    public void getWechatUserInfo(String token, String openId, onWechatPersonInfoGetListener listener) {
        if (listener != null) {
            listener.onInfoGet(false);
        }
    }

    /** Opens the mini program originalId at path in WeChat. */
    public void launchWXMinPro(String originalId, String path) {
        IWXAPI api = api();
        if (api == null || TextUtils.isEmpty(originalId)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        req.miniprogramType = wxMiniRelease ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                : WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        api.sendReq(req);
    }

    /** Shares a mini program card to a WeChat chat. */
    public void sendMinProMessageToWX(WXMiniProParams params) {
        IWXAPI api = api();
        if (api == null || params == null) {
            return;
        }
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = params.webUrl;
        object.userName = params.userName;
        object.path = params.miniProgramPath;
        object.miniprogramType = wxMiniRelease ? WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                : WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = params.title;
        msg.description = params.des;
        Bitmap thumb = params.thumbBitmap;
        if (thumb == null && !TextUtils.isEmpty(params.fileName)) {
            thumb = BitmapFactory.decodeFile(params.fileName);
        }
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        send("miniProgram", msg, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares a web page (or, with userName and path, a mini program page) to the scene;
     * the thumbnail is read from bitmapUrl when it is a local file.
     */
    public void sendWebPageMessage(String title, String content, String bitmapUrl, String targetUrl, String path,
                                   String userName, int scene, boolean withShareTicket, String tag) {
        IWXAPI api = api();
        if (api == null) {
            return;
        }
        WXMediaMessage msg;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(path)) {
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = targetUrl;
            object.userName = userName;
            object.path = path;
            object.withShareTicket = withShareTicket;
            msg = new WXMediaMessage(object);
        } else {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = targetUrl;
            msg = new WXMediaMessage(object);
        }
        msg.title = title;
        msg.description = content;
        if (!TextUtils.isEmpty(bitmapUrl)) {
            Bitmap thumb = BitmapFactory.decodeFile(bitmapUrl);
            if (thumb != null) {
                msg.setThumbImage(thumb);
            }
        }
        send(TextUtils.isEmpty(tag) ? "webpage" : tag, msg, scene);
    }

    /** Shares an image to the scene (e.g. the moments timeline). */
    public void sendWebPageMessageToWXTimeline(Bitmap bitmap, int scene) {
        if (api() == null || bitmap == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        send("img", msg, scene);
    }

    private void send(String type, WXMediaMessage msg, int scene) {
        IWXAPI api = api();
        if (api == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void uninit() {
        snsLoginListener = null;
        if (snsLoginReceiver != null) {
            BTListenerMgr.unRegisterMessageReceiver(API_SNS_LOGIN, snsLoginReceiver);
            snsLoginReceiver = null;
        }
    }
}
