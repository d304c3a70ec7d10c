/*
 * Persists upload-service state in a multi-process MMKV store named "shutdown". This covers
 * rapid-restart detection, a cached upload host that expires after 24 hours, user stop, cancel and
 * bind flags stored as 1 or 0, a memory limit, and a data-format version. Each public method first
 * calls check(), which initializes MMKV on first use, so no separate setup call is needed.
 */
package com.dranoria.upload.manager;

import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.upload.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShutDownManager {
    /**
     * Stays null until the first check() call. Every method that reads or writes the store goes
     * through check() before using it.
     */
    private static MMKV mmkv;
    public static final String SKIP_CHECK = "SKIP_CHECK";//跳过检测
    private static final String TIME = "TIME";
    private static final String TIME_HOST = "TIME_HOST";
    private static final String HOST_URL = "HOST_URL";
    /**
     * 24 hours in milliseconds, which is 86,400,000 and fits in an int.
     */
    private static final int DELTA_TIME = 24 * 60 * 60 * 1000;//获取到的上传域名有效期24小时
    private static final int DELTA_TEST = 10 * 60 * 1000;
    private static final String USER_STOP_SERVICE = "USER_STOP_SERVICE";
    private static final String USER_SET_CANCEL = "USER_CANCEL_SERVICE";
    private static final String USER_BIND_SERVICE = "USER_BIND_SERVICE";
    private static final String MEMORY_LIMIT = "MEMORY_LIMIT";
    private static final String VERSION_UPLOAD = "VERSION_UPLOAD";
    /**
     * Cache of recent isShutDown call times. Each call overwrites it from the store when a stored
     * value exists.
     */
    private static List<Long> timeList;
    /**
     * Written by saveVersion and stamped onto configs by ModelChangeHelper. getVersion returns -1
     * if it has never been saved.
     */
    private static final int CURRENT_VERSION = 5;


    private static void check() {
        if (mmkv == null) {
            MMKV.initialize(Utils.getApp());
            mmkv = MMKV.mmkvWithID("shutdown", MMKV.MULTI_PROCESS_MODE);
        }
    }

    private static void saveTime() {
        Gson gson = GsonUtil.createGson();
        String temp = gson.toJson(timeList);
        mmkv.encode(TIME, temp);
    }

    /**
     * When nothing is stored, timeList is left as it was and not cleared.
     */
    private static void getTime() {
        String time = mmkv.decodeString(TIME);
        if (time != null) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            timeList = gson.fromJson(time, type);
        }
    }

    /**
     * 判断是否被freeze了
     */
    public static boolean isShutDown() {
        check();
        long currentTime = System.currentTimeMillis();
        getTime();
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        int size = timeList.size();
        // Bounds the stored history. With 10 entries, only the newest 5 are kept before the check
        // runs.
        if (size >= 10) {
            timeList = new ArrayList<>(timeList.subList(size - 5, size));
            size = timeList.size();
        }
        if (size >= 3) {
            //判断最近四次调用是否都在15s内
            long laseT = timeList.get(size - 3);
            long deltaL = currentTime - laseT;
            if (deltaL < 15 * 1000) {
                // Both the stored and the cached history are cleared. The next call therefore
                // starts counting again instead of returning true at once.
                mmkv.removeValueForKey(TIME);
                timeList.clear();
                return true;
            }
        }
        // The current time is recorded and saved only when no rapid burst was detected.
        timeList.add(currentTime);
        saveTime();
        return false;
    }

    /**
     * 清理host
     */
    public static void delHost() {
        check();
        mmkv.removeValueForKey(HOST_URL);
        mmkv.removeValueForKey(TIME_HOST);
    }

    /**
     * 保存域名
     */
    public static void saveHost(String host) {
        check();
        mmkv.encode(HOST_URL, host);
        mmkv.encode(TIME_HOST, System.currentTimeMillis());
    }

    /**
     * 获取域名，超过有效期返回null
     */
    public static String getHost() {
        check();
        long current = System.currentTimeMillis();
        String host = mmkv.decodeString(HOST_URL);
        if (host == null) {
            return null;
        }
        // A missing timestamp reads as 0, so the host counts as expired whenever the time has not
        // been saved.
        long time = mmkv.decodeLong(TIME_HOST, 0);
        if (current - time > DELTA_TIME) {
            return null;
        }
        return host;
    }


    /**
     * 设置用户选择当前暂停状态
     *
     * @param userStop 1 ：true 暂停
     */
    public static void setUserStopService(boolean userStop) {
        check();
        mmkv.encode(USER_STOP_SERVICE, userStop ? 1 : 0);
    }

    /**
     * 判断上次是否用户选择暂停状态
     */
    public static boolean isUserStop() {
        check();
        // A flag that was never written reads as 0, so it counts as false. The same holds for the
        // cancel and bind flags.
        int isUserStop = mmkv.decodeInt(USER_STOP_SERVICE);
        return isUserStop == 1;
    }


    /**
     * 设置用户选择当前取消状态
     *
     * @param userCancel 1 : true 取消
     */
    public static void setUserSetCancel(boolean userCancel) {
        check();
        mmkv.encode(USER_SET_CANCEL, userCancel ? 1 : 0);
    }

    /**
     * 判断上次是否用户选择取消状态
     */
    public static boolean isCancel() {
        check();
        int cancel = mmkv.decodeInt(USER_SET_CANCEL);
        return cancel == 1;

    }

    /**
     * 判断是否绑定服务
     */
    public static boolean isUserBind() {
        check();
        int isBind = mmkv.decodeInt(USER_BIND_SERVICE);
        return isBind == 1;
    }

    /**
     * 设置绑定状态
     *
     * @param isBind 1 : true 绑定
     */
    public static void setUserBindService(boolean isBind) {
        check();
        mmkv.encode(USER_BIND_SERVICE, isBind ? 1 : 0);
    }

    public static void setMemoryLimit(long limit){
        check();
        mmkv.encode(MEMORY_LIMIT,limit);
    }
    public static long getMemoryLimit(){
        check();
        // Returns 0 when no limit has been saved.
        return mmkv.decodeLong(MEMORY_LIMIT);
    }

    public static int getCurrentVersion(){
        check();
        return CURRENT_VERSION;
    }

    public static int getVersion(){
        check();
        return mmkv.decodeInt(VERSION_UPLOAD,-1);
    }

    public static void saveVersion(){
        check();
        mmkv.encode(VERSION_UPLOAD,CURRENT_VERSION);
    }
}
