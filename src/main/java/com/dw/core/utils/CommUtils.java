/*
 * Closes a Closeable, accepting null and swallowing any exception from close, for use in finally
 * blocks.
 */
package com.dw.core.utils;

import java.io.Closeable;

/**
 * 通用小工具
 */
public class CommUtils {

    /**
     * 关闭并忽略异常
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
