/*
 * Declares static native methods backed by the "policy" library, which the static initializer
 * loads when the class is first initialized. If loading fails, an UnsatisfiedLinkError comes out
 * of that initialization and none of the methods can be used. The methods take strings or byte
 * arrays, several together with a keypath, some with an int group or a long.
 */
package com.dw.encrypt.jni;

/**
 * 加密策略专属类
 */
public class Policy {
    static {
        System.loadLibrary("policy");
    }

    public native static String encodePhone(String phone);

    public native static String decodePhone(String phone);


    public native static byte[] dcp5E(String password, String keypath);

    public native static String dcp5D(byte[] bytes, String keypath);

    public native static String dcp5b64E(String password, String keypath);

    public native static String dcp5b64D(String password, String keypath);

    public native static byte[] sha1(String plainorbase64, String keypath);

    public native static String railFenceE(String plain, int group);
    public native static String railFenceD(String plain, int group);

    public native static String btRailFenceE(String plain);
    public native static String btRailFenceD(String plain);

    public native static String long2_62(long val);
    public native static long c62_2Long(String c);

    public native static byte[] b64D(String c);
    public native static String b64E(byte[] b, boolean urlSafe);
}
