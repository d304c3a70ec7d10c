/*
 * Lazily created singleton that caches the IWXAPI handle from BTShareCore. init must run before
 * getIwxapi returns anything but null. A failed init shows a tip and returns whatever handle was
 * cached before, which is null on a first failure.
 */
package com.dw.btime.share;

import android.content.Context;

import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.share.BTShareCore;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/***
 * 微信分享辅助类
 */

public class WXAPIHelper {

    private static WXAPIHelper instance;
    private IWXAPI wxApi;

    public static WXAPIHelper getInstance() {
        if (instance == null) {
            synchronized (WXAPIHelper.class) {
                if (instance == null) {
                    instance = new WXAPIHelper();
                }
            }
        }
        return instance;
    }

    private WXAPIHelper() {

    }

    public IWXAPI init(Context context) {
        //微信
        try {
            wxApi = BTShareCore.getWxApi(context);
        } catch (Exception | NoClassDefFoundError | ExceptionInInitializerError ex) {
            DWCommonUtils.showTipInfo(context, R.string.str_reg_to_wchat_failed);
        }
        return wxApi;
    }

    public IWXAPI getIwxapi() {
        return wxApi;
    }
}
