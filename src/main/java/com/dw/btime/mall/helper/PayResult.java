package com.dw.btime.mall.helper;

/**
 * Reads the result code an Alipay payment reports: 9000 paid, 6001 cancelled by the user. Any
 * other code (failure, network error, unknown, or one of BTPayCode) is neither.
 */
public class PayResult {
    public static final int CODE_SUCCESS = 9000;
    public static final int CODE_CANCEL = 6001;

    public static boolean isSuccess(int resultCode) {
        return resultCode == CODE_SUCCESS;
    }

    public static boolean isCancel(int resultCode) {
        return resultCode == CODE_CANCEL;
    }
}
