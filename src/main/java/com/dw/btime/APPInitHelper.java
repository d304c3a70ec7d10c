/*
 * Runs application startup in two phases and keeps the hooks needed to undo part of it. initPart1
 * brings up crash handling, MMKV, the track log, dark mode, native libraries, file paths, the
 * engine, version bookkeeping with upgrade migration, language, message-looper listeners,
 * broadcast receivers and Flutter. initPart2 finishes the engine, analytics and image loading on
 * the caller's thread, then hands reporting, cache cleanup and upgrade work to the shared executor
 * and raw threads. Static fields carry state between phases: oldVersionCode is read in initPart1
 * and consumed in initPart2, so initPart1 must run first, and the stored listeners and receivers
 * let unregisterReceiver remove exactly what was registered. Each major stage is timestamped
 * through logInitStep.
 */
package com.dw.btime;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.ExternalFileInitFailedException;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.UIConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWDeviceInfoUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BBStoryConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.OaidHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.data.LanguageManager;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.engine.AsyncInflateHelper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.TmpFileMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.flutterbtime.BTFlutterThemeCallback;
import com.dw.btime.flutterbtime.FlutterModule;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.btime.module.tracklog.AppAliveTrack;
import com.dw.btime.module.tracklog.TrackLogDataDelegate;
import com.dw.btime.opendevice.HwOaid;
import com.dw.btime.permission.PermissionDialog;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.CrashHandler;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.UpgradeDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.OnThreadErrorCallBack;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.ffwrapper.TUtils;
import com.dw.httpdns.BTHttpDNS;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.crash.LogHubCrashHandler;
import com.dw.loghub.log.LogController;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.dw.player.BTVideoPlayer;
import com.dw.player.component.TrafficTracker;
import com.dw.uc.dto.SimpleUserInfo;
import com.dw.uc.mgr.UserDataMgr;
import com.idlefish.flutterboost.FlutterBoost;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state; every field is static, so the single instance from getInstance exists
 * only to call the non-static steps.
 */
public class APPInitHelper {
    /**
     * Kept so that unregisterReceiver can pass the same listener object that was registered; stays
     * null until initPart1 registers it.
     */
    private static BTMessageLooper.OnMessageListener authRetListener;
    private static BTMessageLooper.OnMessageListener fileConfigListener;
    /**
     * Null before registration and again after unregisterReceiver, which is how unregisterReceiver
     * avoids unregistering it twice.
     */
    private static ScreenOffReceiver screenOffReceiver;
    private static LocaleChangeReceiver localeReceiver;
    /**
     * The version code from the previous launch. It is read from ConfigHandler before the current
     * code is written, and initPart2's async upgrade reads it later.
     */
    public static int oldVersionCode;

    private APPInitHelper() {

    }

    /**
     * Holder idiom: JVM class initialization runs once, so the instance is created on the first
     * getInstance call without explicit locking.
     */
    private static class InstanceHolder {
        private static APPInitHelper instance = new APPInitHelper();
    }

    public static APPInitHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Turns on HTTP DNS, initializes it with the debug flag, switches off its reporting, and
     * installs a fail-count degradation filter. Both Exception and ExceptionInInitializerError are
     * caught, so a library that fails its static setup does not abort the background startup task.
     * The elapsed time is recorded even on failure.
     */
    private static void initHttpDns(Context context) {
        long start = SystemClock.elapsedRealtime();
        try {
            BTHttpDNS.enableDNS(true);
            BTHttpDNS.initHttpDNS(context, "YOUR_HTTPDNS_ACCOUNT_ID", "YOUR_HTTPDNS_SECRET_KEY", Utils.DEBUG);
            disableHttpDnsReport();
            // The shared filter instance gets both limits before it is handed to BTHttpDNS, so the
            // installed filter already carries them.
            FailCountDegradationFilter.getInstance().setMaxFailCount(-1);
            FailCountDegradationFilter.getInstance().setMaxPerFailCount(5);
            BTHttpDNS.setDegradationFilter(FailCountDegradationFilter.getInstance());
        } catch (Exception | ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes during init.
        PerformanceVariable.httpDns_init_time = SystemClock.elapsedRealtime() - start;
    }

    //去除阿里http dns 的埋点信息
    private static void disableHttpDnsReport() {
        // Reflection is used because the call goes through a class looked up by name at runtime.
        // invoke(null) works because the method is static. A missing class or method raises
        // ClassNotFoundException or NoSuchMethodException, which is printed and ignored.
        try {
            Class<?> clazz = Class.forName("com.alibaba.sdk.android.httpdns.HttpDns");
            Method method = clazz.getDeclaredMethod("disableReport");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The crash handler is installed first so later failures in this method
     * reach it. The track log is created before the first logInitStep call. The engine is
     * initialized before its ConfigHandler and message looper are read. The previous version code
     * is read before the new one is stored. The application argument is only passed to
     * FlutterModule; everything else uses MyApplication.instance.
     */
    public void initPart1(final Application application) {

        final Context context = MyApplication.instance;
        CrashHandler.getInstance().init(context);
        MMKV.initialize(context);
        initTrackLog(context);
        initDarkMode();

        logInitStep("init_start");

        BTEngine.native_checkPolicy(context.getApplicationInfo());

        // The delegate does not capture values. AdMonitor gets OAID and device info from
        // BTDeviceInfoUtils each time it asks, so an OAID obtained later in startup is still
        // visible to it.
        AdMonitor.initDeviceInfoDelegate(new AdMonitor.DeviceInfoDelegate() {
            @Override
            public String getOaid() {
                return BTDeviceInfoUtils.getOaid();
            }

            @Override
            public DeviceInfo getDeviceInfo(Context context) {
                return BTDeviceInfoUtils.getDeviceInfo(context);
            }
        });

        HwOaid.bindOaidService(context);
        BTEngine.loadSo(context);

        FDMgr.instance().init(context);

        // A failure to set up external file paths is printed and reported through logFileConfig,
        // and startup continues rather than stopping.
        try {
            FileConfig.init(context);
        } catch (ExternalFileInitFailedException e) {
            e.printStackTrace();
            logFileConfig(e.getMessage());
        }

        MediaStoreMgr.getInstance().init(context);

        BBStoryConfig.BBSTORY_SUPPORT_VERSION = BBStoryModule.getInstance().getBBStroyVersion();

        QbbFunModule.init(context);

        // These values are written into ConfigHandler only after the previous version code has
        // been read, so oldVersionCode still reflects the last launch.
        final int versionCode = 1505;
        final String versionName = "9.0.5";

        // UI config is produced on demand from the cached UIConfig, with the English flag
        // refreshed from LanguageConfig on each call.
        UIFrameMgr.getInstance().init(context, new UIFrameMgr.OnUIConfigListener() {
            @Override
            public UIConfig getUIConfig() {
                UIConfig config = UIConfig.cache();
                config.isEnglish(LanguageConfig.isEnglish());
                return config;
            }
        });


        // The engine_init_time measurement also covers initOaid, because both calls fall between
        // the two clock reads.
        long start = SystemClock.elapsedRealtime();
        BTEngine.singleton().init(context);
        initOaid(context);
        PerformanceVariable.engine_init_time = SystemClock.elapsedRealtime() - start;

        final ConfigHandler configHandler = BTEngine.singleton().getConfigHandler();

        //记录启动版本
        oldVersionCode = configHandler.getOldVersionCode();
        // Device checks use the previous version code, so they can tell a fresh install or upgrade
        // apart from a normal relaunch.
        BTDeviceInfoUtils.checkAppMover(context, oldVersionCode);
        BTDeviceInfoUtils.checkMIUI12();
        logInitStep("init_upgrade_data_start");
        // Synchronous migration for the version change, bracketed by step logs. The asynchronous
        // part runs in initPart2 with the same oldVersionCode.
        UpgradeDataUtils.onUpgrade(oldVersionCode);
        logInitStep("init_upgrade_data_end");


        configHandler.setVersionCode(versionCode);
        configHandler.setVersionName(versionName);
        // True only when a language is already stored and the old-setting flag is on. In that case
        // the stored language is used; otherwise the language is initialized with "lang_zh".
        boolean isOldFontSetting = !TextUtils.isEmpty(configHandler.getLanguage())
                && BTEngine.singleton().getSpMgr().getLanguageOldSetting();

        if (isOldFontSetting) {
            Config.initLanguage(LifeApplication.instance);
        } else {
            Config.initLanguage(LifeApplication.instance, "lang_zh");
        }

        BTMessageLooper messageLooper = BTEngine.singleton().getMessageLooper();
        // The assignment inside the argument stores the listener for unregisterReceiver. A non-OK
        // arg1 shows a network-unavailable tip, and any exception is printed so the looper keeps
        // running.
        messageLooper.registerReceiver("msg_auth_ret", authRetListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    if (msg != null && !ErrorCode.isOK(msg.arg1)) {
                        CommonUI.showTipInfo(MyApplication.instance, R.string.str_net_not_avaliable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // On a successful file-config response, Flutter is told through the FlutterBoost channel
        // to refresh; failures, such as FlutterBoost not being ready, are printed and ignored.
        messageLooper.registerReceiver("/file/config/get", fileConfigListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    if (BaseActivity.isMessageOK(msg)) {
                        FlutterBoost.instance().channel().sendEvent("refreshFarm", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both receivers are stored in static fields so unregisterReceiver can remove them later.
        registerScreenOffReceiver(context);//监听手机黑屏
        registerLocaleReceiver(context);

        PermissionDialog.initDialogCreator();

        try {
            // Throwable is caught, not only Exception, so an Error raised while loading Flutter
            // does not end application startup.
            FlutterModule.getInstance().init(application, new BTFlutterThemeCallback() {
                @Override
                public boolean isLightTheme() {
                    // Light theme is simply the inverse of the current dark-mode status. Auto mode
                    // means the default night mode follows the system.
                    return !DarkCompat.getDarkModeStatus(LifeApplication.instance);
                }

                @Override
                public boolean isAutoDarkMode() {
                    return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Runs after initDarkMode has cached the status, so the reported value matches the applied
        // mode.
        logDarkModeStatus();

    }


    /**
     * Applies the stored night mode to AppCompatDelegate, then caches the resulting dark status in
     * DarkCompat for later checks such as logDarkModeStatus. The debug log reads the status before
     * the stored mode is applied.
     */
    private void initDarkMode() {
        if (DWUtils.DEBUG){
            Log.i("DarkMode","DarkMode:  "+DarkCompat.getDarkModeStatus(LifeApplication.instance));
        }
        AppCompatDelegate.setDefaultNightMode(ConfigSp.getInstance().getDarkMode());
        DarkCompat.setCurrentDarkMode(DarkCompat.getDarkModeStatus(LifeApplication.instance));
    }

    private void logDarkModeStatus() {
        HashMap<String,String> props = new HashMap<>();
        props.put("Type1", "Status");
        // "1" when dark mode is active, "0" otherwise.
        props.put("Id1", DarkCompat.isCurrentDarkMode()?"1":"0");
        AliAnalytics.logEventV3("APP_Launcher","Mode_Status",null,props);
    }

    /**
     * A cached OAID is loaded directly. With none cached, a fetch starts only if LaunchSp allows
     * it and the device is not Samsung on Android 10 or later. Example: a Samsung device on API 29
     * with an empty cache gives time_out true, so nothing is fetched this launch.
     */
    private void initOaid(Context context) {
        LaunchSp sp = ConfigProvider.getInstance().getLaunchSp();
        String oaid = sp.getDeviceOaid();
        if (TextUtils.isEmpty(oaid)) {
            boolean canInit = sp.canOaidInit();
            boolean time_out = DeviceInfoUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (canInit && !time_out) {
                try {
                    OaidHelper.preGetOaid(context);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        } else {
            OaidHelper.initOaidFromSp(oaid);
        }
    }

    /**
     * Must follow initPart1, because it relies on the engine, FileConfig paths and oldVersionCode
     * set there. The engine, analytics, image loader and player cache directory are set up on the
     * calling thread; everything slower is queued onto the shared executor or raw threads and
     * finishes in no fixed order.
     */
    public void initPart2() {
        final Context context = MyApplication.instance;
        BTEngine.singleton().initPart2(context);
        initAliAnalytics(context);
        initImageLoader(context);
        if (BTEngine.singleton().isLogin()) {
            // The main tab layout is pre-inflated only for logged-in users, who are the ones
            // expected to land on it.
            AsyncInflateHelper.preInflate(context, R.layout.main_tab);
        }
        BTVideoPlayer.setExoplayerCacheDir(FileConfig.getExoplayerCacheDir());

        // Captured once as a final value so every background task works from the login state at
        // launch, even if it changes while they run.
        final boolean isLogin = BTEngine.singleton().isLogin();
        logInitStep("init_end");
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // One-time cleanup on Android 9 and 10. Example: on SDK 29 with the flag false,
                // the flag is set to true and app_webview is deleted; on the next launch the flag
                // is true and this block is skipped. The flag is set before deletion, so a failed
                // delete is not retried.
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                        && !ConfigSp.getInstance().is64WebViewCompat()) {
                    ConfigSp.getInstance().set64WebviewCompat(true);
                    try {
                        BTFileUtils.deleteFileOrFolder("/data/data/" + context.getPackageName() + "/app_webview");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                logInitStep("init_async_start");
                //表情建议在异步处理
                SmileyParser.getInstance().init(context);

                // Crash reporting, cache setup, HTTP DNS and the daily reports all run on this
                // executor thread, off the launch path.
                initCrashReport(context, isLogin);
                FileConfig.initCache();
                BTVideoPlayer.autoCacheMgr(context);
                initHttpDns(context);
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                reportYesterdayFlow(spMgr, isLogin, context);
                reportVideoTraffic(spMgr, isLogin);
                reportAppAlive(context);
                if (isLogin) {
                    reportNotificationStatus(context);
                }
                logInitStep("init_async_end");

                // The stored community content is removed before it is logged, so each stored
                // value is reported at most once.
                if (!TextUtils.isEmpty(ConfigSp.getInstance().getCommunityContent())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("content", ConfigSp.getInstance().getCommunityContent());
                    ConfigSp.getInstance().removeCommunityContent();
                    AliAnalytics.logDev("CommunityUtils_Page", null, map);
                }

            }
        });

        // Runs on its own thread, in parallel with the executor tasks. It reads oldVersionCode,
        // which initPart1 set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logInitStep("init_async_upgrade_data_start");
                UpgradeDataUtils.onUpgradeAsync(isLogin,oldVersionCode);
                logInitStep("init_async_upgrade_data_end");
            }
        }).start();

        // The task is always submitted, but it only does work for a user who was logged in at
        // launch.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (isLogin) {
                    MediaHelper.transformCloudFileListToMediaStoreIdList();
                    FileConfig.checkUpgrade();
                }
            }
        });

        // Pre-loading the FD tip only makes sense for a logged-in user, so no thread is started
        // otherwise.
        if (isLogin) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FDMgr.instance().preLoadOldFdTipWhenLaunch();
                }
            }).start();
        }
        cleanExternalCache(isLogin);

        // Reports every file open and close that TUtils signals, keyed by URI. Logging failures
        // are printed and ignored so the caller is not affected.
        TUtils.setUriMsgListener(new TUtils.FDUriMsgListener() {
            @Override
            public void onOpen(String uriString) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uriPath", uriString);
                    AliAnalytics.logDev("TUtils", "TUtils_FD_Open", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(String uriString) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uriPath", uriString);
                    AliAnalytics.logDev("TUtils", "TUtils_FD_Close", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * For logged-in users only, queues temp-file cleanup, deletes the block_upload and tmp_upload
     * folders under external files, then reports sizes. The event key shows which folder was found
     * last: neither gives Bhv_Cache, only block_upload gives Bhv_Cache1, and tmp_upload (with or
     * without block_upload) gives Bhv_Cache2.
     */
    private void cleanExternalCache(boolean isLogin) {
        if (isLogin) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    TmpFileMgr.getInstance().checkTmpFileDeleteAsync();
                    // LinkedHashMap keeps insertion order, so the report lists flags first, then
                    // the total, then each entry.
                    final LinkedHashMap<String, String> deviceMap = new LinkedHashMap<>();
                    String key = "Bhv_Cache";
                    File externalDir = FileConfig.getExternalFilesDir();
                    try {
                        File block_upload = new File(externalDir, "block_upload");
                        if (block_upload.exists()) {
                            deviceMap.put("block_upload", "1");
                            key = "Bhv_Cache1";
                            FileUtils.deleteFileOrFolder(block_upload);
                        }
                    } catch (Exception e) {
                        deviceMap.put("block_upload_exception", e.getMessage());
                        e.printStackTrace();
                    }

                    try {
                        File tmp_upload = new File(externalDir, "tmp_upload");
                        if (tmp_upload.exists()) {
                            deviceMap.put("tmp_upload", "1");
                            key = "Bhv_Cache2";
                            FileUtils.deleteFileOrFolder(tmp_upload);
                        }
                    } catch (Exception e) {
                        deviceMap.put("tmp_upload_exception", e.getMessage());
                        e.printStackTrace();
                    }

                    try {
                        // Sizes are measured after deletion, so they exclude the two removed
                        // folders. Each top-level entry is reported under its own file name next
                        // to the overall total.
                        long totalSize = BTFileUtils.getDirOrFileSize(externalDir);
                        deviceMap.put("files", String.valueOf(totalSize));
                        if (externalDir != null) {
                            File[] files = externalDir.listFiles();
                            if (ArrayUtils.isNotEmpty(files)) {
                                for (File f : files) {
                                    long fileSize = BTFileUtils.getDirOrFileSize(f);
                                    deviceMap.put(f.getName(), String.valueOf(fileSize));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceMap.put("exception", e.getMessage());
                    } finally {
                        AliAnalytics.logDev("AppInitHelper", key, deviceMap);
                    }
                }
            });
        }
    }

    /**
     * Thread failures inside the image loader are reported as log-hub event "2" with the message
     * and call stack. The memory cache is sized from the screen dimensions and bitmap-reuse
     * support, and disk caching goes to FileConfig's image cache directory, which is why this runs
     * after FileConfig.init.
     */
    private void initImageLoader(Context context) {
        SimpleImageLoader.init(context);
        SimpleImageLoader.logger(Utils.DEBUG);
        SimpleImageLoader.setOnThreadErrorCallBack(new OnThreadErrorCallBack() {
            @Override
            public void onThreadExceptionOccur(Throwable throwable) {
                if (throwable != null) {
                    QbbBaseHitBuilder builder = new QbbBaseHitBuilder();
                    Map<String, String> prop = new HashMap<String, String>();
                    String message = throwable.getMessage() + "\n" + LogHubCrashHandler.logCallStack(throwable);
                    BTLog.e("ImageLoaderThread", "occur error:" + message);
                    prop.put("call_stack", message);
                    builder.eventId("2");
                    builder.properties(prop);
                    AliAnalytics.logHubEvent(builder.build());
                }
            }
        });
        ImageCacheMgr.getInstance()
                .init(BTDeviceInfoUtils.reuseBitmap(), BTScreenUtils.getScreenWidth(context), BTScreenUtils.getScreenHeight(context));
        final String cacheDir = FileConfig.getImageCacheCacheDir();
        ImageCacheMgr.getInstance().setImageCacheDirPath(cacheDir);
    }

    private void initTrackLog(Context context) {
        try {
            final long start = SystemClock.elapsedRealtime();
            // The callback runs once the log controller is ready. It then points log hub at the
            // right server and records how long setup took since start.
            AliAnalytics.createTrackLog(context, new OnLogControllerInitialized() {
                                            @Override
                                            public void onLogControllerInitialized(LogController logController) {
                                                configureLogHubUrl();
                                                PerformanceVariable.logHub_init_time = SystemClock.elapsedRealtime() - start;
                                            }
                                        }, new TrackLogDataDelegate() {

                                            // The delegate reads token, channel and version from
                                            // ConfigHandler each time it is queried, so its values
                                            // reflect whatever setVersionCode has stored by then.
                                            @Override
                                            public String getToken() {
                                                return BTEngine.singleton().getConfigHandler().getTokenNew();
                                            }

                                            @Override
                                            public String getChannel(Context context) {
                                                return String.valueOf(DWDeviceInfoUtils.getChannel(context));
                                            }

                                            @Override
                                            public String getVersionName(Context context) {
                                                return BTEngine.singleton().getConfigHandler().getVersionName();
                                            }

                                            @Override
                                            public int getVersionCode(Context context) {
                                                return BTEngine.singleton().getConfigHandler().getVersionCode();
                                            }

                                            @Override
                                            public boolean isLogHubOpen() {
                                                return true;
                                            }

                                        }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from initPart2, after the track log from initPart1 exists; failures are printed and
     * do not stop startup.
     */
    private void initAliAnalytics(Context context) {
        try {
            AliAnalytics.init(MyApplication.instance, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the last run was recorded as killed, the alive time is reported and the tracker is reset,
     * so each kill is reported only once.
     */
    private void reportAppAlive(Context context) {
        AppAliveTrack instance = AppAliveTrack.getInstance(context);
        if (instance.isKilled()) {
            AliAnalytics.logAppAliveTime("App_Alive",
                    "Killed",
                    instance.getCostTime());
            instance.resetTrack();
        }
    }

    /**
     * Reports at most once per calendar day. Example: the stored stamp is yesterday, so the
     * accumulated traffic is logged with that stamp, the counter is reset and the stamp becomes
     * now; a second launch today sees the same day and skips.
     */
    private void reportVideoTraffic(SpMgr spMgr, boolean isLogin) {
        if (isLogin) {
            if (!BTDateUtils.isTheSameDay(System.currentTimeMillis(), spMgr.getVideoTrafficTime())) {
                TrafficTracker trafficTracker = TrafficTracker.getInstance();
                AliAnalytics.logVideoTraffic(trafficTracker.getVideoTraffic(), spMgr.getVideoTrafficTime());

                trafficTracker.resetVideoTraffic();
                spMgr.setVideoTrafficTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Same once-per-day pattern for total app data usage, limited to logged-in users on Android
     * 6.0 or later. Exceptions are printed so the background task continues.
     */
    private void reportYesterdayFlow(SpMgr spMgr, boolean isLogin, Context context) {
        try {
            if (isLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                long lastLogFlowTime = spMgr.getLastFlowTime();
                if (!BTDateUtils.isTheSameDay(System.currentTimeMillis(), lastLogFlowTime)) {
                    AliAnalytics.logAppYesterdayFlow(context, lastLogFlowTime);
                    spMgr.setLastLogFlowTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Bugly strategy whose callback adds custom fields to each report and mirrors them to
     * analytics. The user id is set only for a logged-in user, and the channel always comes from
     * the engine config.
     */
    private void initCrashReport(Context context, boolean isLogin) {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    int times = BTEngine.singleton().getSpMgr().getCrashCount();
                    // Launch crash count tiers: 0 logs nothing, 1 or 2 logs app_launch_crash, and
                    // 3 or more logs app_launch_crash_protect. Example: times = 3 passes the times
                    // > 2 check and goes to the protect event.
                    if (times > 0) {
                        HashMap<String, String> props = new HashMap<>();
                        props.put("appLaunchCrashCount", "" + times);
                        props.put("appHasCrashFile", "1");
                        if (times > 2) {
                            AliAnalytics.logEventV3("BTAppCrashProtectMgr",
                                    "app_launch_crash_protect",
                                    null, props);
                        } else {
                            AliAnalytics.logEventV3("BTAppCrashProtectMgr",
                                    "app_launch_crash",
                                    null, props);
                        }
                    }
                    // Bugly attaches the returned map to the crash report, so these fields appear
                    // alongside its own data.
                    LinkedHashMap<String, String> customMap = new LinkedHashMap();
                    customMap.put("crashType", "" + crashType);
                    customMap.put("errorType", "" + errorType);
                    customMap.put("errorMessage", "" + errorMessage);
                    customMap.put("errorStack", "" + errorStack);

                    //OAID 的崩溃
                    if (!TextUtils.isEmpty(errorStack) && errorStack.contains("com.bun.miitmdid")) {
                        AliAnalytics.logDev("Custom_Event", "oaid_exception", null);
                        ConfigProvider.getInstance().getLaunchSp().forbidOaidInit(false);
                    }

                    try {
                        //记录crash发生时候的 Activity
                        Activity activity = ActivityStack.getTopActivity();
                        // Only activities under the hd package are recorded, so their crashes can
                        // be told apart.
                        if (activity != null && activity.getClass().getName().startsWith("com.dw.btime.hd")) {
                            customMap.put("Hd_Crash",activity.getClass().getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //捕获 anr
                    if (crashType == 4) {
                        AliAnalytics.logBuglyANR(customMap);
                    } else {
                        AliAnalytics.logBuglyCrash(customMap);
                    }

                    return customMap;
                }
            });
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
            if (isLogin) {
                CrashReport.setUserId(String.valueOf(BTEngine.singleton().getUserMgr().getUID()));
            }
            CrashReport.setIsDevelopmentDevice(context, false);
            CrashReport.setAppChannel(context, String.valueOf(BTEngine.singleton().getConfig().getChannel()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are removed with the same objects that were stored at registration. Receivers are
     * unregistered only when the field is non-null and then cleared, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void unregisterReceiver() {
        Context context = MyApplication.instance;
        BTMessageLooper messageLooper = BTEngine.singleton().getMessageLooper();
        messageLooper.unregisterReceiver("msg_auth_ret", authRetListener);
        messageLooper.unregisterReceiver("/file/config/get", fileConfigListener);
        if (screenOffReceiver != null) {
            context.unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }

        if (localeReceiver != null) {
            context.unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    /**
     * Read only when the dialog state has never been decided. Set elsewhere to mark a launch that
     * came from an upgrade.
     */
    public static boolean isFromUpgradeNeedRequest;

    /**
     * 校验 启动页的 PrivacyAndPermissionDialog 该不该出现。
     *
     * @return true 弹框会出现， false 隐藏不出现
     */
    public boolean checkLauncherPrivacyAndPermissionDialog() {
        // Stored states: 0 means undecided, 1 means shown, 2 means suppressed. The first call
        // decides permanently. Example: fresh install with the upgrade flag false stores 1 and
        // returns true, and every later call returns true; with the flag true it stores 2 and
        // always returns false afterwards.
        int isShowed = BTEngine.singleton().getSpMgr().getLauncherPrivacyAndPermissionDialogShowed();
        if (isShowed == 0) {
            if (!isFromUpgradeNeedRequest) {
                BTEngine.singleton().getSpMgr().setLauncherPrivacyAndPermissionDialogShowed(1); //第一次启动显示了
                return true;
            } else {
                BTEngine.singleton().getSpMgr().setLauncherPrivacyAndPermissionDialogShowed(2);
                return false;
            }
        }
        return BTEngine.singleton().getSpMgr().getLauncherPrivacyAndPermissionDialogShowed() == 1;
    }

    /**
     * Reports whether notifications are enabled, Type "1" for on and "0" for off.
     */
    private void reportNotificationStatus(Context context) {
        boolean state = NotificationUtils.getNotificationState(context);
        HashMap<String, String> props = new HashMap<>();
        if (state) {
            props.put("Type", "1");
        } else {
            props.put("Type", "0");
        }
        AliAnalytics.logEventV3("Backstage", "Notification_Status", null, props);
    }

    /**
     * Chooses the log-hub host by server mode: pre-release, test (the only one passed true), or
     * official. With no ConfigHandler it falls back to official and skips setting the login user.
     */
    private void configureLogHubUrl() {
        final ConfigHandler configHandler = BTEngine.singleton().getConfigHandler();
        if (configHandler != null) {
            if (configHandler.isPrerServer()) {
                AliAnalytics.setLogHubUrl(HostConfig.LOGHUB_HOST_PRER + HostConfig.LOGHUB_API, false);
            } else if (configHandler.isTestServer()) {
                AliAnalytics.setLogHubUrl(HostConfig.LOGHUB_HOST_TEST + HostConfig.LOGHUB_API, true);
            } else {
                AliAnalytics.setLogHubUrl(HostConfig.LOGHUB_HOST_OFFICIAL + HostConfig.LOGHUB_API, false);
            }
            setLoginUserLog();
        } else {
            AliAnalytics.setLogHubUrl(HostConfig.LOGHUB_HOST_OFFICIAL + HostConfig.LOGHUB_API, false);
        }
    }

    /**
     * Tags log hub with the user only when a cached user with a non-null uid exists.
     */
    public void setLoginUserLog() {
        SimpleUserInfo simpleUserInfo = UserDataMgr.getInstance().getSimpleUser();
        if (simpleUserInfo != null && simpleUserInfo.getUid() != null) {
            AliAnalytics.loginUser(simpleUserInfo.getUid());
        }
    }

    /**
     * Public and static so file-config failures can be reported; the message may be null when the
     * exception had none.
     */
    public static void logFileConfig(String log) {
        HashMap<String, String> props = new HashMap<>();
        props.put("FileConfig_INFO", log);
        AliAnalytics.logAppMonitor("BHV_FileConfig",
                "FileConfigTrack", props);
    }

    /**
     * Registration failures are printed and ignored, so startup continues without screen-off
     * handling.
     */
    private void registerScreenOffReceiver(Context context) {
        try {
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenOffReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are silently ignored, so startup continues without locale handling.
     */
    private void registerLocaleReceiver(Context context) {
        try {
            localeReceiver = new LocaleChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(localeReceiver, filter);
        } catch (Exception ignore) {
        }
    }

    /**
     * On screen off it hides the gesture unlock, drops the IM connection with no delay, and, only
     * in the main "com.dw.btime" process, flags a message refresh and reporting for the next
     * resume and reports an app pause.
     */
    static class ScreenOffReceiver extends BroadcastReceiver {
        private ScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                GesturePWDUtils.setGesturePWDUnlockShow(false);
                BTEngine.singleton().getImMgr().disConnectForDelay(0);//断开连接
                try {
                    String processName = Utils.getProcessName(context);
                    if (!TextUtils.isEmpty(processName)) {
                        if (TextUtils.equals(processName, "com.dw.btime")) {
                            BTEngine.singleton().getMsgMgr().setNeedRefreshWhenAppResume(true);//手机黑屏时，回到前台时刷新
                            CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
                            commonMgr.setNeedReportWhenAppResume(true);//埋点发送
                            commonMgr.reportAppPause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a single-entry map from the step name to the current wall-clock milliseconds; initial
     * capacity 1 matches that one entry.
     */
    private void logInitStep(String step) {
        HashMap<String, String> param = new HashMap<>(1);
        param.put(step, String.valueOf(System.currentTimeMillis()));
        AliAnalytics.logDev("Page_AppMonitor", "APP_INIT", param);
    }

    /**
     * Acts only when the old language setting is on. If the app follows the system language and
     * the new system locale differs from the app default, the process is ended so the next start
     * picks it up; otherwise the app default locale is reapplied so the system change does not
     * alter the app's language. All exceptions are ignored.
     */
    static class LocaleChangeReceiver extends BroadcastReceiver {
        private LocaleChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!BTEngine.singleton().getSpMgr().getLanguageOldSetting()) {
                    return;
                }
                if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                    Locale locale = Resources.getSystem().getConfiguration().locale;
                    if (LanguageConfig.isLanguageAuto() && !LanguageManager.isLocaleEquals(locale, LanguageConfig.APP_DEFAULT_LOCALE)) {
                        //语言自动且与系统不一致的时候，杀掉进程
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    } else {
                        //否则直接把配置信息切换回去
                        LanguageConfig.updateConfiguration(MyApplication.instance, LanguageConfig.APP_DEFAULT_LOCALE);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }
}
