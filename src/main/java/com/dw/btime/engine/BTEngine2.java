/*
 * Binds the native functions used for host setup, request signing and keys. Its static block loads
 * the library and runs native_init once, when the class is first initialized, which also happens
 * before any use of the BTEngine subclass.
 */
package com.dw.btime.engine;

import android.content.pm.ApplicationInfo;

public class BTEngine2 {
    private static BTEngine2 instance = null;


    static {
        System.loadLibrary("btime");
        native_init();
    }

    final public static native void native_init();

    final public native void native_setHost(String host);

    public static native void native_checkPolicy(ApplicationInfo app);

    final public native String native_getSign(String api);

    final public native String native_getSignedUrl(String url);

    final public native String native_getDesEncryptKey();

    final public native String native_getH5Key(boolean isSecret);

    final public native String native_getH5Sign(String url, boolean isSecret);

    public BTEngine2() {
        super();
    }

    /**
     * Holds its own instance, separate from the one BTEngine.singleton() returns.
     */
    public static BTEngine2 singleton() {
        if (instance == null) {
            instance = new BTEngine2();
        }
        return instance;
    }
}
