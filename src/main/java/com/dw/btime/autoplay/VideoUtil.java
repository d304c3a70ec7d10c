/*
 * Decides whether videos may auto-play and connects that decision to VideoMonitor.
 * setVideoListener installs one shared listener whose getAutoPlay calls canAutoPlay, so each query
 * reads the current config and network. canAutoPlay requires Android N or later and an available
 * network, then applies the stored mode.
 */
package com.dw.btime.autoplay;

import android.content.Context;
import android.os.Build;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.videoauto.IVideoMonitorListener;
import com.dw.videoauto.Util;
import com.dw.videoauto.VideoMonitor;

public class VideoUtil {

    private static IVideoMonitorListener monitorListener = new IVideoMonitorListener() {
        @Override
        public void onAutoPlayEnter(String eventName) {
            AliAnalytics.logVideoEnter(true, eventName);
        }

        @Override
        public boolean getAutoPlay(Context context) {
            return canAutoPlay(context);
        }

        @Override
        public boolean canCacheFrame() {
            boolean result = true;
            // Frame caching is disabled only on Xiaomi devices running API level 27.
            if (DeviceInfoUtils.isXiaomi() && Build.VERSION.SDK_INT == 27){
                result = false;
            }
            return result;
        }
    };

    public static void setVideoListener(){
        // Turns off the monitor library's debug flag before the listener is registered.
        Util.DEBUG = false;
        VideoMonitor.getInstance().setMonitorListener(monitorListener);
    }

    public static boolean canAutoPlay(Context context){
        if (notSupportAutoPlaySDK()) return false;
        if (!NetWorkUtils.networkIsAvailable(context)){
            return false;
        }
        int mode = BTEngine.singleton().getConfig().getVideoPlayMode();
        if (mode == VideoMode.TYPE_WIFI_TRAFFIC){
            return true;
        }else if (mode == VideoMode.TYPE_WIFI){
            if (NetWorkUtils.isMobileNetwork(context)){
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    public static boolean notSupportAutoPlaySDK(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
