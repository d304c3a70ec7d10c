/*
 * Defers launcher-time API requests by posting them to the application's shared handler with a
 * 3-second delay; a null runnable is ignored.
 */
package com.dw.btime.util;

import com.dw.btime.MyApplication;

/**
 * 接口延后请求
 */
public class ApiDelayRequestUtils {
    public static void doLauncherApiDelayRequest(Runnable runnable){
        if(runnable == null){
            return;
        }
        MyApplication.mHandler.postDelayed(runnable, 3000L);
    }


    /**
     * Cancels only when given the same Runnable instance that was posted, since removeCallbacks
     * matches by identity.
     */
    public static void removeApiDelayRequestRunnable(Runnable runnable){
        if(runnable == null){
            return;
        }
        MyApplication.mHandler.removeCallbacks(runnable);
    }
}
