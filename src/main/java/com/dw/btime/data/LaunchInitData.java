package com.dw.btime.data;

/**
 * The launch values read from the old config store (Config.initLaunch) for the one-time move into
 * LaunchSp. Fields are public like UserInitData; ConfigHandler reads them while it holds this.
 */
public class LaunchInitData {
    public String mHost = null;
    /** 1 test, 2 official, 3 pre-release (see LaunchSp.setServerUrl) */
    public int testCustomIp = 0;
    public String mToken = null;
    public boolean mIsFirstStart = true;
    public int mGuidePageVersion = 0;
    public long mFirstEnterAppTime = 0;
    public String mLockScreenPwd = null;
    public boolean mIsLockScreenOn = false;
    public boolean mIsLockScreenShow = false;
    public int mLockScreenState = 0;
    public int mLockScreenTryCount = 0;
    public int mVersionCode = 0;
    public String lastUseLang = null;
    public String mUserAgent = null;
    public String mSerAppInfo = null;
    public boolean hasPhoneStatePermission = false;
}
