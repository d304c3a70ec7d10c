package com.dw.btime.data;

import com.dw.btime.engine.LaunchSp;

/**
 * Process-wide holder of the launch store (LaunchSp) and the app key. setLaunchInitData hands the
 * launch values read from the old config to LaunchSp before ConfigHandler drops them.
 */
public class ConfigProvider {

    private static volatile ConfigProvider sInstance;

    private LaunchSp launchSp;
    private LaunchInitData launchInitData;

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {
        if (sInstance == null) {
            synchronized (ConfigProvider.class) {
                if (sInstance == null) {
                    sInstance = new ConfigProvider();
                }
            }
        }
        return sInstance;
    }

    public synchronized LaunchSp getLaunchSp() {
        if (launchSp == null) {
            launchSp = new LaunchSp();
        }
        return launchSp;
    }

    public void setLaunchInitData(LaunchInitData data) {
        launchInitData = data;
        if (data != null) {
            getLaunchSp().initConfigData(data);
        }
    }

    /**
     * The key the app sends with its requests; a setting ("btime.appkey") can give another one.
     */
    public String getAppKey() {
        String key = System.getProperty("btime.appkey");
        return key == null || key.isEmpty() ? "btime_android" : key;
    }
}
