/*
 * Wraps the WeChat SDK's IWXAPI for sign-in, mini program launches and shares, and runs the token
 * exchange and profile fetch itself over HTTP. Sign-in runs in order: authFromWeiXin asks WeChat
 * for a code, requestWechatToken trades that code on a worker thread and keeps the returned openid
 * in wechatOpenId, and getWechatUserInfo then reads the profile for that openid. Both results are
 * written to BTEngine's Config before the listener runs. The login reply receiver is held in one
 * field; it is registered once and removed by unRegisterMessageReceiver or uninit.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.engine.WeiXinAccount;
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

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sign-in and sharing through WeChat (the WeChat SDK's IWXAPI, as registered by WXShare).
 * The code-to-token exchange and the user info request go to WeChat's sign-in server (OAuth2
 * /sns/oauth2/access_token and /sns/userinfo), whose address is the setting btime.wechat.server;
 * their answers reach the listeners on the main thread.
 */
public class AgencySNS {

    /**
     * Gets the server reply forwarded by the receiver that onRegisterMessageReceiver installs, and
     * only while a listener is set.
     */
    public interface onSnsLoginListener {
        /** The reply of the login by a social account (/user/login/sns). */
        void onLoginDone(Message message);
    }

    public interface onWechatTokenGetListener {
        /** token: the access token; expires: its life in seconds; snsUid: the user's unionid */
        void onTokenGet(boolean success, String token, String expires, String snsUid);
    }

    public interface onWechatPersonInfoGetListener {
        void onInfoGet(boolean success);
    }

    /**
     * The message key under which the login receiver is both registered and unregistered; both
     * calls must use the same key.
     */
    private static final String API_SNS_LOGIN = "/user/login/sns";
    /**
     * This default is used when the system property btime.wechat.server is not set.
     */
    private static final String WECHAT_SERVER = "https://api.weixin.qq.com";

    /**
     * The application context is kept, so an Activity is not held. When the constructor gets null,
     * api() returns null and every method that uses the SDK returns without doing anything.
     */
    private final Context context;
    private onSnsLoginListener snsLoginListener;
    /**
     * Non-null exactly while registered; the null check in onRegisterMessageReceiver stops a
     * second call from registering a second receiver.
     */
    private BTMessageLooper.OnMessageListener snsLoginReceiver;
    /** Mini programs open (and are shared) as the release build; off means the preview build. */
    private boolean wxMiniRelease = true;
    /** the openid the last token exchange gave (the profile request names the user by it) */
    private String wechatOpenId;

    public AgencySNS(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Fetched from WXShare on each use rather than stored here.
     */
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
        // The listener is read when a message arrives, so setSnsLoginListener may be called before
        // or after registration.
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

    /**
     * The activity argument is not used; this does nothing when no receiver is registered.
     */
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
        // snsapi_userinfo is the scope whose token can later read the profile through
        // /sns/userinfo.
        req.scope = "snsapi_userinfo";
        // The state string includes the millisecond clock, and WeChat returns it together with the
        // code.
        req.state = "login_" + System.currentTimeMillis();
        // WeChat hands the transaction back; WXEntryActivity takes "wechat_login..." as a sign-in
        req.transaction = "wechat_login" + System.currentTimeMillis();
        api.sendReq(req);
    }

    /** Exchanges WeChat's authorization code for an access token, and keeps the account in Config. */
    public void requestWechatToken(final String authCode, final onWechatTokenGetListener listener) {
        // Runs off the main thread because wechatGet blocks for up to 15 s to connect plus 15 s to
        // read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The appid comes from getMetaData under WECHAT_APPID. Each value is URL-encoded,
                // and a null value is sent as an empty string.
                JSONObject res = wechatGet("/sns/oauth2/access_token?appid=" + encode(appId())
                        + "&code=" + encode(authCode) + "&grant_type=authorization_code");
                // Success means the reply parsed as JSON and has access_token; a reply without it,
                // or a network failure, gives false and null token, expires and unionId.
                final boolean success = res != null && res.has("access_token");
                final String token = success ? res.optString("access_token") : null;
                final String expires = success ? res.optString("expires_in") : null;
                final String unionId = success ? res.optString("unionid") : null;
                if (success) {
                    // Stored on this instance for getWechatUserInfo, which sends it as openid, so
                    // that call needs a successful exchange on the same instance first.
                    wechatOpenId = res.optString("openid");
                    WeiXinAccount account = new WeiXinAccount();
                    account.setToken(token);
                    account.setExpires(expires);
                    account.setOpenId(wechatOpenId);
                    account.setUnionid(unionId);
                    account.setRefresh_token(res.optString("refresh_token"));
                    // authTime records the moment the token was saved, in milliseconds, next to
                    // expires_in, which is in seconds.
                    account.setAuthTime(System.currentTimeMillis());
                    BTEngine.singleton().getConfig().setWechatAccount(account);
                }
                // The listener runs on the main thread whether or not the exchange worked.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTokenGet(success, token, expires, unionId);
                        }
                    }
                });
            }
        }).start();
    }

    /** Fetches the WeChat profile of the signed-in WeChat user and keeps it in Config (getSNSUserInfo). */
    public void getWechatUserInfo(final String token, final String snsUid, final onWechatPersonInfoGetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query uses the stored openid, not snsUid; snsUid is used only as the unionid
                // when the profile has none.
                JSONObject res = wechatGet("/sns/userinfo?access_token=" + encode(token) + "&openid=" + encode(wechatOpenId));
                // A reply counts as a profile only when it carries an openid field.
                final boolean success = res != null && res.has("openid");
                if (success) {
                    SNSUserDetail detail = new SNSUserDetail();
                    detail.setType(4);
                    detail.setOpenId(res.optString("openid"));
                    detail.setUnionid(res.optString("unionid", snsUid));
                    detail.setScreenName(res.optString("nickname"));
                    detail.setAvatar(res.optString("headimgurl"));
                    detail.setProvince(res.optString("province"));
                    detail.setCity(res.optString("city"));
                    // sex 1 becomes "m" and 2 becomes "f"; a missing field gives 0 and, like any
                    // other value, becomes an empty string.
                    int sex = res.optInt("sex", 0);
                    detail.setGender(sex == 1 ? "m" : sex == 2 ? "f" : "");
                    BTEngine.singleton().getConfig().setSNSUserInfo(detail);
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInfoGet(success);
                        }
                    }
                });
            }
        }).start();
    }

    private String appId() {
        return context == null ? null : com.dw.share.Utils.getMetaData(context, "WECHAT_APPID", null);
    }

    private static void onMain(Runnable runnable) {
        // A new Handler on the main Looper is made for each post, which moves the callback from
        // the worker thread to the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A null value or an encoding failure gives an empty string, so the query keeps its key with
     * no value; for example, a null code is sent as code=.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** a GET to WeChat's sign-in server: its JSON answer, or null when it can't be reached */
    private static JSONObject wechatGet(String pathAndQuery) {
        HttpURLConnection connection = null;
        try {
            // When the system property btime.wechat.server is set, its value replaces the default
            // server address.
            String server = System.getProperty("btime.wechat.server", WECHAT_SERVER);
            connection = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A status of 400 or higher makes getInputStream throw, so those replies return null,
            // as do timeouts and bodies that are not JSON.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB at a time until the stream reports its end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 before it is parsed.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens the mini program originalId at path in WeChat. */
    public void launchWXMinPro(String originalId, String path) {
        IWXAPI api = api();
        // An empty originalId makes this a no-op.
        if (api == null || TextUtils.isEmpty(originalId)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        // The flag is read at call time, so setWxMiniRelease affects only later launches.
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
        // A ready bitmap is used first; the file at fileName is decoded only when no bitmap was
        // given, and a thumbnail that cannot be read is simply left out.
        Bitmap thumb = params.thumbBitmap;
        if (thumb == null && !TextUtils.isEmpty(params.fileName)) {
            thumb = BitmapFactory.decodeFile(params.fileName);
        }
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        // Cards from this method always go to a single chat (WXSceneSession); sendWebPageMessage
        // takes the scene as a parameter instead.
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
        // Both userName and path must be non-empty to share as a mini program; otherwise the same
        // targetUrl goes out as a plain web page.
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
        // bitmapUrl is decoded as a local file path; a remote address or an unreadable file gives
        // null, and the share goes out without a thumbnail.
        if (!TextUtils.isEmpty(bitmapUrl)) {
            Bitmap thumb = BitmapFactory.decodeFile(bitmapUrl);
            if (thumb != null) {
                msg.setThumbImage(thumb);
            }
        }
        // The tag, or "webpage" when the tag is empty, becomes the prefix of the transaction id.
        send(TextUtils.isEmpty(tag) ? "webpage" : tag, msg, scene);
    }

    /** Shares an image to the scene (e.g. the moments timeline). */
    public void sendWebPageMessageToWXTimeline(Bitmap bitmap, int scene) {
        if (api() == null || bitmap == null) {
            return;
        }
        // The image object is built straight from the bitmap, with no title or thumbnail set.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        send("img", msg, scene);
    }

    private void send(String type, WXMediaMessage msg, int scene) {
        IWXAPI api = api();
        if (api == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the millisecond clock, for example "img" plus
        // digits; that prefix is how a returned transaction shows its kind.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Drops the listener and unregisters the receiver; a second call finds nothing to remove.
     */
    public void uninit() {
        snsLoginListener = null;
        if (snsLoginReceiver != null) {
            BTListenerMgr.unRegisterMessageReceiver(API_SNS_LOGIN, snsLoginReceiver);
            snsLoginReceiver = null;
        }
    }
}
