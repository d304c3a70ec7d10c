package com.dw.paylib.impl;

import java.util.Map;

/**
 * 支付结果回调
 */
public interface OnPayResultCallback {
    /**
     * @param success  是否支付成功
     * @param platform 支付平台
     * @param code     结果码
     * @param message  结果描述
     * @param bindData 发起支付时绑定的数据
     */
    void onPayResult(boolean success, int platform, int code, String message, Map<String, Object> bindData);
}
