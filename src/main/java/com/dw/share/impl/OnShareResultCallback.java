package com.dw.share.impl;

/**
 * 分享结果回调
 *
 * success        是否成功
 * platform       分享平台
 * msgResultCode  平台返回的结果码
 * msgResultMsg   结果描述
 */
public interface OnShareResultCallback {
    void onShareCallback(boolean success, int platform, int msgResultCode, String msgResultMsg);
}
