/*
 * Negative result codes for failed shares, grouped by platform: the WeChat codes sit just above
 * -10000, the QQ codes just above -11000 and the Weibo codes just above -12000.
 */
package com.dw.share;

/**
 * 分享返回码错误总表
 */
public class BTShareCode {
    private static final int BASE_CODE = -9000;//基准起始code

    /***微信分享错误返回码***/
    private static final int BASE_WECHAT_CODE = -10000;//微信分享错误基准起始code
    /**
     * BTShareCore sends this through the share callback, with false and the platform code, when
     * the WeChat app check fails.
     */
    public static final int ERROR_WECHAT_NOT_INSTALL = -9999;//微信未安装
    public static final int ERROR_WECHAT_SHARE_PARAM_INVALID = -9998;//微信分享参数错误

    /***QQ分享错误返回码***/
    private static final int BASE_QQ_CODE = -11000;
    public static final int ERROR_QQ_CANCEL_SHARE = -10998;//用户取消了分享
    public static final int ERROR_QQ_NOT_INSTALL = -10999;//未安装QQ
    public static final int ERROR_QQ_UNKNOWN_CODE = -10901;//未知错误

    /***微博分享错误返回码***/
    private static final int BASE_WEIBO_CODE = -12000;
    public static final int ERROR_WEIBO_CANCEL_SHARE = -11998;//用户取消了分享
    public static final int ERROR_WEIBO_NOT_INSTALL = -11997;//未安装微博
    public static final int ERROR_WEIBO_SHARE_HANDLER_NULL = -11999;//微博分享工具为null
}
