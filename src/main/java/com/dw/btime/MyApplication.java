/*
 * Sets up the application process: it sets global debug flags, runs the staged app initialization
 * only in the main process, then starts the upload library and configures it according to the code
 * its init returns. The static helpers updateHttpConfig and updateUploadSwitch push hosts, token
 * and switches into the upload library, and other code can call them again later. Activity
 * callbacks track time spent in the background by starting a timer when no activity remains
 * resumed and logging it on return. Dark-mode changes are relayed through the message looper, and
 * memory-trim levels release image and manager caches.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.data.HostConfig;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.net.ApiNetLogListener;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.module.tracklog.AppAliveTrack;
import com.dw.btime.receiver.NetWorkBroadcastReceiver;
import com.dw.btime.upload.UploadHttpClient;
import com.dw.btime.upload.UploadMessageListener;
import com.dw.btime.upload.UploadServiceListener;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.utils.GsonUtil;
import com.dw.httpdns.BTHttpDNS;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.config.SwitchConfig;
import com.dranoria.upload.manager.UploadManage;

import java.util.HashMap;

public class MyApplication extends LifeApplication {

    /**
     * Assigned at the start of onCreate. updateHttpConfig reads it for the channel, so that method
     * must not run before onCreate.
     */
    public static MyApplication instance;

    private NetWorkBroadcastReceiver networkReceiver;
    public static boolean isFirstStart = true;

    /**
     * Set only by onActivityStopped when no activity is resumed, and cleared by the next
     * onActivityStarted. This pairs each start of the alive timer with one log-and-reset.
     */
    private static boolean appInBackground;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Global flags are set before any init below reads them.
        DWUtils.DEBUG = false;
        CloudCommand.disallowHttpDns = false;
        // Only the process whose name equals the package name runs app init and timing. Other
        // processes of the app skip this block but still reach the upload setup below.
        if (TextUtils.equals(Utils.getProcessName(this), "com.dw.btime.qinbaobao")) {

            // Warm up Gson for AdOverlay
            GsonUtil.convertJsonToObj("{}", AdOverlay.class);

            // The cost is the end time minus the start time. For example, 1200 and 1450 give 250
            // ms spent in this block.
            PerformanceVariable.application_onCreate_start_time = SystemClock.elapsedRealtime();
            APPInitHelper.getInstance().initPart1(this);

            // initPart2 runs here only when no launcher privacy or permission dialog has to be
            // shown. Otherwise it is not called from onCreate.
            final boolean needShowPrivacy = APPInitHelper.getInstance().checkLauncherPrivacyAndPermissionDialog();
            if (!needShowPrivacy) {
                APPInitHelper.getInstance().initPart2();
            }

            // Stores the network type in the receiver's shared static field, so it holds the
            // startup value before any connectivity broadcast is received.
            NetWorkBroadcastReceiver.mNetworkType = BTNetWorkUtils.getNetworkType(this);
            PerformanceVariable.application_onCreate_end_time = SystemClock.elapsedRealtime();
            PerformanceVariable.application_onCreate_cost_time = PerformanceVariable.application_onCreate_end_time - PerformanceVariable.application_onCreate_start_time;
        }

        // The upload type passed to init is 20 when Utils.DEBUG is set and 0 otherwise.
        int uploadType = Utils.DEBUG ? 20 : 0;

        // The returned code selects the setup. Code 0 gets the full configuration: http client,
        // log interceptors, http config, switches and both listeners. Code 1 gets analytics and
        // the message listener only. Code 2 also gets HttpDNS and an http client. Any other code
        // gets nothing beyond initCloudCommand(false).
        final int initCode = UploadManage.init(this, uploadType);
        CloudCommandConfig.initCloudCommand(initCode == 0);
        if (initCode == 0) {
            // The upload services run in this process (the manifest gives them no process of
            // their own), so they use this process's http client.
            UploadManage.setHttpClient(new UploadHttpClient());
            CloudCommandUtils.initLogInterceptors();
            HttpGlobalConfig.getInstance().addHttpLogListener(new ApiNetLogListener());
            // Both config helpers read ConfigProvider, so they run only after it is available in
            // this branch.
            updateHttpConfig();
            updateUploadSwitch();
            UploadManage.setMessageListener(new UploadMessageListener());
            UploadManage.addServiceListener(new UploadServiceListener());
        } else if (initCode == 1) {
            AliAnalytics.uploadInit(this);
            UploadManage.setMessageListener(new UploadMessageListener());
        } else if (initCode == 2) {
            initHttpDns();
            UploadManage.setHttpClient(new UploadHttpClient());
            AliAnalytics.uploadInit(this);
            UploadManage.setMessageListener(new UploadMessageListener());
        }
    }

    /**
     * Builds a new SwitchConfig on each call, mapping the wide-colour switch to 1 (on) or 0 (off)
     * for the copy-exif-v2 flag. It is public static so it can be re-run when that switch changes.
     */
    public static void updateUploadSwitch() {
        SwitchConfig config = new SwitchConfig();
        config.setUseCopyExifV2(BtimeSwitcher.isWideColorOpen() ? 1 : 0);
        UploadManage.setSwitchConfig(config);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dark theme handling applies only from API 29 (Q). When the configuration change affects
        // dark mode, it broadcasts "DARK_MODE_SWITCH" with the current state and logs "1" or "0"
        // to analytics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DarkCompat.checkDarkConfiguration(newConfig)) {
                Message message = Message.obtain();
                message.getData().putBoolean("DARK_MODE_OPEN_STATUS", DarkCompat.isCurrentDarkMode());
                DWMessageLoopMgr.getMessageLooper().sendMessage("DARK_MODE_SWITCH", message);
                HashMap<String, String> maps = new HashMap<>();
                maps.put("Mode_Changed", DarkCompat.isCurrentDarkMode() ? "1" : "0");
                AliAnalytics.logDev("ConfigurationChanged", "BHV_DARK_MODE_CHANGED", maps);
            }
        }
    }

    /**
     * Every value is read at call time into a fresh HttpConfig. A later change of host, token or
     * switches therefore reaches the upload library only after another call.
     */
    public static void updateHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.setAppKey(ConfigProvider.getInstance().getAppKey());

        // Appending "" turns the channel value into the String that setChannel takes.
        config.setChannel(BTDeviceInfoUtils.getChannel(MyApplication.instance) + "");
        config.setHost(ConfigProvider.getInstance().getLaunchSp().getHttpsHost());
        config.setFileFontHost(FileHostUtils.getFrontFileConnectHost(true));

        config.setConfigHost(HostConfig.HOST_NAME);
        config.setToken(ConfigProvider.getInstance().getLaunchSp().getTokenNew());

        config.setUseDns(DWBTimeSwitcher.isHttpDNSOpen());
        config.setVersionCode(ConfigProvider.getInstance().getLaunchSp().getVersionCode());
        config.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
        UploadManage.setHttpConfig(config);
    }

    /**
     * Called only in the initCode 2 branch. ExceptionInInitializerError is caught along with
     * Exception, so a failed static init of the DNS classes is printed and onCreate continues.
     */
    private void initHttpDns() {
        try {
            BTHttpDNS.enableDNS(true);
            BTHttpDNS.initHttpDNS(getApplicationContext(), "YOUR_HTTPDNS_ACCOUNT_ID", "YOUR_HTTPDNS_SECRET", Utils.DEBUG);
            // The shared filter instance is configured before it is handed to BTHttpDNS.
            FailCountDegradationFilter.getInstance().setMaxFailCount(-1);
            FailCountDegradationFilter.getInstance().setMaxPerFailCount(5);
            BTHttpDNS.setDegradationFilter(FailCountDegradationFilter.getInstance());
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is kept in a field so that onTerminate can unregister it. Exceptions during
     * registration are dropped.
     */
    public void registerNetWorkChangeReceiver() {
        try {
            networkReceiver = new NetWorkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        APPInitHelper.getInstance().unregisterReceiver();

        // The init helper's receiver is unregistered first, then the engine is uninitialized, then
        // the network receiver is unregistered.
        BTEngine.singleton().uninit();
        // The field is non-null only if registerNetWorkChangeReceiver ran.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        super.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        // The flag is true only after a stop left no resumed activity. Moving between the app's
        // own activities therefore logs nothing. The measured background time is logged, then the
        // tracker is reset for the next cycle.
        if (appInBackground) {
            appInBackground = false;
            AppAliveTrack appAliveTrack = AppAliveTrack.getInstance(activity);
            appAliveTrack.stopTrack();
            long aliveTime = appAliveTrack.getCostTime();
            AliAnalytics.logAppAliveTime("App_Alive", "Alive", aliveTime);
            BTLog.d("MyApplication", "app still alive and background time : " + aliveTime + " ms");
            appAliveTrack.resetTrack();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // Starts the timer only when no activity of the app is resumed after this stop.
        if (!AppUtils.isAppResume(activity)) {
            AppAliveTrack.getInstance(activity).startTrack();
            appInBackground = true;
        }
    }



    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level is logged to analytics before handling, including levels the switch
        // ignores.
        HashMap<String, String> args = new HashMap<>();
        args.put("level", "" + level);
        AliAnalytics.logDev("AppMonitor", "onTrimMemory", args);
        // RUNNING_MODERATE and BACKGROUND release half the image cache. RUNNING_LOW and MODERATE
        // clear the image cache and the event, idea and timeline-tip memory caches.
        // RUNNING_CRITICAL only logs, and UI_HIDDEN and other levels do nothing. Each case has its
        // own try so that a failing release stays inside the callback.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                try {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_MODERATE");
                    ImageCacheMgr.getInstance().releaseHalfCache();
                } catch (Exception e) {
                }
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                try {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_LOW");
                    ImageCacheMgr.getInstance().clearCache();
                    BTEngine.singleton().getEventMgr().deleteMemoryCache();
                    IDeaMgr.getInstance().deleteMemoryCache();
                    BTEngine.singleton().getTimeLineTipMgr().deleteMemoryCache();
                } catch (Exception e) {
                }
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                try {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_CRITICAL");
                } catch (Exception e) {
                }
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                try {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_BACKGROUND");
                    ImageCacheMgr.getInstance().releaseHalfCache();
                } catch (Exception e) {
                }
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                try {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_MODERATE");
                    ImageCacheMgr.getInstance().clearCache();
                    BTEngine.singleton().getEventMgr().deleteMemoryCache();
                    IDeaMgr.getInstance().deleteMemoryCache();
                    BTEngine.singleton().getTimeLineTipMgr().deleteMemoryCache();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }
}
