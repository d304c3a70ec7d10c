/*
 * Error-code helpers where 0 means success and every other value, including negatives, is an
 * error.
 */
package com.dw.core.utils;

/**
 * 通用错误码：0 为成功，其余为错误。各模块在子类里加自己的码。
 */
public class IErrorCode {

    public static final int SUCCESS = 0;

    public static boolean isOK(int code) {
        return code == SUCCESS;
    }

    public static boolean isError(int code) {
        return code != SUCCESS;
    }
}
