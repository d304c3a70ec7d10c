/*
 * Error codes sent to the pay result callback: WeChat codes sit just above -6000 and the Alipay
 * code just above -7000, so each platform keeps its own negative range.
 */
package com.dw.paylib;

public class BTPayCode {

    private final static int BASE_CODE = -5000;

    private final static int BASE_WECHAT_CODE = BASE_CODE - 1000;

    /**
     * Worked value: -5000 - 1000 + 2 = -5998.
     */
    public final static int WECHAT_NOT_SUPPORT = BASE_WECHAT_CODE + 2; //不支持支付

    public final static int WECHAT_NOT_INSTALL = BASE_WECHAT_CODE + 1; //微信未安装

    public final static int WECHAT_INVALID_JSON_PARAM = BASE_WECHAT_CODE + 3; //微信支付信息JSON格式有误

    private final static int BASE_ALIPAY_CODE = BASE_CODE - 2000;

    public final static int ALIPAY_PAYINFO_NULL = BASE_ALIPAY_CODE + 1; //支付信息为空

}
