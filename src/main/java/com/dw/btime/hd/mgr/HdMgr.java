/*
 * Manages one companion device for the app through a single shared instance. It calls HTTP
 * endpoints through mRPCClient, keeps the replies in memory maps, and saves most of them as JSON
 * in an MMKV store. It sends commands to the device over an MQTT bridge reached through QbbRouter.
 * Each MQTT send gets an id from generateRequestID, records the target uid and posts a delayed
 * timeout message on mHandler. processMsg and processMsgForStatus remove that message when a reply
 * arrives; if it fires first, mHandler broadcasts a timeout and may start the status retry loop
 * (scheduleRetry, RetryCheckTask, resetRetryState). Most caches load lazily from the store when
 * null or empty, and every write saves the whole map again.
 */
package com.dw.btime.hd.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDAudioFullRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeListRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeRes;
import com.dw.btime.dto.hardware.audio.HDLibAudio;
import com.dw.btime.dto.hardware.audio.HDLibAudioListRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.bind.HDBindShareParam;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.HDShareInfoRes;
import com.dw.btime.dto.hardware.common.HDCommonRes;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.HDHabitData;
import com.dw.btime.dto.hardware.habit.HDHabitFullListRes;
import com.dw.btime.dto.hardware.habit.HDHabitRes;
import com.dw.btime.dto.hardware.habit.HDHabitSetReq;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenListItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenRes;
import com.dw.btime.dto.hardware.home.HDHomeFestivalCard;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.home.HDHomePreKnowledgeCard;
import com.dw.btime.dto.hardware.home.HDHomeThemeItem;
import com.dw.btime.dto.hardware.home.HDHomeThemeTypeCard;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmListRespData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayActionPushData;
import com.dw.btime.dto.hardware.im.AISPlayCyclePushData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.dto.hardware.ring.Ring;
import com.dw.btime.dto.hardware.ring.RingListModule;
import com.dw.btime.dto.hardware.ring.RingListModuleRes;
import com.dw.btime.dto.hardware.ring.RingRes;
import com.dw.btime.dto.hardware.search.SearchKey;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.dto.hardware.theme.HDThemeLikeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeListRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.hd.dao.HdFavAudioFullDao;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.utils.HdCostTimeUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The caches below fall into two groups. Maps mirrored in settingStore outlive a restart, while
 * LongSparseArray lists, homeTabCache, themeLikeCache, lrcResCache and themeAudioCache live only
 * in memory. clearCache empties both groups together with the store.
 */
public class HdMgr extends BaseMgr {
    /**
     * Message-loop keys that listeners subscribe to. processMsg broadcasts IM_AIS_MSG and
     * processMsgForStatus broadcasts IM_AIS_STATUS. scheduleRetry broadcasts IM_AIS_OFF_LINE_MSG
     * after its third failed retry, and mHandler broadcasts IM_AIS_TIME_OUT_MSG when no reply
     * cancelled a pending timeout.
     */
    public static final String IM_AIS_MSG = "im_ais_msg";
    public static final String IM_AIS_STATUS = "im_ais_status";
    public static final String IM_AIS_OFF_LINE_MSG = "im_ais_off_line_msg";
    public static final String IM_AIS_TIME_OUT_MSG = "im_ais_time_out_msg";
    public static final String EXTRA_LOAD_MORE = "extra_load_more";
    public static final String  S_KEY_THEME_ID = "s_key_theme_id";
    private final static String S_KEY_BIND_LIST = "s_key_bind_list";
    public final static String S_KEY_HD_SWITCH = "s_key_hd_switch";
    public final static String S_KEY_HD_RED_DOT_REMIND = "s_key_hd_red_dot_remind";
    public final static String S_KEY_HD_TIP_CONFIG = "s_key_hd_tip_config";
    public final static String S_KEY_CLOUD_REMIND_LIST = "s_key_cloud_remind_list";//key=小伴uid_用户uid，value=提醒的更新时间
    public final static String S_KEY_BABY_REMIND_MAP = "s_key_baby_remind_map";//存储用户提醒时间map，key=小伴uid，value=设置提醒时间在本地修改时间
    public final static String S_KEY_LOCAL_DEVICE_LIST = "s_key_local_device_list";//存储设备列表key=uid_s_key_local_device_list,value=小伴uid列表
    /**
     * Store key under which putAlarmRingListCache saves the per-device ring lists. Its text equals
     * S_KEY_DAILY_LISTEN_SONG_LIST, so both constants name the same store entry.
     */
    public static final String  S_KEY_ALARM_DEFAULT_RING = "s_key_daily_listen_song_list";
    /**
     * Option codes that updateAlarmRingCache accepts. ADD appends to the custom ring module, DEL
     * removes by rid, and UPDATE removes by rid and appends the new ring.
     */
    public static final int RING_STATUS_ADD = 0;
    public static final int RING_STATUS_DEL = 1;
    public static final int RING_STATUS_UPDATE = 2;
    public static final String KEY_HD_CUR_MODE_NOT_SUPPORT = "key_hd_cur_mode_not_support";

    /**
     * Server error code that postBindHardware and requestHDConfigNetInfo handle like success. The
     * bind info returned with it still merges into the bound-device cache.
     */
    public static final int RC_REPEAT_BIND_CODE = 100002;
    public static final int S_OUTLINE_SERVER = 0;
    public static final int S_OUTLINE_Client= 1;
    public static final String  S_KEY_DAILY_LISTEN_SONG_LIST = "s_key_daily_listen_song_list";
    private static final String S_KEY_PLAY_MODE_LOOP_MODE = "s_key_play_mode_loop_mode";
    /**
     * Prefix for keys in loopModeCache; loopModeKey appends the device uid and a play-mode bucket.
     */
    private static final String S_KEY_LOOP_MODE_PRE = "s_key_loop_mode_pre_";
    private static final String S_KEY_BIND_SHARE_LIST = "s_key_bind_share_list";
    private static final String S_KEY_FAV_AUDIOS_UPDATE_TIME_NEW = "fav_audios_update_time_new";
    private static final String S_KEY_LRC_RES = "s_key_lrc_res_";
    private static final String S_KEY_HD_SEARCH_RECENT = "hd_search_recent";
    /**
     * Application context stored by init. The retry and send loggers use it to check network
     * availability.
     */
    private Context context;

    private static HdMgr instance = null;
    private MMKV settingStore;
    private MMKV settingStoreV2;
    /**
     * Uid of the device currently selected. setHdUid mirrors it to the store under "hdUid", and
     * getHdUid reloads it from there while it is 0. Several methods read this field directly
     * instead of calling getHdUid: markHdOffline, RetryCheckTask, checkHdOnline,
     * notifyModeNotSupported and the listeners of requestHdTypeData and requestHdCollectData. They
     * see 0 until one of those two accessors has run.
     */
    private long hdUid;
    /**
     * Time at which resetRetryState last ran. A forced retry in shouldRetryRequest needs more than
     * 10 seconds to have passed since then.
     */
    private long lastRetryTime;
    /**
     * Current baby id. It keys the favourite-audio database rows, the favourite update time and
     * the theme-like cache, so changing it switches which favourites are read and written.
     */
    public long mBid;

    /**
     * Id of the status query sent by the latest RetryCheckTask run, or 0 when no retry chain is
     * running. A timeout carrying this id counts as part of the same chain rather than a new
     * failure.
     */
    private int retryRequestId =0;
    /**
     * True from the moment scheduleRetry arms a retry until resetRetryState runs. RetryCheckTask
     * checks it so that a task posted before a reset does nothing.
     */
    private AtomicBoolean retryActive = new AtomicBoolean(false);
    /**
     * Number of status queries the retry chain has sent so far. scheduleRetry uses it both for the
     * delay and for the limit of three.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Static and guarded by requestIdLock, so ids stay unique across every caller thread.
     */
    private static int requestIdCounter = 0;
    private static final Object requestIdLock = new Object();

    /**
     * Returns the next id, starting at 1 and counting up. After it hands out 2147483633, the
     * counter resets to 0 and the next call returns 1 again. Ids therefore stay positive, which
     * matters because processMsg drops negative ids and treats 0 as an unsolicited message.
     */
    public  int generateRequestID() {
        synchronized (requestIdLock) {
            int id = requestIdCounter + 1;
            requestIdCounter = id;
            if (id > 2147483632) {
                requestIdCounter = 0;
            }
            return id;
        }
    }


    /**
     * In-memory list of bound devices. Every change is saved as JSON under S_KEY_BIND_LIST.
     * getBindDevices clears and refills this list in place when the server returns devices, but
     * assigns a new list when the server returns none; code holding the old list keeps the old
     * contents.
     */
    public List<HDBindInfo> mBindDevicesListCache = new ArrayList<>();
    private Map<String,HDShareInfo> shareInfoCache = new HashMap<>();
    /**
     * Sleep albums per device uid, saved under "s_key_sleep_album" and loaded lazily by
     * getSleepAlbumsCache.
     */
    private Map<Long,List<HDSleepAlbum>> sleepAlbumCache = new HashMap<>();
    private Map<Long,List<HDAudioFull>> themeAudioCache = new HashMap<>();
    private Map<Long, HDHabitFullListRes> habitFullCache = new HashMap<>();
    /**
     * Home page replies per device uid, held only in memory. getHomePageData refills it from the
     * per-uid store entry that putHomePageDataInSp writes.
     */
    private HashMap<Long, HDHomePageRes> homePageMap;
    /**
     * Theme-like details in memory only, keyed as "<uid>_<mBid>_/hd/theme/like/list/get".
     */
    private HashMap<String,HDThemeLikeDetail> themeLikeCache;
    /**
     * Theme-type tab data in memory only, keyed as "hdUid_<uid>_type_<type>".
     */
    private HashMap<String ,HDHomeThemeItem> homeTabCache;
    private Map<Long,AISDeviceStatusRespData> deviceStatusCache = new HashMap<>();
    private Map<Long,AISConfigPushRespData> aisConfigCache = new HashMap<>();
    private Map<Long,List<AISAlarmData>> alarmListCache = new HashMap<>();
    /**
     * Festival and gestation song lists, held in memory only. They are keyed by the id passed in
     * as mBid, not by the field of that name.
     */
    private LongSparseArray<List<BBMusicItem>> festivalLists;
    private LongSparseArray<List<BBMusicItem>> gestationLists;
    private LongSparseArray<List<HDHomeDailyListenListItem>> dailyListenLists;
    /**
     * Home page map loaded once from the store key "/hd/home/page/get" by getHdHomeResFromCache.
     */
    private Map<Long, HDHomePageRes> homePageCache;
    /**
     * While true, sendAISMqttMsg hands out an id but sends nothing and posts no timeout.
     */
    private boolean hdHomeRequesting;

    /**
     * Maps each MQTT request id to the device uid it was sent to. mHandler reads it on timeout to
     * fill the sendUid of the message.
     */
    private Map<Integer,Long> sendUidByRequest = new HashMap<>();
    private Map<Long,RingListModuleRes> ringListCache = new HashMap<>();
    /**
     * Loop mode per device and play-mode bucket. The keys come from loopModeKey and the map is
     * saved under S_KEY_PLAY_MODE_LOOP_MODE.
     */
    private Map<String, Integer> loopModeCache = new HashMap<>();
    /**
     * Server remind update times keyed as "<hdUid>_<userUid>_s_key_cloud_remind_list".
     * putCloudRemindCache rereads this map from the store before each write.
     */
    private Map<String, Long> cloudRemindCache = new HashMap<>();
    private Map<Long, Long> babyRemindCache = new HashMap<>();
    private Map<String, List<Long>> localDeviceCache = new HashMap<>();
    public static final int DEFAULT_LOOP_MODE_PLAY_MODE = -1;

    /**
     * Send and timeout times per request id. sendAISMqttMsg writes the send times from an executor
     * thread and mHandler writes the timeout times, so concurrent maps are used. Callers read them
     * through the two getters.
     */
    private ConcurrentHashMap<Long,Long> requestStartTimes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long,Long> requestTimeouts = new ConcurrentHashMap<>();

    /**
     * Created with no Looper argument, so it runs on the thread that creates the singleton. Each
     * message carries the request id in what, the cmdType in arg1, and in arg2 0 if the bridge
     * accepted the send or 1 if not; obj holds the AISBaseMsg. A reply for that id removes the
     * message, so handleMessage runs only for requests that got no answer in time.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Object obj = msg.obj;
            if(obj != null && obj instanceof AISBaseMsg)
            {
                AISBaseMsg retData = (AISBaseMsg) obj;
                int requestId = msg.what;
                int cmdType = msg.arg1;

                // A null msgType is logged as -1.
                int msgType = retData.getMsgType() == null?-1:retData.getMsgType();
                // Restores the uid the request was sent to, or 0 when the id was never recorded,
                // so listeners of the timeout broadcast can tell which device did not answer.
                retData.setSendUid(getSendRequestIdByRequestId(requestId));
                BTLog.d("BluetoothDevice","连接超时了， requestId = "+requestId+";cmdType = "+cmdType+";msgType = " +msgType+"; content = "+retData.getContent());
                // Also reports the network and MQTT connection state at the moment of the timeout.
                logRetryEvent("BT_HD_MSG_TIMEOUT", requestId,msgType);

                // 记录超时时间
                requestTimeouts.put((long) requestId, System.currentTimeMillis());
                // A timeout starts or continues a retry only under three conditions. The bridge
                // must have accepted the send (arg2 0), the target uid must be positive, and
                // shouldRetryRequest in non-force mode must agree. Sends the bridge rejected time
                // out after 500 ms and never retry.
                if (msg.arg2 == 0 && ( ((AISBaseMsg)msg.obj).getSendUid() == null? -1:((AISBaseMsg)msg.obj).getSendUid() )>0 && shouldRetryRequest(requestId,false)) {
                    scheduleRetry("message_timeout");
                }

                // Broadcast whether or not a retry was scheduled, so screens waiting on this
                // request can stop.
                DWMessageLoopMgr.getMessageLooper().sendMessage(IM_AIS_TIME_OUT_MSG, msg);
            }
        }
    };

    /**
     * Holds a single reused instance, retryTask. Each run sends a fresh status query to the
     * current device and stores its id in retryRequestId, so a timeout of that query is recognised
     * as part of the same chain.
     */
    class RetryCheckTask implements Runnable {
        private String retryFrom;

        private RetryCheckTask() {
        }

        public void setRetryFrom(String from) {
            this.retryFrom = from;
        }

        @Override
        public void run() {
            // The task may still be queued after resetRetryState; this check turns such a stale
            // run into a no-op.
            if (!retryActive.get()) {
                return;
            }
            // The reply travels the normal path. If it reports the device offline while a retry is
            // active, applyOnlineState ends the chain; if it reports online, the chain is reset.
            retryRequestId = sendGetAisStatus(hdUid);
            // The incremented count is what scheduleRetry reads next. Example: the first run
            // raises it to 1, so the next scheduled delay is 1000 ms.
            int count = retryCount.incrementAndGet();
            BTLog.d("BluetoothDevice", "第"+count+"次重试检查小伴在状态");
            HashMap<String,String> params = new HashMap<>();
            params.put("retryNum",String.valueOf(count));
            params.put("requestId", String.valueOf(retryRequestId));
            params.put("retryFrom", retryFrom);
            params.put("netConnected", DWNetWorkUtils.networkIsAvailable(context) ? "1":"0");
            Boolean isConnected = isMqttConnected();
            params.put("mqttConnected", (isConnected == null ?false : isConnected) ? "1" : "0");
            AliAnalytics.logAiV3("BTHDMgr","BT_HD_MSG_RETRY",null,params);

        }
    }

    private RetryCheckTask retryTask = new RetryCheckTask();

    /**
     * Decides whether a failed request may start or continue a retry. It returns false whenever
     * MQTT is not known to be connected. In non-force mode it allows a retry when no chain is
     * running, or when the failed id is the chain's own query. Force mode also requires more than
     * 10 s since the last reset. Example: after a reset at t=0, a null reply at t=4 s is refused
     * and one at t=12 s is allowed.
     */
    private boolean shouldRetryRequest(int requestId,boolean isForce) {
        Boolean isConnected = isMqttConnected();
        boolean should = false;
        if (isConnected == null || !isConnected) {
            should = false;
        } else {
            // This local shadows the field of the same name for the rest of the method.
            boolean retryActive = this.retryActive.get();
            long timeDiff = System.currentTimeMillis() - lastRetryTime;
            boolean checkTimeDiffResult = timeDiff > 10 * 1000;
            BTLog.d("BluetoothDevice", "距离上一次重试结束"+timeDiff+"ms");
            boolean retrySame = false;
            // retryRequestId is 0 between chains, so no real request id can match it then.
            if (retryActive && retryRequestId != 0 && retryRequestId == requestId) {
                retrySame = true;
            }
            if (isForce) {
                should = (retryActive == false && checkTimeDiffResult) || retrySame;
            } else {
                // Timeouts (non-force) may restart a chain at once, while null replies (force) are
                // throttled by the 10-second gap.
                should = retryActive == false || retrySame;
            }
        }

        return should;
    }

    /**
     * Asks the bt provider through the router. The result may be null, and every caller treats
     * null as disconnected.
     */
    private Boolean isMqttConnected() {
        return QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,"mqttIsConnected", Boolean.class);
    }


    /**
     * Arms the next retry step. While fewer than three queries have been sent, it posts retryTask
     * with a delay of count seconds: 0 ms, then 1000 ms, then 2000 ms. Once three have been sent,
     * it ends the chain, marks the device offline and broadcasts IM_AIS_OFF_LINE_MSG. It is
     * synchronized with resetRetryState so that count and retryActive change together.
     */
    private synchronized  void scheduleRetry(String retryFrom) {
        int count = retryCount.get();
        // Example: the third status query times out while count is 3, so no fourth attempt is
        // made.
        if (count >= 3) {
            resetRetryState();
            markHdOffline();
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DWMessageLoopMgr.getMessageLooper().sendMessage(IM_AIS_OFF_LINE_MSG, null);
                }
            });

            return;
        }
        retryActive.set(true);
        // count is 0 on the first call of a chain, so the first status query goes out without
        // delay.
        long delay = 1000 * count;
        retryTask.setRetryFrom(retryFrom);
        LifeApplication.mHandler.postDelayed(retryTask, delay);
    }

    /**
     * Ends any retry chain. It cancels the queued task and records the time that throttles the
     * next forced retry.
     */
    private synchronized  void resetRetryState() {
        retryRequestId = 0;
        retryCount.set(0);
        retryActive.set(false);
        LifeApplication.mHandler.removeCallbacks(retryTask);
        lastRetryTime = System.currentTimeMillis();
    }
    /**
     * Address of the device, set and read by callers; nothing else in this class uses it.
     */
    private String curHdAddress;

    public String getCurHdAddress() {
        return curHdAddress;
    }

    public void setCurHdAddress(String curHdAddress) {
        this.curHdAddress = curHdAddress;
    }

    /**
     * Created lazily on first use. The constructor runs init with the application instance, which
     * creates mHandler on the calling thread.
     */
    public static HdMgr getInstance() {
        if (instance == null) {
            instance = new HdMgr();
        }
        return instance;
    }

    private HdMgr() {
        super("HdMgr");
        init(LifeApplication.instance);
    }

    /**
     * Opens the two MMKV stores. A store with no keys is filled on a background thread from the
     * SharedPreferences file of the same name, and that file is then cleared. Reads made before
     * this import finishes see an empty store.
     */
    @Override
    public void init(final Context appContext) {
        // The request interceptor is registered before super.init runs.
        addRequestInterceptor(new HDParamsRequestInterceptor(this));
        super.init(appContext);
        this.context = appContext;
        HdMusicController.getInstance().init(appContext);
        settingStore = MMKV.mmkvWithID("btimeHD.setting");
        // allKeys() being null is taken to mean the MMKV store has not been filled yet.
        if(settingStore.allKeys() == null){
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = appContext.getSharedPreferences("btimeHD.setting",Context.MODE_PRIVATE);
                    settingStore.importFromSharedPreferences(sp);
                    sp.edit().clear().apply();
                }
            });
        }
        settingStoreV2 = MMKV.mmkvWithID("btimeHD.setting_v2");
        if(settingStoreV2.allKeys() == null){
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = appContext.getSharedPreferences("btimeHD.setting_v2",Context.MODE_PRIVATE);
                    settingStoreV2.importFromSharedPreferences(sp);
                    sp.edit().clear().apply();
                }
            });
        }
    }

    public int getBindDevices() {
        return getBindDevices(false);
    }

    /**
     * Fetches the bound devices and rebuilds the bound-device cache from them. With syncHdUid true
     * it also picks the first device with a positive uid as the current device when none is set,
     * posts a status query for every bound device, and binds the music controller to the current
     * uid. An empty reply clears both the memory list and the stored list.
     */
    public int getBindDevices(final boolean syncHdUid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                // Failed requests leave every cache unchanged.
                if (errorCode == 0) {
                    HDBindInfoDetailRes res = (HDBindInfoDetailRes) response;
                    if (res == null){
                        return;
                    }
                    List<HDBindInfo> bindList = res.getList();
                    if (bindList == null || bindList.isEmpty()) {
                        // A new list replaces the field here, unlike the in-place refill below.
                        mBindDevicesListCache = new ArrayList<>();
                        settingStore.edit().remove(S_KEY_BIND_LIST).apply();
                    } else {

                        // Status queries are posted to mHandler rather than sent inline, so they
                        // go out after this callback returns.
                        if(syncHdUid) {
                        // 获取到所有已绑定的小伴uid和 status
                        for (int i=0;i<bindList.size();i++) {
                            HDBindInfo bindInfo = bindList.get(i);
                            if (bindInfo != null && bindInfo.getHdUid() != null && bindInfo.getHdUid()>0) {
                                long uid = bindInfo.getHdUid();
                                // Only the first qualifying device is adopted, because from then
                                // on getHdUid is non-zero.
                                if( HdMgr.getInstance().getHdUid() == 0) {
                                    HdMgr.getInstance().setHdUid(uid);
                                }
                                // 获取在线状态
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        HdMgr.getInstance().sendGetAisStatus(uid);
                                    }
                                });
                            }
                        }

                        // Runs after the loop, so the controller receives whichever uid was
                        // current once the first device has been adopted.
                        HdMusicController.getInstance().bindHdUid(HdMgr.getInstance().getHdUid());
                        }
                        // Clearing and refilling the list in place lets code that already holds it
                        // see the new contents.
                        if (mBindDevicesListCache == null) {
                            mBindDevicesListCache = new ArrayList<>();
                        } else {
                            mBindDevicesListCache.clear();
                        }
                        mBindDevicesListCache.addAll(bindList);
                        String json = GsonUtil.createGson().toJson(mBindDevicesListCache);

                        settingStore.edit().putString(S_KEY_BIND_LIST, json).apply();
                        // Each device that carries a remind has its update time copied into
                        // cloudRemindCache.
                        for (int i=0;i<bindList.size();i++) {
                            HDBindInfo bindInfo = bindList.get(i);
                            if(bindInfo != null) {
                                if(bindInfo.getRemind() != null) {
                                    putCloudRemindCache(bindInfo);
                                }
                            }
                        }
                        // Drops local uids that the server no longer lists. This runs last so that
                        // it compares against the list just received.
                        removeStaleLocalDevices(bindList);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/bind/devices/get", null, HDBindInfoDetailRes.class, listener, null);
    }


    /**
     * Caches the sleep albums of one device under its uid. An empty or missing list leaves the old
     * cached albums in place.
     */
    public int getSleepAlBumList(final long hdUid) {
        HashMap<String,Object> argsMap = new HashMap<>();
        argsMap.put("hdUid",hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }
            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0) {
                    HDSleepAlbumListRes res = (HDSleepAlbumListRes) response;
                    if (res == null) {
                        return;
                    }
                    List<HDSleepAlbum> list = res.getList();
                    // An empty server list does not erase the albums cached before.
                    if (list != null && list.size() != 0) {
                        if (sleepAlbumCache == null) {
                            sleepAlbumCache = new HashMap<>();
                        }
                        sleepAlbumCache.put(hdUid, list);
                        writeCache("s_key_sleep_album", sleepAlbumCache);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/sleep/album/get", argsMap, HDSleepAlbumListRes.class, listener, null);
    }

    /**
     * The full habit list is cached under hdUid even when hdUid is 0 or negative and was therefore
     * left out of the request.
     */
    public int getFullHabitList(final long hdUid,long bid) {
        HashMap<String,Object> argsMap = new HashMap<>();
        // Zero or negative ids are left out of the query instead of being sent.
        if(hdUid > 0) {
            argsMap.put("hdUid", hdUid);
        }
        if(bid > 0) {
            argsMap.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }
            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0) {
                    HDHabitFullListRes res = (HDHabitFullListRes) response;
                    if (res == null) {
                        return;
                    }
                   cacheHabitFullList(res,hdUid);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/habit/list/full/get", argsMap, HDHabitFullListRes.class, listener, null);
    }

    /**
     * Replaces the entry for hdUid and saves the whole map under the endpoint path used as store
     * key.
     */
    private void cacheHabitFullList(HDHabitFullListRes res,long hdUid) {
        if (habitFullCache == null) {
            habitFullCache = new HashMap<>();
        }
        habitFullCache.put(hdUid, res);
        writeCache("/hd/habit/list/full/get", habitFullCache);
    }


    /**
     * Binds a device by id; deviceId must not be null, and it is lower-cased before sending. On
     * success, or on the repeat-bind code, the returned bind info replaces the cached entry with
     * the same device id, compared without case, or is appended. Afterwards the method saves share
     * info, remind time and the local device list for that uid.
     */
    public int postBindHardware(final String deviceId, final long bid) {
        HashMap<String, Object> argsMap = new HashMap<>();
        // bid is sent only when positive, but putShareInfoCache below ignores a bid of 0 or less,
        // so no share info is cached then.
        argsMap.put("deviceId", deviceId.toLowerCase());
        if (bid > 0) {
            argsMap.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                // The repeat-bind code still carries bind info, so it updates the caches just like
                // success.
                if (errorCode == 0 || RC_REPEAT_BIND_CODE == errorCode) {
                    HDBindInfoRes res = (HDBindInfoRes) response;
                    if (res == null) {
                        return;
                    } else {
                        HDBindInfo bindInfo = res.getHdBindInfo();
                        if(bindInfo == null)
                            return;
                        if(mBindDevicesListCache == null){
                            mBindDevicesListCache = new ArrayList<>();
                        }
                        boolean insert = false;
                        // Entries with a null device id on either side are skipped and can never
                        // be replaced, so such a reply is appended.
                        for (int i= 0;i<mBindDevicesListCache.size();i++) {
                            HDBindInfo info = mBindDevicesListCache.get(i);
                            if(info == null || info.getDeviceId() == null || bindInfo.getDeviceId() == null)
                                continue;
                            if(bindInfo.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                                mBindDevicesListCache.set(i,bindInfo);
                                insert = true;
                                break;
                            }
                        }
                        // Example: cached ids ["ab12"], reply "AB12" replaces index 0; reply
                        // "cd34" is appended as a second entry.
                        if (!insert) {
                            mBindDevicesListCache.add(bindInfo);
                        }
                        String json = GsonUtil.createGson().toJson(mBindDevicesListCache);
                        settingStore.edit().putString(S_KEY_BIND_LIST, json).apply();

                        // The inner null check repeats the outer one.
                        if(bindInfo.getHdUid() != null) {
                            if (res.getShareInfo() != null && bindInfo.getHdUid() != null) {
                                putShareInfoCache(bindInfo.getHdUid(), bid, res.getShareInfo());
                            }
                        }
                        putCloudRemindCache(bindInfo);
                        if(bindInfo.getHdUid() != null) {
                            putLocalDeviceMap(bindInfo.getHdUid());
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/bind", argsMap, null, HDBindInfoRes.class, listener);
    }

    /**
     * Records the server remind update time of one bound device. The map is reread from the store
     * before the put, so the memory map always mirrors the store. Nothing happens when the remind
     * or the uid is null.
     */
    public void putCloudRemindCache(HDBindInfo bindInfo) {
        if(bindInfo != null && bindInfo.getRemind() != null && bindInfo.getHdUid() != null){
            cloudRemindCache = readCache(S_KEY_CLOUD_REMIND_LIST, new TypeToken<HashMap<String, Long>>() {
            }.getType());
            if (cloudRemindCache == null) {
                cloudRemindCache = new HashMap<>();
            }
            long uid = UserDataMgr.getInstance().getUID();
            // Example: device 42 and user 7 give the key "42_7_s_key_cloud_remind_list", so each
            // app user keeps separate entries.
            String hdUidStr = bindInfo.getHdUid()+"_"+uid+"_"+S_KEY_CLOUD_REMIND_LIST;

            cloudRemindCache.put(hdUidStr, bindInfo.getRemind().getUpdateTime());
            writeCache(S_KEY_CLOUD_REMIND_LIST,cloudRemindCache);

        }
    }

    /**
     * Returns null for a negative uid, for an empty map or when no entry exists; a uid of 0 is
     * still looked up.
     */
    public Long getCloudRemindTime(long hdUid) {
        if(hdUid < 0)
            return null;
        if(cloudRemindCache == null || cloudRemindCache.isEmpty()) {
            cloudRemindCache = readCache(S_KEY_CLOUD_REMIND_LIST, new TypeToken<HashMap<String, Long>>() {
            }.getType());
        }
        if(cloudRemindCache != null && !cloudRemindCache.isEmpty()){
            String key = hdUid + "_" + UserDataMgr.getInstance().getUID() + "_" + S_KEY_CLOUD_REMIND_LIST;
            return  cloudRemindCache.get(key);
        }
        return null;
    }

    /**
     * Stores the local time at which remind settings were changed for this device; uids of 0 or
     * less are ignored.
     */
    public void putLocalBabySettingTime(long hdUid,long time) {
        if(hdUid <= 0 ) {
            return;
        }
        if(babyRemindCache == null) {
            babyRemindCache = new HashMap<>();
        }
        babyRemindCache.put(hdUid, time);
        writeCache(S_KEY_BABY_REMIND_MAP, babyRemindCache);

    }

    /**
     * Returns -1 when the map is empty even after reloading, but null when the map has entries and
     * none for this uid.
     */
    public Long getLocalBabySettingTime(long hdUid) {
        if(babyRemindCache == null || babyRemindCache.isEmpty()) {
            babyRemindCache = readCache(S_KEY_BABY_REMIND_MAP, new TypeToken<HashMap<Long, Long>>() {
            }.getType());
        }
        if(babyRemindCache != null && !babyRemindCache.isEmpty()){
           return  babyRemindCache.get(hdUid);
        }
        // -1 is the only non-null value that does not come from a stored setting time.
        return -1L;
    }

    /**
     * Moves hdUid to the end of the current user's local device list, adding it if absent.
     * Example: [5, 9, 12] with 9 becomes [5, 12, 9]. A negative uid is ignored; 0 is stored.
     */
    public void putLocalDeviceMap(long hdUid) {
        if (hdUid < 0) {
            return;
        }

        // The map is reloaded only when empty, so a map that already holds entries is used as it
        // is.
        if (localDeviceCache == null || localDeviceCache.isEmpty()) {
            localDeviceCache = readCache(S_KEY_LOCAL_DEVICE_LIST, new TypeToken<HashMap<String, List<Long>>>() {
            }.getType());
        }
        if(localDeviceCache == null) {
            localDeviceCache = new HashMap<>();
        }

        String key = UserDataMgr.getInstance().getUID() + "_" + S_KEY_LOCAL_DEVICE_LIST;
        List<Long> deviceList = localDeviceCache.get(key);
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        // 去重
        for (int i = deviceList.size() - 1; i >= 0; i--) {
            // The Long entry unboxes to compare by value; only the last occurrence is removed
            // before the uid is appended again.
            if (deviceList.get(i) != null && deviceList.get(i) == hdUid) {
                deviceList.remove(i);
                break;
            }
        }

        deviceList.add(hdUid);
        localDeviceCache.put(key, deviceList);
        writeCache(S_KEY_LOCAL_DEVICE_LIST, localDeviceCache);
    }

    /**
     * Returns the live list inside localDeviceCache, so changes the caller makes alter the cache
     * directly. Returns null when nothing is stored for the current user.
     */
    public List<Long> getLocalDeviceList(){
        if(localDeviceCache == null || localDeviceCache.isEmpty()) {
            localDeviceCache = readCache(S_KEY_LOCAL_DEVICE_LIST, new TypeToken<HashMap<String, List<Long>>>() {
            }.getType());
        }
        if(localDeviceCache == null) {
            return null;
        }
        String key = UserDataMgr.getInstance().getUID() + "_" + S_KEY_LOCAL_DEVICE_LIST;
        return  localDeviceCache.get(key);
    }

    /**
     * Removes the last occurrence of hdUid from the current user's list. It saves the map even
     * when nothing matched, creating an empty entry for that user if needed.
     */
    public void removeLocalDevice(long hdUid) {
        if(localDeviceCache == null || localDeviceCache.isEmpty()) {
            localDeviceCache = readCache(S_KEY_LOCAL_DEVICE_LIST, new TypeToken<HashMap<String, List<Long>>>() {
            }.getType());
        }
        if(localDeviceCache == null) {
            localDeviceCache = new HashMap<>();
        }
        String key = UserDataMgr.getInstance().getUID() + "_" + S_KEY_LOCAL_DEVICE_LIST;
        List<Long> deviceList =  localDeviceCache.get(key);
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        for (int i = deviceList.size() - 1; i>=0; i--) {
            if(deviceList.get(i) != null && deviceList.get(i) == hdUid) {
                deviceList.remove(i);
                break;
            }
        }
        localDeviceCache.put(key, deviceList);
        writeCache(S_KEY_LOCAL_DEVICE_LIST, localDeviceCache);
    }

    //移除已不在绑定列表中的本地设备
    private void removeStaleLocalDevices(List<HDBindInfo> bindList){
        // getLocalDeviceList returns the cached list itself, so the removals below edit the cache
        // directly; writeCache then persists it, even when it ends up empty. A local uid survives
        // only if some bound device has the same uid.
        List<Long> localDevice =  getLocalDeviceList();
        if(localDevice == null || localDevice.isEmpty())
            return;
        // A null or empty bind list prunes nothing; getBindDevices only calls this with a
        // non-empty list.
        if (bindList != null && !bindList.isEmpty()) {
            for (int i = localDevice.size() - 1; i >= 0; i--) {
                if(localDevice.get(i) != null){
                    boolean removeDevice = true;
                    for (int j=0;j< bindList.size();j++){
                        if (bindList.get(j) != null && bindList.get(j) != null && bindList.get(j).getHdUid() != null) {
                            if(bindList.get(j).getHdUid().longValue() == localDevice.get(i).longValue()){
                                removeDevice = false;
                                break;
                            }
                        }
                    }
                    if(removeDevice){
                        localDevice.remove(i);
                    }
                }
            }
            writeCache(S_KEY_LOCAL_DEVICE_LIST, localDeviceCache);
        }

    }

    /**
     * Unbinds a device; deviceId must not be null. On success it puts the device's permission,
     * deviceId and uid into the result bundle. It then drops the device from the bound list, the
     * device status map and the local list. It clears the current uid when that device was
     * selected.
     */
    public int postUnbindHardware(final String deviceId,long bid,String clientId,String delUName,final long delHdUid) {
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("deviceId", deviceId.toLowerCase());
        if(bid > 0)
        argsMap.put("roomId",bid);
        argsMap.put("productId", clientId);
        argsMap.put("deviceSn", delUName);
        if(delHdUid > 0)
        argsMap.put("delHdUid", delHdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (ErrorCode.isOK(errorCode)) {
                    // The permission is read before removeBindDevice runs; afterwards the cached
                    // entry would be gone.
                    HDBindInfo bdInfo = getBindDeviceCache(deviceId);
                    if(bdInfo != null){
                        if(bdInfo.getPermission() != null)
                            bundle.putInt("permission",bdInfo.getPermission());
                    }
                    // removeBindDevice also deletes the tip config and the cached device status
                    // for the uid it finds.
                    removeBindDevice(deviceId);
                    bundle.putString("deviceId",deviceId);
                    bundle.putLong("hdUid",delHdUid);
                    removeLocalDevice(delHdUid);
                    // Compares with the field, not getHdUid, so a uid that was only in the store
                    // is not cleared here.
                    if(delHdUid == hdUid){
                        setHdUid(0);
                    }
                }
            }


        };
        return mRPCClient.runPostHttps("/hd/bind/remove", argsMap, null, CommonRes.class, listener);
    }

    /**
     * Returns 0 without a request when the parameter or any of its device id, uid, bid or uids is
     * null.
     */
    public int requestHdBindShare(final HDBindShareParam param) {
        if (param == null || param.getDeviceId() == null || param.getHdUid() == null || param.getBid() == null || param.getUids() == null) {
            return 0;
        }
        // The device id is lower-cased on the caller's object itself before it is posted as the
        // body.
        param.setDeviceId(param.getDeviceId().toLowerCase());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0) {
                    HDBindInfoRes res = (HDBindInfoRes) response;
                    if (res == null) {
                        return;
                    } else {
                        HDBindInfo bindInfo = res.getHdBindInfo();
                        if(bindInfo == null)
                            return;
                        if(mBindDevicesListCache == null){
                            mBindDevicesListCache = new ArrayList<>();
                        }
                        boolean insert = false;
                        for (int i= 0;i<mBindDevicesListCache.size();i++) {
                            HDBindInfo info = mBindDevicesListCache.get(i);
                            if(info == null || info.getDeviceId() == null || bindInfo.getDeviceId() == null)
                                continue;
                            if(bindInfo.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                                mBindDevicesListCache.set(i, bindInfo);
                                insert = true;
                                break;
                            }
                        }
                        if (!insert) {
                            mBindDevicesListCache.add(bindInfo);
                        }
                        String json = GsonUtil.createGson().toJson(mBindDevicesListCache);

                        settingStore.edit().putString(S_KEY_BIND_LIST, json).apply();

                        if (res.getShareInfo() != null) {
                            putShareInfoCache(param.getHdUid(), param.getBid(), res.getShareInfo());
                        }
                        putCloudRemindCache(bindInfo);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/bind/share", null, param, HDBindInfoRes.class, listener);
    }

    /**
     * Caches share info in onResponse rather than afterResponse. A uid or bid of 0 or less is both
     * left out of the query and rejected by putShareInfoCache, so such replies are not cached.
     */
    public int requestHDShareInfo(final long hdUid, final long bid) {
        HashMap<String, Object> argsMap = new HashMap<>();
        if (hdUid > 0)
            argsMap.put("hdUid", hdUid);
        if (bid > 0)
            argsMap.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // res is read only after the raw response is checked for null.
                if (errorCode == 0) {
                    HDShareInfoRes res = (HDShareInfoRes) response;
                    if (response != null) {
                        if (res.getShareInfo() != null)
                            putShareInfoCache(hdUid, bid, res.getShareInfo());                    }

                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/hd/bind/share/info/get", argsMap, HDShareInfoRes.class, listener, null);
    }

    /**
     * Sends deviceId, deviceType and wifiName as query values; bid is not sent and only keys the
     * cached share info. A successful reply merges into the bound-device cache the same way
     * postBindHardware does.
     */
    public int requestHDConfigNetInfo(final String deviceId, final int deviceType, String wifiName, final long bid) {
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("deviceId",deviceId);
        argsMap.put("deviceType",deviceType);
        // The wifi name travels as the "info" parameter.
        argsMap.put("info",wifiName);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 || RC_REPEAT_BIND_CODE == errorCode) {
                    HDBindInfoRes res = (HDBindInfoRes) response;
                    if (res == null) {
                        return;
                    } else {
                        HDBindInfo bindInfo = res.getHdBindInfo();
                        if(bindInfo == null)
                            return;
                        if(mBindDevicesListCache == null){
                            mBindDevicesListCache = new ArrayList<>();
                        }
                        boolean insert = false;
                        for (int i= 0;i<mBindDevicesListCache.size();i++) {
                            HDBindInfo info = mBindDevicesListCache.get(i);
                            if(info == null || info.getDeviceId() == null || bindInfo.getDeviceId() == null)
                                continue;
                            if(bindInfo.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                                mBindDevicesListCache.set(i,bindInfo);
                                insert = true;
                                break;
                            }
                        }
                        if (!insert) {
                            mBindDevicesListCache.add(bindInfo);
                        }
                        String json = GsonUtil.createGson().toJson(mBindDevicesListCache);
                        settingStore.edit().putString(S_KEY_BIND_LIST, json).apply();
                        if(bindInfo.getHdUid() != null) {
                            if (res.getShareInfo() != null && bindInfo.getHdUid() != null) {
                                putShareInfoCache(bindInfo.getHdUid(), bid, res.getShareInfo());
                            }
                        }
                        putCloudRemindCache(bindInfo);
                        if(bindInfo.getHdUid() != null) {
                            putLocalDeviceMap(bindInfo.getHdUid());
                        }
                    }
                }
            }
        };
        // This overload takes no trailing argument, unlike the other runGetHttps calls here.
        return mRPCClient.runGetHttps("/hd/network/conf/get", argsMap, HDBindInfoRes.class, listener);
    }

    /**
     * On success, every habit in the cached full list is marked not selected, and the habit
     * returned by the server is appended to the custom list. That new habit is the only one that
     * keeps the selection it came back with. Nothing changes locally when no full list is cached
     * for that device.
     */
    public int postAddHabit(final long hdUid,HDHabit hdHabit){
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0) {
                    HDHabitRes res = (HDHabitRes) response;
                    if (res == null) {
                        return;
                    } else {
                        HDHabit resHabit = res.getHdHabit();
                        HDHabitFullListRes fullListRes = getHabitFullListCache(hdUid);
                        if(fullListRes != null){
                            List<HDHabitData> habitDataList = fullListRes.getList();
                            if(habitDataList != null && habitDataList.size() > 0){
                                for (int i = 0;i < habitDataList.size();i++){
                                    HDHabitData hdHabitData = habitDataList.get(i);
                                    if(hdHabitData != null && hdHabitData.getList() != null && !hdHabitData.getList().isEmpty()){
                                        List<HDHabit> hdHabitList = hdHabitData.getList();
                                        for (int j = 0;j < hdHabitList.size();j++){
                                            HDHabit habit = hdHabitList.get(j);
                                            if(habit != null){
                                                habit.setIsSelect(IHDHabit.HabitIsSelect.NOT_SELECT);
                                            }
                                        }
                                    }
                                }
                            }
                            List<HDHabit> customHabitList = fullListRes.getCustomList();
                            if(customHabitList == null)
                                customHabitList = new ArrayList<>();
                            if(!customHabitList.isEmpty()){
                                for (HDHabit habit :  customHabitList){
                                    if(habit != null){
                                        if(habit.getIsSelect() != null){
                                            habit.setIsSelect(IHDHabit.HabitIsSelect.NOT_SELECT);
                                        }
                                    }
                                }
                            }
                            customHabitList.add(resHabit);
                            fullListRes.setCustomList(customHabitList);
                            habitFullCache.put(hdUid,fullListRes);
                            writeCache("/hd/habit/list/full/get", habitFullCache);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/habit/add", null, hdHabit,HDHabitRes.class, listener);
    }

    /**
     * Deletes a habit on the server, then from the cached full list. It first searches the custom
     * list by id. Only when no custom habit matches does it search the habits of the first week
     * entry whose week equals the given value. The cache is saved only if a habit was removed.
     */
    public int postDeleteHabit(long hdUid,final long hid,final int type,final int week,long bid){
        HashMap<String, Object> arg = new HashMap<>();
        if(hdUid > 0)
        arg.put("hdUid",hdUid);
        if(hid > 0)
        arg.put("hId",hid);
        if(bid > 0)
        arg.put("bid",bid);
        arg.put("type",type);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0) {
                    // Tracks whether a habit was removed, which decides both the fallback search
                    // and the save.
                    boolean writeCache = false;
                    HDHabitFullListRes fullListRes = getHabitFullListCache(hdUid);
                    if (fullListRes != null) {
                        List<HDHabit> customList = fullListRes.getCustomList();
                        if (customList != null && customList.size() > 0) {
                            for (int i = 0; i < customList.size(); i++) {
                                HDHabit hdHabit = customList.get(i);
                                if (hdHabit != null && hdHabit.getId() != null && hdHabit.getId() == hid) {
                                    customList.remove(i);
                                    writeCache = true;
                                    break;
                                }
                            }
                        }
                        // Example: hid 7 is not in the custom list, so the week list is searched.
                        // If week 3 holds hid 7, that habit is removed there.
                        if (!writeCache) {
                            List<HDHabitData> habitDataList = fullListRes.getList();
                            if (habitDataList != null && habitDataList.size() > 0) {
                                HDHabitData hdHabitData = null;
                                for (int i = 0; i < habitDataList.size(); i++) {
                                    HDHabitData hd = habitDataList.get(i);
                                    if (hd != null && hd.getWeek() != null && hd.getWeek() == week) {
                                        hdHabitData = hd;
                                        break;
                                    }
                                }
                                if (hdHabitData != null) {
                                    List<HDHabit> hdHabitList = hdHabitData.getList();
                                    if (hdHabitList != null && hdHabitList.size() > 0) {
                                        for (int i = 0; i < hdHabitList.size(); i++) {
                                            HDHabit h = hdHabitList.get(i);
                                            if (h != null && h.getId() != null && h.getId() == hid) {
                                                hdHabitList.remove(i);
                                                writeCache = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // getHabitFullListCache returns the object held in habitFullCache, so the
                        // removal above already changed the map being saved.
                        if(writeCache)
                         writeCache("/hd/habit/list/full/get", habitFullCache);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/habit/del", arg, null,CommonRes.class, listener);
    }

    /**
     * Returns 0 without a request when the uid or album id is 0 or less. On success it marks
     * exactly the chosen album as selected in the cached list and clears the mark on every other
     * album.
     */
    public int postSetSleepAlbum(final long hdUid,final long albumId,final long audioId) {
        if (hdUid <= 0 || albumId <= 0)
            return 0;
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("hdUid", hdUid);
        argsMap.put("albumId", albumId);
        if (audioId > 0)
            argsMap.put("audioId", audioId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0){
                    if(sleepAlbumCache != null){
                        List<HDSleepAlbum> sleepAlbums = sleepAlbumCache.get(hdUid);
                        if(sleepAlbums != null) {
                            for (int j = 0; j < sleepAlbums.size(); j++) {
                                HDSleepAlbum album = sleepAlbums.get(j);
                                if (album != null) {
                                    // Albums with a null id become -1, which never equals albumId
                                    // since that is always positive here.
                                    long aId = album.getId() == null? -1:album.getId();
                                    album.setSelected(false);
                                    if(albumId == aId)
                                        album.setSelected(true);
                                }
                            }
                            sleepAlbumCache.put(hdUid, sleepAlbums);
                            writeCache("s_key_sleep_album",sleepAlbumCache);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/hd/sleep/album/set",argsMap,null,CommonRes.class,listener);
    }

    public int requestAlarmRingList(final long hdUid) {
        // A uid of 0 or less returns 0 and sends nothing; the same guard is on the other ring and
        // alarm requests.
        if (hdUid <= 0)
            return 0;
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0) {
                    RingListModuleRes res = (RingListModuleRes)response;
                    if(res != null) {
                        putAlarmRingListCache(hdUid,res);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/hd/ring/list/get", argsMap, RingListModuleRes.class, listener, null);
    }

    /**
     * Adds or updates a custom alarm ring. A ring without rid counts as added and one with rid as
     * updated. The cache stores the server's ring, which carries the assigned rid.
     */
    public int updateOrAddAlarmRing(final long hdUid, final Ring ring) {
        if (hdUid <= 0)
            return 0;
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0) {
                    RingRes res = (RingRes) response;
                    if (res != null && res.getRing() != null) {
                        Ring resRing = res.getRing();
                        if(resRing != null && resRing.getRid() != null){
                            // The choice uses the rid of the ring that was sent, not the one the
                            // server returned.
                            updateAlarmRingCache(hdUid,res.getRing(),ring.getRid() == null?RING_STATUS_ADD:RING_STATUS_UPDATE);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/hd/ring/add/or/update", argsMap, ring, RingRes.class, listener);
    }

    /**
     * Returns 0 for a null ring or a uid of 0 or less. On success it removes the ring from the
     * cached custom module by rid.
     */
    public int delAlarmRing(final long hdUid, final Ring ring) {
        if (hdUid <= 0 || ring == null) {
            return 0;
        }
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0) {
                    // A ring without rid is deleted on the server but left in the cache.
                    if(ring != null && ring.getRid() != null){
                        updateAlarmRingCache(hdUid,ring,RING_STATUS_DEL);
                    }
                }
            }
            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/hd/ring/delete", argsMap, ring,CommonRes.class, listener);
    }

    /**
     * Posts the request and caches the alarm list only when the reply is the expected response
     * type.
     */
    public int getAlarmTemplatesList(final long hdUid) {
        if(hdUid <= 0){
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("hdUid",hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if(errorCode == 0){
                    if(response instanceof AISAlarmListRespData) {
                        putAisAlarmListCache(hdUid,(AISAlarmListRespData)response);
                    }
                }
            }
            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        // Fetched by POST, unlike the other list endpoints.
        return mRPCClient.runPostHttps("/hd/alarm/list/get", params, null, AISAlarmListRespData.class, listener);
    }

    /**
     * Flattens listen items into one music list in order; null items are skipped, and empty input
     * gives an empty list, never null.
     */
    private static List<BBMusicItem> toMusicItems(List<HDHomeDailyListenItem> hdHomeDailyListenItemList) {
        List<BBMusicItem> musicItemList = new ArrayList<>();
        if (hdHomeDailyListenItemList != null && !hdHomeDailyListenItemList.isEmpty()) {
            for (int i = 0; i < hdHomeDailyListenItemList.size(); i++) {
                HDHomeDailyListenItem item = hdHomeDailyListenItemList.get(i);
                if (item != null) {
                    musicItemList.addAll(HDMusicItemFactory.generateBBMusicItemListWithAlbum(item, 1));
                }
            }
        }
        return musicItemList;
    }

    /**
     * Stores the time from which the red dot in the entry counts.
     */
    public void setRedCountTime(long redCountTime) {
        putLong(S_KEY_HD_RED_DOT_REMIND, redCountTime);
    }

    /**
     * 小伴一级入口是否需要显示红点判断
     * @return
     */
    public boolean isNeedShowRedCount() {
        // Example: a mark set 3.5 days ago gives 3.5 and the dot shows; after 7 days or more it
        // does not. With no stored value the default 0 gives a huge age, so it returns false.
        Long RedCountTime = getLong(S_KEY_HD_RED_DOT_REMIND, 0);
        long nowCountTime = Calendar.getInstance().getTimeInMillis();
        // Float division keeps fractional days, so the mark expires exactly 7×24 hours after it
        // was set.
        float times=(nowCountTime - RedCountTime)/(1000*24*60*60 *1.0f);
        return times < 7;
    }

    /**
     * Returns null for a missing or empty entry and when parsing fails. Every lazy cache loader
     * here relies on that to leave its map null.
     */
    private <T> T readCache(String key, Type classOfT) {
        T res = null;
        String json = settingStore.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            res = GsonUtil.createGson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void putLong(String key,long value) {
            settingStore.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultRet) {

        return settingStore.getLong(key, defaultRet);

    }

    public void putBoolean(String key,boolean value) {
        settingStore.edit().putBoolean(key, value).apply();
    }

    public Boolean getBoolean(String key, boolean defaultRet) {
        return settingStore.getBoolean(key, defaultRet);

    }

    /**
     * Always replaces the whole entry with the object serialized to JSON; nothing is merged.
     */
    private void writeCache(String key, Object object) {
        String json = GsonUtil.createGson().toJson(object);
        settingStore.edit().putString(key, json).apply();
    }


    /**
     * Any exception gives an empty list; a missing entry still returns null from readCache.
     */
    private List<HDBindInfo> readBindDevicesCache() {
        try{
            List<HDBindInfo> hdBindInfoList = readCache(S_KEY_BIND_LIST, new TypeToken<List<HDBindInfo>>(){}.getType());
            return hdBindInfoList;
        }catch (Exception e){
            return new ArrayList<>();
        }

    }

    /**
     * Writes both the field and the store, so a later getHdUid returns the new value even after a
     * restart.
     */
    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
        putLong("hdUid",hdUid);
    }

    /**
     * 0 means unset: the value is reloaded from the store while the field holds 0.
     */
    public long getHdUid() {
        if(hdUid == 0){
            hdUid = getLong("hdUid",0);
        }
        return hdUid;
    }

    /**
     * The map is loaded only while the field is null. If the store has nothing it stays null and
     * is retried on the next call. Lookups use the given key as map key.
     */
    public HDHomePageRes getHdHomeResFromCache(long hdUid){
        if(homePageCache == null){
            try {
                homePageCache = readCache("/hd/home/page/get", new TypeToken<HashMap<Long, HDHomePageRes>>() {
                }.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(homePageCache != null){
            return homePageCache.get(hdUid);
        }
        return  null;
    }

    /**
     * Returns the live list when it has entries. Otherwise it loads the stored list and adopts it
     * as the cache, or, when nothing is stored, returns a fresh empty list that is not adopted.
     */
    public List<HDBindInfo> getBindDevicesCache() {
        if(mBindDevicesListCache != null && mBindDevicesListCache.size() > 0) {
            return mBindDevicesListCache;
        }else{
            // An empty in-memory list triggers this reload, so a list emptied in memory is
            // refilled from the store.
            List<HDBindInfo>  hdBindInfoList = readBindDevicesCache();
            if(hdBindInfoList != null){
                mBindDevicesListCache = hdBindInfoList;
            }else{
                hdBindInfoList = new ArrayList<>();
            }
            return hdBindInfoList;
        }
    }

    public boolean isHasBindDevice() {
        List<HDBindInfo> bindInfos = getBindDevicesCache();
        if(bindInfos == null || bindInfos.isEmpty())
            return false;
        return true;
    }

    /**
     * Returns the first cached entry whose device id matches without case, or null for an empty id
     * or no match.
     */
    public HDBindInfo getBindDeviceCache(String deviceId) {
        if(TextUtils.isEmpty(deviceId))
            return null;
        HDBindInfo info = null;
        List<HDBindInfo> hdBindInfoList = getBindDevicesCache();
        if (hdBindInfoList != null) {
            for (int i = 0; i < hdBindInfoList.size(); i++) {
                HDBindInfo bindInfo = hdBindInfoList.get(i);
                if (deviceId.equalsIgnoreCase(bindInfo.getDeviceId())) {
                    info = bindInfo;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Returns the first cached entry with that uid, or null for a uid of 0 or less or no match.
     */
    public HDBindInfo getBindDeviceCacheByHdUid(long hduid) {
        if(hduid <= 0)
            return null;
        HDBindInfo info = null;
        List<HDBindInfo> hdBindInfoList = getBindDevicesCache();
        if (hdBindInfoList != null) {
            for (int i = 0; i < hdBindInfoList.size(); i++) {
                HDBindInfo bindInfo = hdBindInfoList.get(i);
                if (bindInfo.getHdUid() != null && hduid == bindInfo.getHdUid()) {
                    info = bindInfo;
                    break;
                }
            }
        }
        return info;
    }


    /**
     * Reloads the whole map from the store when it is empty. The entry returned is the cached
     * object itself, which postAddHabit and postDeleteHabit edit in place.
     */
    public HDHabitFullListRes getHabitFullListCache(long hdUid){
        if(habitFullCache == null || habitFullCache.size() == 0){
            habitFullCache = readCache("/hd/habit/list/full/get",new TypeToken<HashMap<Long,HDHabitFullListRes>>(){}.getType());
        }
        if(habitFullCache != null && habitFullCache.size() > 0) {
            return habitFullCache.get(hdUid);
        }
        return null;
    }

    /**
     * Parses a config push and stores it under hdUid. Empty content or content that fails to parse
     * changes nothing.
     */
    public void putAisConfigCache(long hdUid,String content) {
        if(TextUtils.isEmpty(content))
            return;
        if(aisConfigCache == null){
            aisConfigCache = new HashMap<>();
        }

        // Parse failures are swallowed and leave this null, which returns early below.
        AISConfigPushRespData configPushRespData = null;
        try{
            configPushRespData = GsonUtil.createGson().fromJson(content, AISConfigPushRespData.class);
        }catch (Exception e){

        }
        if(configPushRespData == null)
            return;
        aisConfigCache.put(hdUid,configPushRespData);
        String json = GsonUtil.createGson().toJson(aisConfigCache);
        settingStore.edit().putString("s_key_ais_config", json).apply();
    }

    /**
     * Never returns null; an unknown device yields an empty config object.
     */
    public AISConfigPushRespData getAisConfigCache(long hdUid) {
        if(aisConfigCache == null || aisConfigCache.size() == 0) {
            aisConfigCache = readCache("s_key_ais_config", new TypeToken<Map<Long, AISConfigPushRespData>>() {
            }.getType());
        }
        AISConfigPushRespData res = null;
        if(aisConfigCache != null && aisConfigCache.size() > 0) {
            res = aisConfigCache.get(hdUid);
        }
        // Callers must check the fields of the object, since an empty object stands for an unknown
        // device.
        return res == null?new AISConfigPushRespData():res;
    }


    /**
     * Parses a status push and runs it through applyOnlineState, which may rewrite its online flag
     * and play modes. It then caches it for hdUid, pushes its play mode to the music controller
     * and saves the map.
     */
    public void putAisDeviceStatusCache(long hdUid,String content) {
        if(TextUtils.isEmpty(content))
            return;

        if(deviceStatusCache == null){
            deviceStatusCache = new HashMap<>();
        }

        AISDeviceStatusRespData data = null;
        try{
            data = GsonUtil.createGson().fromJson(content, AISDeviceStatusRespData.class);
            // This runs before caching, so the stored status is the adjusted one.
            applyOnlineState(data);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(data != null){
            deviceStatusCache.put(hdUid,data);
            // The controller follows the play mode of the latest status for any device, not only
            // the current one.
            HdMusicController.getInstance().setCurPlayMode(data.getPlayMode());
            String json = GsonUtil.createGson().toJson(deviceStatusCache);
            settingStore.edit().putString("s_key_ais_device_status", json).apply();
        }
    }

    /**
     * Rewrites a parsed status according to the retry chain. An offline report with no chain
     * running is stored as online and starts a chain. An offline report during a chain stays
     * offline, gets play mode 8 and loop mode 2, and ends the chain. An online report ends any
     * running chain.
     */
    private void applyOnlineState(AISDeviceStatusRespData data) {
        if (data == null) {
            return;
        }
        boolean isOnline = data.getOnLine() == null ? false : data.getOnLine();
        if(!isOnline){
            // The first offline report is not trusted at once: the device stays shown online until
            // the retry queries confirm it.
            if(!retryActive.get()){
                data.setOnLine(true);
                scheduleRetry("message_offline");
            }else{
                // A second offline report during a chain is accepted, and the chain stops.
                data.setPlayMode(8);
                data.setPlayloopmode(2);
                resetRetryState(); // 离线后退出检测
            }
        }else{
            // Any online report clears the retry state, which also restarts the 10-second
            // throttle.
            if(retryActive.get()){
                resetRetryState();
            }
        }
    }

    /**
     * Stores an already parsed status as given, without online-state adjustment or a play-mode
     * update.
     */
    public void putAisDeviceStatusCache(long hdUid,AISDeviceStatusRespData data) {
        if(data != null){
            if(deviceStatusCache == null){
                deviceStatusCache = new HashMap<>();
            }
            deviceStatusCache.put(hdUid,data);
            try{
                String json = GsonUtil.createGson().toJson(deviceStatusCache);
                settingStore.edit().putString("s_key_ais_device_status", json).apply();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the device's current loop mode for its play-mode bucket, but only when the cached
     * status is online and its online flag, play mode and loop mode are all present.
     */
    private void updateLoopModeCache(long hdUid) {
        if(hdUid <= 0)
            return;
        AISDeviceStatusRespData data = getAisDeviceStatusCache(hdUid);
        // getAisDeviceStatusCache never returns null, so the field checks are what reject unknown
        // devices.
        if(data == null || data.getOnLine() == null || data.getPlayMode() == null || data.getPlayloopmode() == null)
            return;
        if(!data.getOnLine())
            return;
        loadLoopModeMap();

        if(loopModeCache == null){
            loopModeCache = new HashMap<>();
        }
        String key = loopModeKey(hdUid, data.getPlayMode());
        loopModeCache.put(key, data.getPlayloopmode());
        writeCache(S_KEY_PLAY_MODE_LOOP_MODE, loopModeCache);
    }

    /**
     * Returns null when no loop modes are stored or none exists for this bucket.
     */
    public Integer getAisLoopMode(long hdUid, int playMode) {
        loadLoopModeMap();
        if(loopModeCache == null || loopModeCache.isEmpty())
            return null;
        String key = loopModeKey(hdUid, playMode);
        return loopModeCache.get(key);
    }

    /**
     * Loads from the store only when the memory map is empty and the stored text is not empty.
     */
    private void loadLoopModeMap() {
        if (loopModeCache == null || loopModeCache.isEmpty()) {
            String loopModeStr = settingStore.getString(S_KEY_PLAY_MODE_LOOP_MODE, "");
            if(!TextUtils.isEmpty(loopModeStr))
                loopModeCache = readCache(S_KEY_PLAY_MODE_LOOP_MODE, new TypeToken<Map<String, Integer>>() {
                }.getType());
        }
    }

    /**
     * Writes only when the stored value is missing or differs, so repeated identical updates cause
     * no store write.
     */
    public void updateAisLoopMode(long hdUid, int playMode, int loopMode) {
        Integer currentMode = getAisLoopMode(hdUid, playMode);
        if(currentMode == null || currentMode != loopMode) {
            String key = loopModeKey(hdUid, playMode);
            loopModeCache.put(key, loopMode);
            writeCache(S_KEY_PLAY_MODE_LOOP_MODE, loopModeCache);
        }
    }

    /**
     * Builds the key for one device and play-mode bucket. Only play mode 4 keeps its own bucket;
     * every other mode shares bucket -1. Example: uid 42 with mode 4 gives
     * "s_key_loop_mode_pre_42_4", with mode 2 gives "s_key_loop_mode_pre_42_-1".
     */
    private String loopModeKey(long hdUid, int playMode) {
        int legacyMode = -1;
        if(playMode == 4)
            legacyMode = playMode;
        return S_KEY_LOOP_MODE_PRE + hdUid+"_"+ legacyMode;
    }


    /**
     * Never returns null; an unknown device yields an empty status whose online flag is null.
     */
    public AISDeviceStatusRespData getAisDeviceStatusCache(long hdUid) {
        if(deviceStatusCache == null || deviceStatusCache.size() == 0) {
            deviceStatusCache = readCache("s_key_ais_device_status", new TypeToken<Map<Long, AISDeviceStatusRespData>>() {
            }.getType());
        }
        AISDeviceStatusRespData res = null;
        if(deviceStatusCache != null && deviceStatusCache.size() > 0) {
            res = deviceStatusCache.get(hdUid);
        }
        return res == null?new AISDeviceStatusRespData():res;
    }

    /**
     * Parses an alarm list push and caches it for hdUid; a parse failure or a null list leaves the
     * cache unchanged.
     */
    public void putAisAlarmListCache(long hdUid,String msg) {
        if(alarmListCache == null){
            alarmListCache = new HashMap<>();
        }
        AISAlarmListRespData res = null;
        try{
             res = GsonUtil.createGson().fromJson(msg, AISAlarmListRespData.class);
        }catch (Exception e){
        }

        if(res != null){
            List<AISAlarmData> list = res.getList();
            // An empty list still replaces the cached one; only a null list is ignored.
            if(list != null) {
                alarmListCache.put(hdUid, list);
                String json = GsonUtil.createGson().toJson(alarmListCache);
                settingStore.edit().putString("s_key_ais_alarm_list", json).apply();
            }
        }
    }

    public void putAisAlarmListCache(long hdUid,AISAlarmListRespData data) {
        if(alarmListCache == null){
            alarmListCache = new HashMap<>();
        }
        if(data != null){
            List<AISAlarmData> list = data.getList();
            if(list != null) {
                alarmListCache.put(hdUid, list);
                String json = GsonUtil.createGson().toJson(alarmListCache);
                settingStore.edit().putString("s_key_ais_alarm_list", json).apply();
            }
        }
    }

    /**
     * Never returns null: a missing map or device gives a new empty list, which is not cached.
     */
    public List<AISAlarmData> getAisAlarmListCache(long hdUid) {
        if(alarmListCache == null || alarmListCache.size() == 0){
            alarmListCache =  readCache("s_key_ais_alarm_list",new TypeToken<Map<Long,List<AISAlarmData>>>(){}.getType());
        }
        if(alarmListCache == null){
            return new ArrayList<>();
        }else{
            List<AISAlarmData> res = alarmListCache.get(hdUid);
            return res == null?new ArrayList<AISAlarmData>():res;
        }
    }

    /**
     * Scans the whole list and returns the last alarm with a matching id, or null.
     */
    public AISAlarmData getAisAlarmListCache(long hdUid,int id) {
        List<AISAlarmData> list = getAisAlarmListCache(hdUid);
        AISAlarmData res = null;
        for (int i=0;i<list.size();i++){
            if(list.get(i) != null && list.get(i).getId() != null) {
                if (list.get(i).getId() == id)
                    res = list.get(i);
            }
        }
        return res;
    }

    /**
     * Stores the reply for this device and saves the whole map; a null reply is stored as a null
     * entry.
     */
    public void putAlarmRingListCache(long hdUid, RingListModuleRes res) {
        if(ringListCache == null){
            ringListCache = new HashMap<>();
        }
        ringListCache.put(hdUid, res);
        writeCache(S_KEY_ALARM_DEFAULT_RING, ringListCache);
    }

    /**
     * Returns null when nothing is cached for the device.
     */
    public RingListModuleRes getAlarmRingListCache(long hdUid) {
        if(ringListCache == null || ringListCache.isEmpty()){
            ringListCache = readCache(S_KEY_ALARM_DEFAULT_RING, new TypeToken<Map<Long, RingListModuleRes>>(){}.getType());
        }
        return ringListCache != null ? ringListCache.get(hdUid) : null;
    }

    /**
     * Looks only in modules of type 2, which updateAlarmRingCache also treats as the editable
     * custom rings. Returns null for ids of 0 or less or no match.
     */
    public Ring getAlarmRemingRing(long hdUid, long rid) {
        if(hdUid <= 0 || rid <= 0){
            return null;
        }
        RingListModuleRes res = getAlarmRingListCache(hdUid);
        if(res != null && res.getList() != null && !res.getList().isEmpty()){
            List<RingListModule> modules = res.getList();
            for (int i = 0; i < modules.size(); i++) {
                RingListModule module = modules.get(i);
                // getType() is unboxed here, so a module must have a type to be compared.
                if(module != null && module.getType() == 2 && module.getRingList() != null && !module.getRingList().isEmpty()){
                    List<Ring> ringList = module.getRingList();
                    for (int j = 0; j < ringList.size(); j++) {
                        Ring ring = ringList.get(j);
                        if(ring != null && ring.getRid() != null && ring.getRid() == rid){
                            return ring;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches every module for the rid. A rid of 0 or less, or no match, falls back to the first
     * ring of the type-1 module, which can itself be null.
     */
    public Ring getAlarmRing(long hdUid, long rid) {
        if(hdUid <= 0){
            return null;
        }
        // 0 or less is taken to mean "no ring chosen", so the default ring is returned.
        if(rid <= 0){
            return getAlarmDefaultRing(hdUid);
        }
        RingListModuleRes res = getAlarmRingListCache(hdUid);
        if(res != null && res.getList() != null && !res.getList().isEmpty()){
            List<RingListModule> modules = res.getList();
            for (int i = 0; i < modules.size(); i++) {
                RingListModule module = modules.get(i);
                if(module != null && module.getRingList() != null && !module.getRingList().isEmpty()){
                    List<Ring> ringList = module.getRingList();
                    for (int j = 0; j < ringList.size(); j++) {
                        Ring ring = ringList.get(j);
                        if(ring != null && ring.getRid() != null && ring.getRid() == rid){
                            return ring;
                        }
                    }
                }
            }
        }
        return getAlarmDefaultRing(hdUid);
    }

    /**
     * Applies an add, delete or update to the custom rings of every type-2 module in the cached
     * reply and saves after each module. An update removes the ring with the same rid and appends
     * the new one, so an updated ring moves to the end.
     */
    public void updateAlarmRingCache(long hdUid, Ring ring, int option) {
        if(hdUid <= 0 || ring == null){
            return;
        }
        RingListModuleRes res = getAlarmRingListCache(hdUid);
        if(res != null && res.getList() != null && !res.getList().isEmpty()){
            List<RingListModule> modules = res.getList();
            for (int i = 0; i < modules.size(); i++) {
                RingListModule module = modules.get(i);
                // Nothing changes when no list is cached, so edits made before the first fetch are
                // lost.
                if(module != null && module.getType() == 2){
                    if(option == RING_STATUS_ADD){
                        if(module.getRingList() != null){
                            module.getRingList().add(ring);
                        }else{
                            List<Ring> ringList = new ArrayList<>();
                            ringList.add(ring);
                            module.setRingList(ringList);
                        }
                    }else if((option == RING_STATUS_DEL || option == RING_STATUS_UPDATE) && module.getRingList() != null){
                        List<Ring> ringList = module.getRingList();
                        for (int j = ringList.size() - 1; j >= 0; j--) {
                            Ring item = ringList.get(j);
                            if(item != null && ring.getRid() != null && item.getRid() != null
                                    && ring.getRid().longValue() == item.getRid().longValue()){
                                ringList.remove(j);
                                // Example: rings [r1, r2, r3] with r2 updated become [r1, r3,
                                // r2'].
                                if(option == RING_STATUS_UPDATE){
                                    ringList.add(ring);
                                }
                                break;
                            }
                        }
                        module.setRingList(ringList);
                    }
                    // Saves the whole map again after each type-2 module.
                    putAlarmRingListCache(hdUid, res);
                }
            }
        }
    }

    /**
     * Returns the first ring of the first non-empty type-1 module, or null.
     */
    public Ring getAlarmDefaultRing(long hdUid) {
        RingListModuleRes res = getAlarmRingListCache(hdUid);
        if(res != null && res.getList() != null && !res.getList().isEmpty()){
            List<RingListModule> modules = res.getList();
            for (int i = 0; i < modules.size(); i++) {
                RingListModule module = modules.get(i);
                if(module != null && module.getType() == 1 && module.getRingList() != null && !module.getRingList().isEmpty()){
                    return module.getRingList().get(0);
                }
            }
        }
        return null;
    }

    /**
     * Never returns null; the map is reloaded only when empty.
     */
    public List<HDSleepAlbum> getSleepAlbumsCache(long hdUid) {
        if(sleepAlbumCache == null || sleepAlbumCache.size() == 0){
            sleepAlbumCache =  readCache("s_key_sleep_album",new TypeToken<Map<Long,List<HDSleepAlbum>>>(){}.getType());
        }
        List<HDSleepAlbum> sleepAlbums = new ArrayList<>();
        if(sleepAlbumCache != null && sleepAlbumCache.size() > 0){
            sleepAlbums = sleepAlbumCache.get(hdUid);
        }
        return  sleepAlbums == null?  new ArrayList<HDSleepAlbum>():sleepAlbums;
    }

    /**
     * Reads the memory-only map that getHdThemeDetail fills for the current uid; never returns
     * null.
     */
    public List<HDAudioFull> getBedtimeStoryAlbumsCache(long hdUid) {
        List<HDAudioFull> audios = null;
        if(themeAudioCache != null && themeAudioCache.size() > 0){
            audios = themeAudioCache.get(hdUid);
        }
        return audios == null ? Collections.<HDAudioFull>emptyList() : audios;
    }

    /**
     * A status query is an empty message sent with cmdType 4. It is also what the retry chain
     * sends.
     */
    public int sendGetAisStatus(long hdUid) {
        AISBaseMsg message = new AISBaseMsg();
        return sendAISMqttMsg(hdUid,4,message);
    }

    public int sendGetAisConfig(long hdUid) {
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(2);
        return sendGetAisStatus(hdUid);
    }

    /**
     * The setters below send cmdType 1 and differ only in msgType and the JSON content they carry.
     */
    public int sendSetAisConfig(long hdUid,String config) {
        AISBaseMsg message = new AISBaseMsg();
        message.setContent(config);
        message.setMsgType(3);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendSetDebugCmd(long hdUid,String config) {
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(128);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendGetAisSelfCheckInfo(long hdUid){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(4);
        return sendAISMqttMsg(hdUid, 1, message);
    }

    public int sendSetAisTalkMIUrl(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setContent(config);
        message.setMsgType(6);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendSetAisPlayMode(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(8);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendSetAisPlayModeNew(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(18);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendGetAisAlarm(long hdUid){
        AISBaseMsg msg = new AISBaseMsg();
        msg.setMsgType(10);
        return sendAISMqttMsg(hdUid, 1, msg);
    }

    public int sendSetAisAlarm(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(9);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendSetBaby(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(11);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendUnBind(long hdUid){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(14);
        return sendAISMqttMsg(hdUid,1,message);
    }

    public int sendPlayAction(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(5);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    /**
     * The select action is serialized into the content of a play action message (msgType 5).
     */
    public int sendSelectAction(long hdUid){
        AISBaseMsg message = new AISBaseMsg();
        AISPlayActionPushData playActionPushData = new AISPlayActionPushData(6,null);
        String select = GsonUtil.createGsonWithoutFormat().toJson(playActionPushData);
        message.setMsgType(5);
        message.setContent(select);
        return sendAISMqttMsg(hdUid,1,message);
    }

    /**
     * Cycle, volume and collect status all send msgType 20 with the same payload class; only its
     * type field differs: 1, 2 and 3.
     */
    public int sendSetPlayCycle(long hdUid, int value){
        AISPlayCyclePushData cyclePushData = new AISPlayCyclePushData();
        cyclePushData.setType(1);
        cyclePushData.setValue(value);
        String content =GsonUtil.createGsonWithoutFormat().toJson(cyclePushData);
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(20);
        message.setContent(content);
        return sendAISMqttMsg(hdUid,1,message);
    }

    /**
     * Broadcasts a home refresh with an empty message; no device message is sent.
     */
    public void sendRefreshHomeMsg() {
        DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_home_refresh", Message.obtain());
    }

    public int sendGetListInfo(long hdUid){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(12);
        return sendAISMqttMsg(hdUid,1,message);
    }
    public int sendSetAlarmRing(long hdUid,String config){
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(17);
        message.setContent(config);
        return sendAISMqttMsg(hdUid,1,message);
    }

    /**
     * Handles a reply with no content. It ignores ids of 0 or less; otherwise it cancels the
     * pending timeout, marks the current device offline and asks for a forced retry.
     */
    public synchronized   void processMsgNull(long requestId, int cmdType) {
        BTLog.d("BluetoothDevice","接受到消息==> ; requestId = "+requestId + " cmdType : " +cmdType+" content : "+null);
        if(requestId <= 0)
            return;
        int id = (int)requestId;
        // Removing the timeout first keeps mHandler from also reporting this request as timed out.
        mHandler.removeMessages(id);
        markHdOffline();
        if (shouldRetryRequest(id,true)) {
            scheduleRetry("message_null");
        }

    }

    /**
     * Writes the current device's status back with online set to false. Because the getter returns
     * an empty status for unknown devices, this always stores an entry, even for uid 0.
     */
    private void markHdOffline()  {
        AISDeviceStatusRespData aisDeviceStatusRespData = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        if(aisDeviceStatusRespData != null){
            aisDeviceStatusRespData.setOnLine(false);
        }
        HdMgr.getInstance().putAisDeviceStatusCache(hdUid,aisDeviceStatusRespData);
    }

    /**
     * Handles a device reply. It cancels the request's timeout, drops replies whose mode HDUtils
     * rejects, updates the caches and then broadcasts IM_AIS_MSG on the main thread. Negative ids
     * are dropped. An id of 0 is rewritten to -1000, both locally and on the message, before
     * broadcasting.
     */
    public void processMsg(long requestId, int cmdType, AISBaseMsg retData) {
        if(retData == null)
            return;
        // Narrowing to int keeps only the low 32 bits, matching the int ids generateRequestID
        // hands out.
        int requestIdInt =  ((Long)requestId).intValue();

        HdCostTimeUtils.printCostTime(requestIdInt);

        int msgType = retData.getMsgType() == null? -1:retData.getMsgType();

        // Negative ids return before logging or cache updates.
        if (requestIdInt < 0) {
            return;
        } else if(requestIdInt == 0){
            // -1000 marks an unsolicited message for listeners and for handleMsgResult's retry
            // check.
            requestIdInt = -1000;
            retData.setRequestId(requestIdInt);
        }else {
            mHandler.removeMessages(requestIdInt);
        }

        BTLog.d("BluetoothDevice", "接收到消息 ===> ;requestId = " + requestIdInt + "cmdType : " + cmdType+";msgType: "+msgType+"==>" + retData.getContent());
        long sendUid = -1;
        //更新缓存数据
        if(retData.getSendUid() != null)
            sendUid = retData.getSendUid();
        // A rejected mode ends handling without a broadcast. Only when the sender is the current
        // device is the not-supported state raised.
        if(!HDUtils.checkSupportPlayMode(cmdType,msgType,sendUid,retData.getContent())){
            if(sendUid == hdUid) {
               notifyModeNotSupported();
            }
            return;
        }
        // A supported reply clears the flag that notifyModeNotSupported sets.
        putHdCurModeNotSupport(false);

        Message msg = Message.obtain();
        // Caches are updated before the broadcast is posted, so listeners read the new values.
        handleMsgResult(requestIdInt,msgType,retData);
        int type = retData.getMsgType() != null ?retData.getMsgType():-1;
        msg.what = requestIdInt;
        msg.arg1 = type;
        msg.obj = retData;
        // The broadcast is posted to the main handler, so it runs after this method returns.
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                DWMessageLoopMgr.getMessageLooper().sendMessage(IM_AIS_MSG, msg);
            }
        });

    }

    /**
     * Handles a status reply for a given device. The hdUid parameter shadows the field; only the
     * not-supported check compares against the field. The content is stored as both status and
     * config for that uid, then the loop mode is refreshed, and IM_AIS_STATUS is broadcast with
     * cmdType in arg1.
     */
    public void processMsgForStatus(long requestId, final int cmdType,final long hdUid, AISBaseMsg retData) {
        if(retData == null)
            return;
        // Unlike processMsg, an id of 0 is changed only locally; the message's own request id is
        // left as it was.
        int requestIdInt =  ((Long)requestId).intValue();

        int msgType = retData.getMsgType() == null? -1:retData.getMsgType();
        HdCostTimeUtils.printCostTime(requestIdInt);
        if (requestIdInt < 0) {
            return;
        } else if(requestIdInt == 0){
            requestIdInt = -1000;
        }else {
            mHandler.removeMessages(requestIdInt);
        }


        BTLog.d("BluetoothDevice", "接收到消息 ===> ;requestId = " + requestIdInt + "cmdType : " + cmdType+";msgType: "+msgType+"==>" + retData.getContent());

        long sendUid = -1;
        //更新缓存数据
        if(retData.getSendUid() != null)
            sendUid = retData.getSendUid();
        if(!HDUtils.checkSupportPlayMode(cmdType,msgType,sendUid,retData.getContent())){
            if(sendUid == this.hdUid) {
                notifyModeNotSupported();
            }
            return;
        }
        putHdCurModeNotSupport(false);
        Message msg = Message.obtain();

        // The status is written first because updateLoopModeCache reads the status this line
        // stores.
        putAisDeviceStatusCache(hdUid, retData.getContent());
        putAisConfigCache(hdUid, retData.getContent());
        // Skipped unless the stored status is online and carries both play mode and loop mode.
        updateLoopModeCache(hdUid);

        msg.what = requestIdInt;
        msg.arg1 = cmdType;
        msg.obj = retData;
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                DWMessageLoopMgr.getMessageLooper().sendMessage(IM_AIS_STATUS, msg);
            }
        });

    }

    /**
     * Sets the music controller to status 2, notifies its observers with the device's online state
     * on the main thread, and saves the not-supported flag.
     */
    private void notifyModeNotSupported() {
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                HdMusicController.getInstance().setCurPlayStatus(2);
                HdMusicController.getInstance().notifyObserver();
                AISDeviceStatusRespData status = getAisDeviceStatusCache(hdUid);
                if(status != null && status.getOnLine() !=null)
                    HdMusicController.getInstance().notifyObserverDeviceStatus(status.getOnLine());
            }
        });
        // Saved at once, while the observer updates above run later on the main thread.
        putHdCurModeNotSupport(true);
    }

    /**
     * Without a sender uid or content, the current device is marked offline. A msgType 3 reply
     * with content is cached as config for the sender. A reply that has a sender but empty content
     * asks for a forced retry keyed by the message's own request id.
     */
    private void handleMsgResult(int requestId,int msgType,AISBaseMsg retData) {
        if(retData.getSendUid() == null || TextUtils.isEmpty(retData.getContent())){
            markHdOffline();
        }else{
            long sendUid = retData.getSendUid();
            String content = retData.getContent();
            // Only config replies are cached here; status replies go through processMsgForStatus.
            switch (msgType) {
                case 3:
                    putAisConfigCache(sendUid, content);
                    break;
            }

        }

        // An unsolicited reply carries -1000 here, which never matches retryRequestId, so it can
        // only start a new chain.
        if (retData.getSendUid() != null && TextUtils.isEmpty(retData.getContent())) {
            int id = retData.getRequestId();
            if(shouldRetryRequest(id,true)) {
                scheduleRetry("message_null");
            }
        }
    }

    /**
     * The second parameter is used as the cmdType. It returns the new request id at once and sends
     * on HdExecutorService. It then posts a timeout on mHandler: 5000 ms when the bridge accepted
     * the message, 500 ms with arg2 set to 1 when it did not.
     */
    public int sendAISMqttMsg(long hdUid,int requestId, AISBaseMsg msg) {
        int id = generateRequestID();
        // While home requests are running, the id is returned but nothing is recorded, sent or
        // timed.
        if(isHdHomeRequestList())
            return id;
        HdCostTimeUtils.putStartTime(id);
        // Recorded before the send so that a timeout can report which device was addressed.
        saveSendUidByRequestId(id,hdUid);
        final int requestId1 = id;
        final int cmdType = requestId;
        HdExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = requestId1;
                message.arg1 = cmdType;
                message.obj = msg;
                int msgType = msg.getMsgType() == null?0:msg.getMsgType();

                String sendContent = "hdUid = " + hdUid + ";requestId = " + requestId1 + ";cmdType = " + message.arg1 + ";msgType = " + msgType + ";content = " + msg.getContent();
                Boolean res = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,"sendAISMqttMsg",Boolean.class,hdUid,requestId1,cmdType,msg);
                // A rejected send times out after 500 ms instead, so its screen hears about the
                // failure quickly.
                long sendDelay = 5000;
                if (res != null && res) {
                    BTLog.d("BluetoothDevice", "发送成功 ==>" + sendContent);
                    message.arg2 = 0;
                    logSendEvent("BT_HD_MSG_SEND", requestId1, cmdType, msgType);
                    requestStartTimes.put((long)requestId1, System.currentTimeMillis());
                } else {
                    // arg2 1 stops the timeout handler from starting a retry for a send that never
                    // left.
                    message.arg2 = 1;
                    BTLog.d("BluetoothDevice", "IM 断开连接");
                    BTLog.d("BluetoothDevice", "发送失败 ==>" + sendContent);
                    logSendNotConnect(cmdType, msgType);
                    sendDelay = 500;
                }
                // Posted after the send, so a reply arriving in the short gap before this finds no
                // message to remove.
                mHandler.sendMessageDelayed(message, sendDelay);
            }
        });

        // The id is known before the send finishes, so callers can match later broadcasts against
        // it.
        return id;
    }

    /**
     * Records a send with its ids and the current time.
     */
    private void logSendEvent(String routerName, int requestId, int cmdType, final int msgType) {
        HashMap<String,String> params = new HashMap<>();
        params.put("requestId",String.valueOf(requestId));
        params.put("cmdType",String.valueOf(cmdType));
        params.put("msgType",String.valueOf(msgType));
        params.put("time",String.valueOf(System.currentTimeMillis()));
        AliAnalytics.logAiV3("BTHDMgr", routerName, null,  params);
    }
    /**
     * Adds network and MQTT connection flags to the event, taken when it is logged.
     */
    private void logRetryEvent(String routerName,  int requestId,final int msgType) {
        HashMap<String,String> params = new HashMap<>();
        params.put("requestId", String.valueOf(requestId));
        params.put("msgType", String.valueOf(msgType));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        boolean netWorkAvailable =DWNetWorkUtils.networkIsAvailable(context);
        params.put("netConnected", netWorkAvailable ? "1":"0");
        Boolean isConnected = isMqttConnected();
        params.put("mqttConnected", (isConnected == null ?false : isConnected) ? "1" : "0");
        AliAnalytics.logAiV3("BTHDMgr", routerName, null,  params);
    }

    /**
     * notNet is "1" when the network is unavailable, the inverse of netConnected in the retry log.
     */
    private void logSendNotConnect(int cmdType, final int msgType) {
        HashMap<String,String> params = new HashMap<>();
        params.put("cmdType", String.valueOf(cmdType));
        params.put("msgType", String.valueOf(msgType));
        params.put("hdUid",String.valueOf(getHdUid()));
        boolean netWorkAvailable =DWNetWorkUtils.networkIsAvailable(context);
        params.put("notNet", netWorkAvailable ? "0": "1");
        AliAnalytics.logAiV3("BTHDMgr", "BT_HD_MSG_SEND_NOT_CONNECT", null, params);

    }

    /**
     * Empties the favourite-audio table; failures are only printed.
     */
    public  void deleteDB() {
        try {
            HdFavAudioFullDao.Instance().deleteAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets local state. It clears every key in settingStore and resets the switch to -1. Most
     * maps are cleared but kept; favAudios, lrcResCache, dailyListenLists and themeLikeCache are
     * set to null. It clears the tab cache and home-request flag. settingStoreV2, the hdUid field
     * and the retry state are not touched, and any exception is swallowed.
     */
    public void clearCache() {
        try {
            // -1 differs from both values checkHdSwitch sets, so it means the switch has not been
            // decided since clearing.
            hdOpenSwitch = -1;
            if (settingStore != null) {
                // The current uid saved under "hdUid" is erased here, but the field still holds
                // the old value.
                settingStore.edit().clear().apply();
            }
            if (mBindDevicesListCache != null) {
                mBindDevicesListCache.clear();
            }
            if (sleepAlbumCache != null) {
                sleepAlbumCache.clear();
            }
            if (themeAudioCache != null) {
                themeAudioCache.clear();
            }

            if(habitFullCache != null){
                habitFullCache.clear();
            }

            if(aisConfigCache != null){
                aisConfigCache.clear();
            }

            if(deviceStatusCache != null){
                deviceStatusCache.clear();
            }

            if(alarmListCache != null){
                alarmListCache.clear();
            }

            if(ringListCache != null){
                ringListCache.clear();
            }

            if(shareInfoCache != null){
                shareInfoCache.clear();
            }

            if(cloudRemindCache != null){
                cloudRemindCache.clear();
            }

            if(babyRemindCache != null){
                babyRemindCache.clear();
            }

            if(localDeviceCache != null){
                localDeviceCache.clear();
            }

            if(loopModeCache != null){
                loopModeCache.clear();
            }

            // Set to null so the next getFavAudios reloads from the database.
            if(favAudios != null){
                favAudios.clear();
                favAudios = null;
            }
            if(lrcResCache != null){
                lrcResCache.clear();
                lrcResCache = null;
            }
            if(dailyListenLists != null){
                dailyListenLists.clear();
                dailyListenLists = null;
            }
            if(themeLikeCache != null){
                themeLikeCache.clear();
                themeLikeCache = null;
            }
            clearHdHomeTabDataCache();
            setHdHomeRequestList(false);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the first cached device whose id matches without case and deletes that uid's tip
     * config. It saves the list and removes the uid's entry from the stored status map. If no
     * device matched, the uid stays 0 and a status stored under 0 is removed.
     */
    private void removeBindDevice(String deviceId) {
        try {
            long delHdUid = 0;
            if(mBindDevicesListCache != null && mBindDevicesListCache.size() > 0) {
                for (int i = 0; i < mBindDevicesListCache.size(); i++) {
                    HDBindInfo bindInfo = mBindDevicesListCache.get(i);
                    if (bindInfo != null && deviceId != null) {
                        if (deviceId.equalsIgnoreCase(bindInfo.getDeviceId())) {
                            if (bindInfo.getHdUid() != null) {
                                delHdUid = bindInfo.getHdUid();
                                // The tip config key is the prefix followed directly by the uid,
                                // e.g. "s_key_hd_tip_config42".
                                settingStore.edit().remove(S_KEY_HD_TIP_CONFIG+delHdUid).apply();
                            }
                            mBindDevicesListCache.remove(i);
                            break;
                        }
                    }
                }
            }


            String json = GsonUtil.createGson().toJson(mBindDevicesListCache);
            SharedPreferences.Editor edit = settingStore.edit();
            edit.putString(S_KEY_BIND_LIST, json);
            edit.apply();

            // The status map is reread from the store here, which replaces the memory map with the
            // stored copy.
            deviceStatusCache = readCache("s_key_ais_device_status", new TypeToken<Map<Long, AISDeviceStatusRespData>>() {
            }.getType());
            if(deviceStatusCache != null && deviceStatusCache.containsKey(delHdUid)){
                deviceStatusCache.remove(delHdUid);
                writeCache("s_key_ais_device_status", deviceStatusCache);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Overwrites any earlier uid stored under the same id, which can happen after the counter
     * wraps.
     */
    public void saveSendUidByRequestId(int requestId,long sendUid){
        if(sendUidByRequest == null)
            sendUidByRequest = new HashMap<>();
        sendUidByRequest.put(requestId,sendUid);
    }

    /**
     * Returns 0 when the id was never recorded.
     */
    public long getSendRequestIdByRequestId(int requestId) {
        if(sendUidByRequest == null)
            return 0;
        Long res= sendUidByRequest.get(requestId);
        return res == null?0:res;
    }

    /**
     * Sets the switch to 1 if any button in any group has type 1011, and to 0 otherwise, including
     * for an empty or null list.
     */
    public void checkHdSwitch(List<SelfButtonGroupDTO> list) {
        if (list == null || list.size() == 0) {
            setHdOpen(0);
        } else {
            boolean isFind = false;
            for (int i = 0; i < list.size(); i++) {
                SelfButtonGroupDTO buttonGroupDTO = list.get(i);
                if (buttonGroupDTO != null && buttonGroupDTO.getButtonDTOS() != null) {

                    for (int j = 0; j < buttonGroupDTO.getButtonDTOS().size(); j++) {
                        SelfButtonDTO buttonDTO = buttonGroupDTO.getButtonDTOS().get(j);
                        // The inner break ends the button loop; the check below ends the group
                        // loop.
                        if (buttonDTO != null && buttonDTO.getButtonType() != null && buttonDTO.getButtonType() == 1011) {
                            isFind = true;
                            break;
                        }
                    }
                }
                if (isFind) {
                    break;
                }
            }

            if (isFind)
                setHdOpen(1);
            else
                setHdOpen(0);

        }
    }

    /**
     * 1 or 0 from setHdOpen, or -1 after clearCache; also saved under S_KEY_HD_SWITCH.
     */
    private int hdOpenSwitch;
    public void setHdOpen(int flag) {
        BTLog.d("BluetoothDevice", "switch-"+flag);
        hdOpenSwitch = flag;
        settingStore.edit().putInt(S_KEY_HD_SWITCH, hdOpenSwitch).apply();
    }

    /**
     * Kept in settingStoreV2, so clearCache does not reset it.
     */
    public void setHardwareKeyDesOverlay(int status) {
        settingStoreV2.edit().putInt("key_hardware_key_des_overlay",status).apply();
    }

    public int getHardwareKeyDesOverlay() {
        return settingStoreV2.getInt("key_hardware_key_des_overlay",0);
    }

    /**
     * The uid is appended with no separator, e.g. "s_key_play_list42". The list survives
     * clearCache because it lives in settingStoreV2.
     */
    public void setPlayList(long hdUid,List<BBMusicItem> list) {
        String json = GsonUtil.createGson().toJson(list);
        settingStoreV2.edit().putString("s_key_play_list"+hdUid,json).apply();
    }

    /**
     * The empty list is replaced by whatever Gson returns and is kept only when parsing throws.
     */
    public List<BBMusicItem> getPlayList(long hdUid) {
        String json = settingStoreV2.getString("s_key_play_list"+hdUid,"");
        Type type = new TypeToken<List<BBMusicItem>>(){}.getType();
        List<BBMusicItem> playList = new ArrayList<>();
        try{
            playList = GsonUtil.createGson().fromJson(json, type);
        }catch (Exception e){

        }

        return playList;
    }

    /**
     * Ids of 0 or less are ignored and the stored id is kept.
     */
    public void setCurAid(long hdUid,long aid) {
        if(aid > 0)
            settingStoreV2.edit().putLong("s_key_cur_aid"+hdUid,aid).apply();
    }

    public long getCurAid(long hdUid) {
        return settingStoreV2.getLong("s_key_cur_aid"+hdUid,0);
    }

    /**
     * Play modes that HDUtils rejects are ignored and the stored mode is kept.
     */
    public void setCurPlayMode(long hdUid,int playMode) {
        if(HDUtils.checkValidPlayMode(playMode))
        settingStoreV2.edit().putInt("s_key_cur_play_mode"+hdUid,playMode).apply();
    }

    public int getCurPlayMode(long hdUid) {
        // Defaults to play mode 2 when none has been stored.
        return settingStoreV2.getInt("s_key_cur_play_mode"+hdUid, 2);
    }

    public void setCurSubMode(long hdUid,int subMode) {
        settingStoreV2.edit().putInt("s_key_cur_sub_mode"+hdUid,subMode).apply();
    }

    public int getCurSubMode(long hdUid) {
        return settingStoreV2.getInt("s_key_cur_sub_mode"+hdUid,-1);
    }

    /**
     * Reads the status of the device in the hdUid field; an unknown device or a null flag counts
     * as offline.
     */
    public boolean checkHdOnline() {
        AISDeviceStatusRespData deviceStatus = getAisDeviceStatusCache(hdUid);
        if (deviceStatus == null || deviceStatus.getOnLine() == null)
            return false;
        return deviceStatus.getOnLine();
    }

    /**
     * Fetches a theme and caches its audios under the current device uid, not the theme id, so
     * each fetch replaces the last. The theme id is put into the bundle even when the request
     * fails.
     */
    public int getHdThemeDetail(final long themeId) {
        HashMap<String,Object> argsMap = new HashMap<>();
        if (themeId > 0){
            argsMap.put("themeId", themeId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                // Set before the error check so listeners can match failures to the theme as well.
                bundle.putLong(S_KEY_THEME_ID, themeId);
                if (errorCode == 0) {
                    HDThemeDetailRes res = (HDThemeDetailRes) response;
                    if (res == null || res.getThemeDetail() == null) {
                        return;
                    }
                    List<HDAudioFull> list = res.getThemeDetail().getAudios();
                    if(list != null && list.size() != 0){
                           if(themeAudioCache == null){
                               themeAudioCache = new HashMap<>();
                           }
                        // An empty audio list leaves the previous entry in place.
                        themeAudioCache.put(getHdUid(), list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/detail/get", argsMap, HDThemeDetailRes.class, listener, null);
    }

    /**
     * Only passes the theme id to listeners through the bundle; nothing is cached.
     */
    public int requestSelect(long hdUid, long themeId, int type){
        HashMap<String,Object> argsMap = new HashMap<>();
        argsMap.put("hdUid", hdUid);
        argsMap.put("themeId", themeId);
        argsMap.put("type", type);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong(S_KEY_THEME_ID, themeId);
            }
        };
        return mRPCClient.runPostHttps("/hd/theme/update/recommend/by/selected", argsMap, null,CommonRes.class, listener);
    }
    /**
     * Puts the audio id into the bundle as "item_id" for listeners; the reply is not cached.
     */
    public int requestHdAudioLikeStatus(final long audioId) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("audioId", audioId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("item_id", audioId);


            }
        };
        return mRPCClient.runGetHttps("/hd/audio/like/status/get", args, HDAudioLikeRes.class, listener, null);
    }

    /**
     * On success it sends the new like state to the device as collect status: 1 for like, 0 for
     * unlike. The bundle always carries the theme id as "album_id".
     */
    public int requestCollectTheme(final long themeId,final boolean like) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("themeId", themeId);
        args.put("like", like);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if(errorCode == 0){
                    // Uses the hdUid field, so the current device receives the change.
                    HdMgr.getInstance().sendCollectStatus(HdMgr.getInstance().hdUid, like?1:0);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("album_id", themeId);
            }
        };
        return mRPCClient.runPostHttps("/hd/theme/like", args, null,CommonRes.class, listener);
    }



    /**
     * Pages through themes of one type for the current device, 20 at a time, without caching.
     */
    public int requestHdListenChooseAlbum(int type,long startId,int startIndex,long listId) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("hdUid", getHdUid());
        params.put("type", type);
        params.put("startId", startId);
        params.put("startIndex", startIndex);
        params.put("listId", listId);
        params.put("count", 20);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/select/list/get/by/type",params, HDThemeListRes.class,listener, null);
    }

    /**
     * Formats a compact time as "HH:MM". Strings of 1 to 3 characters are left-padded with zeros
     * first. Example: "930" → "0930" → "09:30", "1230" → "12:30". An empty string or more than 4
     * characters gives "", and null throws on length().
     */
    public static String getShowPlayTime(String time) {
        String showTime = "";
        // Padding happens only for lengths 1 to 3, so the 4-character check below also rejects
        // longer input.
        if (time.length() < 4 && time.length() > 0) {
            int addsize = 4 - time.length();
            StringBuilder showS = new StringBuilder(time);
            StringBuilder add = new StringBuilder();
            for (int i = 0; i < addsize; i++) {
                add.append("0");
            }
            time = add.append(showS).toString();
        }
        try {
            // The characters are not checked to be digits; "ab" would become "00:ab".
            if (!TextUtils.isEmpty(time) && time.length() == 4) {
                showTime = time.substring(0, 2)
                        + ":" + time.substring(2);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return showTime;
    }

    /**
     * Stores share info under "<hdUid>_<bid>_s_key_bind_share_list" and saves the whole map. A uid
     * or bid of 0 or less, or null info, is ignored.
     */
    public void putShareInfoCache(long hdUid,long bid,HDShareInfo shareInfo) {
        if(hdUid <= 0 || bid <= 0)
            return;
        if(shareInfo == null)
            return;
        if(shareInfoCache == null || shareInfoCache.isEmpty()){
            shareInfoCache = readCache(S_KEY_BIND_SHARE_LIST, new TypeToken<HashMap<String,HDShareInfo>>() {
            }.getType());
        }
        if(shareInfoCache == null){
                shareInfoCache = new HashMap<>();
        }
        // Example: uid 42 and bid 9 give "42_9_s_key_bind_share_list".
        String hdUidStr = hdUid+"_"+bid+"_"+S_KEY_BIND_SHARE_LIST;
        shareInfoCache.put(hdUidStr, shareInfo);
        writeCache(S_KEY_BIND_SHARE_LIST, shareInfoCache);
    }

    /**
     * Looks up by the same composite key; returns null for ids of 0 or less, an empty map or no
     * entry.
     */
    public HDShareInfo getBindShareInfoCache(long hdUid,long bid) {
         if(hdUid <= 0 || bid <= 0){
             return null;
         }
        if(shareInfoCache == null || shareInfoCache.isEmpty()){
            shareInfoCache = readCache(S_KEY_BIND_SHARE_LIST, new TypeToken<Map<String,HDShareInfo>>() {
            }.getType());
        }
        if(shareInfoCache != null && !shareInfoCache.isEmpty()){
            String hdUidStr = hdUid+"_"+bid+"_"+S_KEY_BIND_SHARE_LIST;
             return  shareInfoCache.get(hdUidStr);
        }
        return null;
    }

    /**
     * Resolves uid and bid from the cached bind info for the device id; returns null when either
     * is missing.
     */
    public HDShareInfo getBindShareInfoCache(String deviceId) {
        HDBindInfo info = getBindDeviceCache(deviceId);
        if(info != null && info.getHdUid() != null && info.getBid() != null){
           return getBindShareInfoCache(info.getHdUid(),info.getBid());
        }
       return null;
    }

    /**
     * Sends no parameters and caches nothing; listeners read the version reply themselves.
     */
    public int checkHdMinAppVersion() {
        HashMap<String,Object> params = new HashMap<>();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/commons/check/app/hd/update",params,AppVersionRes.class,listener, null);
    }

    /**
     * The flag is kept in settingStore, so clearCache resets it to false.
     */
    public void putHdCurModeNotSupport(boolean flag) {
        putBoolean(KEY_HD_CUR_MODE_NOT_SUPPORT, flag);
    }

    public boolean getHdCurModeNotSupport() {
        return getBoolean(KEY_HD_CUR_MODE_NOT_SUPPORT, false);
    }

    /**
     * Builds the gestation song list from the card and stores it under the given id. Its cover is
     * the first audio's picture, or "" when there is none. A null card stores nothing.
     */
    public void putHdGestationList(long mBid,HDHomePreKnowledgeCard mPreknowledgeCard) {
        if (gestationLists == null) {
            gestationLists = new LongSparseArray<>();
        }
        long themeId = 0;
        List<BBMusicItem> musicItems = null;
        String cover = "";
        if (mPreknowledgeCard != null) {
            themeId = mPreknowledgeCard.getThemeId() == null ? 0 : mPreknowledgeCard.getThemeId();
            final String title = mPreknowledgeCard.getTitle();
            if (mPreknowledgeCard.getAudios() != null && !mPreknowledgeCard.getAudios().isEmpty() && mPreknowledgeCard.getAudios().get(0) != null ) {
                cover = mPreknowledgeCard.getAudios().get(0).getPicture();
            }
            // 17 matches the mode that checkGestationPlayMode accepts, as 13 matches
            // checkFestivalPlayMode in putHdFestivalList.
            musicItems = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(themeId, mPreknowledgeCard.getAudios(), cover, title, 17);
            gestationLists.put(mBid,musicItems);
        }
    }

    public List<BBMusicItem> getHdGestationList(long mBid) {
        if (gestationLists == null) {
            return null;
        }
        return gestationLists.get(mBid);
    }

    /**
     * Returns the memory list when it is non-empty. Otherwise it rebuilds the list from the first
     * type-7 card of the cached home page found under currentBid. Returns null for a negative id,
     * no card or a card that fails to parse.
     */
    public List<BBMusicItem> getGestationMusicList(long currentBid) {
        if(currentBid < 0){
            return null;
        }
        List<BBMusicItem> mGestationList = getHdGestationList(currentBid);
        if (mGestationList != null && !mGestationList.isEmpty()) {
            return mGestationList;
        }
        final HDHomePageRes res = getHdHomeResFromCache(currentBid);
        if (res != null) {
            HDHomePreKnowledgeCard preknowledgeCard = null;
            if (res.getCards() != null && !res.getCards().isEmpty()) {
                for (int i = 0; i < res.getCards().size(); i++) {
                    HDHomeCard card = res.getCards().get(i);
                    // Only the first type-7 card is used; a parse failure returns null instead of
                    // trying later cards.
                    if (card != null && card.getType() != null && card.getType() == 7) {
                        preknowledgeCard = GsonUtil.convertJsonToObj(card.getData(), HDHomePreKnowledgeCard.class);
                        if (preknowledgeCard == null) {
                            return null;
                        }
                        putHdGestationList(currentBid, preknowledgeCard);
                        return getHdGestationList(currentBid);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null until putHdFestivalList has stored a list for this id.
     */
    public List<BBMusicItem> getHdFestivalList(long mBid) {
        if (festivalLists == null) {
            return null;
        }
        return festivalLists.get(mBid);
    }

    /**
     * Same as putHdGestationList, but for the festival card.
     */
    public void putHdFestivalList(long mBid,HDHomeFestivalCard mFestivalCard) {
        if (festivalLists == null) {
            festivalLists = new LongSparseArray<>();
        }
        long themeId = 0;
        List<BBMusicItem> musicItems = null;
        String cover = "";
        if (mFestivalCard != null) {
            themeId = mFestivalCard.getThemeId() == null ? 0 : mFestivalCard.getThemeId();
            String title = mFestivalCard.getTitle();
            if (mFestivalCard.getAudios() != null && !mFestivalCard.getAudios().isEmpty() && mFestivalCard.getAudios().get(0) != null ) {
                cover = mFestivalCard.getAudios().get(0).getPicture();
            }
            // A null audio list is passed as it is; what the factory does with it is decided
            // there.
            musicItems = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(themeId, mFestivalCard.getAudios(), cover, title, 13);
            festivalLists.put(mBid,musicItems);
        }
    }

    /**
     * Same lookup as getGestationMusicList, but uses the first type-1 card.
     */
    public List<BBMusicItem> getFestivalMusicList(long currentBid) {
        if(currentBid < 0){
            return null;
        }
        List<BBMusicItem> mFestivalList = getHdFestivalList(currentBid);
        if (mFestivalList != null && !mFestivalList.isEmpty()) {
            return mFestivalList;
        }
        final HDHomePageRes res = getHdHomeResFromCache(currentBid);
        if (res != null) {
            HDHomeFestivalCard preknowledgeCard = null;
            if (res.getCards() != null && !res.getCards().isEmpty()) {
                for (int i = 0; i < res.getCards().size(); i++) {
                    HDHomeCard card = res.getCards().get(i);
                    // Only the first type-1 card is used.
                    if (card != null && card.getType() != null && card.getType() == 1) {
                        preknowledgeCard = GsonUtil.convertJsonToObj(card.getData(), HDHomeFestivalCard.class);
                        if (preknowledgeCard == null) {
                            return null;
                        }
                        putHdFestivalList(currentBid, preknowledgeCard);
                        return getHdFestivalList(currentBid);
                    }
                }
            }
        }
        return null;
    }



    /**
     * 设置小伴音量
     */
    public int sendSetVoice(long hdUid,int value) {
        AISPlayCyclePushData cyclePushData = new AISPlayCyclePushData();
        cyclePushData.setType(2);
        cyclePushData.setValue(value);

        String content = GsonUtil.createGsonWithoutFormat().toJson(cyclePushData);
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(20);
        message.setContent(content);
        return sendAISMqttMsg(hdUid, 1, message);
    }

    /**
     * Tells the device whether the current item is collected: value 1 for liked, 0 for not liked.
     */
    public int sendCollectStatus(long hdUid, int value) {
        AISPlayCyclePushData cyclePushData = new AISPlayCyclePushData();
        cyclePushData.setType(3);
        cyclePushData.setValue(value);

        String content = GsonUtil.createGsonWithoutFormat().toJson(cyclePushData);
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(20);
        message.setContent(content);
        return sendAISMqttMsg(hdUid, 1, message);
    }

    /**
     * Returns the live map, so callers see entries as sends keep adding them.
     */
    public ConcurrentHashMap<Long, Long> getRequestStartTimeLogList() {
        return requestStartTimes;
    }

    public ConcurrentHashMap<Long, Long> getRequestTimeoutLogList() {
        return requestTimeouts;
    }

    /**
     * Pages the favourite list in ascending update time, 20 at a time, starting after updateTime
     * when positive. Each liked audio is updated or inserted in the database for mBid, and each
     * unliked one is removed. A page shorter than 20, or one without a list, reloads favAudios
     * from the database.
     */
    public int requestFavAudios(long updateTime) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("count",20);
        params.put("sort", "ASC");
        if(updateTime > 0)
            params.put("updateTime", updateTime);
        params.put("hdUid",getHdUid());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0) {
                    HDAudioLikeListRes res = (HDAudioLikeListRes) response;
                    long maxUpdated = 0;
                    // The reply's update time becomes both the new cursor and the like time
                    // written to each row.
                    if (res.getUpdateTime() != null) {
                        maxUpdated = res.getUpdateTime();
                        setFavAudiosUpdateTime(maxUpdated);
                    }
                    if (res.getList() != null) {
                        for (HDAudioFull audio : res.getList()) {
                            if (audio == null || audio.getAid() == null) {
                                continue;
                            }
                            // Updating first and inserting only when no row changed keeps one row
                            // per audio id.
                            if (audio.getLiked() != null && audio.getLiked()) {
                                int count = HdFavAudioFullDao.Instance().updateAudio(mBid, audio, audio.getAid(),maxUpdated);
                                if (count <= 0) {
                                    HdFavAudioFullDao.Instance().insertAudio(mBid, audio, maxUpdated);
                                }
                            } else {
                                HdFavAudioFullDao.Instance().removeAudio(mBid, audio.getAid());
                            }
                        }
                        // A short page is taken as the last one, so the in-memory list is rebuilt
                        // only once paging ends.
                        if(res.getList().size()<20){
                            favAudios = null;
                            getFavAudios();
                        }
                    } else {
                        favAudios = null;
                        getFavAudios();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response,
                                      Bundle bundle) {
                bundle.putInt("count", 20);
            }
        };
        return mRPCClient.runGetHttps("/hd/audio/like/list", params, HDAudioLikeListRes.class, listener, null);
    }

    /**
     * Likes an audio; error 12001 is handled like success. onResponse writes the audio to the
     * database with the current time and tells the device it is collected. afterResponse puts it
     * at the front of favAudios unless already there.
     */
    public int requestAddFavoriteAudio(final int audioId) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("audioId", audioId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // The audio must have an aid; without one, neither the database nor the device is
                // updated.
                if (errorCode == 0 || errorCode == 12001) {
                    HDAudioFullRes res = (HDAudioFullRes) response;
                    if (res != null) {
                        if (res.getHdAudioFull() == null || res.getHdAudioFull().getAid() == null) {
                            return;
                        }
                        HDAudioFull audio = res.getHdAudioFull();
                        long likeTime = System.currentTimeMillis();
                        // Update first, insert when no row changed, so a repeat like refreshes the
                        // row instead of duplicating it.
                        int count = HdFavAudioFullDao.Instance().updateAudio(mBid, audio, audio.getAid(), likeTime);
                        if (count <= 0) {
                            HdFavAudioFullDao.Instance().insertAudio(mBid, audio, likeTime);
                        }

                        HdMgr.getInstance().sendCollectStatus(HdMgr.getInstance().hdUid, 1);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response,
                                      Bundle bundle) {
                // favAudios is loaded from the database first if needed, so the duplicate check
                // sees stored rows.
                if (errorCode == 0 || errorCode == 12001) {
                    if (favAudios == null) {
                        favAudios = HdFavAudioFullDao.Instance().queryFavAudiosBySortTime(mBid);
                    }
                    if (favAudios == null) {
                        favAudios = new ArrayList<>();
                    }
                    boolean find = false;
                    for (int i = 0; i < favAudios.size(); i++) {
                        HDAudioFull audio = favAudios.get(i);
                        if (audio != null && audio.getAid() != null && audio.getAid() == audioId) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        HDAudioFullRes res = (HDAudioFullRes) response;
                        if (res != null && res.getHdAudioFull() != null) {
                            HDAudioFull audio = res.getHdAudioFull();
                            // Index 0 keeps the list newest first, matching the query's sort by
                            // time.
                            favAudios.add(0, audio);
                        }
                    }
                }
                bundle.putInt("item_id", audioId);
                bundle.putInt("type", 1);
            }
        };
        return mRPCClient.runPostHttps("/hd/audio/do/like", params, null,HDAudioFullRes.class, listener);
    }

    /**
     * Unlikes an audio; error 12002 is handled like success. It deletes the database row, tells
     * the device it is no longer collected, and removes the first matching entry from favAudios
     * after setting its liked flag to false.
     */
    public int requestRemoveFavoriteAudio(final int audioId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("audioId", audioId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // The database row is removed even though the reply body is not read.
                if (errorCode == 0 || errorCode == 12002) {
                    HdFavAudioFullDao.Instance().removeAudio(mBid, audioId);
                    HdMgr.getInstance().sendCollectStatus(HdMgr.getInstance().hdUid, 0);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response,
                                      Bundle bundle) {
                // If favAudios is null, only the database changes; the next getFavAudios reloads
                // from it.
                if (errorCode == 0 || errorCode == 12002) {
                    if (favAudios != null) {
                        for (int i = 0; i < favAudios.size(); i++) {
                            HDAudioFull audio = favAudios.get(i);
                            if (audio != null && audio.getAid() != null && audio.getAid() == audioId) {
                                audio.setLiked(false);
                                favAudios.remove(i);
                                break;
                            }
                        }
                    }
                }
                bundle.putInt("item_id", audioId);
                bundle.putInt("type", 1);
            }
        };
        return mRPCClient.runPostHttps("/hd/audio/do/unlike", params, null,HDAudioFullRes.class, listener);
    }


    /**
     * Loads from the database for the current mBid only while the field is null; later changes to
     * mBid do not reload it.
     */
    public List<HDAudioFull> getFavAudios() {
        if (favAudios == null) {
            favAudios = HdFavAudioFullDao.Instance().queryFavAudiosBySortTime(mBid);
        }
        return favAudios;
    }

    /**
     * Stored per baby, e.g. mBid 5 gives the key "5_fav_audios_update_time_new".
     */
    public void setFavAudiosUpdateTime(long time) {
        String key = String.valueOf(mBid);
        settingStore.edit().putLong(joinKey(key, S_KEY_FAV_AUDIOS_UPDATE_TIME_NEW), time).apply();
    }

    public long getFavAudiosUpdateTime() {
        String key = String.valueOf(mBid);
        return settingStore.getLong(joinKey(key, S_KEY_FAV_AUDIOS_UPDATE_TIME_NEW), 0L);
    }

    /**
     * Joins with "_", putting the id first.
     */
    private String joinKey(String uid, String key) {
        return uid + "_" + key;
    }
    /**
     * -1 means not loaded. The getter reloads from the store while the value is 0 or less.
     */
    private int aiStoryWaitTime = -1;
    public void setAiStoryWRWaitTime(int waitTime) {
        aiStoryWaitTime = waitTime;
        settingStore.edit().putInt("ble_write_read_wait_time",waitTime).apply();
    }

    /**
     * Returns -1 when nothing is stored.
     */
    public int getAiStoryWRWaitTime() {
        if(aiStoryWaitTime <= 0)
             aiStoryWaitTime = settingStore.getInt("ble_write_read_wait_time",-1);
        return aiStoryWaitTime;
    }

    /**
     * Reads the version code from the cached status. A missing or unparsable code counts as -1
     * before HDVersionMgr compares it with 116.
     */
    public boolean checkHdSupportSilentBoot(long hdUid) {
        AISDeviceStatusRespData status = getAisDeviceStatusCache(hdUid);
        int versionCode = -1;
        if(status != null && !TextUtils.isEmpty(status.getVersioncode())){
            try{
                versionCode = Integer.valueOf(status.getVersioncode());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The threshold is compared by HDVersionMgr; this method only supplies the parsed code.
        return HDVersionMgr.checkNewVersion(versionCode,116);
    }

    /**
     * Same as checkHdSupportSilentBoot, but compared with 200.
     */
    public boolean checkHdSupportProgress(long hdUid) {
        AISDeviceStatusRespData status = getAisDeviceStatusCache(hdUid);
        int versionCode = -1;
        if(status != null && !TextUtils.isEmpty(status.getVersioncode())){
            try{
                versionCode = Integer.valueOf(status.getVersioncode());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return HDVersionMgr.checkNewVersion(versionCode,200);
    }

    //获取小伴实时播放信息
    public int sendGetAiPlayInfo(long hdUid) {
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(1);
        return sendAISMqttMsg(hdUid, 1, message);
    }

    //设置播放进度
    public int sendSetAiPlayProgress(long hdUid, String content) {
        AISBaseMsg message = new AISBaseMsg();
        message.setMsgType(21);
        message.setContent(content);
        return sendAISMqttMsg(hdUid, 1, message);
    }
    /**
     * Lyric replies in memory only, keyed by lrcCacheKey; set to null by clearCache and recreated
     * on the next fetch.
     */
    private Map<String, HDAudioFullRes> lrcResCache = new HashMap<>();
    private  List<HDAudioFull> favAudios;

    /**
     * Example: id 12 with secret "s" gives "s_key_lrc_res_12_s".
     */
    private String lrcCacheKey(int id,String secret) {
        return S_KEY_LRC_RES + id +"_" + secret;
    }

    /**
     * Returns null until checkLrcUrl has succeeded for this id and secret, and after clearCache.
     */
    public HDAudioFullRes getHdAudioLrcRes(int id,String secret) {
        if(lrcResCache != null){
           return lrcResCache.get(lrcCacheKey(id,secret));
        }
        return null;
    }

    /**
     * On success, caches the lyric reply under its id and secret; failures leave any old entry.
     */
    public int checkLrcUrl(final int id,final String secret) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("id",id);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if(errorCode == 0){
                    if(lrcResCache == null){
                        lrcResCache = new HashMap<>();
                    }
                    lrcResCache.put(lrcCacheKey(id,secret),(HDAudioFullRes)response);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/hd/audio/lrc/get/by/id",params,HDAudioFullRes.class,listener, null);
    }


    /**
     * Sends a play mode command with mode 8 to end the sleep light mode.
     */
    public int sendCloseSleepLightMode(long hdUid) {
        AISPlayModePushData playModePushData = new AISPlayModePushData();
        playModePushData.setPlayMode(8);
        String content = GsonUtil.createGsonWithoutFormat().toJson(playModePushData);
        return HdMgr.getInstance().sendSetAisPlayMode(hdUid,content);
    }

    /**
     * An empty key returns 0 and sends nothing; the result is not cached.
     */
    public int requestHdSearch(CharSequence key) {
        SearchKey searchKey = new SearchKey();
        if(TextUtils.isEmpty(key)){
            return 0;
        }
        searchKey.setKey(key.toString());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/hd/search/theme/audio/list", null, searchKey, HDCommonRes.class, listener);
    }

    /**
     * Pages theme search results 20 at a time; loadMore comes back in the bundle so listeners can
     * append instead of replacing.
     */
    public int requestHdSearchTheme(CharSequence key,int startIndex,long startId,long listId,final boolean loadMore) {
        SearchKey searchKey = new SearchKey();
        if(TextUtils.isEmpty(key)){
            return 0;
        }
        searchKey.setKey(key.toString());
        searchKey.setStartIndex(startIndex);
        searchKey.setStartId(startId);
        searchKey.setListId(listId);
        searchKey.setCount(20);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putBoolean(EXTRA_LOAD_MORE,loadMore);
            }
        };
        return mRPCClient.runPostHttps("/hd/search/theme/list", null, searchKey,HDCommonRes.class, listener);
    }

    /**
     * Same paging as theme search, but for audios.
     */
    public int requestHdSearchAudio(CharSequence key,int startIndex,long startId,long listId,final boolean loadMore) {
        SearchKey searchKey = new SearchKey();
        if(TextUtils.isEmpty(key)){
            return 0;
        }
        searchKey.setKey(key.toString());
        searchKey.setStartIndex(startIndex);
        searchKey.setStartId(startId);
        searchKey.setListId(listId);
        searchKey.setCount(20);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putBoolean(EXTRA_LOAD_MORE,loadMore);
            }
        };
        return mRPCClient.runPostHttps("/hd/search/audio/list", null, searchKey,HDCommonRes.class, listener);
    }



    /**
     * Returns null when nothing is stored or parsing fails, rather than an empty list.
     */
    public List<String> getRecentData() {
        String jsonData = settingStore.getString(S_KEY_HD_SEARCH_RECENT, null);
        ArrayList<String> data = null;
        if (jsonData != null) {
            try {
                data = GsonUtil.createGson().fromJson(jsonData, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        return data;
    }

    /**
     * Puts key at the front of the recent-search list, newest first, keeping at most 20 entries.
     * The last entry is dropped before the duplicate is removed. Example: 20 entries that contain
     * key become 19 after the drop, then 18 after the removal, then 19 with key at the front.
     */
    public void addRecentData(CharSequence key) {
        List<String> recentDatas = new ArrayList<>();
        String jsonData = settingStore.getString(S_KEY_HD_SEARCH_RECENT, null);

        SharedPreferences.Editor editor = settingStore.edit();
        if (jsonData != null) {
            try {
                recentDatas = GsonUtil.createGson().fromJson(jsonData, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only an exactly full list is trimmed, and only by one entry.
            if (recentDatas.size() == 20) {
                recentDatas.remove(recentDatas.size() - 1);
            }
        }
        // Only the first duplicate is removed.
        for (int i = 0; i < recentDatas.size(); i++) {
            String data = recentDatas.get(i);
            if (key.toString().equals(data)) {
                recentDatas.remove(i);
                break;
            }
        }
        // A null key would throw on toString() before this point.
        recentDatas.add(0, key.toString());

        try {
            editor.putString(S_KEY_HD_SEARCH_RECENT, GsonUtil.createGson().toJson(recentDatas));
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the first entry equal to key and saves the rest; a missing key just saves the list
     * unchanged.
     */
    public void deleteRecentDataItem(CharSequence key) {
        List<String> recentDatas = new ArrayList<>();
        String jsonData = settingStore.getString(S_KEY_HD_SEARCH_RECENT, null);

        SharedPreferences.Editor editor = settingStore.edit();
        if (jsonData != null) {
            try {
                recentDatas = GsonUtil.createGson().fromJson(jsonData, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < recentDatas.size(); i++) {
            String data = recentDatas.get(i);
            if (key.toString().equals(data)) {
                recentDatas.remove(i);
                break;
            }
        }
        try {
            editor.putString(S_KEY_HD_SEARCH_RECENT, GsonUtil.createGson().toJson(recentDatas));
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the whole list rather than writing an empty one.
     */
    public void deleteRecentData() {
        SharedPreferences.Editor editor = settingStore.edit();
        editor.remove(S_KEY_HD_SEARCH_RECENT).apply();
    }


    /**
     * Fetches the audios of an album. With save true, it fills each item's missing picture, album
     * id and album name with the values passed in, then records the request time for this album.
     * Without save, nothing is recorded.
     */
    public int requestTreasuryAudios(final int albumId,final String picture,final String albumName,final boolean save) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("albumId",albumId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if(errorCode == 0){
                    HDLibAudioListRes res = (HDLibAudioListRes)response;
                    if(res == null)
                        return;
                    List<HDLibAudio> list = res.getList();
                    // The changes are made on the reply's own items, so later readers of this
                    // reply see the filled fields.
                    if(save) {
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                HDLibAudio item = list.get(i);
                                if (item != null) {
                                    if (TextUtils.isEmpty(item.getPicture()))
                                        item.setPicture(picture);
                                    if (item.getAlbumId() == null)
                                        item.setAlbumId(albumId);
                                    if (TextUtils.isEmpty(item.getAlbumName()))
                                        item.setAlbumName(albumName);

                                }
                            }
                        }
                        // The time is saved per album id, and only after a successful reply.
                        DWApiCacheConfig.saveLastRequestStamp("/lib/audio/get", albumId);
                    }

                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putInt("album_id",albumId);
            }
        };
        return mRPCClient.runGetHttps("/lib/audio/get",params,HDLibAudioListRes.class,listener, null);

    }

    /**
     * Maps a lyric URL to a file in the lyrics cache dir named after the URL's MD5 with ".lrc"
     * appended. An empty URL gives "".
     */
    public String getLrcLocalPath(String url) {
        if(TextUtils.isEmpty(url))
            return "";
        try {
            // If MD5 is unavailable the exception is swallowed and the raw URL becomes the file
            // name.
            url = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
        }
        String path = FileConfig.getLyricsCacheDir() + File.separator + url + ".lrc";
        return path;
    }

    /**
     * Fetches the home page. On success it caches the reply in memory and in the store, and caches
     * its share info when the device has a known bid. From the first type-10 card with a theme
     * item and a theme type, it records the request time and caches that tab. The reply is read
     * without a null check.
     */
    public int requestHdHomeData(final long hdUid,int lastClickThemeType) {
        HashMap<String,Object> params = new HashMap<>();
        if(hdUid > 0)
        params.put("hdUid", hdUid);
        // A negative value means no theme type was clicked, and cid is then omitted.
        if(lastClickThemeType >= 0)
            params.put("cid",lastClickThemeType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

                if(errorCode == 0){
                    HDHomePageRes res = (HDHomePageRes)response;
                    putHomePageData(hdUid,res);
                    putHomePageDataInSp(hdUid,res);
                    // The bid comes from the bound-device cache, since the home reply carries
                    // none.
                    if(res.getShareInfo() != null){
                        HDBindInfo info = getBindDeviceCacheByHdUid(hdUid);
                        if(info != null && info.getBid() != null){
                            putShareInfoCache(hdUid,info.getBid(),res.getShareInfo());
                        }
                    }
                    //存储主题快读区数据
                    if (CollectionUtils.notEmpty(res.getCards())) {
                        List<HDHomeCard> cards = res.getCards();
                        for (int i = 0; i < cards.size(); i++) {
                            HDHomeCard card = cards.get(i);
                            // getType() is unboxed in this comparison.
                            if (card != null && card.getType() == 10) {
                                String data = card.getData();
                                if (!TextUtils.isEmpty(data)) {
                                    try {
                                        HDHomeThemeTypeCard typeCard = GsonUtil.createGson().fromJson(data, HDHomeThemeTypeCard.class);
                                        if(typeCard != null ){
                                            if(typeCard.getThemeItem() != null) {
                                                HDHomeThemeItem hdHomeThemeItem = typeCard.getThemeItem();
                                                if(hdHomeThemeItem != null && hdHomeThemeItem.getThemeType() != null) {
                                                    DWApiCacheConfig.saveLastRequestStamp("/hd/theme/type/home/get/v2", hdHomeThemeItem.getThemeType() + "_" + hdUid);
                                                    setHdThemeTypeHomeDataToCache(hdHomeThemeItem.getThemeType(),hdUid,hdHomeThemeItem);
                                                    // This return leaves the listener, so later cards
                                                    // are not examined after the first tab is cached.
                                                    return;
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        return mRPCClient.runGetHttps("/hd/home/page/get/v2", params, HDHomePageRes.class,listener, null);
    }

    /**
     * Pages one theme type. On a successful refresh it records the request time and caches the
     * first page as the tab data for this type. Both use the hdUid field instead of the parameter,
     * so they land under the current device. The refresh flag is always put into the bundle.
     */
    public int requestHdTypeData(final long hdUid,final int type,long startId,int startIndex,long listId,final boolean refresh) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("hdUid", hdUid);
        params.put("type",type);
        params.put("startId",startId);
        params.put("startIndex",startIndex);
        params.put("listId",listId);
        // Requests 21 items per page, while other list calls in this class use 20.
        params.put("count",21);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if(errorCode == 0){
                    if(refresh){
                        // The key joins type and the current uid, e.g. type 3 with uid 42 gives
                        // "3_42".
                        DWApiCacheConfig.saveLastRequestStamp("/hd/theme/type/home/get/v2",type+"_" +HdMgr.this.hdUid);
                        HDCommonRes res = (HDCommonRes)response;
                        if(res != null){
                           HDHomeThemeItem  hdHomeThemeItem = res.getModel(HDHomeThemeItem.class);
                           if( hdHomeThemeItem != null)
                            setHdThemeTypeHomeDataToCache(type,HdMgr.this.hdUid,hdHomeThemeItem);
                        }
                    }
                }
                bundle.putBoolean("refresh",refresh);
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/type/home/get/v2", params, HDCommonRes.class,listener, null);
    }
    /**
     * Pages the current device's liked themes. A successful refresh records the request time and
     * caches the first page through putThemeLikeDetail, both keyed by the hdUid field.
     */
    public int requestHdCollectData(long startId,int startIndex,long listId,final boolean refresh) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("startId",startId);
        params.put("startIndex",startIndex);
        params.put("listId",listId);
        params.put("count",20);
        params.put("hdUid",getHdUid());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if(errorCode == 0){
                    if(refresh){
                        // hdUid here is the field, since the method has no parameter of that name.
                        DWApiCacheConfig.saveLastRequestStamp("/hd/theme/like/list/get", hdUid);
                        HDCommonRes res = (HDCommonRes)response;
                        if(res != null){
                            HDThemeLikeDetail themeLikeDetail = res.getModel(HDThemeLikeDetail.class);
                            if(themeLikeDetail != null)
                                putThemeLikeDetail(hdUid,themeLikeDetail);
                        }
                    }
                }
                bundle.putBoolean("refresh",refresh);
            }
        };
        return mRPCClient.runGetHttps("/hd/theme/like/list/get", params, HDCommonRes.class,listener, null);
    }

    /**
     * Fetches the daily listen groups for a device. On success it records the request time, and
     * stores the groups in memory when there are any.
     */
    public int requestHdDailyListenData(final long hdUid) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {

                if(errorCode == 0){
                    // The request time is recorded even when the list that follows is empty.
                    DWApiCacheConfig.saveLastRequestStamp("/hd/home/daily/listen/list/get", hdUid);
                    final HDHomeDailyListenRes res = (HDHomeDailyListenRes)response;
                    if(res == null ||  res.getDataList() == null || res.getDataList().isEmpty())
                        return;
                    List<HDHomeDailyListenListItem> dailyListenLists = res.getDataList();
                    setHdDailyItemListen(hdUid,dailyListenLists);
                }
            }
        };
        return mRPCClient.runGetHttps("/hd/home/daily/listen/list/get", params, HDHomeDailyListenRes.class,listener, null);
    }


    /**
     * Sends the habit choice as the body with the uid as query; nothing is cached.
     */
    public int requestHabitSelect(long hdUid,HDHabitSetReq habitSetReq) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("hdUid", hdUid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/hd/habit/set", params, habitSetReq,CommonRes.class,listener, null);
    }
    /**
     * Memory cache only; a null reply is ignored.
     */
    public void putHomePageData(long hdUid, final HDHomePageRes res) {
        if(res == null)
            return;
        if(homePageMap == null){
            homePageMap = new HashMap<>();
        }
        homePageMap.put(hdUid,res);
    }

    /**
     * Checks memory first, then the per-uid store entry, and copies a stored reply back into
     * memory.
     */
    public HDHomePageRes getHomePageData(long hdUid) {
        HDHomePageRes homePageRes = null;
        if(homePageMap != null){
            homePageRes = homePageMap.get(hdUid);
        }
        if(homePageRes == null){
            homePageRes = getHomePageDataFromSp(hdUid);
            if(homePageRes != null){
                putHomePageData(hdUid,homePageRes);
            }
        }
        return homePageRes;
    }

    /**
     * Saved under "hdUid_<uid>_/hd/home/page/get/v2", one entry per device.
     */
    public void putHomePageDataInSp(long hdUid, final HDHomePageRes res) {
        if(res == null)
            return;
        writeCache("hdUid_"+hdUid+"_/hd/home/page/get/v2",res);
    }

    public HDHomePageRes getHomePageDataFromSp(long hdUid ) {
         // Reads the key that putHomePageDataInSp writes.
         return (HDHomePageRes)readCache("hdUid_"+hdUid+"_/hd/home/page/get/v2",HDHomePageRes.class);
    }

    /**
     * Key example: uid 42 and type 3 give "hdUid_42_type_3"; returns null when nothing was cached.
     */
    public HDHomeThemeItem getHdHomeTabDataFromCache(long uid,int cType) {
        String key = "hdUid_"+uid+"_type_"+cType;
        if(homeTabCache != null){
            try{
                return homeTabCache.get(key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Overwrites the tab for that uid and type; memory only, cleared by clearHdHomeTabDataCache
     * and clearCache.
     */
    public void setHdThemeTypeHomeDataToCache(final int type,long uid,final HDHomeThemeItem item) {
        String key = "hdUid_"+uid+"_type_"+String.valueOf(type);
        if(homeTabCache == null){
            homeTabCache = new HashMap<>();
        }
        homeTabCache.put(key,item);
    }

    /**
     * Empties the map but keeps it allocated.
     */
    public void clearHdHomeTabDataCache(){
        if(homeTabCache != null)
            homeTabCache.clear();
    }
    /**
     * Key example: uid 42 and mBid 9 give "42_9_/hd/theme/like/list/get".
     */
    private void putThemeLikeDetail(long hdUid,HDThemeLikeDetail themeLikeDetail){
        if(themeLikeCache == null){
            themeLikeCache = new HashMap<>();
        }
        String key = hdUid+"_"+mBid+"_/hd/theme/like/list/get";
        themeLikeCache.put(key, themeLikeDetail);
    }

    /**
     * Builds the key from the id passed in and the current mBid. It finds an entry only when that
     * id matches the uid used when the entry was stored.
     */
    public HDThemeLikeDetail getHdThemeTypeCollectToCache(final long themeLikeId) {
        String key = themeLikeId+"_"+mBid+"_/hd/theme/like/list/get";
        if(themeLikeCache != null){
            try{
                return themeLikeCache.get(key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Replaces the groups for this uid; memory only.
     */
    public void setHdDailyItemListen(long hdUid, List<HDHomeDailyListenListItem> listItem){
        if(dailyListenLists == null){
            dailyListenLists = new LongSparseArray<>();
        }
        dailyListenLists.put(hdUid,listItem);
    }

    public List<HDHomeDailyListenListItem> getHdDailyListenItemList(long hdUid) {
        if(dailyListenLists != null){
            return dailyListenLists.get(hdUid);
        }
        return null;
    }

    /**
     * Drops only this device's groups.
     */
    public void clearHdDailyListenItemList(long hdUid) {
        if(dailyListenLists != null){
            dailyListenLists.remove(hdUid);
        }
    }

    /**
     * Returns the first listen item of the first group that has any, or null when no groups are
     * cached.
     */
    public HDHomeDailyListenItem getHdDailyListenItem(final long hdUid) {
        List<HDHomeDailyListenListItem> items = getHdDailyListenItemList(hdUid);
        HDHomeDailyListenItem item = null;
        if (items == null || items.isEmpty()) {
            return null;
        }
        for(int i=0;i<items.size();i++){
            HDHomeDailyListenListItem item1 = items.get(i);
            if(item1 != null &&item1.getHdHomeDailyListenItem() != null && !item1.getHdHomeDailyListenItem().isEmpty()){
                item = item1.getHdHomeDailyListenItem().get(0);
                break;
            }
        }
        return item;
    }
    /**
     * Collects the items of every type-2 group in order and converts them to one music list.
     * Returns null for a negative uid or no cached groups.
     */
    public List<BBMusicItem> getDailyListenItemSongsList(long hdUid) {
        if(hdUid < 0){
            return null;
        }
        List<HDHomeDailyListenListItem> items = getHdDailyListenItemList(hdUid);
        if(items == null || items.isEmpty()){
            return null;
        }
        List<HDHomeDailyListenItem> listenItemList = new ArrayList<>();
        for(int i=0;i<items.size();i++){
            HDHomeDailyListenListItem item = items.get(i);
            // Groups of other types are skipped.
            if(item != null && item.getType() != null && item.getType() == 2 && item.getHdHomeDailyListenItem() != null){
                listenItemList.addAll(item.getHdHomeDailyListenItem());
            }
        }
        return toMusicItems(listenItemList);
    }

    /**
     * Finds the first item in groups of the given type whose theme id matches and which contains
     * audio aid, and converts that whole item into a music list. Returns null when nothing
     * matches.
     */
    public List<BBMusicItem> getDailyListenListFromType(long hdUid,int type,long aid,long themeId){
        if(hdUid < 0){
            return null;
        }
        List<HDHomeDailyListenListItem> items = getHdDailyListenItemList(hdUid);
        if(items == null || items.isEmpty()){
            return null;
        }
        for(int i=0;i<items.size();i++){
            HDHomeDailyListenListItem itemList = items.get(i);
            if(itemList != null && itemList.getType() != null && itemList.getType() == type){
                List<HDHomeDailyListenItem> item = itemList.getHdHomeDailyListenItem();
                if(item != null && !item.isEmpty()){
                    for(HDHomeDailyListenItem songItem : item){
                        if(songItem != null && songItem.getThemeId() != null && songItem.getThemeId() == themeId){
                            List<HDAudioFull> audioFullList = songItem.getAudios();
                            if(audioFullList == null || audioFullList.isEmpty()){
                                continue;
                            }
                            for(HDAudioFull audioFull : audioFullList){
                                if(audioFull != null && audioFull.getAid() != null && audioFull.getAid() == aid){
                                    return HDMusicItemFactory.generateBBMusicItemListWithAlbum(songItem, 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    public boolean isHdHomeRequestList() {
        return hdHomeRequesting;
    }

    public void setHdHomeRequestList(boolean requestList) {
        hdHomeRequesting = requestList;
    }

    /**
     * True only when the cached status has a version code that parses to 200 or more; a missing or
     * unparsable code gives false.
     */
    public boolean checkSupportOnlyModePlay(long hdUid) {
        AISDeviceStatusRespData status = getAisDeviceStatusCache(hdUid);
        int versionCode = -1;
        if(status != null && !TextUtils.isEmpty(status.getVersioncode())){
            try{
                versionCode = Integer.parseInt(status.getVersioncode());
                return versionCode >= 200;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Defaults to true, so the tip shows until setNeedLrcTip(false) is stored.
     */
    public boolean isNeedLrcTip() {
        return settingStore.getBoolean("lrc_prompt", true);
    }

    public void setNeedLrcTip(boolean tip) {
        SharedPreferences.Editor edit = settingStore.edit();
        edit.putBoolean("lrc_prompt", tip);
        edit.apply();
    }


    /**
     * True only for mode 3 with sub mode -1 or 3.
     */
    public boolean checkCollectPlayMode(int mode,int subMode){
        return (subMode == -1 && mode == 3) || (subMode == 3 && mode == 3);
    }

    /**
     * True for mode 1 with any sub mode, or mode 2 with sub mode 1 or 6.
     */
    public boolean checkDailyListenPlayMode(int mode,int subMode){
        return mode == 1 || ( mode == 2 && (subMode == 1 || subMode == 6));
    }

    /**
     * True for mode 13, or mode 2 with sub mode 4.
     */
    public boolean checkFestivalPlayMode(int mode,int subMode){
        return mode == 13 || ( mode == 2 && subMode == 4);
    }


    /**
     * True for mode 17, or mode 2 with sub mode 5.
     */
    public boolean checkGestationPlayMode(int mode,int subMode){
        return mode == 17 || ( mode == 2 && subMode == 5);
    }

    /**
     * True only for mode 2 with sub mode -1 or 2.
     */
    public boolean checkNormalPlayMode(int mode,int subMode){
        return (subMode == -1 && mode == 2) || (subMode == 2 && mode == 2);
    }

    /**
     * With sub mode -1 or 100, accepts modes 1, 13 and 17; otherwise mode 2 with sub mode 1, 6, 4
     * or 5. Example: mode 2 with sub 4 is true, mode 2 with sub -1 is false, and mode 13 with sub
     * 4 is false.
     */
    public boolean checkHdHomePlayMode(int mode,int subMode){
        if (subMode == -1 || subMode == 100) {
            return mode == 1 || mode == 13
                    || mode == 17;
        } else {
            return mode == 2 &&
                    (subMode == 1 || subMode == 6
                            || subMode == 4 || subMode == 5);
        }
    }
}
