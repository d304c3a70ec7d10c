/*
 * Finds an application Context and converts between UTC and local time values. getApp prefers a
 * Context given to setApp and otherwise asks ActivityThread through reflection. The time helpers
 * either shift millisecond values by the default zone's offset or parse yyyy-MM-dd'T'HH:mm:ss
 * strings and format them as yyyy-MM-dd HH:mm:ss.
 */
package com.dranoria.upload.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    private static Context app;

    public static Context getApp() {
        if (app != null) {//如果app 已赋值成功则直接返回
            return app;
        }
        // The reflected Application is not stored, so each call made before setApp repeats the
        // lookup.
        return getApplicationByReflect();
    }

    public static void setApp(Context app){
        Utils.app = app;
    }

    /**
     * Calls ActivityThread.currentActivityThread().getApplication() through reflection; a null
     * result or any of the four caught reflection failures ends in NullPointerException, so this
     * never returns null.
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = at.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Method getApplication = at.getMethod("getApplication");
            Object app = getApplication.invoke(activityThread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    public static long transferUTC2GMT(long UTCTime){
        // getRawOffset leaves out daylight saving, so the shift is the zone's standard offset all
        // year, for example +28,800,000 ms in a UTC+8 zone.
        long gmtTime = UTCTime + TimeZone.getDefault().getRawOffset();
        return gmtTime;
    }

    public static long transferGMT2UTC(long gmtTime){
        // Subtracts the same raw offset that the long transferUTC2GMT adds, so applying both
        // returns the input.
        long UTCTime = gmtTime - TimeZone.getDefault().getRawOffset();
        return UTCTime;
    }

    /**
     * 判断时间格式是否是UTC
     * @param time 时间字符串
     * @return false-格式不为UTC yyyy-MM-dd'T'HH:mm:ss格式
     */
    public static boolean isUTCTime(String time){
        if(TextUtils.isEmpty(time)){
            return false;
        }
        time = time.trim();
        // After trimming, anything under 11 characters fails; otherwise the whole part from index
        // 10 on is searched, so a T anywhere there counts.
        if(time.length()<11){
            return false;
        }
        String subSTR = time.substring(10);
        if(subSTR.contains("T")){
            return true;
        }
        return false;
    }


    /**
     * 获取UTC时间
     * @param UTCTime 时间字符串 UTC格式 yyyy-MM-dd'T'HH:mm:ss
     * @return 时间戳
     */
    public static long getUTCTime(String UTCTime){
        if(TextUtils.isEmpty(UTCTime)){
            return 0L;
        }
        // No zone is set on df, so the text is read in the default time zone; empty or unparsable
        // input returns 0.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long ts = 0;
        try {
            Date utcDate = df.parse(UTCTime);
            if(utcDate!=null){
                ts = utcDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * UTC time to GMT time
     * @param UTCTime UTC time
     * @return GMT time
     */
    public static String transferUTC2GMT(String UTCTime){
        if(TextUtils.isEmpty(UTCTime)){
            return null;
        }
        //yyyy-MM-dd'T'HH:mm:ss
        if(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(UTCTime, new ParsePosition(0)) == null){
            return null;
        }
        long inputTime = getUTCTime(UTCTime);
        // The default zone's offset at the parsed instant is added on top of the parsed value, and
        // the result is formatted in the default zone. An unparsable string yields null.
        inputTime = inputTime + TimeZone.getDefault().getOffset(inputTime);
        // The output has no T and no zone marker.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(inputTime);
        return df.format(date);
    }
}
