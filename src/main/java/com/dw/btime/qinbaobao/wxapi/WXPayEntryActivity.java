/*
 * Takes all WeChat pay callback handling unchanged from WXPayCallbackActivity.
 */
package com.dw.btime.qinbaobao.wxapi;

import com.dw.paylib.wechat.WXPayCallbackActivity;

public class WXPayEntryActivity extends WXPayCallbackActivity {
}
