/*
 * Holds the app's launch and login settings and runs a one-time migration of older stored data
 * when it is built. The constructor takes a Config and LaunchSp from the BTEngine singleton. It
 * moves launch data from Config into LaunchSp when LaunchSp's launch version is below 1. It also
 * restores or cleans old user data in UserDataMgr when the stored version code is below 1240. Each
 * getter reads launchInitData when it is set and LaunchSp otherwise, and each setter writes to
 * both. The local policy version follows the same pattern with spMgrInitData, which initSpMgrData
 * creates.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.UserInitData;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.data.LaunchInitData;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.uc.dto.SimpleUserInfo;
import com.dw.uc.mgr.UserDataMgr;

public class ConfigHandler {
    private UserInitData userInitData;
    /**
     * Snapshot of launch settings that getters prefer over LaunchSp while it is non-null. Both
     * branches of the constructor leave it null again.
     */
    private LaunchInitData launchInitData;
    private LaunchSp launchSp;
    private Config config;

    /**
     * Created only by initSpMgrData when LaunchSp's SpMgr version is below 1, and never cleared
     * afterwards. While it is set, it shadows LaunchSp for the local policy version.
     */
    private SpMgrInitData spMgrInitData;

    public ConfigHandler(Config config) {
        this.config = config;
        // May be null. In that case the constructor migrates nothing, and later calls retry the
        // lookup through ensureLaunchSp.
        launchSp = BTEngine.singleton().getLaunchSp();
        if (null != launchSp && null != config) {
            UserDataMgr userDataMgr = UserDataMgr.getInstance();
            final int launchVersion = launchSp.getLaunchVersion();
            final int userVersion = userDataMgr.getUserVersion();

            // A launch version below 1 means the launch data still lives in Config. It is copied
            // into LaunchSp once, and Config's copy is then cleared.
            if (launchVersion < 1) {
                launchInitData = config.initLaunch();
                // ConfigProvider gets the object before applyLaunchInitData nulls the field, so
                // ConfigProvider keeps its own reference to it.
                ConfigProvider.getInstance().setLaunchInitData(launchInitData);
                applyLaunchInitData();
            }else {
                initLaunchData();
            }
            // Since launchInitData is null by now on both paths, this reads LaunchSp's stored
            // version code. A value of 0, meaning nothing stored, skips the user migration.
            int oldVersionCode = getOldVersionCode();
            //读取原先user表数据构造UserData对象
            if(oldVersionCode > 0 && oldVersionCode < 1240 && userVersion < 1){
                if(oldVersionCode >= 1160){
                    //清理无用的登录信息
                    userInitData = null;
                    // The token is dropped only when UserDataMgr holds no valid login. On this
                    // path launchInitData is always null, so only the login check decides.
                    if(!isUserLoggedIn() && launchInitData == null){
                        launchSp.setTokenNew(null);
                    }
                    // Marks the user data as migrated so the later check on userVersion < 1 skips
                    // this block on the next start.
                    userDataMgr.setUserVersion(1);
                }else{
                    // Versions below 1160 still hold user data in Config. It is pulled out,
                    // written to UserDataMgr, and then cleared from Config.
                    userInitData = config.initUser();
                    applyUserInitData();
                }
            }
        }
    }

    /**
     * 其他的sp处理
     */
    private void initLaunchData() {
        launchInitData = null;
        launchSp.initData();
    }

    /**
     * 旧版本登录信息是否存在
     */
    private boolean isUserLoggedIn() {
        UserDataMgr userDataMgr = UserDataMgr.getInstance();
        SimpleUserInfo simpleUserInfo = userDataMgr.getSimpleUser();
        // A user status of 3 counts as locked and is treated as not logged in, even when a uid is
        // present.
        boolean isUserLockerByCommunity = simpleUserInfo != null && simpleUserInfo.getStatus() != null &&
                simpleUserInfo.getStatus().intValue() == 3;
        // Logged in requires a user with a uid, the logout flag off, and a status other than 3.
        return simpleUserInfo != null && simpleUserInfo.getUid() != null && !userDataMgr.isLogout() && !isUserLockerByCommunity;
    }

    private void applyLaunchInitData() {
        if (null != launchSp && null != launchInitData) {
            // Launch data is written into LaunchSp before Config's copy is cleared, so no data is
            // lost between the two steps.
            launchSp.initConfigData(launchInitData);
        }
        if (config != null) {
            config.clearLaunchData();
        }
        launchInitData = null;
    }


    private void applyUserInitData() {
        if(null != userInitData){
            restoreUser(userInitData);
        }
        if (config != null) {
            config.clearUserData();
        }
        userInitData = null;
    }


    /**
     * The logout flag is always copied. The offline backup and the user are copied only when
     * present. The user version is set to 1 either way, so the migration does not run again.
     */
    private void restoreUser(UserInitData userInitData) {
        if (null == userInitData) return;
        final UserDataMgr userDataMgr = UserDataMgr.getInstance();
        userDataMgr.setLogout(userInitData.mIsLogout);
        if (null != userInitData.offlineKeepUserInfo) {
            userDataMgr.setOfflineBackup(userInitData.offlineKeepUserInfo);
        }
        if(null != userInitData.mUserData){
            userDataMgr.setUser(userInitData.mUserData);
        }
        userDataMgr.setUserVersion(1);
    }

    public void initSpMgrData(){
        ensureLaunchSp();
        int spMgrVersion = launchSp.getSpMgrVersion();
        // Runs only until the async task below has stored SpMgr version 1. Until then, each call
        // makes a fresh snapshot.
        if(spMgrVersion < 1){
            spMgrInitData = new SpMgrInitData();
            // Takes the current policy version from SpMgr synchronously, so getLocalPolicyVersion
            // can answer right away while the LaunchSp write is still pending.
            spMgrInitData.localPolicyVersion = BTEngine.singleton().getSpMgr().getLocalPolicyVersion();
            updateSpMgrVersionAsync();
        }
    }

    private void updateSpMgrVersionAsync() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs later on the init executor and reads spMgrInitData at that time. A
                // setLocalPolicyVersion call made in between is what gets stored.
                if (spMgrInitData != null && launchSp != null) {
                    launchSp.setLocalPolicyVersion(spMgrInitData.localPolicyVersion);
                    launchSp.setSpMgrVersion(1);
                }
            }
        });
    }

    /**
     * The four server checks all classify the current getHost value with static LaunchSp helpers.
     */
    public boolean isTestServer() {
        return LaunchSp.isTestServer(getHost());
    }

    public boolean isDevServer() {
        return LaunchSp.isDevServer(getHost());
    }

    public boolean isPrerServer() {
        return LaunchSp.isPrerServer(getHost());
    }

    public boolean isOfficialServer() {
        return LaunchSp.isOfficialServer(getHost());
    }

    public String getHttpsHost() {
        String hostName = getHost();
        // An empty or null host falls back to HostConfig.HOST_NAME before the scheme is swapped.
        if(TextUtils.isEmpty(hostName)){
            hostName = HostConfig.HOST_NAME;
        }
        return hostName.replace("http", "https");
    }

    public String getHost(){
        ensureLaunchSp();
        String host = "";
        // Any exception while reading the snapshot falls back to LaunchSp. Setters below follow
        // the same pattern: they log the exception and still persist to LaunchSp.
        try{
            if(launchInitData != null){
                host =  launchInitData.mHost;
            }else{
                host = launchSp.getHost(false);
            }
        }catch (Exception e){
            host = launchSp.getHost(false);
        }
        return host;
    }

    public void setHost(String host) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mHost = host;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setHost(host);
    }

    public void setServerUrl(int yunServerIndex) {
        ensureLaunchSp();
        // LaunchSp is updated first, so the snapshot's host and getHost below pick up the host for
        // the new index.
        launchSp.setServerUrl(yunServerIndex);
        try{
            if(launchInitData != null){
                // Index to testCustomIp mapping: 0→2, 1→1, 2→3, 4→2. Index 3 or any other value
                // leaves testCustomIp unchanged.
                if (yunServerIndex == 0) {
                    launchInitData.testCustomIp = 2;
                } else if (yunServerIndex == 1) {
                    launchInitData.testCustomIp = 1;
                } else if (yunServerIndex == 2) {
                    launchInitData.testCustomIp = 3;
                } else if (yunServerIndex == 4) {
                    launchInitData.testCustomIp = 2;
                }
                launchInitData.mHost = launchSp.getHost(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reinitialises the HTTP layer with the new host, a fixed version name "9.0.5" and code
        // 1505, and an environment string derived from the host.
        CloudCommand.initHttpGlobalConfig(getHost(), "9.0.5", 1505, FileHostUtils.getEnvStr2(getHost()));
    }

    public String getTokenNew() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.mToken;
            }
            return launchSp.getTokenNew();
        }catch (Exception e){
            return launchSp.getTokenNew();
        }
    }

    public void setTokenNew(String tokenNew) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mToken = tokenNew;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setTokenNew(tokenNew);
    }

    public boolean isFirstStart() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.mIsFirstStart;
            }
            return launchSp.isFirstStart();
        }catch (Exception e){
            return launchSp.isFirstStart();
        }
    }

    public void setFirstStart(boolean firstStart) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mIsFirstStart = firstStart;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setFirstStart(firstStart);
    }

    public boolean isGuideUpdated(int width, int height) {
        // Both dimensions must be small to return false. For example, 400×700 gives false, while
        // 400×900 falls through to the version check.
        if (width < 480 && height < 800) {
            return false;
        }
        // True while the stored guide page version is below 4. For example, a stored 3 on a
        // 720×1280 screen gives true.
        return 4 > getGuidePageVersion();
    }

    public int getGuidePageVersion() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mGuidePageVersion;
            }
            return launchSp.getGuidePageVersion();
        }catch (Exception e){
            return launchSp.getGuidePageVersion();
        }
    }

    public void setGuidePageVersion(int guidePageVersion) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mGuidePageVersion = guidePageVersion;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setGuidePageVersion(guidePageVersion);
    }

    public long getFirstEnterAppTime() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mFirstEnterAppTime;
            }
            return launchSp.getFirstEnterAppTime();
        }catch (Exception e){
            return launchSp.getFirstEnterAppTime();
        }
    }

    public void setFirstEnterAppTime(long firstEnterAppTime) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mFirstEnterAppTime = firstEnterAppTime;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setFirstEnterAppTime(firstEnterAppTime);
    }

    public String getLockScreenPwd() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mLockScreenPwd;
            }
            return launchSp.getLockScreenPwd();
        }catch (Exception e){
            return launchSp.getLockScreenPwd();
        }

    }

    public void setLockScreenPwd(String pwd) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mLockScreenPwd = pwd;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setLockScreenPwd(pwd);
    }

    public boolean isLockScreenOn() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mIsLockScreenOn;
            }
            return launchSp.isLockScreenOn();
        }catch (Exception e){
            return launchSp.isLockScreenOn();
        }

    }

    public void setLockScreenOn(boolean isLockScreenOn) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mIsLockScreenOn = isLockScreenOn;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setLockScreenOn(isLockScreenOn);
    }

    public boolean isLockScreenShow() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mIsLockScreenShow;
            }
            return launchSp.isLockScreenShow();
        }catch (Exception e){
            return launchSp.isLockScreenShow();
        }
    }

    public void setLockScreenShow(boolean isLockScreenShow) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mIsLockScreenShow = isLockScreenShow;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setLockScreenShow(isLockScreenShow);
    }

    public int getLockScreenState() {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                return launchInitData.mLockScreenState;
            }
            return launchSp.getLockScreenState();
        }catch (Exception e){
            return launchSp.getLockScreenState();
        }
    }

    public void setLockScreenState(int lockScreenState) {
        ensureLaunchSp();
        try{
            if(launchInitData != null){
                launchInitData.mLockScreenState = lockScreenState;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setLockScreenState(lockScreenState);
    }

    public int getLockScreenTryCount() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.mLockScreenTryCount;
            }
            return launchSp.getLockScreenTryCount();
        }catch (Exception e){
            return launchSp.getLockScreenTryCount();
        }
    }

    public void setLockScreenTryCount(int lockScreenTryCount) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mLockScreenTryCount = lockScreenTryCount;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setLockScreenTryCount(lockScreenTryCount);
    }

    public String getVersionName() {
        ensureLaunchSp();
        String key = launchSp.getVersionName();
        // An empty stored name is replaced by "9.0.5" and written back, so later calls read it
        // from LaunchSp.
        if (TextUtils.isEmpty(key)) {
            key = "9.0.5";
            setVersionName("9.0.5");
        }

        return key;
    }

    public void setVersionName(String key) {
        ensureLaunchSp();
        launchSp.setVersionName(key);
    }

    //旧版的versionCode
    public int getOldVersionCode() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.mVersionCode;
            }
            return launchSp.getVersionCode();
        }catch (Exception e){
            return launchSp.getVersionCode();
        }
    }


    public int getVersionCode() {
        ensureLaunchSp();
        int versionCode = 0;
        try{
            if (launchInitData != null) {
                versionCode = launchInitData.mVersionCode;
            }else{
                versionCode = launchSp.getVersionCode();
            }
        }catch (Exception e){
            versionCode = launchSp.getVersionCode();
        }

        // A zero or negative code is replaced by 1505 and persisted. For example, a fresh store
        // returns 1505 and stores it.
        if (versionCode <= 0) {
            versionCode = 1505;
            setVersionCode(1505);
        }

        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mVersionCode = versionCode;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setVersionCode(versionCode);
    }

    public String getLastLanguage() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.lastUseLang;
            }
            return launchSp.getLastLanguage();
        }catch (Exception e){
            return launchSp.getLastLanguage();
        }
    }

    public String getLanguage() {
        ensureLaunchSp();
        return launchSp.getLanguage();
    }

    public void switchLanguage(Context context, String language){
        ensureLaunchSp();
        launchSp.switchLanguage(context,language,null);
    }

    public String getUserAgent() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.mUserAgent;
            }
            return launchSp.getUserAgent();
        }catch (Exception e){
            return launchSp.getUserAgent();
        }
    }

    public void setUserAgent(String userAgent) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mUserAgent = userAgent;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setUserAgent(userAgent);
    }

    public int getLocalPolicyVersion() {
        ensureLaunchSp();
        // Once initSpMgrData has created the snapshot, this returns the snapshot's value, not
        // LaunchSp's.
        if(null != spMgrInitData){
            return spMgrInitData.localPolicyVersion;
        }
        return launchSp.getLocalPolicyVersion();
    }

    public void setLocalPolicyVersion(int version) {
        ensureLaunchSp();
        if(null != spMgrInitData){
            spMgrInitData.localPolicyVersion = version;
        }
        launchSp.setLocalPolicyVersion(version);
    }

    public void setSerAppInfo(String serAppInfo) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.mSerAppInfo = serAppInfo;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setSerAppInfo(serAppInfo);
    }

    public boolean hasAskPhoneStatePermission() {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                return launchInitData.hasPhoneStatePermission;
            }
            return launchSp.hasAskPhoneStatePermission();
        }catch (Exception e){
            return launchSp.hasAskPhoneStatePermission();
        }

    }

    public void setAskPhoneStatePermission(boolean has) {
        ensureLaunchSp();
        try{
            if (launchInitData != null) {
                launchInitData.hasPhoneStatePermission = has;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        launchSp.setAskPhoneStatePermission(has);
    }

    /**
     * Retries the singleton lookup. If it still yields null, the caller's next LaunchSp call
     * throws NullPointerException, and in the getters the catch block's fallback call throws
     * again.
     */
    private void ensureLaunchSp() {
        //可能存在初始化异常
        if (launchSp == null) {
            launchSp = BTEngine.singleton().getLaunchSp();
        }
    }

    public void clearCache() {
        // Goes through setTokenNew so that both the snapshot, when present, and LaunchSp lose the
        // token.
        setTokenNew(null);
        AIFSwitch.getInstance().clear();
        setSerAppInfo("");
        clearLocalPolicyVersion();
    }

    private void clearLocalPolicyVersion(){
        ensureLaunchSp();
        launchSp.removeLocalPolicyVersion();
    }
}
