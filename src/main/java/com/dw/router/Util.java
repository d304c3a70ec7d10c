/*
 * Creates a provider by reflectively invoking its static init method, with or without a Context
 * argument.
 */
package com.dw.router;

import android.content.Context;

import java.lang.reflect.Method;

public class Util {

    /**
     * 调用Provider的静态init方法创建实例；context为null时按无参方法调用。失败返回null。
     */
    public static Object create(Method initMtd, Context context) {
        if (initMtd == null) {
            return null;
        }
        try {
            // setAccessible lets a non-public init method be invoked too.
            initMtd.setAccessible(true);
            if (context == null) {
                return initMtd.invoke(null);
            } else {
                return initMtd.invoke(null, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("create provider failed: " + e.getMessage());
        }
        return null;
    }
}
