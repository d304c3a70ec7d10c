/*
 * Holds the app's single engine object, which builds and owns the feature managers, database
 * helpers and network command object, and hands them out through getters. Startup calls loadSo for
 * native libraries and then init. init creates Config and ConfigHandler first, sets the native
 * host and HTTP globals, then builds the managers in a fixed order; initPart2 adds the social and
 * share objects that uninit later tears down. doAuth drives authentication, stores the returned
 * token in ConfigHandler and posts the outcome to the shared message looper. The delete methods
 * wipe databases and caches across the managers, so init must have run before they are called.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.ad.dao.AdBannerDao;
import com.dw.ad.utils.AdBannerMgr;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdHelper;
import com.dw.btime.AgencySNS;
import com.dw.btime.CloudCommandConfig;
import com.dw.btime.MyApplication;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.dao.DatabaseHelper;
import com.dw.btime.config.dao.WebViewScrollCacheDao;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.music.BBMusicDataHelper;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.remind.UserRemindConfigRes;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.FarmDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.IdeaQuestionDetailDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.engine.dao.ext.DatabaseHelperEx;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.hd.dao.HdFavAudioFullDao;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.dao.IdeaQuestionDao;
import com.dw.btime.mall.dao.MallAreaItemDao;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.IPWDMaker;
import com.dw.btime.module.qbb_fun.farm.FarmDataTransferInterface;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.overlay.OptOverlayMgr;
import com.dw.btime.parent.dao.ParentingDailyNewsDao;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.dao.RecipeGroupDao;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.core.utils.BTMessageLooper;
import com.dranoria.bbstory.manager.BBStoryMgr;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.videoedit.VideoEditModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTEngine extends BTEngine2 {
    /**
     * Set by both init and simpleInit; the manager fields below stay null until init assigns them,
     * except agencySNS and shareMgr, which initPart2 assigns, and authTask, which ensureAuthTask
     * creates on demand.
     */
    private      Context          context;
    private      Config           config;
    private      CloudCommand     cloudCommand;
    private      ConfigHandler    configHandler;
    private      UserMgr          userMgr;
    private      BabyMgr          babyMgr;
    private      ImMgr            imMgr;
    private      NotifyMgr        notifyMgr;
    private      MsgMgr           msgMgr;
    private      CommonMgr        commonMgr;
    private      GrowthMgr        growthMgr;
    private      ActivityMgr      activityMgr;
    private      VaccineMgr       vaccineMgr;
    private      TreasuryMgr      treasuryMgr;
    private      AlarmMgr         alarmMgr;
    private      AssociationMgr   associationMgr;
    private      ParentAstMgr     parentAstMgr;
    private      PushMgr          pushMgr;
    private      EventMgr         eventMgr;
    private      AdScreenMgr      adScreenMgr;
    private      AdBannerMgr      adBannerMgr;
    private      MallMgr          mallMgr;
    private      LitNewsMgr       litNewsMgr;
    private      FirstTimeMgr     firstTimeMgr;
    private      BroadcastMgr     broadcastMgr;
    private      PregnantMgr      pregnantMgr;
    private      IDeaMgr          ideaMgr;
    private      LitClassMgr      litClassMgr;
    private      CommunityMgr     communityMgr;
    private      HdMgr            hdMgr;
    private      SpMgr            spMgr;
    private      TimeLineTipMgr   timeLineTipMgr;

    private      AgencySNS        agencySNS;
    private      ShareMgr         shareMgr;
    /**
     * Created on the first doAuth call and reused by every later call.
     */
    private      AuthTask         authTask;
    private      DatabaseHelper   databaseHelper;
    private      DatabaseHelperEx databaseHelperEx;
    private      AdCloseHelper    adCloseHelper;

    /**
     * Separate from the private instance field in BTEngine2, so BTEngine2.singleton() returns a
     * different object than this one.
     */
    private static BTEngine       instance;

    /**
     * Calling this static method first initializes the superclass BTEngine2, whose static block
     * loads its own native library and runs native_init. That library is therefore in place before
     * the module libraries below and the last library are loaded.
     */
    public static void loadSo(Context context) {
        //加载BBStory模块的so库
        BBStoryModule.getInstance().init(context);
        //加载宝拍模块的so库
        BaoPaiModule.loadSo();
        //加载视频编辑的模块so库
        VideoEditModule.loadSo();
        System.loadLibrary("fd");
    }

    /**
     * Creates the engine on first call without initializing it; callers must still run init or
     * simpleInit, and until then the manager getters return null.
     */
    public static BTEngine singleton() {
        if (instance == null) {
            instance = new BTEngine();
        }
        return instance;
    }

    /**
     * Expects an instance to exist and initPart2 to have run. instance is dereferenced without a
     * null check, and uninit uses agencySNS directly. The next singleton() call builds a fresh
     * engine that is not initialized.
     */
    public static void releaseSingletion() {
        instance.uninit();
        instance = null;
    }

    /**
     * Lighter setup path: records the context and passes the host to native code but creates no
     * managers, so every manager getter keeps returning null.
     */
    public void simpleInit(Context context, String host) {
        this.context = context;
        native_setHost(host);
    }
    /**
     * Order matters here: configHandler wraps config, and the HTTP globals read the host from
     * configHandler, so both must exist before CloudCommand is configured and created.
     */
    public void init(Context context) throws IllegalArgumentException {
        this.context = context;
        config = new Config(context);
        configHandler = new ConfigHandler(config);
        native_setHost(HostConfig.HOST_NAME);
        // Passes the ConfigHandler host, an environment string FileHostUtils derives from that
        // host, and two fixed literal values into the global HTTP settings used by CloudCommand.
        CloudCommand.initHttpGlobalConfig(configHandler.getHost(), "9.0.5", 1505, FileHostUtils.getEnvStr2(configHandler.getHost()));
        CloudCommand.initDns(OkHttpDns.getInstance());
        databaseHelper = DatabaseHelper.getInstance();
        databaseHelperEx = new DatabaseHelperEx(context);
        cloudCommand = new CloudCommand(null);
        cloudCommand.init(context);

        MsgHandlingCenter.Instance().setContext(context);
        broadcastMgr = new BroadcastMgr();
        userMgr = new UserMgr();
        userMgr.init(context);
        babyMgr = new BabyMgr();
        babyMgr.init(context);
        // BPMgr gets an encoder and decoder that forward both directions unchanged to
        // PwdMakerUtils.
        BPMgr.getInstance(context).setIpwdMaker(new IPWDMaker() {
            @Override
            public String encode(String input) {
                return PwdMakerUtils.encode(input);
            }

            @Override
            public String decode(String text) {
                return PwdMakerUtils.decode(text);
            }
        });
        imMgr = new ImMgr();
        imMgr.init(context);

        msgMgr = new MsgMgr();
        msgMgr.init(context);

        commonMgr = new CommonMgr();
        commonMgr.init(context);

        activityMgr = new ActivityMgr(context);
        activityMgr.init(context);
        growthMgr = new GrowthMgr();
        growthMgr.init(context);
        notifyMgr = new NotifyMgr(context);
        litNewsMgr = LitNewsMgr.getInstance();
        vaccineMgr = new VaccineMgr();
        vaccineMgr.init(context);
        firstTimeMgr = new FirstTimeMgr(context);
        firstTimeMgr.init(context);
        treasuryMgr = TreasuryMgr.getInstance();

        parentAstMgr = ParentAstMgr.getInstance();
        ideaMgr = IDeaMgr.getInstance();
        eventMgr = EventMgr.getInstance();
        mallMgr = MallMgr.getInstance();
        adBannerMgr = AdBannerMgr.getInstance();
        litClassMgr = new LitClassMgr();
        litClassMgr.init(context);
        pregnantMgr = PregnantMgr.getInstance();
        communityMgr = CommunityMgr.getInstance();

        pushMgr = new PushMgr();
        pushMgr.init(context);

        alarmMgr = new AlarmMgr();
        alarmMgr.initContext(context);
        associationMgr = new AssociationMgr();
        associationMgr.init(context);
        spMgr = new SpMgr();
        spMgr.initContext(context);
        hdMgr = HdMgr.getInstance();

        //moduleInit
        BaoPaiModule.init(this.context);
        VideoEditModule.init(this.context);


        // The callbacks read old data through BTEngine.singleton() rather than this object's
        // fields, so they see this engine's config only when init runs on the singleton instance.
        // Whatever the transfer result, onTransResult empties the FarmDao table.
        FarmMgr.getInstance().checkNeedTransData(new FarmDataTransferInterface() {
            @Override
            public ArrayList<FarmData> getOldFarmDataList() {
                return BTEngine.singleton().getConfig().getOldFarmDataList();
            }

            @Override
            public ArrayList<FileType> getOldFileTypeList() {
                return BTEngine.singleton().getConfig().getFileTypeList();
            }

            @Override
            public void onTransResult(boolean result) {
                FarmDao.Instance().deleteAll();
            }
        });

        adScreenMgr = new AdScreenMgr();
        adScreenMgr.init(context);
        adCloseHelper = AdCloseHelper.getInstance();
        // Runs near the end, after spMgr and the other managers have been created.
        configHandler.initSpMgrData();

        timeLineTipMgr = new TimeLineTipMgr();
        timeLineTipMgr.init(this.context);

    }

    /**
     * Must run before uninit, which calls agencySNS and shareMgr without null checks.
     */
    public void initPart2(Context context) {
        agencySNS = new AgencySNS(context);
        shareMgr = ShareMgr.getInstance();
    }

    /**
     * Tears down only the user, social, ad screen, ad banner and share objects and nulls those
     * fields; every other manager stays assigned. After this, isLogin throws a
     * NullPointerException because userMgr is null.
     */
    public void uninit() {
        userMgr.uninit();
        userMgr = null;
        agencySNS.uninit();
        agencySNS = null;
        adScreenMgr.uninit();
        adScreenMgr = null;
        adBannerMgr.uninit();
        adBannerMgr = null;
        shareMgr.unInit();
        shareMgr = null;
    }

    public TimeLineTipMgr getTimeLineTipMgr() {
        return timeLineTipMgr;
    }

    public void startForegroundService(AtomicBoolean isNotifyStartService) {

    }

    public void switchNetworkType() {

    }

    public void stopForegroundService(AtomicBoolean isNotifyStartService) {

    }

    public SpMgr getSpMgr() {
        return spMgr;
    }

    public LitClassMgr getLitClassMgr() {
        return litClassMgr;
    }

    public BroadcastMgr getBroadcastMgr() {
        return broadcastMgr;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public DatabaseHelperEx getDatabaseHelperEx() {
        return databaseHelperEx;
    }

    public ActivityMgr getActivityMgr() {
        return activityMgr;
    }

    public GrowthMgr getGrowthMgr() {
        return growthMgr;
    }

    public UserMgr getUserMgr() {
        return userMgr;
    }

    public BabyMgr getBabyMgr() {
        return babyMgr;
    }

    public ImMgr getImMgr() {
        return imMgr;
    }

    public MsgMgr getMsgMgr() {
        return msgMgr;
    }

    public NotifyMgr getNotifyMgr() {
        return notifyMgr;
    }

    public CommonMgr getCommonMgr() {
        return commonMgr;
    }

    public CloudCommand getCloudCommand() {
        return cloudCommand;
    }

    /**
     * Delegates to UserMgr, so it needs init to have run and uninit not to have run.
     */
    public boolean isLogin() {
        return userMgr.isLogin();
    }

    public Config getConfig() {
        return config;
    }

    public ConfigHandler getConfigHandler() {
        return configHandler;
    }

    /**
     * Read through the ConfigProvider singleton, not from a field of this engine.
     */
    public LaunchSp getLaunchSp() {
        return ConfigProvider.getInstance().getLaunchSp();
    }

    public Context getContext() {
        return context;
    }

    public AgencySNS getAgencySNS() {
        return agencySNS;
    }
    public ShareMgr getShareMgr() {
        return shareMgr;
    }

    public LitNewsMgr getLitNewsMgr() {
        return litNewsMgr;
    }

    public VaccineMgr getVaccineMgr() {
        return vaccineMgr;
    }

    public FirstTimeMgr getFirstTimeMgr() {
        return firstTimeMgr;
    }

    public TreasuryMgr getTreasuryMgr() {
        return treasuryMgr;
    }

    public ParentAstMgr getParentAstMgr() {
        return parentAstMgr;
    }

    public IDeaMgr getIdeaMgr() {
        return ideaMgr;
    }

    public EventMgr getEventMgr() {
        return eventMgr;
    }

    public MallMgr getMallMgr() {
        return mallMgr;
    }

    public HdMgr getHdMgr() {
        return hdMgr;
    }

    public AdScreenMgr getAdScreenMgr() {
        return adScreenMgr;
    }

    public AdBannerMgr getAdBannerMgr() {
        return adBannerMgr;
    }

    public PregnantMgr getPregnantMgr() {
        return pregnantMgr;
    }

    public PushMgr getPushMgr() {
        return pushMgr;
    }

    public CommunityMgr getCommunityMgr() {
        return communityMgr;
    }

    public AlarmMgr getAlarmMgr() {
        return alarmMgr;
    }

    public AssociationMgr getAssociationMgr() {
        return associationMgr;
    }

    public AdCloseHelper getAdCloseHelper() {
        return adCloseHelper;
    }

    /**
     * The same process-wide looper the auth callback posts its result to.
     */
    public BTMessageLooper getMessageLooper() {
        return DWMessageLoopMgr.getMessageLooper();
    }

    /**
     * Not cached here; asks BBStoryModule on every call.
     */
    public BBStoryMgr getBBStoryMgr() {
        BBStoryMgr bbStoryMgr = BBStoryModule.getInstance().getBBStoryMgr();
        return bbStoryMgr;
    }

    /**
     * True once a non-empty token has been stored, which happens in the auth callback on a
     * successful result; a null or empty token counts as not authenticated.
     */
    public boolean isAuth() {
        return !TextUtils.isEmpty(getConfigHandler().getTokenNew());
    }

    /**
     * In debug builds the cloud command data is set up before auth as well as after a successful
     * auth. A new run starts only when no task is running; a call made during a run starts
     * nothing, and that run's result still arrives through the shared callback.
     */
    public void doAuth() {
        if (DWUtils.DEBUG) {
            CloudCommandConfig.initCloudCommandData();
        }

        ensureAuthTask();
        if (!authTask.isRunning()) {
            authTask.reset();
            authTask.start();
        }
    }

    /**
     * synchronized so that concurrent callers create at most one AuthTask; the callback is bound
     * once and serves every later run.
     */
    private synchronized void ensureAuthTask() {
        if (authTask == null) {
            authTask = new AuthTask(cloudCommand, new AuthTask.OnAuthResultCallback() {
                @Override
                public void onResult(int reqId, AuthRes res, String baseUrl) {
                    Message msg = Message.obtain();
                    // -1 marks failure by default; only the fully successful branch below changes
                    // it to 0, so listeners of msg_auth_ret read arg1 to tell the outcome.
                    msg.arg1 = -1;

                    // Success needs reqId 0, a non-null response and rc 0. For example, reqId 0
                    // with rc 3 logs failure 1, while any other reqId or a null response logs
                    // failure 2.
                    if (reqId == 0 && res != null) {
                        if (0 == res.getRc()) {
                            msg.arg1 = 0;
                            BTLog.i("newAuth", "Auth整体流程成功");
                            String token = res.getToken();
                            Config config = getConfig();
                            // The token is saved before the HTTP config and client config refresh
                            // calls that follow, so isAuth already reports true while they run.
                            getConfigHandler().setTokenNew(token);
                            config.setOSReleaseVersion(Build.VERSION.RELEASE);
                            MyApplication.updateHttpConfig();
                            MyApplication.updateUploadSwitch();
                            CloudCommandConfig.initCloudCommandData();
                            ImageUrlUtil.getFileConfig();
                            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                            BTEngine.singleton().getCommonMgr().reportAppResume(context);
                        } else {
                            BTLog.i("newAuth", "Auth整体流程失败1");
                        }
                    } else {
                        BTLog.i("newAuth", "Auth整体流程失败2");
                    }
                    // Posted on every outcome, success or failure.
                    DWMessageLoopMgr.getMessageLooper().sendMessage("msg_auth_ret", msg);
                }
            });
        }
    }

    /**
     * Returns -1 for a null argument, otherwise the request id from runPostHttps; the stored OS
     * release is updated only after the server replies with rc 0.
     */
    public int updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return -1;
        }
        CloudCommand.OnResponseListener httpReqCallback = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int httpId, int rc, Object resDto, Bundle savedData) {

            }

            @Override
            public void onResponse(int reqId, int rc, Object resDto) {
                if (rc == 0) {
                    BTEngine.singleton().getConfig().setOSReleaseVersion(Build.VERSION.RELEASE);
                }
            }
        };
        return getCloudCommand().runPostHttps("/device/updateInfo", null, deviceInfo, CommonRes.class, httpReqCallback);
    }

    /**
     * Sends an empty parameter map with the config as the body. afterResponse records whether the
     * last set succeeded and broadcasts the change on both success and failure.
     */
    public int setUserRemindConfig(UserRemindConfig config) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int httpId, int rc, Object resDto, Bundle savedData) {
                Config cfg = BTEngine.singleton().getConfig();
                if (rc == 0) {
                    cfg.setUserConfigSetState(true);
                } else {
                    cfg.setUserConfigSetState(false);
                }
                NotificationUtils.sendUserRemindChangedAction();
            }

            @Override
            public void onResponse(int httpId, int rc, Object resDto) {

            }
        };
        HashMap<String, Object> params = new HashMap<>();
        return getCloudCommand().runPostHttps("/remind/user/config/set", params, config, CommonRes.class, listener);
    }

    /**
     * Returns -1 without sending a request when force is false and the cached push data is not
     * expired; otherwise returns the id from runGetHttps.
     */
    public int getUserRemindConfig(boolean force) {

        if (!force && !ApiCacheConfig.isPushDataExpired()) {
            return -1;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int httpId, int rc, Object resDto, Bundle savedData) {
                // The request time is saved first, so later unforced calls are skipped until
                // ApiCacheConfig treats the data as expired again. The change broadcast goes out
                // on rc 0 even when the config is not stored.
                if (rc == 0) {
                    ApiCacheConfig.saveLastPushApiRequestStamp();
                    UserRemindConfigRes res = (UserRemindConfigRes)resDto;
                    // The config is stored only when the response UID matches the current user;
                    // for example, a reply for UID 100 while user 200 is logged in is dropped. A
                    // missing config is stored as a default UserRemindConfig.
                    if (res != null && res.getUID() != null) {
                        long uid = res.getUID();
                        if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                            //是本用户获取到的配置
                            UserRemindConfig userConfig = res.getConfig();
                            if (userConfig == null) {
                                userConfig = new UserRemindConfig();
                            }
                            ConfigSp.getInstance().setUserRemindConfig(userConfig);
                        }
                    }
                    NotificationUtils.sendUserRemindChangedAction();
                }
            }

            @Override
            public void onResponse(int httpId, int rc, Object resDto) {
            }
        };
        int ret = getCloudCommand().runGetHttps("/remind/user/config/get",
                null, UserRemindConfigRes.class, listener, null);
        return ret;
    }

    /**
     * Clears DAO-backed tables and then each listed manager's database; UserMsgGroupDao only
     * removes unused groups rather than clearing all. Every manager referenced must be non-null,
     * so init must have run.
     */
    public void deleteAllDB() {
        RefreshTimeDao.Instance().deleteAll();
        HistoryDao.Instance().deleteAll();
        MallAreaItemDao.Instance().deleteAll();
        WebViewScrollCacheDao.Instance().deleteAll();
        AdBannerDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();
        RecipeGroupDao.Instance().deleteAll();
        IdeaQuestionDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        ParentingDailyNewsDao.Instance().deleteAll();
        HdFavAudioFullDao.Instance().deleteAll();
        imMgr.deleteDB();
        babyMgr.deleteDB();
        msgMgr.deleteDB();
        litNewsMgr.deleteDB();
        growthMgr.deleteDB();
        vaccineMgr.deleteAll();
        activityMgr.deleteDB();
        treasuryMgr.deleteDB();
        parentAstMgr.deleteDB();
        eventMgr.deleteDB();
        mallMgr.deleteDB();
        pregnantMgr.deleteDB();
        communityMgr.deleteDB();
        adScreenMgr.deleteDB();
        litClassMgr.deleteDB();
        ideaMgr.deleteDB();
        hdMgr.deleteDB();
    }

    /**
     * Clears in-memory and stored caches across the managers, module singletons and
     * ApiCacheConfig, and flags launch config for refresh. adCloseHelper is the only field checked
     * for null; the rest need init to have run and uninit not to have run, since uninit nulls
     * adScreenMgr and adBannerMgr.
     */
    public void deleteCache() {
        babyMgr.deleteAll();
        imMgr.deleteCache();
        msgMgr.deleteAll();
        litNewsMgr.deleteAll();
        growthMgr.deleteAll();
        activityMgr.deleteAll();
        treasuryMgr.deleteAll();
        parentAstMgr.deleteAll();
        eventMgr.deleteAll();
        mallMgr.deleteAll();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();
        communityMgr.deleteAll();
        adScreenMgr.deleteAll();
        adBannerMgr.deleteAll();
        alarmMgr.deleteAll();
        litClassMgr.deleteAll();
        timeLineTipMgr.deleteAll();

        spMgr.deleteAll();
        if(adCloseHelper!=null){
            adCloseHelper.deleteAll();
        }
        ConfigProvider.getInstance().getLaunchSp().setNeedRefreshConfig(true);
        AdHelper.getInstance().clear();
        adScreenMgr.clearAdScreenLocalData();
        treasuryMgr.clearTempSp();
        treasuryMgr.setUserPreferenceNull();
        //清空bbstory缓存
        BBStoryModule.getInstance().clearCache();
        //清空idea缓存
        ideaMgr.clearAll();
        ideaMgr.cancelUpload();
        pushMgr.clearAll();
        treasuryMgr.clearCache();
        //清空HD缓存
        hdMgr.clearCache();
        ApiCacheConfig.clear();
        BBMusicDataHelper.getInstance().clearAll();
        OptOverlayMgr.getInstance().deleteAll();
    }

    /**
     * Runs deleteAll together with deleteDB for most managers, plus a smaller set of DAO clears.
     * Ad, alarm, vaccine and HD data are left untouched, commonMgr only gets deleteAll, and SpMgr
     * uses its language-switch variant instead of deleteAll.
     */
    public void deleteDBAfterLanguageSwitch() {
        babyMgr.deleteAll();
        babyMgr.deleteDB();
        imMgr.deleteAll();
        imMgr.deleteDB();
        msgMgr.deleteAll();
        msgMgr.deleteDB();
        litNewsMgr.deleteAll();
        litNewsMgr.deleteDB();
        growthMgr.deleteAll();
        growthMgr.deleteDB();
        treasuryMgr.deleteAll();
        treasuryMgr.deleteDB();
        parentAstMgr.deleteAll();
        OptOverlayMgr.getInstance().deleteAll();
        parentAstMgr.deleteDB();
        eventMgr.deleteAll();
        eventMgr.deleteDB();
        mallMgr.deleteAll();
        mallMgr.deleteDB();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();
        pregnantMgr.deleteDB();
        communityMgr.deleteAll();
        communityMgr.deleteDB();
        litClassMgr.deleteAll();
        litClassMgr.deleteDB();
        timeLineTipMgr.deleteAll();
        spMgr.deleteAfterLanguageSwitch();
        MallAreaItemDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();
        RecipeGroupDao.Instance().deleteAll();
        IdeaQuestionDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        ParentingDailyNewsDao.Instance().deleteAll();
        BBStoryModule.getInstance().deleteAll();
        ApiCacheConfig.clear();
    }
}
