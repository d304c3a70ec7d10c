/*
 * Keeps values needed at launch in one MMKV store; most have a getter that reads with a fixed
 * default and a setter that writes through edit().apply(). The static host checks compare a host
 * string with the HostConfig environment hosts, and getHost, getFileHost and getFileHttpsHost
 * build on them so that api and file servers follow the stored environment. initConfigData copies
 * values from a LaunchInitData and sets the launch version to 1, while initData only raises that
 * version to 1 when it is lower. switchLanguage writes both language keys and also changes
 * LanguageConfig's static state.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.data.HostConfig;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.data.LaunchInitData;
import com.tencent.mmkv.MMKV;

/**
 * The launch store: values needed before login (host, token, device ids, lock screen, version,
 * language). Kept in its own MMKV so logout and cache clearing do not touch it.
 */
public class LaunchSp {

    private static final String SP_NAME = "launch_sp";

    /**
     * These key strings are what is already saved on devices, so renaming one makes its stored
     * value unreadable and the getter falls back to its default.
     */
    private static final String KEY_LAUNCH_VERSION = "launch_version";
    private static final String KEY_HOST = "host";
    private static final String KEY_TEST_CUSTOM_IP = "test_custom_ip";
    private static final String KEY_TOKEN_NEW = "token_new";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_GUIDE_PAGE_VERSION = "guide_page_version";
    private static final String KEY_FIRST_ENTER_APP_TIME = "first_enter_app_time";
    private static final String KEY_LOCK_SCREEN_PWD = "lock_screen_pwd";
    private static final String KEY_LOCK_SCREEN_ON = "lock_screen_on";
    private static final String KEY_LOCK_SCREEN_SHOW = "lock_screen_show";
    private static final String KEY_LOCK_SCREEN_STATE = "lock_screen_state";
    private static final String KEY_LOCK_SCREEN_TRY_COUNT = "lock_screen_try_count";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_LAST_LANGUAGE = "last_use_lang";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_SER_APP_INFO = "ser_app_info";
    private static final String KEY_PHONE_STATE_PERMISSION = "ask_phone_state_permission";
    private static final String KEY_LOCAL_POLICY_VERSION = "local_policy_version";
    private static final String KEY_SP_MGR_VERSION = "sp_mgr_version";
    private static final String KEY_NEED_REFRESH_CONFIG = "need_refresh_config";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_DEVICE_OAID = "device_oaid";
    private static final String KEY_OAID_FORBID = "oaid_forbid";
    private static final String KEY_APP_INSTALL_FLAG = "app_install_flag";
    private static final String KEY_READ_SIM_LOG = "read_sim_log";

    /**
     * Opened by ID, so every LaunchSp instance reads and writes the same data; MMKV must already
     * be initialized when the constructor runs.
     */
    private MMKV sp;

    public LaunchSp() {
        sp = MMKV.mmkvWithID(SP_NAME);
    }

    // ---- server environment ----

    public static boolean isTestServer(String host) {
        // Returns false when either string is empty, so an empty HOST_NAME_TEST means no host is
        // ever seen as the test server.
        return sameHost(host, HostConfig.HOST_NAME_TEST);
    }

    public static boolean isDevServer(String host) {
        return sameHost(host, HostConfig.HOST_NAME_DEV);
    }

    public static boolean isPrerServer(String host) {
        return sameHost(host, HostConfig.HOST_NAME_PRER);
    }

    /** Any host that is none of test, dev and pre-release counts as the official one. */
    public static boolean isOfficialServer(String host) {
        // A null or empty host is none of the three, so it is reported as official.
        return !isTestServer(host) && !isDevServer(host) && !isPrerServer(host);
    }

    private static boolean sameHost(String host, String envHost) {
        // Exact, case-sensitive comparison; a host with a different case or a trailing slash does
        // not match.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(envHost) && host.equals(envHost);
    }

    /**
     * The stored host, or HostConfig.HOST_NAME when none is stored. https gives the https form,
     * which for the main host is its own setting (HostConfig.HOST_NAME_HTTPS).
     */
    public String getHost(boolean https) {
        // Read with a null default so that a missing and an empty value both fall back to
        // HostConfig.HOST_NAME below.
        String host = sp.getString(KEY_HOST, null);
        if (TextUtils.isEmpty(host)) {
            host = HostConfig.HOST_NAME;
        }
        // Only the main host is swapped: with a stored test host, getHost(true) returns that test
        // host unchanged.
        if (https && host.equals(HostConfig.HOST_NAME)) {
            host = HostConfig.HOST_NAME_HTTPS;
        }
        return host;
    }

    public String getHttpsHost() {
        return getHost(true);
    }

    public void setHost(String host) {
        sp.edit().putString(KEY_HOST, host).apply();
    }

    /**
     * Index to environment as ConfigHandler maps it (0 and 4 official, 1 test, 2 pre-release); the
     * host becomes that environment's host, the official one when an environment has no host set.
     */
    public void setServerUrl(int yunServerIndex) {
        // The customIp values are written as given next to the host; nothing in this method reads
        // them back.
        int customIp;
        String host;
        if (yunServerIndex == 1) {
            customIp = 1;
            host = HostConfig.HOST_NAME_TEST;
        } else if (yunServerIndex == 2) {
            customIp = 3;
            host = HostConfig.HOST_NAME_PRER;
        } else if (yunServerIndex == 0 || yunServerIndex == 4) {
            customIp = 2;
            host = HostConfig.HOST_NAME;
        } else {
            // Indexes other than 0, 1, 2 and 4, such as 3, leave both stored values unchanged.
            return;
        }
        // If the chosen environment host is empty, the official host is stored instead, while
        // customIp keeps the value picked above; for index 1 that stores 1 with HOST_NAME.
        if (TextUtils.isEmpty(host)) {
            host = HostConfig.HOST_NAME;
        }
        sp.edit().putInt(KEY_TEST_CUSTOM_IP, customIp).putString(KEY_HOST, host).apply();
    }

    /** File servers follow the environment of the api host. */
    public String getFileHost() {
        // Uses the stored host without the https swap, so the choice depends only on the
        // environment and not on the scheme.
        String host = getHost(false);
        if (isTestServer(host)) {
            return HostConfig.FILE_FRONT_TEST1;
        } else if (isPrerServer(host)) {
            return HostConfig.FILE_FRONT_PRER1;
        }
        // A dev host also lands here, since only test and pre-release are checked.
        return HostConfig.FILE_FRONT1;
    }

    public String getFileHttpsHost() {
        // Same environment choice as getFileHost, but returns the HostConfig file-server names
        // without the 1 suffix.
        String host = getHost(false);
        if (isTestServer(host)) {
            return HostConfig.FILE_FRONT_TEST;
        } else if (isPrerServer(host)) {
            return HostConfig.FILE_FRONT_PRER;
        }
        return HostConfig.FILE_FRONT;
    }

    // ---- move from the old config ----

    public int getLaunchVersion() {
        // 0 means no move has been recorded; initConfigData and initData both set it to 1.
        return sp.getInt(KEY_LAUNCH_VERSION, 0);
    }

    /** Copies the launch values read from the old config and marks the move as done (version 1). */
    public void initConfigData(LaunchInitData data) {
        if (data == null) {
            return;
        }
        MMKV e = sp;
        // An empty old host is not written, so any stored host stays and getHost otherwise falls
        // back to the default.
        if (!TextUtils.isEmpty(data.mHost)) {
            e.putString(KEY_HOST, data.mHost);
        }
        // Every other value is written as given, overwriting what the store held; version name,
        // language, device ids and the later flags are not part of the copy.
        e.putInt(KEY_TEST_CUSTOM_IP, data.testCustomIp);
        e.putString(KEY_TOKEN_NEW, data.mToken);
        e.putBoolean(KEY_FIRST_START, data.mIsFirstStart);
        e.putInt(KEY_GUIDE_PAGE_VERSION, data.mGuidePageVersion);
        e.putLong(KEY_FIRST_ENTER_APP_TIME, data.mFirstEnterAppTime);
        e.putString(KEY_LOCK_SCREEN_PWD, data.mLockScreenPwd);
        e.putBoolean(KEY_LOCK_SCREEN_ON, data.mIsLockScreenOn);
        e.putBoolean(KEY_LOCK_SCREEN_SHOW, data.mIsLockScreenShow);
        e.putInt(KEY_LOCK_SCREEN_STATE, data.mLockScreenState);
        e.putInt(KEY_LOCK_SCREEN_TRY_COUNT, data.mLockScreenTryCount);
        e.putInt(KEY_VERSION_CODE, data.mVersionCode);
        e.putString(KEY_LAST_LANGUAGE, data.lastUseLang);
        e.putString(KEY_USER_AGENT, data.mUserAgent);
        e.putString(KEY_SER_APP_INFO, data.mSerAppInfo);
        e.putBoolean(KEY_PHONE_STATE_PERMISSION, data.hasPhoneStatePermission);
        // The version is written in the same batch as the values, so a later getLaunchVersion of 1
        // tells callers the copy has been done.
        e.putInt(KEY_LAUNCH_VERSION, 1);
        e.apply();
    }

    /** Later starts: nothing left to move, the version is only made sure to be 1. */
    public void initData() {
        // Values of 1 or higher are left untouched, so running this on every start writes at most
        // once.
        if (getLaunchVersion() < 1) {
            sp.edit().putInt(KEY_LAUNCH_VERSION, 1).apply();
        }
    }

    // ---- values ----

    public String getTokenNew() {
        return sp.getString(KEY_TOKEN_NEW, null);
    }

    public void setTokenNew(String token) {
        sp.edit().putString(KEY_TOKEN_NEW, token).apply();
    }

    public boolean isFirstStart() {
        // Defaults to true, so a new or cleared store reports a first start until
        // setFirstStart(false) is called.
        return sp.getBoolean(KEY_FIRST_START, true);
    }

    public void setFirstStart(boolean firstStart) {
        sp.edit().putBoolean(KEY_FIRST_START, firstStart).apply();
    }

    public int getGuidePageVersion() {
        return sp.getInt(KEY_GUIDE_PAGE_VERSION, 0);
    }

    public void setGuidePageVersion(int version) {
        sp.edit().putInt(KEY_GUIDE_PAGE_VERSION, version).apply();
    }

    public long getFirstEnterAppTime() {
        return sp.getLong(KEY_FIRST_ENTER_APP_TIME, 0);
    }

    public void setFirstEnterAppTime(long time) {
        sp.edit().putLong(KEY_FIRST_ENTER_APP_TIME, time).apply();
    }

    public String getLockScreenPwd() {
        return sp.getString(KEY_LOCK_SCREEN_PWD, null);
    }

    public void setLockScreenPwd(String pwd) {
        sp.edit().putString(KEY_LOCK_SCREEN_PWD, pwd).apply();
    }

    public boolean isLockScreenOn() {
        return sp.getBoolean(KEY_LOCK_SCREEN_ON, false);
    }

    public void setLockScreenOn(boolean on) {
        sp.edit().putBoolean(KEY_LOCK_SCREEN_ON, on).apply();
    }

    public boolean isLockScreenShow() {
        return sp.getBoolean(KEY_LOCK_SCREEN_SHOW, false);
    }

    public void setLockScreenShow(boolean show) {
        sp.edit().putBoolean(KEY_LOCK_SCREEN_SHOW, show).apply();
    }

    public int getLockScreenState() {
        return sp.getInt(KEY_LOCK_SCREEN_STATE, 0);
    }

    public void setLockScreenState(int state) {
        sp.edit().putInt(KEY_LOCK_SCREEN_STATE, state).apply();
    }

    public int getLockScreenTryCount() {
        // Starts at 0; callers set the count directly, as no increment or reset is done here.
        return sp.getInt(KEY_LOCK_SCREEN_TRY_COUNT, 0);
    }

    public void setLockScreenTryCount(int count) {
        sp.edit().putInt(KEY_LOCK_SCREEN_TRY_COUNT, count).apply();
    }

    public int getVersionCode() {
        return sp.getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        sp.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public String getVersionName() {
        return sp.getString(KEY_VERSION_NAME, null);
    }

    public void setVersionName(String versionName) {
        sp.edit().putString(KEY_VERSION_NAME, versionName).apply();
    }

    public String getLastLanguage() {
        return sp.getString(KEY_LAST_LANGUAGE, null);
    }

    public String getLanguage() {
        return sp.getString(KEY_LANGUAGE, null);
    }

    /**
     * Stores the chosen language (the one before it becomes the last one), applies it to the
     * resources of context, then runs callback when given.
     */
    public void switchLanguage(Context context, String language, Runnable callback) {
        String current = getLanguage();
        // The old value of KEY_LANGUAGE becomes the last language: with "en" stored, switching to
        // "zh" gives last "en" and language "zh". With nothing stored, last becomes null, and
        // switching to the same language makes both keys equal.
        sp.edit().putString(KEY_LAST_LANGUAGE, current).putString(KEY_LANGUAGE, language).apply();
        // Set even without a context, so the current language changes while the locale and
        // resources below stay as they were.
        LanguageConfig.mCurrentLang = language;
        if (context != null) {
            LanguageConfig.APP_DEFAULT_LOCALE = LanguageConfig.getLocaleFromLang(language);
            LanguageConfig.updateConfiguration(context, LanguageConfig.APP_DEFAULT_LOCALE);
        }
        if (callback != null) {
            // Runs after the keys are written and the configuration is updated, whether or not a
            // context was given.
            callback.run();
        }
    }

    public String getUserAgent() {
        return sp.getString(KEY_USER_AGENT, null);
    }

    public void setUserAgent(String userAgent) {
        sp.edit().putString(KEY_USER_AGENT, userAgent).apply();
    }

    public String getSerAppInfo() {
        return sp.getString(KEY_SER_APP_INFO, null);
    }

    public void setSerAppInfo(String serAppInfo) {
        sp.edit().putString(KEY_SER_APP_INFO, serAppInfo).apply();
    }

    public boolean hasAskPhoneStatePermission() {
        return sp.getBoolean(KEY_PHONE_STATE_PERMISSION, false);
    }

    public void setAskPhoneStatePermission(boolean has) {
        sp.edit().putBoolean(KEY_PHONE_STATE_PERMISSION, has).apply();
    }

    public int getLocalPolicyVersion() {
        return sp.getInt(KEY_LOCAL_POLICY_VERSION, 0);
    }

    public void setLocalPolicyVersion(int version) {
        sp.edit().putInt(KEY_LOCAL_POLICY_VERSION, version).apply();
    }

    public void removeLocalPolicyVersion() {
        // After removal getLocalPolicyVersion returns 0 again, the same as on a fresh store.
        sp.edit().remove(KEY_LOCAL_POLICY_VERSION).apply();
    }

    public int getSpMgrVersion() {
        return sp.getInt(KEY_SP_MGR_VERSION, 0);
    }

    public void setSpMgrVersion(int version) {
        sp.edit().putInt(KEY_SP_MGR_VERSION, version).apply();
    }

    public boolean needRefreshConfig() {
        return sp.getBoolean(KEY_NEED_REFRESH_CONFIG, false);
    }

    public void setNeedRefreshConfig(boolean need) {
        sp.edit().putBoolean(KEY_NEED_REFRESH_CONFIG, need).apply();
    }

    public String getDeviceUuid() {
        return sp.getString(KEY_DEVICE_UUID, null);
    }

    public void setDeviceUuid(String uuid) {
        sp.edit().putString(KEY_DEVICE_UUID, uuid).apply();
    }

    public String getDeviceOaid() {
        return sp.getString(KEY_DEVICE_OAID, null);
    }

    public void setDeviceOaid(String oaid) {
        sp.edit().putString(KEY_DEVICE_OAID, oaid).apply();
    }

    public boolean canOaidInit() {
        // The stored flag is a forbid flag, so its false default means init is allowed and
        // forbidOaidInit(true) turns it off.
        return !sp.getBoolean(KEY_OAID_FORBID, false);
    }

    public void forbidOaidInit(boolean forbid) {
        sp.edit().putBoolean(KEY_OAID_FORBID, forbid).apply();
    }

    public String getAppInstallFlag() {
        return sp.getString(KEY_APP_INSTALL_FLAG, null);
    }

    public void setAppInstallFlag(String flag) {
        sp.edit().putString(KEY_APP_INSTALL_FLAG, flag).apply();
    }

    public boolean getReadSimLogFlag() {
        return sp.getBoolean(KEY_READ_SIM_LOG, false);
    }

    public void setReadSimLogFlag() {
        // Can only set the flag to true; this class offers no way to clear it.
        sp.edit().putBoolean(KEY_READ_SIM_LOG, true).apply();
    }
}
