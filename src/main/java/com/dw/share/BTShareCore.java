/*
 * Picks a platform share implementation from the ShareObject's platform code, checks that the
 * platform SDK class is present and its app installed, then registers the implementation and hands
 * it the share. All state except the implementation is static and shared by every instance: the
 * application context, the app name, cached SDK-support flags and the last platform code. The
 * static onActivityResult reads that last code to route an activity result, so only the most
 * recent share receives results.
 */
package com.dw.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dw.share.impl.IShare;
import com.dw.share.impl.ISharePlatform;
import com.dw.share.qq.QQShare;
import com.dw.share.wechat.WXShare;
import com.dw.share.weibo.WbShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

public class BTShareCore implements IShare {
    /**
     * Set on each share call with non-null arguments and null until then, so getAppContext can
     * return null.
     */
    private static Context mAppContext;//全局 Application context
    private ISharePlatform iShare;

    public static String APP_NAME;//app name
    private static boolean supportQQ;
    private static boolean supportWx;
    private static boolean supportWb;
    /**
     * A share with null arguments sets this to -1, and onActivityResult then ignores results. It
     * is written before the install check, so a failed check still leaves it set.
     */
    private static int latestPlatform;//最近处理platform，用于回调

    @Override
    public void share(Context context, ShareObject shareObject) {
        //判断参数有效性
        if (shareObject == null || context == null) {
            latestPlatform = -1;
            return;
        }

        //记录appContext
        mAppContext = context.getApplicationContext();

        //未设置APP_NAME时，默认使用项目的AppName
        if (TextUtils.isEmpty(APP_NAME)) {
            // The name is filled only when empty, so a name set by the caller is kept.
            APP_NAME = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        int platform = shareObject.getPlatform();
        BTShareCore.latestPlatform = platform;

        //获取具体的分享实现类
        iShare = null;
        switch (platform) {
            case 16:
            case 17:
                // Once the SDK check passes the flag stays true, so later shares skip the
                // reflection lookup.
                if (supportWx || Utils.supportWx()) {
                    supportWx = true;
                    iShare = new WXShare();
                    boolean success = iShare.isAppInstalled(context);
                    // When the app is missing, the callback, if set, gets false, the platform and
                    // the not-installed code, and the implementation is never registered.
                    if (!success) {
                        if (shareObject.callback != null) {
                            shareObject.callback.onShareCallback(false, shareObject.getPlatform(), BTShareCode.ERROR_WECHAT_NOT_INSTALL, "没有安装微信");
                        }
                        return;
                    }

                    Log.d("BTShareCore", "share: init Wechat");
                }
                break;
            case 256:
            case 257:
                if (supportQQ || Utils.supportQQ()) {
                    supportQQ = true;
                    iShare = new QQShare();
                    boolean success = iShare.isAppInstalled(context);
                    if (!success) {
                        if (shareObject.callback != null) {
                            shareObject.callback.onShareCallback(false, shareObject.getPlatform(), BTShareCode.ERROR_QQ_NOT_INSTALL, "没有安装QQ");
                        }
                        return;
                    }

                    Log.d("BTShareCore", "share: init QQ");
                }
                break;
            case 4096:
                if (supportWb || Utils.supportWeibo()) {
                    supportWb = true;
                    iShare = new WbShare();
                    boolean success = iShare.isAppInstalled(context);
                    if (!success) {
                        if (shareObject.callback != null) {
                            shareObject.callback.onShareCallback(false, shareObject.getPlatform(), BTShareCode.ERROR_WEIBO_NOT_INSTALL, "没有安装微博");
                        }
                        return;
                    }

                    Log.d("BTShareCore", "share: init Weibo");
                }
                break;
            default:
                break;
        }

        // register is called before share on the same instance each time, and the instance is kept
        // for unRegister.
        if (iShare != null) {
            iShare.register(context);
            iShare.share(context, shareObject);
        }

    }

    public void unRegister() {
        if (iShare != null) {
            iShare.unRegister();
        }
    }

    /**
     * Builds and registers a fresh QQShare on every call, only to return its Tencent handle.
     */
    public static Tencent getTencent(Context context) {
        QQShare qqShare = new QQShare();
        qqShare.register(context);
        return qqShare.getTencent();
    }

    public static IWXAPI getWxApi(Context context) {
        WXShare wxShare = new WXShare();
        wxShare.register(context);
        return wxShare.getWxApi();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * 对分享的结果进行回调处理
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (latestPlatform < 0) {
            Log.e("BTShareCore", "onActivityResult: error platform:" + latestPlatform);
            return;
        }

        // Routing goes by the last share's platform, not by requestCode: 256 and 257 go to the
        // Tencent SDK with QQShare's listener, 4096 goes to the Weibo handler, and other codes are
        // dropped.
        switch (latestPlatform) {
            case 256:
            case 257:
                Tencent.onActivityResultData(requestCode, resultCode, data, QQShare.iUiListener);
                break;
            case 4096:
                // Skipped when no Weibo handler exists yet or the result carried no Intent.
                if (WbShare.mShareHandler != null && data != null) {
                    WbShare.mShareHandler.doResultIntent(data, WbShare.wbShareCallback);
                }
                break;
            default:
                break;
        }
    }
}
