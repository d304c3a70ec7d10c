/*
 * Collects the tips shown at the top of a baby's timeline and turns them into display items.
 * requestTimelineTip fetches tips from the server and passes each entry, by its type number, to
 * one of four helpers: 1 activity, 2 photo poster, 3 vlog, 4 BBStory. The helpers keep that data,
 * and the get methods later read it back through them. They filter it by time windows, close
 * records and first-show times, then build InviteItem or PPTItem objects. Close times and
 * first-show times live in an MMKV store created in init, so init must run before anything that
 * touches it. Special-day, vaccine and invite items are computed locally from baby data and string
 * resources.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BBStoryConfig;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.PhotoPosterDataRes;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.OverlayReportParam;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.dto.timelinetip.PhotoPosterThumbItem;
import com.dw.btime.dto.timelinetip.PhotoPosterV1Tip;
import com.dw.btime.dto.timelinetip.TimeLineTip;
import com.dw.btime.dto.timelinetip.TimeLineTipInfoV2;
import com.dw.btime.dto.timelinetip.TimeLineTipInfoV2Res;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.engine.timelinetip.ActivityTipHelper;
import com.dw.btime.engine.timelinetip.AuthoringVlogTipHelper;
import com.dw.btime.engine.timelinetip.BBStoryTipHelper;
import com.dw.btime.engine.timelinetip.PhotoPosterTipHelper;
import com.dw.btime.fd.struct.FdDataItem;
import com.dw.btime.overlay.OptOverlayMgr;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.ppt.PPTCarouselItem;
import com.dw.btime.ppt.PPTItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Network calls go through mRPCClient inherited from BaseMgr. The four helper fields and mmkvStore
 * stay null until init runs, which is why many accessors check the helper for null before
 * delegating.
 */
public class TimeLineTipMgr extends BaseMgr {
    private Context context;
    private BBStoryTipHelper bbStoryTipHelper;
    private ActivityTipHelper activityTipHelper;
    private PhotoPosterTipHelper photoPosterTipHelper;
    private AuthoringVlogTipHelper authoringVlogTipHelper;
    /**
     * Holds per-bid tip close times and the JSON map of first-show times for every tip type.
     * deleteAll clears every key in it.
     */
    private MMKV mmkvStore;
    /**
     * Bundle key under which requestPhotoPosterData puts the requested poster id into the response
     * data.
     */
    public static final String KEY_PPID = "key_ppid";
    /**
     * Kept as a field so that uninit can unregister the exact instance that init registered.
     */
    private BTMessageLooper.OnMessageListener messageListener;

    protected TimeLineTipMgr() {
        super("RPC-TimeLineTipMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        // A store with its own id, so these keys stay apart from other MMKV data in the app.
        mmkvStore = MMKV.mmkvWithID("TimeLineTipMgr");
        bbStoryTipHelper = new BBStoryTipHelper();
        activityTipHelper = new ActivityTipHelper();
        // Only the photo poster helper receives the context; the other helpers are built without
        // one.
        photoPosterTipHelper = new PhotoPosterTipHelper(this.context);
        authoringVlogTipHelper = new AuthoringVlogTipHelper();
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // 1001 is the same code that requestTimelineTip passes to downloadOptOverlay. A
                // message with it carries an OverlayReportParam, which is posted back to the
                // server through reportOverlayNeedAgain.
                if (msg.arg1 == 1001) {
                    // A message whose obj is not an OverlayReportParam throws a ClassCastException
                    // here. It is printed and dropped instead of reaching the looper.
                    try {
                        OverlayReportParam obj = (OverlayReportParam) msg.obj;
                        reportOverlayNeedAgain(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Must be paired with the unregisterReceiver call in uninit, using the same action string
        // and listener.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("report_msg_action", messageListener);
    }

    @Override
    public void uninit() {
        super.uninit();
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("report_msg_action", messageListener);
    }

    @Override
    public void initContext(Context context) {
        // Only swaps the stored context; the helpers and the MMKV store built in init are left as
        // they are.
        this.context = context;
    }

    public BBStoryTipHelper getBbStoryTipHelper() {
        return bbStoryTipHelper;
    }

    public PhotoPosterTipHelper getPhotoPosterTipHelper() {
        return photoPosterTipHelper;
    }

    /**
     * Returns null before init; otherwise returns whatever the BBStory helper holds for this bid.
     */
    public BBStoryTip getBBStoryTip(long bid) {
        if (null != bbStoryTipHelper) {
            return bbStoryTipHelper.getTip(bid);
        }
        return null;
    }

    public List<ActivityTip> getActivityTips(long bid) {
        if (null != activityTipHelper) {
            return activityTipHelper.getTips(bid);
        }
        return null;
    }

    public AuthoringVlogTip getAuthoringVlogTip(long bid) {
        if (null != authoringVlogTipHelper) {
            return authoringVlogTipHelper.getTip(bid);
        }
        return null;
    }

    public PhotoPosterV1Tip getPhotoPosterV1Tip(long bid) {
        if (null != photoPosterTipHelper) {
            return photoPosterTipHelper.getTip(bid);
        }
        return null;
    }

    /**
     * Type numbers follow the server dispatch in requestTimelineTip: 3 vlog, 4 BBStory, 1
     * activity. Type 2 and unknown types fall to default and delete nothing. The helpers are
     * called without a null check, so init must have run.
     */
    public void deleteTip(long bid, int type) {
        switch (type) {
            case 3:
                authoringVlogTipHelper.deleteTip(bid);
                break;
            case 4:
                bbStoryTipHelper.deleteTip(bid);
                break;
            case 1:
                activityTipHelper.deleteTips(bid);
                break;
            default:
                break;
        }
    }

    /**
     * Removes one activity tip by its id, whereas deleteTip with type 1 removes every activity tip
     * of the bid.
     */
    public void deleteActivityTip(long bid, long tipId) {
        if (null != activityTipHelper) {
            activityTipHelper.deleteTip(bid, tipId);
        }
    }

    /**
     * Resolves the current BBStory tip id for the bid. When there is no tip, or its id is not
     * positive, -1 is passed on, and the overload below ignores it, so nothing is stored.
     */
    public void setLastCloseBBStoryTipId(long bid) {
        long tipId = 0;
        BBStoryTip bbStoryTip = getBBStoryTip(bid);
        if (null != bbStoryTip) {
            tipId = bbStoryTip.getTipId();
        }
        setLastCloseBBStoryTipId(bid, (tipId > 0 ? tipId : -1));
    }

    /**
     * Only positive ids are recorded. getBBStory later compares this value with the current tip id
     * to hide a tip the user closed.
     */
    public void setLastCloseBBStoryTipId(long bid, long tipId) {
        if (tipId > 0) {
            bbStoryTipHelper.setLastCloseTipId(bid, tipId);
        }
    }

    /**
     * Only type 4 has a close record here. Writing -1 means no real positive tip id will match it
     * in getBBStory, so the tip can show again.
     */
    public void resetLastCloseTipId(long bid, int type) {
        if (type == 4) {
            bbStoryTipHelper.setLastCloseTipId(bid, -1);
        }
    }

    /**
     * The key is built per bid; for example, bid 12 gives "key_last_tip_close_time12".
     */
    public void setLastTipCloseTime(long bid, long time) {
        mmkvStore.putLong("key_last_tip_close_time" + bid, time);
    }

    /**
     * Returns 0 when no close time was ever stored for the bid.
     */
    public long getLastTipCloseTime(long bid) {
        return mmkvStore.getLong("key_last_tip_close_time" + bid, 0L);
    }

    /**
     * Drops only the helpers' in-memory data. deleteAll additionally clears their stored data and
     * the MMKV store.
     */
    public void deleteMemoryCache() {
        if (null != bbStoryTipHelper) {
            bbStoryTipHelper.deleteMemoryCache();
        }
        if (null != activityTipHelper) {
            activityTipHelper.deleteMemoryCache();
        }
        if (null != authoringVlogTipHelper) {
            authoringVlogTipHelper.deleteMemoryCache();
        }
        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.deleteMemoryCache();
        }
    }

    /**
     * Each helper is cleared only if it exists, so this is harmless before init. The MMKV clear
     * removes close times and the whole first-show map.
     */
    public void deleteAll() {
        if (null != bbStoryTipHelper) {
            bbStoryTipHelper.deleteAll();
        }
        if (null != activityTipHelper) {
            activityTipHelper.deleteAll();
        }
        if (null != authoringVlogTipHelper) {
            authoringVlogTipHelper.deleteAll();
        }
        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.deleteAll();
        }

        if (mmkvStore != null) {
            mmkvStore.edit().clear().apply();
        }
    }

    /**
     * Called from onResponse before the new tip list is parsed. Stale vlog and photo poster data
     * of this bid are therefore gone even when the server sends no entry of that type.
     */
    private void deleteLocalTips(long bid) {
        if (null != authoringVlogTipHelper) {
            authoringVlogTipHelper.deleteVLogDataOnSp(bid);
        }

        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.deleteLocalTip(bid);
        }
    }

    /**
     * Called at the start of afterResponse, before the helpers' afterResponseTipGet calls. The
     * BBStory helper is not included here.
     */
    private void clearCache(long bid) {
        if (null != authoringVlogTipHelper) {
            authoringVlogTipHelper.deleteCache(bid);
        }

        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.deleteCache(bid);
        }

        if (null != activityTipHelper) {
            activityTipHelper.deleteCache(bid);
        }
    }

    /**
     * Only vlog (3) and photo poster (2) keep a status. Any other type returns -1, and so does the
     * default branch.
     */
    public int getTipStatus(long bid, long tipId, int type) {
        int tipStatus = -1;
        switch (type) {
            case 3:
                tipStatus = authoringVlogTipHelper.getVLogStatus(bid, tipId);
                break;
            case 2:
                tipStatus = photoPosterTipHelper.getPPTStatus(bid, tipId);
                break;
            default:
                break;
        }
        return tipStatus;
    }

    /**
     * Mirror of getTipStatus for types 3 and 2; other types are ignored.
     */
    public void setTipStatus(long bid, int tipStatus, int type) {
        switch (type) {
            case 3:
                authoringVlogTipHelper.setVLogStatus(bid, tipStatus);
                break;
            case 2:
                photoPosterTipHelper.setPPtStatus(bid, tipStatus);
                break;
            default:
                break;
        }
    }

    public void putPPTSaveActId(long bid, long actId) {
        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.putPPTSaveActId(bid, actId);
        }
    }

    /**
     * Returns 0 when the helper does not exist yet.
     */
    public long getPPTSaveActId(long bid) {
        long actId = 0L;
        if (null != photoPosterTipHelper) {
            actId = photoPosterTipHelper.getPPTSaveActId(bid);
        }
        return actId;
    }

    public void putVlogSaveActId(long bid, long actId) {
        if (null != authoringVlogTipHelper) {
            authoringVlogTipHelper.putVLogSaveActId(bid, actId);
        }
    }

    /**
     * Returns 0 when the helper does not exist yet, matching getPPTSaveActId.
     */
    public long getVlogSaveActId(long bid) {
        if (null != authoringVlogTipHelper) {
            return authoringVlogTipHelper.getVLogSaveActId(bid);
        }
        return 0L;
    }

    /**
     * getPPTItem reads this time back through getPPTSaveTime to hide a saved poster after the end
     * of its save day.
     */
    public void putPPTSaveTime(long bid) {
        if (null != photoPosterTipHelper) {
            photoPosterTipHelper.putPPTSaveTime(bid);
        }
    }

    /**
     * The add methods record only the first show of a tip. A later call for the same bid, type and
     * id keeps the earlier time, which the expiry checks in the getters rely on.
     */
    public void addBBStoryTimelineTipShowTimeToMap(long bid, long tipId) {
        putTimelineTipShowTime(bid, tipId, "bbStory");
    }

    public void addVLogTimelineTipShowTimeToMap(long bid, long tipId) {
        putTimelineTipShowTime(bid, tipId, "vLog");
    }

    /**
     * Uses the stored poster's own pptId rather than a passed id. Nothing is recorded when there
     * is no tip or its pptId is null.
     */
    public void addPPTipShowTimeToMap(long bid) {
        if (null != photoPosterTipHelper) {
            PhotoPosterV1Tip tip = photoPosterTipHelper.getTip(bid);
            if (null != tip && tip.getPptId() != null) {
                putTimelineTipShowTime(bid, tip.getPptId(), "ppt");
            }
        }
    }

    public void addActivityTimelineTipShowTimeToMap(long bid, long tipId) {
        putTimelineTipShowTime(bid, tipId, "activity");
    }

    /**
     * The four getters return 0 when the tip was never shown, and callers treat 0 as "no expiry
     * yet".
     */
    public long getBBStoryTimelineTipShowTimeInMap(long bid, long tipId) {
        return getTimelineTipShowTime(bid, tipId, "bbStory");
    }

    public long getVLogTimelineTipShowTimeInMap(long bid, long tipId) {
        return getTimelineTipShowTime(bid, tipId, "vLog");
    }

    public long getPPTipShowTimeInMap(long bid, long tipId) {
        return getTimelineTipShowTime(bid, tipId, "ppt");
    }

    public long getActivityTimelineTipShowTimeInMap(long bid, long tipId) {
        return getTimelineTipShowTime(bid, tipId, "activity");
    }

    /**
     * All tip types share one JSON map stored under a single MMKV key. Entry keys combine bid,
     * type tag and tip id; for example, bid 12, type "vLog" and id 34 give "12_vLog_34". The value
     * is the first show time in milliseconds.
     */
    private void putTimelineTipShowTime(long bid, long tipId, String type) {
        Gson gson = GsonUtil.createGson();
        String key = String.format("%s_%s_%s", bid, type, tipId);
        String mapStr = mmkvStore.getString("key_timeline_tip_show_time_map", null);
        HashMap<String, Long> tipShowTimeMap = null;
        // If the stored JSON cannot be parsed, the map stays null and a fresh map is written
        // below. This replaces every earlier entry.
        if (!TextUtils.isEmpty(mapStr)) {
            try {
                tipShowTimeMap = gson.fromJson(mapStr, new TypeToken<HashMap<String, Long>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tipShowTimeMap == null) {
            tipShowTimeMap = new HashMap<>();
        }
        // An existing entry is never overwritten, so the map keeps the first show time. It only
        // grows, until deleteAll clears the store.
        if (!tipShowTimeMap.containsKey(key)) {
            tipShowTimeMap.put(key, System.currentTimeMillis());
            mapStr = gson.toJson(tipShowTimeMap);
            mmkvStore.edit().putString("key_timeline_tip_show_time_map", mapStr).apply();
        }
    }

    /**
     * Reads the same map and key format that putTimelineTipShowTime writes.
     */
    private long getTimelineTipShowTime(long bid, long tipId, String type) {
        Gson gson = GsonUtil.createGson();
        String key = String.format("%s_%s_%s", bid, type, tipId);
        String mapStr = mmkvStore.getString("key_timeline_tip_show_time_map", null);
        HashMap<String, Long> tipShowTimeMap = null;
        if (!TextUtils.isEmpty(mapStr)) {
            try {
                tipShowTimeMap = gson.fromJson(mapStr, new TypeToken<HashMap<String, Long>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when the map is missing or unreadable, or has no entry for this key.
        if (tipShowTimeMap != null && tipShowTimeMap.get(key) != null) {
            return tipShowTimeMap.get(key);
        } else {
            return 0L;
        }
    }


    /**
     * Plain holder for one timeline header row. state holds an InviteState constant, and subState
     * refines the BBStory case. Fields a builder does not set keep their Java defaults.
     */
    public static class InviteItem {
        public String title;
        public CharSequence des;
        public String inviteType;
        public String btnTitle;
        public String thumb;
        public int state;
        public String inviteTipId;
        public int priority;
        public int allowClose;
        public long tipInternalDuration;
        public String logTrackInfoV2;
        public List<AdTrackApi> adTrackApiList;
        public String tag;
        public int style;
        public int textColor = 0;
        public int drawableLeft = 0;
        public int durationType;
        public long duration;
        public PPTItem pptItem;

        public int subState;//子状态
        public List<FdDataItem> fdDataList;
        public long pathId;
        public long lastUploadTime;
        public int age;//年龄
        public String qbbUrl;
        public String uniqueKey;

        public String localMVShareTitleStr;
        public AuthoringVlogTip authoringVlogTip;
        public long fdDetectTime;
        public boolean isToday;
    }

    /**
     * Values for InviteItem.state and subState. The numbering skips 4.
     */
    public static class InviteState {
        public static final int TYPE_SPECAIL_DAY = 1;
        public static final int TYPE_VACCINE = 2;
        public static final int TYPE_INVITE = 3;
        public static final int TYPE_BABY_AGE = 5;
        public static final int TYPE_INVITE_HELP = 6;
        public static final int TYPE_ACTIVITY_TIP = 7;
        public static final int TYPE_UPLOAD_STATE = 8;//在家上传的动态显示的代码类型
        public static final int TYPE_BBSTORY = 9;
        public static final int TYPE_BBSTORY_NEW_YEAR = 10;
        public static final int TYPE_UPLOAD_SUCCESS = 11;//上传成功提示
        public static final int TYPE_UPLOAD_WAIT_FAIL_DOING = 12;//上传待完成，失败待完成的待好即
        public static final int TYPE_PREGNANT_CHANGE_MODE = 13; //准妈切换成了宝宝模式
        public static final int TYPE_OLD_BABY_TIP = 14; // 无法上传的老宝贝时间轴顶部tip
        public static final int TYPE_INVITE_FATHER = 15; // 没爸爸
        public static final int TYPE_INVITE_MOTHER = 16; // 没妈妈
        public static final int TYPE_PPT = 17; // 照片海报
        public static final int TYPE_WEBP = 18; // 有多个静态图片组成
        public static final int TYPE_VLOG = 19;
        public static final int TYPE_PREGNANT_TIP = 20;
        public static final int TYPE_GO_UPLOAD_TIP = 21; //去上传
    }

    /**
     * Returns the request id from runPostHttps. The device info goes as the request body, and bid,
     * version, API level, the overlay flag and an optional manufacturer go as parameters.
     */
    public int requestTimelineTip(long bid) {
        // 获取Timeline的Tip
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("version", BBStoryConfig.BBSTORY_SUPPORT_VERSION);
        params.put("androidApiLevel", Build.VERSION.SDK_INT);
        params.put("isNeedOverlay", true);
        // Only these four brands send a manufacture value; every other device sends no such key.
        if (DeviceInfoUtils.isHuawei()) {
            params.put("manufacture", "huawei");
        } else if (DeviceInfoUtils.isXiaomi()) {
            params.put("manufacture", "xiaomi");
        } else if (DeviceInfoUtils.isOppo()) {
            params.put("manufacture", "oppo");
        } else if (DeviceInfoUtils.isVivo()) {
            params.put("manufacture", "vivo");
        }
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());

        return mRPCClient.runPostHttps("/timeline/tip/info/and/overlay/get/v2", params,
                deviceInfo, TimeLineTipInfoV2Res.class, new CloudCommand.OnResponseListener() {
                    // Each call creates a new listener, so this flag belongs to a single request.
                    // afterResponse reads the value that onResponse set.
                    boolean bbStoryTipGot = false;

                    @Override
                    public void onResponse(int requestId, int errorCode, Object data) {
                        if (errorCode == 0) {
                            // Reset on every successful response, so a response without a type-4
                            // entry leaves BBStory data unconfirmed.
                            bbStoryTipGot = false;
                            // Runs before the loop, so local vlog and poster data are replaced by
                            // what this response carries.
                            deleteLocalTips(bid);
                            TimeLineTipInfoV2Res res = (TimeLineTipInfoV2Res) data;
                            if (null != res && null != res.getTipInfoV2List()) {
                                List<TimeLineTipInfoV2> tipInfoV2List = res.getTipInfoV2List();
                                for (int i = 0; i < tipInfoV2List.size(); i++) {
                                    TimeLineTipInfoV2 tipInfo = tipInfoV2List.get(i);
                                    if (null != tipInfo) {
                                        Long tipDuration = tipInfo.getTipDuration();
                                        int type = tipInfo.getType();
                                        // onResponse handles types 3, 2 and 4. Activity tips (1)
                                        // are handled only in afterResponse.
                                        switch (type) {
                                            case 3:
                                                if (authoringVlogTipHelper != null) {
                                                    authoringVlogTipHelper.onResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                }
                                                break;
                                            case 2:
                                                if (photoPosterTipHelper != null) {
                                                    photoPosterTipHelper.onResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                }
                                                break;
                                            case 4:
                                                if (null != bbStoryTipHelper) {
                                                    // Holds the helper's return value for this entry. If
                                                    // several type-4 entries arrive, the last one
                                                    // decides.
                                                    bbStoryTipGot = bbStoryTipHelper.onResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int requestId, int errorCode, Object data, Bundle responseData) {
                        if (errorCode == 0) {
                            // Caches are cleared before the helpers' afterResponseTipGet calls, so
                            // those calls start from empty caches.
                            clearCache(bid);

                            TimeLineTipInfoV2Res response = (TimeLineTipInfoV2Res) data;
                            if (null != response) {
                                // The works switch is stored for every successful response,
                                // whether or not any tips came back.
                                TimelineWorksHelper.getInstance().setWorksSwitcher(bid, response.getTimelineWorksOpen());

                                if (null != response.getTipInfoV2List()) {
                                    List<TimeLineTipInfoV2> tipInfoV2List = response.getTipInfoV2List();
                                    for (int i = 0; i < tipInfoV2List.size(); i++) {
                                        TimeLineTipInfoV2 tipInfo = tipInfoV2List.get(i);
                                        if (null != tipInfo) {
                                            Long tipDuration = tipInfo.getTipDuration();
                                            int type = tipInfo.getType();
                                            switch (type) {
                                                case 3:
                                                    if (authoringVlogTipHelper != null) {
                                                        authoringVlogTipHelper.afterResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                    }
                                                    break;
                                                case 2:
                                                    if (null != photoPosterTipHelper) {
                                                        photoPosterTipHelper.afterResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                    }
                                                    break;
                                                case 1:
                                                    if (null != activityTipHelper) {
                                                        activityTipHelper.afterResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                    }
                                                    break;
                                                case 4:
                                                    // The BBStory entry goes on only when the helper's
                                                    // onResponseTipGet returned true for this response.
                                                    if (bbStoryTipGot && null != bbStoryTipHelper) {
                                                        bbStoryTipHelper.afterResponseTipGet(bid, tipInfo.getData(), tipDuration);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                                OptAdOverlay timeLineOverlay = response.getTimeLineOverlay();
                                if (timeLineOverlay != null) {
                                    // 1001 is the code the message listener in init checks before
                                    // reporting the overlay again.
                                    OptOverlayMgr.getInstance().downloadOptOverlay(timeLineOverlay, 1001);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * No parameter map and no listener; the param object is the request body. Returns the request
     * id.
     */
    public int reportOverlayNeedAgain(OverlayReportParam param) {
        return mRPCClient.runPostHttps("/timeline/overlay/report", null, param, CommonRes.class, null);
    }

    /**
     * The poster id is sent as a string parameter, and the response is parsed as
     * PhotoPosterDataRes.
     */
    public int requestPhotoPosterData(long ppid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ppid", String.valueOf(ppid));
        return mRPCClient.runGetHttps("/mediaedit/poster/get/by/id", params, PhotoPosterDataRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errorCode, Object data) {
                if (errorCode == 0) {
                    try {
                        PhotoPosterDataRes res = (PhotoPosterDataRes) data;
                        if (null != res) {
                            // Data is saved before the image pages are built from the same
                            // response. Exceptions from either step are printed and not rethrown.
                            photoPosterTipHelper.savePhotoPosterData(ppid, res);

                            photoPosterTipHelper.makeImagePage(ppid, res);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errorCode, Object data, Bundle responseData) {
                // The ppid is added to the response data whatever the error code, so receivers can
                // tell which poster a result belongs to.
                responseData.putLong(KEY_PPID, ppid);
            }
        }, null);
    }

    /**
     * Sends the file id and its secret. On success, the local file is copied to the second entry
     * of the path array that getLargeImageUrl returns for the new file data. Nothing is copied
     * when that array is null or localPath is empty.
     */
    public int requestCopyFile(Long fid, String secret, String localPath) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", fid);
        params.put("secret", secret);
        return mRPCClient.runPostHttps("/file/copy/file", params, null, FileDataRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int errorCode, Object data) {
                if (errorCode == 0) {
                    try {
                        FileDataRes res = (FileDataRes) data;
                        if (null != res) {
                            String[] localUrl = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                            if (null != localUrl && !TextUtils.isEmpty(localPath)) {
                                FileUtils.copyFile(localPath, localUrl[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int type, int errorCode, Object data, Bundle responseData) {
            }
        });
    }

    /**
     * Returns a BBStory item or null. The tip lookup, close record and deletion use baby.getBID(),
     * while the close-id lookup, show-time lookup and logs use the bid argument.
     */
    public InviteItem getBBStory(BabyData baby, long bid, String babyName) {
        if (null != baby && null != baby.getBID()) {
            BBStoryTip tip = getBBStoryTip(baby.getBID());
            SpMgr sp = BTEngine.singleton().getSpMgr();

            if (null != tip) {
                Integer version = tip.getTemplateVersion();
                // A tip with no template version, or one above BBSTORY_SUPPORT_VERSION, returns
                // null without a log entry.
                if (null != version && version <= BBStoryConfig.BBSTORY_SUPPORT_VERSION) {
                    InviteItem item = new InviteItem();
                    item.tipInternalDuration = V.tl(tip.getTipInternalDuration());
                    item.logTrackInfoV2 = tip.getLogTrackInfo();
                    item.durationType = V.ti(tip.getDurationType());
                    item.duration = V.tl(tip.getDuration());
                    item.uniqueKey = tip.getUniqueKey();
                    if (tip.getTipId() != null) {
                        item.inviteTipId = String.valueOf(tip.getTipId());
                    }
                    // A unique key found in the SpMgr list hides the tip and is logged with code
                    // 4.
                    if (sp.hasBBStoryTimelineTipUniqueKeyInList(item.uniqueKey)) {
                        logTipNotShow(bid, item.inviteTipId, "BBStoryTip", 4);
                        return null;
                    }
                    long lastCloseTipId = -1L;
                    if (null != bbStoryTipHelper) {
                        lastCloseTipId = bbStoryTipHelper.getLastCloseTipId(bid);
                    }
                    Long tipId = tip.getTipId();
                    if (tipId != null) {
                        // A tip whose id equals the stored close id (and that id is not 0) was
                        // closed earlier and is logged with code 1.
                        if (lastCloseTipId == tip.getTipId() && lastCloseTipId != 0) {
                            logTipNotShow(bid, item.inviteTipId, "BBStoryTip", 1);
                            return null;
                        } else {
                            long nowTime = System.currentTimeMillis();
                            long lastShowTime = getBBStoryTimelineTipShowTimeInMap(bid, tip.getTipId());
                            // Worked case: a null tipClickDisTime gives 24 hours, that is
                            // 86,400,000 ms. If the tip was first shown 25 hours ago, the tip is
                            // marked closed, deleted and logged with code 7.
                            if (lastShowTime > 0) {
                                long showIntervalTime = V.ti(tip.getTipClickDisTime(), 24) * 60 * 60 * 1000L;
                                if (nowTime - lastShowTime >= showIntervalTime) {
                                    setLastCloseBBStoryTipId(baby.getBID());
                                    deleteTip(baby.getBID(), 4);
                                    logTipNotShow(bid, item.inviteTipId, "BBStoryTip", 7);
                                    return null;
                                }
                            }
                        }

                        Date endTime = tip.getEndTime();
                        Date startTime = tip.getStartTime();
                        // A missing start time counts as the current moment, so only the end time
                        // can reject the tip.
                        if (null == startTime) {
                            startTime = new Date();
                        }
                        // Without an end time there is no window check. Outside the window the tip
                        // is logged with code 2, marked closed and deleted.
                        if (null != endTime) {
                            long nowTime = System.currentTimeMillis();
                            if (endTime.getTime() < nowTime || startTime.getTime() > nowTime) {
                                logTipNotShow(bid, item.inviteTipId, "BBStoryTip", 2);
                                setLastCloseBBStoryTipId(baby.getBID());
                                deleteTip(baby.getBID(), 4);
                                return null;
                            }
                        }
                    }
                    item.state = InviteState.TYPE_BBSTORY;
                    // storyType 2 selects the new-year sub state; null and every other value
                    // select the plain BBStory sub state.
                    if (V.ti(tip.getStoryType(), -1) == 2) {
                        item.subState = InviteState.TYPE_BBSTORY_NEW_YEAR;
                    } else {
                        item.subState = InviteState.TYPE_BBSTORY;
                    }
                    String title = tip.getTitle();
                    if (null != title) {
                        // Names longer than four characters are cut. For example, "Alexander"
                        // becomes "Alex..." before it replaces {babyName}.
                        if (babyName.length() > 4) {
                            babyName = babyName.substring(0, 4) + "...";
                        }
                        title = title.replace("{babyName}", babyName);
                    }
                    item.title = title;
                    item.priority = V.ti(tip.getDisplayPriority());
                    item.des = tip.getDesc();
                    item.thumb = tip.getThumb();
                    item.qbbUrl = tip.getQbb6url();
                    item.localMVShareTitleStr = tip.getTipShareText();
                    item.btnTitle = tip.getTipButtonText();
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there are no stored tips. Otherwise it returns a list that can be empty if
     * every tip was filtered out.
     */
    public List<InviteItem> getActivityTips(long bid, String babyName) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<InviteItem> datas = null;
        List<ActivityTip> tips = getActivityTips(bid);
        if (!ArrayUtils.isEmpty(tips)) {
            datas = new ArrayList<>();
            for (ActivityTip tip : tips) {
                if (null == tip) {
                    continue;
                }
                InviteItem item = new InviteItem();

                item.tipInternalDuration = V.tl(tip.getTipInternalDuration());
                item.logTrackInfoV2 = tip.getLogTrackInfo();
                item.adTrackApiList = tip.getTrackApiList();
                item.inviteType = "ActivityTip";
                item.qbbUrl = tip.getUrl();
                item.des = tip.getSubDes();
                item.btnTitle = tip.getBtnTitle();
                item.title = tip.getDes();
                item.thumb = tip.getThumb();
                item.state = InviteState.TYPE_ACTIVITY_TIP;
                item.tag = tip.getExtraTitle();
                item.priority = V.ti(tip.getDisplayPriority());
                item.style = V.ti(tip.getDisplayStyle());
                // allowClose is 0 when the tip does not set it.
                item.allowClose = V.toInt(tip.getAllowClose(), 0);
                item.durationType = V.ti(tip.getDurationType());
                item.duration = V.tl(tip.getDuration());
                item.uniqueKey = tip.getUniqueKey();
                long tipId = V.tl(tip.getId());
                item.inviteTipId = String.valueOf(tipId);

                // Either the closed-key list or the blacklist hides the tip with code 4. The
                // closed-key check is skipped for an empty unique key.
                if (!TextUtils.isEmpty(item.uniqueKey) && sp.hasCloseTimelineTipUniqueKeyInList(item.uniqueKey)) {
                    logTipNotShow(bid, item.inviteTipId, item.inviteType, 4);
                    continue;
                }

                if (sp.isTipInBlackList(item.uniqueKey)) {
                    logTipNotShow(bid, item.inviteTipId, item.inviteType, 4);
                    continue;
                }


                // Expiry is measured from the first recorded show; a tip with id 0, or one never
                // shown, is not checked.
                if (tipId > 0) {
                    long tipShowTime = getActivityTimelineTipShowTimeInMap(bid, tipId);
                    if (tipShowTime > 0) {
                        // Duration type 1: the tip lasts duration ms after the first show. For
                        // example, a first show at time t with a duration of 3,600,000 hides the
                        // tip after t plus one hour. A duration of 0 sets no limit.
                        if (item.durationType == 1) {
                            if (item.duration > 0) {
                                Date lastShowTime = new Date(tipShowTime);
                                long entTime = lastShowTime.getTime() + item.duration;
                                if (System.currentTimeMillis() > entTime) {
                                    logTipNotShow(bid, item.inviteTipId, item.inviteType, 6);
                                    continue;
                                }
                            }
                        } else if (item.durationType == 2) {
                            Date lastShowTime = new Date(tipShowTime);
                            long startTime = BTDateUtils.getCustomTimeInMillis(lastShowTime, 0, 0, 0, 0);
                            long entTime = startTime + 24 * 60 * 60 * 1000;
                            if (System.currentTimeMillis() > entTime) {
                                logTipNotShow(bid, item.inviteTipId, item.inviteType, 6);
                                continue;
                            }
                        }
                    }
                }

                // A null name becomes "", so the placeholder is simply removed. Names longer than
                // three characters go through Utils.subStr with 6.
                if (!TextUtils.isEmpty(item.title)) {
                    if (item.title.contains("{babyName}")) {
                        String name = babyName;
                        if (null == name) {
                            name = "";
                        }
                        if (!TextUtils.isEmpty(name) && name.length() > 3) {
                            name = Utils.subStr(name, 6);
                        }
                        item.title = item.title.replace("{babyName}", name);
                    }
                }
                datas.add(item);
            }
        }
        return datas;
    }

    /**
     * Returns null when there is no vlog tip or any check below hides it.
     */
    public InviteItem getVLogTip(long bid, String babyName) {
        AuthoringVlogTip authoringVlogTip = getAuthoringVlogTip(bid);
        if (null != authoringVlogTip) {
            InviteItem inviteItem = new InviteItem();
            inviteItem.tipInternalDuration = V.tl(authoringVlogTip.getTipInternalDuration());
            inviteItem.logTrackInfoV2 = authoringVlogTip.getLogTrackInfo();
            inviteItem.inviteType = "VLogTip";
            String title = authoringVlogTip.getTitle();
            if (null != title) {
                // An empty name falls back to a string resource. The name is then cut to four
                // characters plus "..." as in getBBStory.
                if (TextUtils.isEmpty(babyName)) {
                    babyName = LifeApplication.instance.getString(R.string.str_baby);
                }
                if (babyName.length() > 4) {
                    babyName = babyName.substring(0, 4) + "...";
                }
                title = title.replace("{babyName}", babyName);
            }
            inviteItem.title = title;
            inviteItem.thumb = authoringVlogTip.getThumb();
            inviteItem.state = InviteState.TYPE_VLOG;
            // Vlog items always use the day-based duration type and can always be closed.
            inviteItem.durationType = 2;
            inviteItem.priority = V.ti(authoringVlogTip.getDisplayPriority());
            inviteItem.allowClose = 1;
            inviteItem.authoringVlogTip = authoringVlogTip;
            long vlogId = V.tl(authoringVlogTip.getVlogId());
            inviteItem.inviteTipId = String.valueOf(vlogId);

            // Like activity duration type 2, the tip expires at the end of its first-show day and
            // is logged with code 6.
            if (vlogId > 0) {
                long tipShowTime = getVLogTimelineTipShowTimeInMap(bid, vlogId);
                if (tipShowTime > 0) {
                    Date lastShowTime = new Date(tipShowTime);
                    long startTime = BTDateUtils.getCustomTimeInMillis(lastShowTime, 0, 0, 0, 0);
                    long entTime = startTime + 24 * 60 * 60 * 1000L;
                    if (System.currentTimeMillis() > entTime) {
                        logTipNotShow(bid, inviteItem.inviteTipId, inviteItem.inviteType, 6);
                        return null;
                    }
                }
            }


            // Each bound of the time window is checked only when present, and being outside the
            // window is logged with code 2.
            if (authoringVlogTip.getStartTime() != null && System.currentTimeMillis() < authoringVlogTip.getStartTime().getTime()) {
                logTipNotShow(bid, inviteItem.inviteTipId, inviteItem.inviteType, 2);
                return null;
            }

            if (authoringVlogTip.getEndTime() != null && System.currentTimeMillis() > authoringVlogTip.getEndTime().getTime()) {
                logTipNotShow(bid, inviteItem.inviteTipId, inviteItem.inviteType, 2);
                return null;
            }

            // A stored vlog status of 1 hides the tip with code 1.
            if (getTipStatus(bid, vlogId, 3) == 1) {
                logTipNotShow(bid, inviteItem.inviteTipId, inviteItem.inviteType, 1);
                return null;
            }
            return inviteItem;
        }
        return null;
    }

    /**
     * Builds an item when the baby's birthday falls within the next two days. Lunar dates are
     * compared to tell whether the lunar birthday coincides.
     */
    public InviteItem getSpecailBirthDay(BabyData baby, String babyName) {
        InviteItem item = null;
        if (null != baby && null != baby.getBirthday()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(baby.getBirthday());
            int birthYear = cal.get(Calendar.YEAR);
            int birthDay = cal.get(Calendar.DAY_OF_MONTH);
            int birthMonth = cal.get(Calendar.MONTH);
            birthMonth += 1;
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int year = c.get(Calendar.YEAR);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            month += 1;
            // Age is the plain difference of calendar years. A baby born in the current year gets
            // 0, so no item is built.
            int babyAge = c.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            // move the birthday into the current year and compare both dates at midnight
            cal.set(Calendar.YEAR, c.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            cal.set(Calendar.DATE, cal.get(Calendar.DATE));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            boolean isToday = false;
            String title = null;
            // Days from today to this year's birthday, both at midnight. For example, a birthday
            // of June 11 checked on June 9 gives 2. A birthday already past this year gives a
            // negative value, so no title is set.
            long offset = (cal.getTimeInMillis() - c.getTimeInMillis())
                    / (1000 * 3600 * 24);
            long lOffset = -1;
            // lOffset is set only when the first element of today's lunar result exceeds the birth
            // one and the second elements are equal. Otherwise it stays -1.
            long[] lunarB = ConfigDateUtils.calLunarDate(birthYear, birthMonth, birthDay);
            long[] lunarC = ConfigDateUtils.calLunarDate(year, month, day);
            if (null != lunarB && null != lunarC && lunarC[0] > lunarB[0]) {
                if (lunarB[1] == lunarC[1]) {
                    lOffset = lunarB[2] - lunarC[2];
                }
            }
            // An offset of 0, or an offset of 1 or 2 together with an lOffset of 0, sets an empty
            // title. Because the item is built only for a non-empty title, these cases return
            // null.
            if (babyAge > 0 && offset >= 0 && offset <= 2) {
                if (offset == 0) {
                    title = "";
                    isToday = true;
                } else if (offset == 1) {
                    if (lOffset != 0) {
                        title = getContextString(R.string.str_invite_bar_tomorrow_birth);
                    } else {
                        title = "";
                        isToday = true;
                    }
                } else if (offset == 2) {
                    if (lOffset != 0) {
                        title = getString(R.string.str_invite_bar_special_day_before1, "");
                    } else {
                        title = "";
                        isToday = true;
                    }
                }
            }

            // The baby tag resource text inside the title is replaced by babyName when one is
            // given.
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(babyName)) {
                    title = title.replace(getContextString(R.string.str_invite_baby_tag), babyName);
                }
                item = new InviteItem();
                item.isToday = isToday;
                item.state = InviteState.TYPE_SPECAIL_DAY;
                item.title = title;
                item.drawableLeft = R.drawable.ic_timeline_head_invite_birth;
                // A baby right of 1 gives "others"; any other right gives an empty invite type.
                item.inviteType = BabyDataUtils.getBabyRight(baby) == 1 ? "others" : "";
                item.inviteTipId = "L04";
            }
        }
        return item;
    }

    /**
     * Uses only the lunar comparison: an lOffset of 1 gives the tomorrow text, 2 gives the two-day
     * text. An lOffset of 0 sets an empty title, and therefore no item is built.
     */
    public InviteItem getSpecailLunarBirthDay(BabyData baby, String babyName) {
        InviteItem item = null;
        if (null != baby && null != baby.getBirthday()) {
            Calendar cal = DateUtils.calendarInstance();
            cal.setTime(baby.getBirthday());
            int birthYear = cal.get(Calendar.YEAR);
            int birthDay = cal.get(Calendar.DAY_OF_MONTH);
            int birthMonth = cal.get(Calendar.MONTH);
            birthMonth += 1;

            cal.setTime(new Date());
            int year = cal.get(Calendar.YEAR);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            month += 1;

            boolean isToday = false;
            String title = null;
            long[] lunarB = ConfigDateUtils.calLunarDate(birthYear, birthMonth, birthDay);
            long[] lunarC = ConfigDateUtils.calLunarDate(year, month, day);
            if (null != lunarB && null != lunarC && lunarC[0] > lunarB[0]) {
                if (lunarB[1] == lunarC[1]) {
                    long lOffset = lunarB[2] - lunarC[2];
                    if (lOffset == 0) {
                        title = "";
                        isToday = true;
                    } else if (lOffset == 1) {
                        title = getString(R.string.str_invite_bar_special_day_before,
                                getContextString(R.string.str_tomorrow), getContextString(R.string.lunar_birth));
                    } else if (lOffset == 2) {
                        title = getString(R.string.str_invite_bar_special_day_before1,
                                getContextString(R.string.lunar));
                    }
                }
            }
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(babyName)) {
                    title = title.replace(getContextString(R.string.str_invite_baby_tag), babyName);
                }
                item = new InviteItem();
                item.isToday = isToday;
                item.state = InviteState.TYPE_SPECAIL_DAY;
                item.title = title;
                item.drawableLeft = R.drawable.ic_timeline_head_invite_birth;
                item.inviteType = BabyDataUtils.getBabyRight(baby) == 1 ? "others" : "";
                item.inviteTipId = "L04";
            }
        }
        return item;
    }

    /**
     * diffDay comes from ConfigDateUtils.calculateDay between the birthday and now. Only values
     * from 1 to 365 are considered, and only the listed days set a title.
     */
    public InviteItem getInviteItemWithSpecialDay(BabyData baby, String babyName) {
        int diffDay = ConfigDateUtils.calculateDay(baby.getBirthday(), new Date());
        String title = null;
        boolean isToday = false;
        if (diffDay >= 1 && diffDay <= 365) {
            if (diffDay == 29) {
                // For example, a diffDay of 29 gives the two-days-before-full-month text and 30
                // the one-day text.
                title = getContextString(R.string.str_invite_bar_2_day_full_month);
            } else if (diffDay == 30) {
                title = getContextString(R.string.str_invite_bar_1_day_full_month);
            } else if (diffDay == 31) {
                // A diffDay of 31 or 100 sets an empty title, so no item is built and null is
                // returned.
                title = "";
                isToday = true;
            } else if (diffDay == 98) {
                title = getContextString(R.string.str_invite_bar_2_day_before_100day);
            } else if (diffDay == 99) {
                title = getContextString(R.string.str_invite_bar_1_day_before_100day);
            } else if (diffDay == 100) {
                title = "";
                isToday = true;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(babyName)) {
                title = title.replace(getContextString(R.string.str_invite_baby_tag), babyName);
            }
            InviteItem item = new InviteItem();
            item.isToday = isToday;
            item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
            item.state = InviteState.TYPE_SPECAIL_DAY;
            item.title = title;
            item.inviteType = BabyDataUtils.getBabyRight(baby) == 1 ? "others" : "";
            item.inviteTipId = "L04";
            return item;
        }
        return null;
    }

    /**
     * Returns an item only when the nearest uncompleted vaccine falls between today and two days
     * ahead.
     */
    public InviteItem getVaccItem(BabyData baby, long bid, String babyName) {
        if (!canShowVaccineInvite(baby, bid)) {
            return null;
        }
        List<VaccineDetail> vaccines = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(bid);
        List<VaccineDetail> uncompletedVaccines = new ArrayList<>();
        addUncompletedVaccines(uncompletedVaccines, vaccines);

        InviteItem item = null;
        boolean isToday = false;
        String title = null;
        if (ArrayUtils.isNotEmpty(uncompletedVaccines)) {
            // After sorting, index 0 holds the earliest date that is today or later, because
            // earlier dates were filtered out.
            sortVaccinesByDate(uncompletedVaccines);
            VaccineDetail vaccine = uncompletedVaccines.get(0);// 一定是最近的一次疫苗
            if (vaccine != null) {
                long tipVaccDate = DateUtils.getCustomTimeInMillis(vaccine.getVaccDate(), 0, 0, 0, 0);
                long nowDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                // Both dates are at midnight. For example, a vaccine two days ahead gives
                // 172,800,000 ms and the two-day text, and one day ahead gives 86,400,000 ms and
                // the one-day text. The same day gives 0, the today text and isToday.
                long offset = tipVaccDate - nowDate;
                if (offset <= 2 * 24 * 60 * 60 * 1000L
                        && offset > 24 * 60 * 60 * 1000L) {
                    title = getContextString(R.string.str_invite_bar_vacc_2days);
                } else if (offset <= 24 * 60 * 60 * 1000L && offset > 0) {
                    title = getContextString(R.string.str_invite_bar_vacc_1days);
                } else if (offset <= 0) {
                    title = getContextString(R.string.str_invite_bar_vacc_0days);
                    isToday = true;
                }
            }
        }

        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(babyName)) {
                title = title.replace(getContextString(R.string.str_invite_baby_tag), babyName);
            }
            item = new InviteItem();
            item.isToday = isToday;
            item.state = InviteState.TYPE_VACCINE;
            item.title = title;
            item.drawableLeft = R.drawable.ic_timeline_head_invite_vaccine;
            // The button text depends on isToday, but only for a baby right of 1; other rights get
            // an empty button.
            if (isToday) {
                item.btnTitle = BabyDataUtils.getBabyRight(baby) == 1 ? getContextString(R.string.str_timeline_to_record) : "";
            } else {
                item.btnTitle = BabyDataUtils.getBabyRight(baby) == 1 ? getContextString(R.string.str_timeline_to_look) : "";
            }
            item.inviteType = BabyDataUtils.getBabyRight(baby) == 1 ? "others" : "";
            item.inviteTipId = "L03";
        }
        return item;
    }

    /**
     * All four conditions must hold: a baby exists, its right is 1, BTDateUtils.isDueDate does not
     * accept its birthday, and the vaccine list for the bid is not empty.
     */
    private boolean canShowVaccineInvite(BabyData baby, long bid) {
        if (baby == null) {
            return false;
        }

        if (BabyDataUtils.getBabyRight(baby) != 1) {
            return false;
        }

        if (baby.getBirthday() != null && BTDateUtils.isDueDate(baby.getBirthday())) {
            return false;
        }

        List<VaccineDetail> vaccDetails = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(bid);
        if (ArrayUtils.isEmpty(vaccDetails)) {
            return false;
        }
        return true;
    }

    /**
     * Keeps vaccines that have a status, are uncompleted and have a date. Entries failing any
     * check are skipped rather than stopping the loop.
     */
    private void addUncompletedVaccines(List<VaccineDetail> outUncompletedVaccines, List<VaccineDetail> vaccines) {
        for (int i = 0; i < vaccines.size(); i++) {
            VaccineDetail vaccine = vaccines.get(i);
            if (vaccine == null) {
                continue;
            }
            if (vaccine.getStatus() == null) {
                continue;
            }
            if (vaccine.getStatus() != CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) {
                continue;
            }
            if (vaccine.getVaccDate() == null) {
                continue;
            }
            long vaccineDate = DateUtils.getCustomTimeInMillis(vaccine.getVaccDate(), 0, 0, 0, 0);
            long currentDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            // Both sides are at midnight, so a vaccine dated today is kept and only earlier days
            // are dropped.
            if (vaccineDate < currentDate) {
                continue;
            }
            outUncompletedVaccines.add(vaccine);
        }
    }

    /**
     * Sorts in place by ascending date, comparing every pair and swapping. For example, [D3, D1,
     * D2] becomes [D1, D3, D2] after i = 0 and [D1, D2, D3] after i = 1.
     */
    private void sortVaccinesByDate(List<VaccineDetail> vaccines) {
        long time1 = 0;
        long time2 = 0;
        for (int i = 0; i < vaccines.size(); i++) {
            for (int j = i + 1; j < vaccines.size(); j++) {
                VaccineDetail vac1 = vaccines.get(i);
                VaccineDetail vac2 = vaccines.get(j);
                if (vac1.getVaccDate() != null) {
                    time1 = vac1.getVaccDate().getTime();
                }
                if (vac2.getVaccDate() != null) {
                    time2 = vac2.getVaccDate().getTime();
                }
                if (time1 > time2) {
                    Collections.swap(vaccines, i, j);
                }
            }
        }
    }

    /**
     * Fixed invite row with the generic invite button and title, inviteType "others" and tip id
     * L05.
     */
    public InviteItem getDefaultInviteItem() {
        InviteItem item = new InviteItem();
        item.state = InviteState.TYPE_INVITE;
        item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
        item.btnTitle = getContextString(R.string.str_timeline_invite);
        item.title = getContextString(R.string.who_love_baby_0);
        item.inviteType = "others";
        item.inviteTipId = "L05";
        return item;
    }

    /**
     * The mother text is checked before the father text, so a title containing both gives the
     * mother row. A title with neither gives the generic invite.
     */
    public InviteItem getDefaultInviteItemWithStr(String title) {
        InviteItem item = new InviteItem();
        if (title.contains(getContextString(R.string.str_baby_mom))) {
            item.btnTitle = getContextString(R.string.str_timeline_invite_mon);
            item.inviteType = "parents";
            item.inviteTipId = "L05";
            item.state = InviteState.TYPE_INVITE_MOTHER;
        } else if (title.contains(getContextString(R.string.str_baby_dad))) {
            item.btnTitle = getContextString(R.string.str_timeline_invite_dad);
            item.inviteType = "parents";
            item.inviteTipId = "L05";
            item.state = InviteState.TYPE_INVITE_FATHER;
        } else {
            item.btnTitle = getContextString(R.string.str_timeline_invite);
            item.inviteType = "others";
            item.inviteTipId = "L05";
            item.state = InviteState.TYPE_INVITE;
        }
        item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
        item.title = title;
        return item;
    }

    /**
     * Parent invite rows share TYPE_INVITE, the "parents" invite type and tip id L05; only the
     * title resource differs between them.
     */
    public InviteItem getInviteItemWithNoDadNoMom() {
        InviteItem item = new InviteItem();
        item.state = InviteState.TYPE_INVITE;
        item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
        item.btnTitle = getContextString(R.string.str_to_invite);
        item.title = getContextString(R.string.str_timeline_invite_pgnt_mom_des);
        item.inviteType = "parents";
        item.inviteTipId = "L05";
        return item;
    }

    public InviteItem getInviteItemWithNoDad() {
        InviteItem item = new InviteItem();
        item.state = InviteState.TYPE_INVITE;
        item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
        item.btnTitle = getContextString(R.string.str_to_invite);
        item.title = getContextString(R.string.str_timeline_invite_pgnt_dad_des);
        item.inviteType = "parents";
        item.inviteTipId = "L05";
        return item;
    }

    public InviteItem getInviteItemWithNoMom() {
        InviteItem item = new InviteItem();
        item.state = InviteState.TYPE_INVITE;
        item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
        item.btnTitle = getContextString(R.string.str_to_invite);
        item.title = getContextString(R.string.str_timeline_invite_pgnt_mom_des);
        item.inviteType = "parents";
        item.inviteTipId = "L05";
        return item;
    }

    /**
     * Reads strings from the engine's context, not from the context field set in init.
     */
    private String getContextString(int id) {
        Context context = BTEngine.singleton().getContext();
        return context.getString(id);
    }

    /**
     * Formats the resource with the given arguments through the engine's context.
     */
    public final String getString(int resId, Object... formatArgs) {
        Context context = BTEngine.singleton().getContext();
        return context.getString(resId, formatArgs);
    }

    /**
     * Returns null when the helper is missing, no poster is stored, any check below fails, or the
     * poster has no thumbnails.
     */
    public PPTItem getPPTItem(long bid) {
        if (null == photoPosterTipHelper) {
            return null;
        }
        PhotoPosterV1Tip tip = getPhotoPosterV1Tip(bid);
        if (null != tip) {
            long pptId = (tip.getPptId() == null ? 0L : tip.getPptId());
            int tipStatus = photoPosterTipHelper.getPPTStatus(bid, pptId);
            // A status of 2 hides the poster, logged with code 1 under type L08.
            if (tipStatus == 2) {
                logTipNotShow(bid, String.valueOf(pptId), "L08", 1);
                return null;
            }

            // The helper decides the valid time; a failure is logged with code 2.
            if (!photoPosterTipHelper.isPPTInValidTime(tip)) {
                logTipNotShow(bid, String.valueOf(pptId), "L08", 2);
                return null;
            }

            long tipShowTime = getPPTipShowTimeInMap(bid, pptId);
            if (tipShowTime > 0) {
                // Expires at the midnight after the first show day, logged with code 7.
                long entTime = BTDateUtils.getCustomTimeInMillis(new Date(tipShowTime),
                        0, 0, 0, 0) + 24 * 60 * 60 * 1000;
                if (System.currentTimeMillis() > entTime) {
                    logTipNotShow(bid, String.valueOf(pptId), "L08", 7);
                    return null;
                }
            }
            // A missing end time counts as 0 and skips this check.
            long endTime = (tip.getEndTime() == null ? 0 : tip.getEndTime().getTime());
            if (endTime > 0) {
                if (System.currentTimeMillis() > endTime) {
                    logTipNotShow(bid, String.valueOf(pptId), "L08", 2);
                    return null;
                }
            }

            // A saved poster (status 1) expires at the midnight after its save day, using the time
            // written by putPPTSaveTime.
            if (tipStatus == 1) {
                long saveTime = photoPosterTipHelper.getPPTSaveTime(bid, pptId);
                if (saveTime > 0) {
                    long entTime = BTDateUtils.getCustomTimeInMillis(new Date(saveTime),
                            0, 0, 0, 0) + 24 * 60 * 60 * 1000;
                    if (System.currentTimeMillis() > entTime) {
                        logTipNotShow(bid, String.valueOf(pptId), "L08", 7);
                        return null;
                    }
                }
            }

            PPTItem item = new PPTItem();
            item.pptId = V.tl(tip.getPptId());
            item.tipInternalDuration = V.tl(tip.getTipInternalDuration());
            item.bid = bid;
            item.pptStatus = tipStatus;
            // A saved poster gets the fixed priority 401. Otherwise the server's priority is used,
            // or 0 when it is absent.
            if (tipStatus == 1) {
                item.displayPriority = 401;
            } else {
                item.displayPriority = (tip.getDisplayPriority() == null ? 0 : tip.getDisplayPriority());
            }
            item.logTrackInfo = tip.getLogTrackInfo();
            item.title = tip.getTitle();
            item.activityText = tip.getActivityText();
            item.shareTitle = tip.getShareTitle();
            item.buttonTitle = tip.getButtonTitle();
            List<PhotoPosterThumbItem> thumbItemList = tip.getThumbItemList();
            // Each thumbnail becomes a carousel entry with its title and photo path; no thumbnails
            // means no item.
            if (null == thumbItemList || thumbItemList.isEmpty()) {
                return null;
            }
            item.carouselItemList = new ArrayList<>(thumbItemList.size());
            for (PhotoPosterThumbItem posterThumbItem : thumbItemList) {
                PPTCarouselItem carouselItem = new PPTCarouselItem();
                carouselItem.title = posterThumbItem.getTitle();
                carouselItem.path = posterThumbItem.getPhoto();
                item.carouselItemList.add(carouselItem);
            }
            if (item.carouselItemList.size() > 0) {
                return item;
            }
        }
        return null;
    }

    public void setLocalTipRelatedActId(long bid, long actId) {
        if (null != bbStoryTipHelper) {
            bbStoryTipHelper.setLocalTipRelatedActId(bid, actId);
        }
    }

    // keeps the first tip of each type and stores its data in the helpers' local storage
    public void moveDBDataToSp(List<TimeLineTip> list) {
        // Helpers are called without null checks, so init must have run. Each chosen tip writes
        // under its own bid, and types other than 3, 2 and 4 are ignored.
        if (ArrayUtils.isNotEmpty(list)) {
            TimeLineTip vlogTip = null;
            TimeLineTip pptTip = null;
            TimeLineTip bbStoryTip = null;
            for (TimeLineTip tip : list) {
                int type = V.toInt(tip.getType());
                switch (type) {
                    case 3:
                        if (vlogTip == null) {
                            vlogTip = tip;
                        }
                        break;
                    case 2:
                        if (pptTip == null) {
                            pptTip = tip;
                        }
                        break;
                    case 4:
                        if (bbStoryTip == null) {
                            bbStoryTip = tip;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (vlogTip != null) {
                long bid = V.toLong(vlogTip.getBid());
                authoringVlogTipHelper.setVLogDataToSp(bid, vlogTip.getData());
            }
            if (pptTip != null) {
                long bid = V.toLong(pptTip.getBid());
                photoPosterTipHelper.setPPTDataToSp(bid, pptTip.getData());
            }
            if (bbStoryTip != null) {
                long bid = V.toLong(bbStoryTip.getBid());
                bbStoryTipHelper.setBBStoryTipToSp(bid, bbStoryTip.getData());
            }
        }
    }

    /**
     * Sends a dev analytics event. As used in this class, code 1 follows a close record or status,
     * 2 a time-window miss, 4 a unique-key list hit, and 6 or 7 an expiry after the first show or
     * save.
     */
    public static void logTipNotShow(long bid, String tipId, String tipType, int nowShowType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bid));
        map.put("tipId", tipId);
        map.put("tipType", tipType);
        map.put("nowShowType", String.valueOf(nowShowType));
        AliAnalytics.logDev("Qbb_Timeline", "ActivityTip_Not_Show", map);
    }
}
