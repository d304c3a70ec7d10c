/*
 * Manages splash-screen ("start page") ads and other overlay ads: it loads cached overlay records
 * through AdScreenOverlayDao, keeps per-ad display statistics in MMKV as JSON maps keyed by
 * "type_aid", and decides whether an ad may show from its time window and count limits. In the
 * start-page flow, prepareAdData either calls refreshStartPage or reads local records, then an
 * OverlayDownloadRunnable thread fetches the materials; completion is signalled with
 * SKIP_WAIT_DELAY messages, which messageListener turns into launching AdScreenActivity. In the
 * real-time overlay flow, enterRealTimeAdOverlay releases a semaphore permit (at once or after 1.5
 * s), PermitWaitRunnable waits up to 2 s, arms a timeout and requests the list, and
 * selectOverlayToShow moves the wanted overlay to the front of the download queue.
 * notifyOverlayDownloaded then posts REAL_TIME_OVERLAY_DOWNLOADED unless the timeout fired first.
 * init must run before the other instance methods, because it creates both MMKV stores they read.
 */
package com.dw.btime.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.AdScreenActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.AdScreenUtils;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.AdOverlayListRes;
import com.dw.btime.dto.AdOverlayNativeLandingPageRes;
import com.dw.btime.dto.AdPreviewItemRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.engine.dao.AdScreenOverlayDao;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.OnDownloadListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Extends BaseMgr, which supplies the mRPCClient that every HTTP request here goes through; the
 * constructor passes BaseMgr a name built from this class's simple name.
 */
public class AdScreenMgr extends BaseMgr {
    private Context context;
    /**
     * MMKV store for this manager. It holds the five JSON statistic maps, last_start_page_time and
     * start_page_pull_times; on first use init fills it from the SharedPreferences file of the
     * same name.
     */
    private MMKV preferences;
    /**
     * Maps each "type_aid" key to the epoch millis at which that ad first arrived in a response;
     * clearExpiredRecords uses it to drop statistics more than a year old.
     */
    private MMKV firstGetTimes;
    /**
     * Overlays of every type except 1001, loaded from the DAO in init and replaced by each
     * successful overlay response; deleteAll sets it to null.
     */
    private List<AdOverlay> overlays;
    /**
     * The statistic maps below are lazy caches of the JSON stored in preferences; null means "not
     * read yet", and the matching getter parses the stored string on first use.
     */
    private HashMap<String, Long> lastShowTimes;
    private HashMap<String, Integer> skipedCounts;
    private HashMap<String, Integer> showedCounts;
    private HashMap<String, Integer> enteredCounts;
    private HashMap<String, Integer> totalShowedCounts;
    /**
     * In-memory only. A type with no entry counts as allowed to launch, so clearing or nulling
     * this map re-enables every type.
     */
    private HashMap<Integer, Boolean> launchEnabled;
    /**
     * Makes prepareAdData do its work only once per manager instance; nothing in this class sets
     * it back to false.
     */
    private boolean adDataPrepared;
    /**
     * Serialises access to firstGetTimes between recordFirstGetTime, on the response thread, and
     * the cleanup thread started by clearExpiredRecords.
     */
    private final Object lock = new Object();//控制统计信息的锁
    private boolean adWebViewLaunched = false;

    public static final String SKIP_WAIT_DELAY = "ad_wait_skip_delay";
    /**
     * SystemClock.elapsedRealtime() at the start of a start-page request that did not come from
     * the launcher, or 0 for a launcher request; messageListener only opens an ad when its message
     * arrives within the launch wait time after this moment.
     */
    private long waitStartTime;
    private boolean inRealStartPage;

    /**
     * Start-page overlays (type 1001), in the order the find methods search them; filled from the
     * DAO or from the latest response.
     */
    private List<AdOverlay> startPages;
    private boolean needWaitStartPageAd = false;
    private Runnable startPageRunnable;
    /**
     * Queue that the start-page download thread consumes from the front; it is cleared and
     * refilled in place, so a running OverlayDownloadRunnable keeps seeing the same list object.
     */
    private List<AdOverlay> startPageOverlays = Collections.synchronizedList(new ArrayList<AdOverlay>());
    private AdStartPageDownloadItem startPageDownloadItem;
    /**
     * Maps aid to the time the ad counts as delivered; loaded lazily from preferences by
     * getStartPageAdPullTime and rebuilt after each successful start-page response.
     */
    private HashMap<Long, Long> startPagePullTimes;
    /**
     * Non-zero while a start-page request is in flight, so refreshStartPage returns this id
     * instead of sending a second request; onResponse resets it to 0.
     */
    public int requestStartPageId = 0;

    // Overlay相关变量
    public static final String REAL_TIME_OVERLAY_DOWNLOADED = "real_time_overlay_downloaded";
    /**
     * True while an overlay list request is in flight; requestRealTimeOverlay returns -1 instead
     * of sending another one.
     */
    private boolean overlayRequesting;
    /**
     * Shared queue of overlays waiting for material download, consumed from the front by the
     * overlay download thread.
     */
    private List<AdOverlay> downloadQueue = Collections.synchronizedList(new ArrayList<AdOverlay>());
    /**
     * Starts with no permits. releasePermit adds at most one, and PermitWaitRunnable waits for it
     * for up to 2 s, so the overlay request goes out either once a permit is available or when
     * that wait runs out.
     */
    private final Semaphore overlayPermits = new Semaphore(0);
    /**
     * Set when a real-time overlay flow begins. It is cleared by notifyOverlayDownloaded, by the
     * timeout runnable, or when the response has no overlays, and it blocks re-entry into
     * enterRealTimeAdOverlay meanwhile.
     */
    private boolean inRealOverlayProcess;
    /**
     * Set by overlayTimeoutRunnable; once true, notifyOverlayDownloaded stops posting the
     * "downloaded" message for the current flow.
     */
    private boolean overlayTimedOut;
    /**
     * Non-null while an overlay download thread is running; startOverlayDownload refuses to start
     * a second one until onQueueFinished clears this field.
     */
    private Runnable overlayRunnable;
    /**
     * Item currently being downloaded by the overlay thread; selectOverlayToShow cancels it so
     * that a newly chosen target can move ahead.
     */
    private AdOverlayDownloadItem overlayDownloadItem;

    public boolean isAdWebViewLaunched() {
        return adWebViewLaunched;
    }

    public void setAdWebViewLaunched(boolean adWebViewLaunched) {
        this.adWebViewLaunched = adWebViewLaunched;
    }

    public AdScreenMgr() {
        super("RPC-" + AdScreenMgr.class.getSimpleName());
    }

    /**
     * Must run before any method that touches preferences or firstGetTimes, since both MMKV
     * instances are created here.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;

        final String AD_SCREEN_PREF_FILE_NAME = "ad_screen_preference_v2";
        firstGetTimes = MMKV.mmkvWithID("ad_first_get_time");
        preferences = MMKV.mmkvWithID(AD_SCREEN_PREF_FILE_NAME);
        // allKeys() returning null is taken to mean the MMKV store is still empty. The old
        // SharedPreferences contents are imported and then cleared, so this migration only takes
        // effect once.
        String[] all = preferences.allKeys();
        if (all == null) {
            SharedPreferences oldPreferences = context.getSharedPreferences(AD_SCREEN_PREF_FILE_NAME, Context.MODE_PRIVATE);
            preferences.importFromSharedPreferences(oldPreferences);
            oldPreferences.edit().clear().apply();
        }

        // Start pages (type 1001) are kept out of this list; prepareAdData and refreshStartPage
        // load them into startPages separately.
        overlays = AdScreenOverlayDao.Instance().queryListWithoutType(1001);
        // Runs on its own thread, so init returns without waiting for the statistic cleanup.
        clearExpiredRecords();
    }

    /**
     * Records a first-arrival time for each non-null entry in a response list; a null or empty
     * list does nothing.
     */
    private void recordFirstGetTimes(List<AdOverlay> overlayList) {
        if (ArrayUtils.isNotEmpty(overlayList)) {
            for (AdOverlay overlay : overlayList) {
                recordFirstGetTime(overlay);
            }
        }
    }

    /**
     * Only the first sighting is stored, and later responses keep that time, so the one-year
     * window in clearExpiredRecords counts from the first delivery. Example: an ad keyed "1001_42"
     * that arrives again a month later keeps its original timestamp.
     */
    private void recordFirstGetTime(AdOverlay overlay) {
        String key = createKey(overlay);
        synchronized (lock) {
            if (!firstGetTimes.containsKey(key)) {
                firstGetTimes.encode(key, System.currentTimeMillis());
                BTLog.i("XZ", "第一次设置时间 key = " + key + ", 当前时间戳：" + System.currentTimeMillis());
            }
        }
    }

    /**
     * An ad is cleared once more than 365*24*60*60*1000 = 31,536,000,000 ms have passed since its
     * first arrival. Example: first seen 366 days ago, so its key is removed from all five
     * statistic maps in preferences and in the caches.
     */
    private void clearExpiredRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                BTLog.i("XZ", "检查是否有overlay已经距离第一次下发超过一年时间");
                final long ONE_YEAR_TIME = 365 * 24 * 60 * 60 * 1000L;
                String[] keys = null;
                List<String> needClearedAdKeys = null;
                // Only the key snapshot and the age test run under the lock; the removals below
                // read and write preferences outside it.
                synchronized (lock) {
                    keys = firstGetTimes.allKeys();
                    if (ArrayUtils.isEmpty(keys)) {
                        return;
                    }
                    needClearedAdKeys = new ArrayList<>();
                    for (String key : keys) {
                        long firstGetTime = firstGetTimes.decodeLong(key);
                        if (System.currentTimeMillis() - firstGetTime > ONE_YEAR_TIME) {
                            needClearedAdKeys.add(key);
                        }
                    }
                }
                BTLog.i("XZ", "超过一年时间需要清除相关记录的广告key为：" + GsonUtil.createGson().toJson(needClearedAdKeys));
                if (ArrayUtils.isNotEmpty(needClearedAdKeys)) {
                    removeLastShowTimes(needClearedAdKeys);
                    removeSkipedCounts(needClearedAdKeys);
                    removeShowedCounts(needClearedAdKeys);
                    removeEnteredCounts(needClearedAdKeys);
                    removeTotalShowedCounts(needClearedAdKeys);
                    BTLog.i("XZ", "清除完毕");
                }
            }
        }).start();
    }

    /**
     * Parses the stored JSON rather than the cache, removes the given keys, and replaces the cache
     * with the result. The preference key is deleted when nothing is left or when nothing was
     * stored (the parsed map is then null); any exception is only printed. The four remove methods
     * below follow the same steps for their own map and key.
     */
    private void removeLastShowTimes(List<String> needClearedAdKeys) {
        try {
            String adScreenLastShowedTimeStr = preferences.getString("ad_screen_last_show_time", null);
            HashMap<String, Long> lastShowTimeMap = (HashMap<String, Long>) GsonUtil.convertJsonToObj(adScreenLastShowedTimeStr, new com.google.gson.reflect.TypeToken<HashMap<String, Long>>() {
            }.getType());
            if (lastShowTimeMap != null) {
                for (String key : needClearedAdKeys) {
                    lastShowTimeMap.remove(key);
                }
            }
            lastShowTimes = lastShowTimeMap;
            SharedPreferences.Editor editor = preferences.edit();
            if (lastShowTimes != null && lastShowTimes.size() > 0) {
                editor.putString("ad_screen_last_show_time", GsonUtil.createGson().toJson(lastShowTimes));
            } else {
                editor.remove("ad_screen_last_show_time");
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as removeLastShowTimes, applied to the skip counts under
     * "ad_screen_skiped_count".
     */
    private void removeSkipedCounts(List<String> needClearedAdKeys) {
        try {
            String adScreenSkippedCountStr = preferences.getString("ad_screen_skiped_count", null);
            HashMap<String, Integer> skippedCountMap = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(adScreenSkippedCountStr, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType());
            if (skippedCountMap != null) {
                for (String key : needClearedAdKeys) {
                    skippedCountMap.remove(key);
                }
            }
            skipedCounts = skippedCountMap;
            SharedPreferences.Editor editor = preferences.edit();
            if (skipedCounts != null && skipedCounts.size() > 0) {
                editor.putString("ad_screen_skiped_count", GsonUtil.createGson().toJson(skipedCounts));
            } else {
                editor.remove("ad_screen_skiped_count");
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as removeLastShowTimes, applied to the consecutive show counts under
     * "ad_screen_showed_count".
     */
    private void removeShowedCounts(List<String> needClearedAdKeys) {
        try {
            String showCountJsonStr = preferences.getString("ad_screen_showed_count", null);
            HashMap<String, Integer> showCountMap = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(showCountJsonStr, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType());
            if (showCountMap != null) {
                for (String key : needClearedAdKeys) {
                    showCountMap.remove(key);
                }
            }
            showedCounts = showCountMap;
            SharedPreferences.Editor editor = preferences.edit();
            if (showedCounts != null && showedCounts.size() > 0) {
                editor.putString("ad_screen_showed_count", GsonUtil.createGson().toJson(showedCounts));
            } else {
                editor.remove("ad_screen_showed_count");
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as removeLastShowTimes, applied to the enter counts under
     * "ad_screen_entered_count".
     */
    private void removeEnteredCounts(List<String> needClearedAdKeys) {
        try {
            String enterCountJsonStr = preferences.getString("ad_screen_entered_count", null);
            HashMap<String, Integer> enterCountMap = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(enterCountJsonStr, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType());
            if (enterCountMap != null) {
                for (String key : needClearedAdKeys) {
                    enterCountMap.remove(key);
                }
            }
            enteredCounts = enterCountMap;
            SharedPreferences.Editor editor = preferences.edit();
            if (enteredCounts != null && enteredCounts.size() > 0) {
                editor.putString("ad_screen_entered_count", GsonUtil.createGson().toJson(enteredCounts));
            } else {
                editor.remove("ad_screen_entered_count");
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as removeLastShowTimes, applied to the total show counts under
     * "ad_screen_total_showed_count".
     */
    private void removeTotalShowedCounts(List<String> needClearedAdKeys) {
        try {
            String totalShowCountJsonStr = preferences.getString("ad_screen_total_showed_count", null);
            HashMap<String, Integer> totalShowCountMap = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(totalShowCountJsonStr, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType());
            if (totalShowCountMap != null) {
                for (String key : needClearedAdKeys) {
                    totalShowCountMap.remove(key);
                }
            }
            totalShowedCounts = totalShowCountMap;
            SharedPreferences.Editor editor = preferences.edit();
            if (totalShowedCounts != null && totalShowedCounts.size() > 0) {
                editor.putString("ad_screen_total_showed_count", GsonUtil.createGson().toJson(totalShowedCounts));
            } else {
                editor.remove("ad_screen_total_showed_count");
            }
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 当前是否可以展示启动页
     */
    public boolean adScreenCanLaunch(int adScreenType) {
        // A type that was never set counts as allowed; an explicit entry is read through V.tb.
        if (launchEnabled != null && launchEnabled.containsKey(adScreenType)) {
            return V.tb(launchEnabled.get(adScreenType));
        } else {
            return true;
        }
    }

    /**
     * 设置广告页能否展示
     */
    public void setAdScreenCanLaunch(int adScreenType, boolean enable) {
        if (launchEnabled == null) {
            launchEnabled = new HashMap();
        }
        // The remove before put has no effect on the result; put alone would replace the entry.
        launchEnabled.remove(adScreenType);
        launchEnabled.put(adScreenType, enable);
    }

    public long getLastStartPageTime() {
        // Defaults to 0 when never set, so the elapsed time in isStartPageTimeIntervalOk is the
        // whole current epoch time and the check passes.
        return preferences.getLong("last_start_page_time", 0);
    }

    public void setLastStartPageTime(long time) {
        preferences.edit().putLong("last_start_page_time", time).apply();
    }

    private void clearLastStartPageTime() {
        preferences.edit().remove("last_start_page_time").apply();
    }

    /**
     * Example: type 1001 and aid 42 give "1001_42"; every statistic map and firstGetTimes use this
     * form of key.
     */
    public static String createKey(int type, int aid) {
        return type + "_" + aid;
    }

    /**
     * A null overlay gives "-1_0", a missing type becomes -1 and a missing aid becomes 0; the aid
     * is narrowed to int with intValue().
     */
    public static String createKey(AdOverlay overlay) {
        int type = -1;
        int aid = 0;
        if (overlay != null) {
            if (overlay.getType() != null) {
                type = overlay.getType();
            }
            if (overlay.getAid() != null) {
                aid = overlay.getAid().intValue();
            }
        }
        String key = createKey(type, aid);
        return key;
    }

    /**
     * 是否需要等待开屏广告
     */
    public boolean isNeedWaitStartPageAd() {
        return needWaitStartPageAd;
    }

    /**
     * Runs once per instance. Before login it only clears needWaitStartPageAd. When the start-page
     * interval has elapsed it sets the wait flags and requests fresh start pages from the launcher
     * path; otherwise it loads stored start pages on BTInitExecutor and downloads their materials
     * without sending the end-of-wait message.
     */
    public void prepareAdData() {
        if (adDataPrepared) {
            return;
        }
        adDataPrepared = true;
        boolean isLogin = BTEngine.singleton().isLogin();
        if (!isLogin) {//登录前，不需要显示广告
            needWaitStartPageAd = false;
            return;
        }
        boolean shouldRefresh = isStartPageTimeIntervalOk();
        if (shouldRefresh) {
            // 需要请求广告, 等待开屏广告
            needWaitStartPageAd = true;
            // A static flag that AdScreenActivity reads; it mirrors needWaitStartPageAd so the
            // activity knows whether to wait for a fresh start page.
            AdScreenActivity.fromLauncherNeedStartPage = true;
        } else {
            needWaitStartPageAd = false;
            AdScreenActivity.fromLauncherNeedStartPage = false;
        }
        if (shouldRefresh) {
            // 在后台开启广告接口调用, 等待下载广告
            refreshStartPage(true);
        } else {
            BTInitExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    //查找本地显示激活页
                    startPages = AdScreenOverlayDao.Instance().queryListByType(1001);
                    // startPageOverlays is the queue the download thread consumes, so it is
                    // refilled from the DAO list here; the else branch only applies if the field
                    // were ever null.
                    if (startPageOverlays != null) {
                        try {
                            startPageOverlays.clear();
                        } catch (Exception ex) {
                        }
                    } else {
                        startPageOverlays = new ArrayList<>();
                    }
                    if (startPages != null) {
                        startPageOverlays.addAll(startPages);
                    }
                    //开启激活页下载线程
                    startStartPageDownload(false);
                }
            });
        }
    }

    /**
     * 启动页判断逻辑
     */
    public boolean isStartPageTimeIntervalOk() {
        long lastTime = getLastStartPageTime();
        long interval = ConfigSp.getInstance().getStartPageShowInterval();
        return (System.currentTimeMillis() - lastTime) >= interval;
    }

    /**
     * A null overlay counts as inside its interval, which makes it invalid. Example: showInterval
     * 60,000 and last shown 30,000 ms ago gives true; an ad never shown has lastShowTime 0 and
     * falls outside any interval.
     */
    private boolean isInShowInterval(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int interval = getShowInterval(overlay);
        long lastShowTime = getLastShowTime(key);
        return (System.currentTimeMillis() - lastShowTime) < interval;
    }

    /**
     * Checks the skip limit. A skipCount of 0 or less means no limit.
     */
    private boolean isSkipCountExceeded(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int skipCount = getSkipCount(overlay);
        int skipedCount = getSkipedCount(key);
        return (skipCount > 0 && skipedCount >= skipCount);
    }

    /**
     * As with the skip limit, an enterCount of 0 or less means no limit; otherwise the ad is
     * blocked once its recorded enters reach the limit.
     */
    private boolean isEnterCountExceeded(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int enterCount = getEnterCount(overlay);
        int enteredCount = getEnteredCount(key);
        return (enterCount > 0 && enteredCount >= enterCount);
    }

    /**
     * 连续展示次数超了就不开启了
     */
    private boolean isMaxCountExceeded(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int maxCount = getMaxCount(overlay);
        int showedCount = getShowedCount(key);
        return showedCount >= maxCount;
    }

    /**
     * 总的展示次数超了就不开启了
     */
    private boolean isTotalShowCountExceeded(AdOverlay overlay) {
        if (overlay == null) {
            return true;
        }
        String key = createKey(overlay);
        int totalShowedCountLimit = getTotalShowCount(overlay);
        int totalShowedCount = getTotalShowedCount(key);
        return totalShowedCount >= totalShowedCountLimit;
    }

    /**
     * Returns the currently held overlays whose aid does not appear in the new list, that is, ads
     * the server stopped delivering. It returns null when the new list is null or when nothing is
     * held yet, and callers treat null as "nothing to remove".
     */
    private List<AdOverlay> excludeOverlays(List<AdOverlay> overlayList) {
        if (overlayList == null) {
            return null;
        }
        List<AdOverlay> adOverlayList = null;
        if (ArrayUtils.isNotEmpty(overlays)) {
            adOverlayList = new ArrayList<>();
            for (int j = 0; j < overlays.size(); j++) {
                AdOverlay e = overlays.get(j);
                if (e != null && !containsOverlay(overlayList, e)) {
                    adOverlayList.add(e);
                }
            }
        }
        return adOverlayList;
    }

    /**
     * Matches on aid alone, converted with V.tl; the type is not compared.
     */
    private boolean containsOverlay(List<AdOverlay> overlayList, AdOverlay target) {
        if (ArrayUtils.isEmpty(overlayList) || target == null) {
            return false;
        }

        long targetId = V.tl(target.getAid());
        for (AdOverlay e : overlayList) {
            if (e != null) {
                long sourceId = V.tl(e.getAid());
                if (sourceId == targetId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties every in-memory cache and both MMKV stores, then nulls the statistic caches. Later
     * getters find nothing stored and return 0, and the start-page interval check passes because
     * last_start_page_time is gone.
     */
    public void deleteAll() {
        clearLastStartPageTime();
        overlayRequesting = false;
        if (overlays != null) {
            try {
                overlays.clear();
            } catch (Exception ex) {

            }
            overlays = null;
        }
        if (lastShowTimes != null) {
            try {
                lastShowTimes.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            lastShowTimes = null;
        }
        if (showedCounts != null) {
            try {
                showedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showedCounts = null;
        }
        if (skipedCounts != null) {
            try {
                skipedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            skipedCounts = null;
        }
        if (totalShowedCounts != null) {
            try {
                totalShowedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            totalShowedCounts = null;
        }
        if (enteredCounts != null) {
            try {
                enteredCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            enteredCounts = null;
        }
        if (startPages != null) {
            try {
                startPages.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (startPageOverlays != null) {
            try {
                startPageOverlays.clear();
            } catch (Exception ex) {
            }
        }
        if (downloadQueue != null) {
            try {
                downloadQueue.clear();
            } catch (Exception ex) {
            }
        }
        preferences.edit().clear().apply();
        firstGetTimes.edit().clear().apply();
    }

    /**
     * Removes every stored overlay row of all types; the in-memory lists are left as they are.
     */
    public void deleteDB() {
        AdScreenOverlayDao.Instance().deleteAll();
    }

    // 获得每个广告的展示时间
    public int getAdScreenPresentDuration(AdOverlay overlay) {
        int presentTime = 3000;
        if (isVideoAd(overlay)) {
            presentTime = 5000;
        }
        if (overlay != null && overlay.getShowDuration() != null) {
            presentTime = overlay.getShowDuration();
        }
        return presentTime;
    }

    /**
     * 获取广告文件路径
     */
    public static String getAdFilePath(AdOverlay overlay) {
        // The creative image wins when present, so this overload and getImgSrcPath resolve the
        // same source and therefore the same cache file.
        boolean hasCreativeImg = overlay != null && overlay.getCreativeImg() != null;
        return getAdFilePath(overlay, hasCreativeImg);
    }

    /**
     * @param useCreative 是否使用创意素材
     */
    public static String getAdFilePath(AdOverlay overlay, boolean useCreative) {
        if (overlay == null) {
            return null;
        }
        String adFilePath = null;
        if (useCreative) {
            if (overlay.getCreativeImg() == null) {
                return null;
            }
            String[] localCacheFileName = getLocalCacheFileName(overlay.getCreativeImg().getImgData(), overlay.getMaterialType());
            if (localCacheFileName != null) {
                adFilePath = localCacheFileName[1];
            }
        } else {
            if (overlay.getImgUrl() == null) {
                return null;
            }
            String[] localCacheFileName = AdScreenMgr.getLocalCacheFileName(overlay.getImgUrl().getImgData(), overlay.getMaterialType());
            if (localCacheFileName != null) {
                adFilePath = localCacheFileName[1];
            }
        }
        return adFilePath;
    }

    /**
     * 获取广告点击可点击的区域
     */
    public List<AdOverlayRectUrl> getAdScreenTouchRect(AdOverlay overlay) {
        // Passes false for the flag, so the touch areas always come from AdScreenUtils'
        // non-"shanxing" path.
        boolean isShanxing = false;
        return AdScreenUtils.getAdScreenTouchRect(overlay, isShanxing);
    }


    /**
     * 设置广告启动页的最后一次开启时间
     */
    public void setAdScreenLastShowTime(String key, long showTime) {
        // If the cache is still null, it is loaded from stored JSON before the key is set; with
        // nothing stored, a fresh map holding only this key becomes the cache. The whole map is
        // then written back as JSON.
        try {

            if (lastShowTimes == null) {
                HashMap<String, Long> showTimes = new HashMap();
                String adScreenLastShowedTimeStr = preferences.getString("ad_screen_last_show_time", null);
                if (!TextUtils.isEmpty(adScreenLastShowedTimeStr)) {
                    HashMap<String, Long> lastShowTimeMap = (HashMap<String, Long>) GsonUtil.convertJsonToObj(adScreenLastShowedTimeStr, new com.google.gson.reflect.TypeToken<HashMap<String, Long>>() {
                    }.getType());
                    lastShowTimes = lastShowTimeMap;
                    if (lastShowTimes != null) {
                        lastShowTimes.put(key, showTime);
                    }
                } else {
                    showTimes.put(key, showTime);
                    lastShowTimes = showTimes;
                }
            } else {
                lastShowTimes.put(key, showTime);
            }

            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<HashMap<Integer, Long>>() {
            }.getType();
            String json = GsonUtil.createGson().toJson(lastShowTimes, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ad_screen_last_show_time", json);
            editor.apply();
            BTLog.i("XZ", "key = " + key + ",当前lastShowTime : " + showTime);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取广告启动页的最后一次开启时间
     */
    private long getLastShowTime(String key) {
        long lastShowTime = 0;
        try {

            if (lastShowTimes == null) {
                String adScreenLastShowedTimeStr = preferences.getString("ad_screen_last_show_time", null);
                if (!TextUtils.isEmpty(adScreenLastShowedTimeStr)) {
                    HashMap<String, Long> lastShowTimeMap = (HashMap<String, Long>) GsonUtil.convertJsonToObj(adScreenLastShowedTimeStr, new com.google.gson.reflect.TypeToken<HashMap<String, Long>>() {
                    }.getType());
                    lastShowTimes = lastShowTimeMap;
                    if (lastShowTimes != null) {
                        Long showTime = lastShowTimes.get(key);
                        if (showTime != null) {
                            lastShowTime = showTime.longValue();
                        }
                    }
                }
            } else {
                Long showTime = lastShowTimes.get(key);
                if (showTime != null) {
                    lastShowTime = showTime.longValue();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastShowTime;
    }

    /**
     * 增加广告启动页跳过计数
     */
    public void incAdScreenSkipedCount(String key) {
        try {

            int skipedCount = getSkipedCount(key);
            if (skipedCounts == null) {
                String skiped_count = preferences.getString("ad_screen_skiped_count", null);
                if (!TextUtils.isEmpty(skiped_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(skiped_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    skipedCounts = skipCounts;
                    if (skipedCounts != null) {
                        skipedCount++;
                        skipedCounts.put(key, skipedCount);
                    }
                } else {
                    skipedCounts = new HashMap<>();
                    skipedCount++;
                    skipedCounts.put(key, skipedCount);
                }
            } else {
                skipedCount++;
                skipedCounts.put(key, skipedCount);
            }

            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType();
            String json = GsonUtil.createGson().toJson(skipedCounts, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ad_screen_skiped_count", json);
            editor.apply();

            BTLog.i("XZ", "key = " + key + ",当前skippedCount： " + skipedCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取广告启动页跳过计数
     */
    private int getSkipedCount(String key) {
        int skipedCount = 0;
        try {

            if (skipedCounts == null) {
                String skiped_count = preferences.getString("ad_screen_skiped_count", null);
                if (!TextUtils.isEmpty(skiped_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(skiped_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    skipedCounts = skipCounts;
                    if (skipedCounts != null) {
                        Integer skientNumber = skipedCounts.get(key);
                        if (skientNumber != null) {
                            skipedCount = skientNumber;
                        }
                    }
                }
            } else {
                Integer skientNumber = skipedCounts.get(key);
                if (skientNumber != null) {
                    skipedCount = skientNumber;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return skipedCount;
    }

    /**
     * 获取广告启动页展示计数
     */
    private int getShowedCount(String key) {
        int showedCount = 0;
        try {

            if (showedCounts == null) {
                String shows_count = preferences.getString("ad_screen_showed_count", null);
                if (!TextUtils.isEmpty(shows_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(shows_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    showedCounts = skipCounts;
                    if (showedCounts != null) {
                        Integer skientNumber = showedCounts.get(key);
                        if (skientNumber != null) {
                            showedCount = skientNumber;
                        }
                    }
                }
            } else {
                Integer skientNumber = showedCounts.get(key);
                if (skientNumber != null) {
                    showedCount = skientNumber;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return showedCount;
    }


    /**
     * 增加广告启动页连续展示计数
     */
    public void incAdScreenShowedCount(String key) {
        try {

            int showedCount = getShowedCount(key);
            if (showedCounts == null) {
                String shows_count = preferences.getString("ad_screen_showed_count", null);
                if (!TextUtils.isEmpty(shows_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(shows_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    showedCounts = skipCounts;
                    if (showedCounts != null) {
                        showedCount++;
                        showedCounts.put(key, showedCount);
                    }
                } else {
                    showedCounts = new HashMap<>();
                    showedCount++;
                    showedCounts.put(key, showedCount);
                }
            } else {
                showedCount++;
                showedCounts.put(key, showedCount);
            }

            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType();
            String json = GsonUtil.createGson().toJson(showedCounts, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ad_screen_showed_count", json);
            editor.apply();

            BTLog.i("XZ", "key = " + key + ",当前showCount： " + showedCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取广告启动页总计展示计数
     */
    private int getTotalShowedCount(String key) {
        int showedCount = 0;
        try {

            if (totalShowedCounts == null) {
                String shows_count = preferences.getString("ad_screen_total_showed_count", null);
                if (!TextUtils.isEmpty(shows_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(shows_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    totalShowedCounts = skipCounts;
                    if (totalShowedCounts != null) {
                        Integer skientNumber = totalShowedCounts.get(key);
                        if (skientNumber != null) {
                            showedCount = skientNumber;
                        }
                    }
                }
            } else {
                Integer skientNumber = totalShowedCounts.get(key);
                if (skientNumber != null) {
                    showedCount = skientNumber;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return showedCount;
    }

    /**
     * 增加广告启动页总计展示计数
     */
    public void incAdScreenTotalShowedCount(String key) {
        try {

            int totalShowedCount = getTotalShowedCount(key);
            if (totalShowedCounts == null) {
                String shows_count = preferences.getString("ad_screen_total_showed_count", null);
                if (!TextUtils.isEmpty(shows_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(shows_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    totalShowedCounts = skipCounts;
                    if (totalShowedCounts != null) {
                        totalShowedCount++;
                        totalShowedCounts.put(key, totalShowedCount);
                    }
                } else {
                    totalShowedCounts = new HashMap<>();
                    totalShowedCount++;
                    totalShowedCounts.put(key, totalShowedCount);
                }
            } else {
                totalShowedCount++;
                totalShowedCounts.put(key, totalShowedCount);
            }

            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType();
            String json = GsonUtil.createGson().toJson(totalShowedCounts, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ad_screen_total_showed_count", json);
            editor.apply();

            BTLog.i("XZ", "key = " + key + ",当前totalShowedCount： " + totalShowedCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 增加广告启动页展进入计数
     */
    public void incAdScreenEnteredCount(String key) {
        try {

            int enterCount = getEnteredCount(key);
            if (enteredCounts == null) {
                String enter_count = preferences.getString("ad_screen_entered_count", null);
                if (!TextUtils.isEmpty(enter_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(enter_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    enteredCounts = skipCounts;
                    if (enteredCounts != null) {
                        enterCount++;
                        enteredCounts.put(key, enterCount);
                    }
                } else {
                    enteredCounts = new HashMap<>();
                    enterCount++;
                    enteredCounts.put(key, enterCount);
                }
            } else {
                enterCount++;
                enteredCounts.put(key, enterCount);
            }

            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
            }.getType();
            String json = GsonUtil.createGson().toJson(enteredCounts, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ad_screen_entered_count", json);
            editor.apply();

            BTLog.i("XZ", "key = " + key + ",当前enterCount : " + enterCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取广告启动页展进入计数
     */
    private int getEnteredCount(String key) {
        int enterCount = 0;
        try {

            if (enteredCounts == null) {
                String enter_count = preferences.getString("ad_screen_entered_count", null);
                if (!TextUtils.isEmpty(enter_count)) {
                    HashMap<String, Integer> skipCounts = (HashMap<String, Integer>) GsonUtil.convertJsonToObj(enter_count, new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                    enteredCounts = skipCounts;
                    if (enteredCounts != null) {
                        Integer skientNumber = enteredCounts.get(key);
                        if (skientNumber != null) {
                            enterCount = skientNumber;
                        }
                    }
                }
            } else {
                Integer skientNumber = enteredCounts.get(key);
                if (skientNumber != null) {
                    enterCount = skientNumber;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return enterCount;
    }

    /**
     * 获取广告素材的源地址
     */
    public static String getImgSrcPath(AdOverlay overlay) {
        // Prefers the creative image over imgUrl, the same choice as the one-argument
        // getAdFilePath, so the download source and the local path refer to the same material.
        String src = null;
        boolean hasCreativeImg = overlay != null && overlay.getCreativeImg() != null;
        if (hasCreativeImg) {
            src = overlay.getCreativeImg().getImgData();
        } else if (overlay != null && overlay.getImgUrl() != null) {
            src = overlay.getImgUrl().getImgData();
        }
        return src;
    }

    /**
     * Searches the in-memory overlays of this type in list order and returns the first valid one
     * whose file exists. selectOverlayToShow moves the wanted overlay to the front, so it is found
     * first.
     */
    public AdOverlay getAdScreenOverlay(int type) {
        List<AdOverlay> originList = getOverlaysByType(type);
        return findOverlay(originList, type, true);
    }

    /**
     * srcList must not be null. With checkFile false, the first valid overlay of the type is
     * returned even when its material is not on disk.
     */
    private AdOverlay findOverlay(List<AdOverlay> srcList, int type, boolean checkFile) {
        for (int i = 0; i < srcList.size(); i++) {
            AdOverlay e = srcList.get(i);
            if (e == null) {
                continue;
            }
            int localType = V.ti(e.getType(), -1);
            if (localType != type) {
                continue;
            }
            if (!isOverlayValid(e)) {
                continue;
            }
            if (!checkFile || overlayFileExist(e)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 根据Overlay的类型筛选出对应类型的Overlay
     */
    private List<AdOverlay> getOverlaysByType(int type) {
        // Entries with a null type are skipped; the Integer is unboxed to compare with the int
        // argument.
        List<AdOverlay> resultList = new ArrayList<>();
        if (overlays != null) {
            for (int i = 0; i < overlays.size(); i++) {
                AdOverlay e = overlays.get(i);
                if (e != null && e.getType() != null && e.getType() == type) {
                    resultList.add(e);
                }
            }
        }
        return resultList;
    }

    // 获取广告的开始时间
    private long getStartTimeMillis(AdOverlay overlay) {
        // A missing start time reads as 0, so the overlay has no lower time bound.
        return overlay != null && overlay.getStartTime() != null ? overlay.getStartTime().getTime() : 0;
    }

    // 获取广告的结束时间
    private static long getEndTimeMillis(AdOverlay overlay) {
        // A missing end time reads as 0, so now >= 0 holds and such an overlay counts as expired
        // and out of range.
        return overlay != null && overlay.getEndTime() != null ? overlay.getEndTime().getTime() : 0;
    }

    // 获得可以跳过的次数
    private int getSkipCount(AdOverlay overlay) {
        return overlay != null ? V.ti(overlay.getSkipCount()) : 0;
    }

    // 获得可以进入的次数
    private int getEnterCount(AdOverlay overlay) {
        return overlay != null ? V.ti(overlay.getEnterCount()) : 0;
    }

    // 获得广告可连续展示的最大次数
    private int getMaxCount(AdOverlay overlay) {
        return overlay != null ? V.ti(overlay.getMaxCount()) : 0;
    }

    // 获得广告的展示时间间隔
    private int getShowInterval(AdOverlay overlay) {
        return overlay != null ? V.ti(overlay.getShowInterval()) : 0;
    }

    // 获得广告总展示次数上限
    private int getTotalShowCount(AdOverlay overlay) {
        return overlay != null ? V.ti(overlay.getTotalShowCount()) : 0;
    }

    // 判断当前时间是否不在广告开始时间和结束时间之间
    private boolean isOutOfTimeRange(AdOverlay overlay) {
        long now = System.currentTimeMillis();
        long startTime = getStartTimeMillis(overlay);
        long endTime = getEndTimeMillis(overlay);
        return now < startTime || now >= endTime;
    }

    /**
     * Only the end time matters here; OverlayDownloadRunnable uses it so that ads which have not
     * started yet are still downloaded.
     */
    private static boolean isExpired(AdOverlay overlay) {
        long now = System.currentTimeMillis();
        long endTime = getEndTimeMillis(overlay);
        return now >= endTime;
    }

    /**
     * 获取本地缓存目标的文件名
     * <p>
     * src 图片源
     * materialType 素材类型
     * return 返回集合String[0]:源,String[1]:目标文件名
     */

    public static String[] getLocalCacheFileName(String src, Integer materialType) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        String[] srcTargetPath = new String[2];
        if (FileItem.isUrlRes(src)) {
            srcTargetPath[0] = src;
            int idx = src.lastIndexOf('.');
            String postFix = "";//图片没有后缀名
            if (idx >= 0) {
                postFix = src.substring(idx);//获取后缀
            }
            srcTargetPath[1] = FileConfig.getAdCacheDir() + File.separator;
            MD5Digest digest;
            try {
                digest = new MD5Digest();
                srcTargetPath[1] += digest.md5crypt(src);
                srcTargetPath[1] += postFix;
            } catch (NoSuchAlgorithmException e) {
                srcTargetPath[1] += src;
            }
        } else {
            if (materialType == null) {
                materialType = 1;
            }
            FileData fileData = FileDataUtils.createFileData(src);
            if (materialType == 1) {
                String[] pathArray = ImageUrlUtil.getLargeImageUrl(fileData);
                if (pathArray != null) {
                    srcTargetPath[0] = pathArray[0];
                    srcTargetPath[1] = pathArray[1];
                }
            } else if (materialType == 2) {
                String[] pathArray = ImageUrlUtil.getFileUrl(fileData);
                if (pathArray != null) {
                    srcTargetPath[0] = pathArray[0];
                    srcTargetPath[1] = pathArray[1];
                }
            }
        }
        return srcTargetPath;
    }

    /**
     * 清除本地数据
     */
    public void clearAdScreenLocalData() {
        startPagePullTimes = null;
        if (launchEnabled != null) {
            try {
                launchEnabled.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            launchEnabled = null;
        }
        if (lastShowTimes != null) {
            try {
                lastShowTimes.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (skipedCounts != null) {
            try {
                skipedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (showedCounts != null) {
            try {
                showedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (totalShowedCounts != null) {
            try {
                totalShowedCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (enteredCounts != null) {
            try {
                enteredCounts.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("ad_screen_showed_count");
        editor.remove("ad_screen_skiped_count");
        editor.remove("ad_screen_entered_count");
        editor.remove("ad_screen_last_show_time");
        editor.remove("ad_screen_total_showed_count");
        editor.apply();
        firstGetTimes.edit().clear().apply();
    }

    /**
     * 请求预览广告
     *
     * @return 请求的ID
     */
    public int requestPreViewAd(long aid, int typeFrom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        params.put("typeFrom", typeFrom);
        DeviceInfo info = BTDeviceInfoUtils.getDeviceInfo(BTEngine.singleton().getContext());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            public void onResponse(int type, int error, Object data) {

            }

            @Override
            public void afterResponse(int type, int error, Object data, Bundle extra) {

            }
        };
        final String API_AD_PREVIEW_ITEM_GET = "/ad/preview/item/get";
        int rpcId = mRPCClient.runPostHttps(API_AD_PREVIEW_ITEM_GET, params, info, AdPreviewItemRes.class, listener);
        return rpcId;
    }

    /**
     * 判断Overlay是否有效
     */
    public boolean isOverlayValid(AdOverlay overlay) {
        return !isOutOfTimeRange(overlay) && !isInShowInterval(overlay) && !isMaxCountExceeded(overlay)
                && !isSkipCountExceeded(overlay) && !isEnterCountExceeded(overlay) && !isTotalShowCountExceeded(overlay);
    }

    /**
     * 查找当前可展示的启动页
     */
    public  AdOverlay findCanShowStartPage() {
        if (isStartPageEmpty()) {
            return null;
        }
        int i = 0;
        try {
            while (i < startPages.size()) {
                AdOverlay overlay = startPages.get(i);
                if (overlay != null && overlay.getAid() != null) {
                    if (isOverlayValid(overlay)) {
                        String adPath = AdScreenMgr.getAdFilePath(overlay);
                        if (TextUtils.isEmpty(adPath)) {
                            i++;
                            continue;
                        }
                        File fileAd = new File(adPath);
                        if (fileAd != null && fileAd.exists() && fileAd.length() > 0) {
                            return overlay;
                        }
                    }
                }
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 查找第一个有效的启动页
     */
    public AdOverlay findAvailableStartPage() {
        if (isStartPageEmpty()) {
            return null;
        }
        for (int i = 0; i < startPages.size(); i++) {
            AdOverlay e = startPages.get(i);
            if (!isOverlayValid(e)) {
                continue;
            }
            return e;
        }
        return null;
    }

    /**
     * 启动页列表为空
     */
    public boolean isStartPageEmpty() {
        return startPages == null || startPages.isEmpty();
    }

    /**
     * 根据aid查找对应的启动页
     */
    public AdOverlay getStartPageByAid(long aid) {
        if (startPages == null || startPages.isEmpty()) {
            return null;
        }
        for (AdOverlay e : startPages) {
            if (e != null && e.getAid() != null && e.getAid() == aid) {
                return e;
            }
        }
        return null;
    }

    /**
     * A null material type counts as an image, the same default getLocalCacheFileName applies
     * (type 1).
     */
    public boolean isImgAd(AdOverlay overlay) {
        return overlay != null && (overlay.getMaterialType() == null || overlay.getMaterialType() == 1);
    }

    public boolean isVideoAd(AdOverlay overlay) {
        return overlay != null && overlay.getMaterialType() != null && overlay.getMaterialType() == 2;
    }

    // 判断是否是全面屏广告
    public static boolean isFullAd(AdOverlay overlay) {
        return overlay != null && overlay.getScreenType() != null && overlay.getScreenType() == 2;
    }

    // 广告是否在开屏页面开启的流程中
    public boolean inRealStartPage() {
        return inRealStartPage;
    }

    /**
     * 设置正在开启开屏页
     */
    public void setInRealStartPageProcess(boolean inProcess) {
        inRealStartPage = inProcess;
    }

    /**
     * 刷新启动页内容
     *
     * @return 请求的ID
     */
    public int refreshStartPage(boolean isFromLauncher) {
        if (requestStartPageId != 0) {
            return requestStartPageId;
        }
        BTLog.d("RealStartPage", "调用开屏接口");
        final Context appContext = context.getApplicationContext();
        DeviceInfo info = BTDeviceInfoUtils.getDeviceInfo(appContext);
        if (!isFromLauncher) {
            BTLog.d("RealStartPage", "不是冷启动，注册1.5s监听器");
            inRealStartPage = true;
            waitStartTime = SystemClock.elapsedRealtime();
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            BTEngine.singleton().getMessageLooper().registerReceiver(SKIP_WAIT_DELAY, messageListener);
        } else {
            waitStartTime = 0;
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
        }
        HashMap<String, Object> params = new HashMap<>();
        // The device info is sent as JSON encoded by PwdMakerUtils instead of as plain fields.
        params.put("deviceInfo", PwdMakerUtils.encode(GsonUtil.createSimpleGson().toJson(info)));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // Shared between this listener's onResponse and afterResponse; it stays false unless
            // onResponse sets it, and afterResponse ends the wait at once when it is false.
            boolean needDownload;

            public void onResponse(int type, int error, Object data) {
                needDownload = true;
                requestStartPageId = 0;
                if (error == 0) {
                    AdOverlayListRes res = (AdOverlayListRes) data;
                    if (res != null) {
                        //是否存在有效广告
                        List<AdOverlay> adOverlayList = res.getOverlayList();
                        // invalidList holds the previously known start pages that this response no
                        // longer contains; their cached files are deleted and their statistics are
                        // logged.
                        List<AdOverlay> invalidList = excludeStartPages(adOverlayList);
                        //本地记录删除这个广告
                        if (invalidList != null && !invalidList.isEmpty()) {
                            StringBuilder builder = new StringBuilder();
                            for (AdOverlay overlay : invalidList) {
                                if (overlay == null) {
                                    continue;
                                }
                                //删除广告资源文件
                                deleteOverlayFiles(overlay);
                                builder.append(V.toLong(overlay.getAid()));
                                builder.append(" 未下发, 当前状态：");
                                builder.append("lastShowTime ");
                                builder.append(getLastShowTime(createKey(overlay)));
                                builder.append(", skippedCount ");
                                builder.append(getSkipedCount(createKey(overlay)));
                                builder.append(", showedCount ");
                                builder.append(getShowedCount(createKey(overlay)));
                                builder.append(", enteredCount ");
                                builder.append(getEnteredCount(createKey(overlay)));
                                builder.append(", totalShowedCount ");
                                builder.append(getTotalShowedCount(createKey(overlay)));
                                BTLog.i("XZ", "开屏：" + builder.toString());
                                BTLog.d("RealStartPage", "删除失效的开屏");
                            }
                        }
                        //获取到有效广告，保存到本地
                        AdScreenOverlayDao.Instance().deleteByType(1001);
                        AdScreenOverlayDao.Instance().insertList(adOverlayList);
                        recordFirstGetTimes(adOverlayList);
                        startPages = adOverlayList;
                        AdOverlay overlay = findAvailableStartPage();
                        // With no valid start page, the current time is stored so that the next
                        // request waits a full interval. The permit is also released so the
                        // overlay flow does not sit through its 2 s wait.
                        if (overlay == null) {
                            BTLog.d("RealStartPage", "当前没有符合条件的开屏广告");
                            setLastStartPageTime(System.currentTimeMillis());
                            needDownload = false;
                            BTLog.d("RealOverlay", "没有符合条件的开屏广告，尝试结束实时Overlay的延迟");
                            releasePermit();//尝试结束实时Overlay的延迟
                        }

                        // 检查是否需要下载开屏广告物料
                        checkStartPageMaterials();
                    } else {
                        needDownload = false;
                    }
                } else {
                    // On a failed request, the stored start pages are used so that the flow can
                    // still find a local ad.
                    if (startPages == null) {
                        startPages = AdScreenOverlayDao.Instance().queryListByType(1001);
                    }
                    AdOverlay overlay = findAvailableStartPage();
                    if (overlay == null) {
                        releasePermit();//尝试结束实时Overlay的延迟
                    }
                }
                logRequestResult(error);
            }

            // 检查是否需要下载开屏广告物料
            private void checkStartPageMaterials() {
                BTLog.d("RealStartPage", "检查开屏广告物料下载");
                if (startPageOverlays != null) {
                    try {
                        startPageOverlays.clear();
                    } catch (Exception ex) {
                    }
                } else {
                    startPageOverlays = Collections.synchronizedList(new ArrayList<AdOverlay>());
                }
                if (startPages != null && !startPages.isEmpty()) {

                    List<AdOverlay> invalidOverlay = new ArrayList<>();
                    for (AdOverlay overlay : startPages) {
                        if (!isOverlayValid(overlay)) {
                            invalidOverlay.add(overlay);
                        }
                    }
                    // 将无效的开屏移到队列末尾
                    if (!invalidOverlay.isEmpty()) {
                        startPages.removeAll(invalidOverlay);
                        startPages.addAll(invalidOverlay);
                    }
                    startPageOverlays.addAll(startPages);
                }
                if (startPageDownloadItem != null) {
                    startPageDownloadItem.cancel();
                }
                startStartPageDownload(needDownload);
            }

            // On success it logs whether any valid start page exists. On failure it logs "no
            // network" only when the network is down and no local page can show; otherwise it logs
            // a failure with a hasLocal flag.
            private void logRequestResult(int error) {
                boolean success = error == 0;
                AdOverlay overlay = findAvailableStartPage();
                if (success) {
                    if (overlay != null) {
                        AliAnalytics.logAdV3("AdScreen", "Request_Success", null);
                    } else {
                        AliAnalytics.logDev("AdScreen", "Request_Success_No_AD", null);
                    }
                } else {
                    AdOverlay local = findCanShowStartPage();
                    if (!BTNetWorkUtils.networkIsAvailable(context) && local == null) {
                        AliAnalytics.logDev("AdScreen", "Request_Failed_No_Network", null);
                    } else {
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("hasLocal", local != null ? "true" : "false");
                        AliAnalytics.logAdV3("AdScreen", "Request_Fail", null, prop);
                    }
                }
            }

            @Override
            public void afterResponse(int type, int error, Object data, Bundle extra) {
                if (error != 0) {
                    // 接口请求失败，直接结束开屏流程
                    BTLog.d("RealStartPage", "接口请求失败，直接结束开屏流程");
                    BTEngine.singleton().getMessageLooper().sendMessage(SKIP_WAIT_DELAY, Message.obtain());
                } else {
                    List<AdOverlay> adOverlayList = ((AdOverlayListRes) data).getOverlayList();
                    // 成功后缓存下发时间
                    clearStartPagePullTimes();
                    if (startPagePullTimes == null) {
                        startPagePullTimes = new HashMap<>();
                    } else {
                        startPagePullTimes.clear();
                    }
                    if (adOverlayList != null && !adOverlayList.isEmpty()) {
                        for (AdOverlay overlay : adOverlayList) {
                            if (overlay == null || overlay.getAid() == null) {
                                continue;
                            }
                            Date startTime = overlay.getStartTime();
                            // The pull time is the later of now and the ad's start time. Example:
                            // an ad that starts tomorrow gets tomorrow's time, so the 10-minute
                            // window in findAndBuildStartPageIntent counts from when the ad
                            // becomes active.
                            long pullTime = System.currentTimeMillis();
                            if (startTime != null && startTime.getTime() > pullTime) {
                                pullTime = startTime.getTime();
                            }
                            startPagePullTimes.put(overlay.getAid(), pullTime);
                        }
                        saveStartPagePullTimes(startPagePullTimes);
                    }
                    if (!needDownload) {
                        BTLog.d("RealStartPage", "请求成功，但当前没有需要开的广告，直接结束流程");
                        BTEngine.singleton().getMessageLooper().sendMessage(SKIP_WAIT_DELAY, Message.obtain());
                    }
                }
            }
        };
        final String GET_LIST_API = "/ad/ims/startpage/list/get";
        requestStartPageId = mRPCClient.runGetHttps(GET_LIST_API, params, AdOverlayListRes.class, listener);
        return requestStartPageId;
    }

    /**
     * 保存开屏广告的下发时间
     */
    private void saveStartPagePullTimes(HashMap<Long, Long> pullTimes) {
        // A null map removes the stored key instead of writing "null".
        if (pullTimes != null) {
            String json = GsonUtil.createSimpleGson().toJson(pullTimes);
            preferences.putString("start_page_pull_times", json);
        } else {
            clearStartPagePullTimes();
        }
    }

    /**
     * 读取开屏广告的下发时间
     */
    private HashMap<Long, Long> loadStartPagePullTimes() {
        HashMap<Long, Long> pullTimes = new HashMap<>();
        String json = preferences.getString("start_page_pull_times", null);
        if (TextUtils.isEmpty(json)) {
            return pullTimes;
        }
        try {
            pullTimes = GsonUtil.createSimpleGson().fromJson(json, new TypeToken<HashMap<Long, Long>>() {
            }.getType());
        } catch (Exception ex) {
            clearStartPagePullTimes();
        }
        return pullTimes == null ? new HashMap<Long, Long>() : pullTimes;
    }

    /**
     * 获取开屏广告的下发时间
     */
    public long getStartPageAdPullTime(long aid) {
        if (startPagePullTimes == null) {
            startPagePullTimes = loadStartPagePullTimes();
        }
        Long pullTime = startPagePullTimes.get(aid);
        return pullTime == null ? 0 : pullTime.longValue();
    }

    /**
     * 清除广告下发时间记录
     */
    private void clearStartPagePullTimes() {
        preferences.removeValueForKey("start_page_pull_times");
    }

    /*--------------------------------------下载相关--------------------------------------*/

    /**
     * 开启开屏广告下载
     */
    private void startStartPageDownload(boolean needDownload) {
        if (startPageRunnable == null) {
            startPageRunnable = new OverlayDownloadRunnable(startPageOverlays, new OverlayDownloadCallback() {
                private boolean notified = false;

                @Override
                public Runnable createDownloadItem(AdOverlay overlay, String url, String filePath) {
                    startPageDownloadItem = new AdStartPageDownloadItem(url, filePath, needDownload && !notified);
                    return startPageDownloadItem;
                }

                @Override
                public void onFileExists(AdOverlay overlay, File file) {
                    if (needDownload) {
                        if (!notified) {
                            notified = true;
                            BTLog.d("RealStartPage", "开屏广告物料已存在:" + V.tl(overlay.getAid()));
                            if (MyApplication.mHandler != null) {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BTEngine.singleton().getMessageLooper().sendMessage(SKIP_WAIT_DELAY, Message.obtain());
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onItemDone() {
                    if (needDownload) {
                        notified = true;
                    }
                    startPageDownloadItem = null;
                }

                @Override
                public void onQueueFinished() {
                    startPageRunnable = null;
                }
            });
            new Thread(startPageRunnable).start();
        }
    }

    /**
     * 从广告列表中找出列表与原有列表中差异的广告
     */
    private List<AdOverlay> excludeStartPages(List<AdOverlay> adOverlayList) {
        if (adOverlayList == null) {
            return null;
        }
        List<AdOverlay> invalidList = null;
        if (startPages != null && startPages.size() > 0) {
            invalidList = new ArrayList<AdOverlay>();
            for (int i = 0; i < startPages.size(); i++) {
                AdOverlay overlay = startPages.get(i);
                if (overlay == null) {
                    continue;
                }
                boolean find = false;
                find = containsOverlay(adOverlayList, overlay);
                if (!find) {
                    invalidList.add(overlay);
                }
            }
        }
        return invalidList;
    }

    /**
     * 获取需要开启的广告的Intent
     */
    public Intent findAndBuildStartPageIntent(Context context) {
        boolean hasPages = !isStartPageEmpty();
        if (hasPages) {
            //判断是否暖启动
            boolean launched = BTEngine.singleton().getConfig().getLaunched();
            AdOverlay overlay = null;
            if (launched) {
                //查找当前可以开启的启动页
                overlay = AdScreenMgr.this.findCanShowStartPage();
                BTEngine.singleton().getConfig().setLaunched(false);
            }
            if (overlay != null && overlay.getAid() != null) {
                long aid = overlay.getAid();
                hasPages = checkFile(overlay);
                if (hasPages) {
                    long pullTime = BTEngine.singleton().getAdScreenMgr().getStartPageAdPullTime(aid);
                    boolean fromNet = (System.currentTimeMillis() - pullTime) <= (10 * 60 * 1000); // 10分钟内下发的视为从网络下发
                    // The chosen overlay is passed to AdScreenActivity through a static field, not
                    // through the intent.
                    AdScreenActivity.toShowAdOverlay = overlay;
                    return AdScreenActivity.buildIntent(context, fromNet);
                }
            }
        }
        return null;
    }

    /**
     * 启动广告的页面
     */
    public void startAdScreenIntent(Activity activity, Intent intent, boolean active) {
        if (intent != null) {
            BTLog.d("RealStartPage", "找到了需要开的广告");
            AdScreenActivity.AD_SCREEN_LAUNCHED = true;
            setAdScreenCanLaunch(1001, false);
            activity.startActivity(intent);
            if (active) {
                activity.overridePendingTransition(0, R.anim.ad_screen_fadeout);
            } else {
                activity.overridePendingTransition(R.anim.ad_screen_fadein, R.anim.ad_screen_fadeout);
            }
        } else {
            setAdScreenCanLaunch(1001, false);
        }
    }

    /**
     * 检查广告文件是否存在
     */
    @SuppressWarnings("ConstantConditions")
    public boolean checkFile(AdOverlay overlay) {
        if (overlay != null) {
            String adPath = getAdFilePath(overlay);
            if (TextUtils.isEmpty(adPath)) {
                return false;
            }
            File fileAd = new File(adPath);
            if (!fileAd.exists() || fileAd.length() == 0) {
                //检查广告图片路径是否存在
                return false;
            }
            if (isVideoAd(overlay) && FileUtils.getMediaType(adPath) == 3) {
                return true;
            }
            if (isImgAd(overlay) && FileUtils.getMediaType(adPath) == 1) {
                return true;
            }
        }
        return false;
    }

    public int getLogoType(AdOverlay overlay) {
        return overlay != null && overlay.getLogoType() != null ? overlay.getLogoType() : 0;
    }

    /**
     * Scans the ad cache dir and deletes only the first file whose absolute path contains the MD5
     * of the given string, which matches the names getLocalCacheFileName builds for URL sources.
     */
    private static void deleteCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        File dirFile = new File(FileConfig.getAdCacheDir());
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }

        File[] files = dirFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            try {
                MD5Digest digest = new MD5Digest();
                if (filePath.contains(digest.md5crypt(url))) {
                    file.delete();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除广告相关的文件
     */
    private void deleteOverlayFiles(AdOverlay overlay) {
        try {
            File file = new File(FileConfig.getAdCacheDir());
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    if (overlay != null) {
                        String realPath = null;
                        if (overlay.getImgUrl() != null) {
                            String[] realPathAndUri = AdScreenMgr.getLocalCacheFileName(overlay.getImgUrl().getImgData(), overlay.getMaterialType());
                            if (realPathAndUri != null && realPathAndUri.length > 1) {
                                realPath = realPathAndUri[1];
                            }
                        }
                        if (realPath != null) {
                            FileUtils.deleteFile(realPath);
                        }
                        String creativePath = null;
                        if (overlay.getCreativeImg() != null) {
                            String[] creativePathAndUri = AdScreenMgr.getLocalCacheFileName(overlay.getCreativeImg().getImgData(), overlay.getMaterialType());
                            if (creativePathAndUri != null && creativePathAndUri.length > 1) {
                                creativePath = creativePathAndUri[1];
                            }
                        }
                        if (creativePath != null) {
                            FileUtils.deleteFile(creativePath);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否有原生落地页
     */
    public static boolean hasNativeLandingPage(AdOverlay overlay) {
        return overlay != null && overlay.getNativeLandingPage() != null;
    }

    /*--------------------------------------实时Overlay处理--------------------------------------*/

    /**
     * 是否在实时Overlay处理流程中
     */
    public boolean isInRealOverlayProcess() {
        return inRealOverlayProcess;
    }

    /**
     * 开启实时Overlay的处理流程, 会等待一个超时的信号量, 之后开启Overlay接口请求
     *
     * @param overlayType    需要展示的Overlay类型
     * @param needHttpCancel 为true时延迟1.5s释放信号量, 否则立即释放
     */
    public void enterRealTimeAdOverlay(final int overlayType, boolean needHttpCancel) {
        if (inRealOverlayProcess) {
            return;
        }
        inRealOverlayProcess = true;
        BTLog.d("RealOverlay", "进入实时Overlay流程");
        if (!needHttpCancel) {
            releasePermit();
        } else {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releasePermit();
                }
            }, 1500);
        }
        Runnable overlayRunnable = new PermitWaitRunnable(overlayType);
        new Thread(overlayRunnable).start();
    }

    /**
     * 释放一个信号量
     */
    private synchronized void releasePermit() {
        if (overlayPermits.availablePermits() == 0) {
            overlayPermits.release();
            BTLog.d("RealOverlay", "信号量+1");
        }
    }

    /**
     * 判断指定的Overlay是否有对应的文件存在, 用以确定Overlay是否可用
     *
     * @param overlayType 需要判断的Overlay类型
     */
    public boolean hasLocalOverlay(int overlayType) {
        // Goes through getAdScreenOverlay, so the overlay must also pass every validity check, not
        // just have its file on disk.
        AdOverlay overlay = getAdScreenOverlay(overlayType);
        return overlay != null;
    }

    /*--------------------------------------Overlay相关--------------------------------------*/

    /**
     * 判断这个Overlay的素材有没有下载完成
     */
    public static boolean overlayFileExist(AdOverlay overlay) {
        String filePath = getAdFilePath(overlay);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File dest = new File(filePath);
        return dest.exists();
    }


    /**
     * 请求Overlay的接口
     *
     * @param overlayType 需要展示的Overlay类型
     */
    private int requestRealTimeOverlay(final int overlayType) {
        if (overlayRequesting) {
            return -1;
        }
        overlayRequesting = true;
        BTLog.d("RealOverlay", "调用Overlay接口");
        DeviceInfo info = BTDeviceInfoUtils.getDeviceInfo(context.getApplicationContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceInfo", PwdMakerUtils.encode(GsonUtil.createSimpleGson().toJson(info)));
        final long requestStartTime = SystemClock.elapsedRealtime();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // The listener holds the manager only weakly; if it has been collected, the response
            // is dropped and overlayRequesting is not reset.
            private WeakReference<AdScreenMgr> mgrRef = new WeakReference<>(AdScreenMgr.this);

            public void onResponse(int type, int error, Object data) {
                AdScreenMgr mgr = mgrRef.get();
                if (mgr != null) {
                    if (error == 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Duration", String.valueOf(SystemClock.elapsedRealtime() - requestStartTime));
                        AliAnalytics.logDev("Qbb_Timeline", "AdOverlay_Request_Success", params);
                        AdOverlayListRes res = (AdOverlayListRes) data;
                        if (res != null) {
                            List<AdOverlay> adOverlayList = res.getOverlayList();
                            List<AdOverlay> invalidList = excludeOverlays(adOverlayList);
                            StringBuilder builder = new StringBuilder();
                            if (ArrayUtils.isNotEmpty(invalidList)) {
                                for (AdOverlay overlay : invalidList) {
                                    if (overlay == null) {
                                        continue;
                                    }
                                    //删除广告资源文件
                                    deleteOverlayFiles(overlay);
                                    builder.append(V.toLong(overlay.getAid()));
                                    builder.append(" 未下发, 当前状态：");
                                    builder.append("lastShowTime ");
                                    builder.append(getLastShowTime(createKey(overlay)));
                                    builder.append(", skippedCount ");
                                    builder.append(getSkipedCount(createKey(overlay)));
                                    builder.append(", showedCount ");
                                    builder.append(getShowedCount(createKey(overlay)));
                                    builder.append(", enteredCount ");
                                    builder.append(getEnteredCount(createKey(overlay)));
                                    builder.append(", totalShowedCount ");
                                    builder.append(getTotalShowedCount(createKey(overlay)));
                                    BTLog.i("XZ", "overlay：" + builder.toString());
                                }
                            }
                            AdScreenOverlayDao.Instance().deleteWithoutTye(1001);
                            AdScreenOverlayDao.Instance().insertList(adOverlayList);
                            recordFirstGetTimes(adOverlayList);
                            mgr.overlays = adOverlayList;
                            selectOverlayToShow(overlayType);
                        }
                    } else {
                        AliAnalytics.logDev("Qbb_Timeline", "AdOverlay_Request_Fail", null);
                    }
                    mgr.overlayRequesting = false;
                }
            }

            @Override
            public void afterResponse(int type, int error, Object data, Bundle extra) {
                if (error == 0) {
                    ConfigSp.getInstance().setAdOverlayLastRequestTime();
                } else {
                    notifyOverlayDownloaded(overlayType);
                }
            }
        };
        final String GET_OVERLAY_LIST = "/ad/ims/overlay/list/get";
        return mRPCClient.runGetHttps(GET_OVERLAY_LIST, params, AdOverlayListRes.class, listener);
    }

    /**
     * 检查是否需要下载Overlay, 用于使用缓存后拉取下载让新Overlay下载
     */
    public void checkDownloadOverlay() {
        if (ArrayUtils.isEmpty(overlays)) {
            return;
        }
        List<AdOverlay> needDownloadOverlay = new ArrayList<>(overlays);
        for (int i = needDownloadOverlay.size() - 1; i >= 0; i--) {
            AdOverlay e = needDownloadOverlay.get(i);
            if (e == null || overlayFileExist(e)) {
                needDownloadOverlay.remove(i);
                continue;
            }
        }
        if (downloadQueue != null) {
            for (int i = downloadQueue.size() - 1; i >= 0; i--) {
                try {
                    AdOverlay target = downloadQueue.get(i);
                    needDownloadOverlay.remove(target);
                } catch (IndexOutOfBoundsException ex) {

                }
            }
        } else {
            downloadQueue = Collections.synchronizedList(new ArrayList<AdOverlay>());
        }
        if (!needDownloadOverlay.isEmpty()) {
            BTLog.d("RealOverlay", "需要下载的Overlay数量：" + needDownloadOverlay.size());
            downloadQueue.addAll(needDownloadOverlay);
            startOverlayDownload(-1, null);
        }
    }

    /**
     * 在获取到Overlay的列表后, 找出需要展示的广告并优先下载
     *
     * @param overlayType 需要去找到展示的Overlay类型
     */
    private void selectOverlayToShow(int overlayType) {
        BTLog.d("RealOverlay", "检查Overlay下载队列");
        if (downloadQueue != null) {
            try {
                downloadQueue.clear();
            } catch (Exception ex) {

            }
        } else {
            downloadQueue = Collections.synchronizedList(new ArrayList<AdOverlay>());
        }
        if (overlays == null || overlays.isEmpty()) {
            inRealOverlayProcess = false;
            MyApplication.mHandler.removeCallbacks(overlayTimeoutRunnable);
            return;
        }
        List<AdOverlay> overlayList = new ArrayList<>();
        for (int i = 0; i < overlays.size(); i++) {
            AdOverlay overlay = overlays.get(i);
            if (!isOverlayValid(overlay)) {
                // 无效的Overlay
                continue;
            }
            int type = V.ti(overlay.getType(), -1);
            if (type != overlayType) {
                continue;
            }
            overlayList.add(overlay);
            // Only the first matching overlay is taken; it becomes the target whose download or
            // existing file triggers the notification.
            break;
        }
        AdOverlay target = null;
        if (!overlayList.isEmpty()) {
            target = overlayList.get(0);
            overlays.removeAll(overlayList);
            // 将需要展示的广告放到最前面, 让它优先下载
            overlays.addAll(0, overlayList);
        }
        downloadQueue.addAll(overlays);
        // Cancelling the current item lets the download thread go on with the rebuilt queue, which
        // starts with the target.
        if (overlayDownloadItem != null) {
            overlayDownloadItem.cancel();
        }
        if (target != null) {
            BTLog.d("RealOverlay", "找到了当前需要开的Overlay: " + V.tl(target.getAid(), -1));
        } else {
            BTLog.d("RealOverlay", "没有找到当前需要开的Overlay");
        }
        startOverlayDownload(overlayType, target);
    }

    /**
     * 通知主页目标Overlay已经准备完成
     *
     * @param overlayType 目标Overlay类型
     */
    private void notifyOverlayDownloaded(final int overlayType) {
        MyApplication.mHandler.removeCallbacks(overlayTimeoutRunnable);
        if (!overlayTimedOut) {
            BTLog.d("RealOverlay", "通知主页尝试显示Overlay");
            if (MyApplication.mHandler != null) {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.arg1 = overlayType;
                        BTEngine.singleton().getMessageLooper().sendMessage(REAL_TIME_OVERLAY_DOWNLOADED, msg);
                    }
                });
            }
        } else {
            BTLog.d("RealOverlay", "未在1s内完成实时流程，不发送通知");
        }
        inRealOverlayProcess = false;
    }

    /**
     * 执行对Overlay的下载, 会循环下载队列中的Overlay
     *
     * @param overlayType 需要等待结束通知的Overlay类型
     * @param targetOverlay 需要等待结束的Overlay对象, 目的是在对应类型的Overlay下载完成后可以区分是否已经下载完成需要显示的广告
     */
    private void startOverlayDownload(final int overlayType, final AdOverlay targetOverlay) {
        if (overlayRunnable != null) {
            return;
        }
        overlayRunnable = new OverlayDownloadRunnable(downloadQueue, new OverlayDownloadCallback() {
            @Override
            public Runnable createDownloadItem(AdOverlay overlay, String url, String filePath) {
                BTLog.d("RealOverlay", "开始下载Overlay: " + V.tl(overlay.getAid(), -1));
                overlayDownloadItem = new AdOverlayDownloadItem(url, filePath, overlayType, overlay == targetOverlay);
                return overlayDownloadItem;
            }

            @Override
            public void onFileExists(AdOverlay overlay, File file) {
                BTLog.d("RealOverlay", "Overlay物料已经存在: " + V.tl(overlay.getAid(), -1));
                if (overlay == targetOverlay) {
                    notifyOverlayDownloaded(overlayType);
                }
            }

            @Override
            public void onItemDone() {
                overlayDownloadItem = null;
            }

            @Override
            public void onQueueFinished() {
                overlayRunnable = null;
            }
        });
        new Thread(overlayRunnable).start();
    }

    /**
     * Both listener bodies are empty, so this only sends the request and returns its RPC id.
     */
    public int getNativeLandPageData(long pid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int type, int error, Object data, Bundle extra) {

            }

            @Override
            public void onResponse(int type, int error, Object data) {

            }
        };
        return mRPCClient.runGetHttps("/ad/ims/native/land/page/get", params, AdOverlayNativeLandingPageRes.class, listener, null);
    }

    /**
     * Runs on its own thread so that the blocking semaphore wait stays off the main thread.
     */
    class PermitWaitRunnable implements Runnable {
        private int overlayType;

        public PermitWaitRunnable(int overlayType) {
            this.overlayType = overlayType;
        }

        @Override
        public void run() {
            BTLog.d("RealOverlay", "尝试获取信号量");
            try {
                // The tryAcquire result is ignored, so the request goes out after 2 s even if no
                // permit arrived.
                overlayPermits.tryAcquire(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timeout is armed before the request, so BtimeSwitcher.getOverlayWaitTime()
            // bounds the time for the request plus the target download.
            overlayTimedOut = false;
            int timeOut = BtimeSwitcher.getOverlayWaitTime();
            MyApplication.mHandler.postDelayed(overlayTimeoutRunnable, timeOut);
            requestRealTimeOverlay(overlayType);
        }
    }

    /**
     * When it fires, later notifyOverlayDownloaded calls stop posting, and a new flow may start
     * because inRealOverlayProcess is cleared.
     */
    private Runnable overlayTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            overlayTimedOut = true;
            inRealOverlayProcess = false;
        }
    };

    /**
     * Handles SKIP_WAIT_DELAY once a non-launcher start-page request has registered it. Example: a
     * wait that started at T with a launch wait time of 1500 ms opens the ad for a message at
     * T+1200 but not at T+1600. A waitStartTime of 0 or an app in the background also opens
     * nothing.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            inRealStartPage = false;
            int timeOut = BtimeSwitcher.getLaunchWaitAdTime();
            if (waitStartTime != 0 && (SystemClock.elapsedRealtime() - waitStartTime) <= timeOut) {
                BTLog.d("RealStartPage", "实时开屏流程结束，检查是否有开屏");
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity == null) {
                    return;
                }
                if (!ActivityStack.isForeground) {
                    BTLog.d("RealStartPage", "App不在前台，不进行开屏");
                    return;
                }
                Intent adIntent = findAndBuildStartPageIntent(topActivity);
                startAdScreenIntent(topActivity, adIntent, false);
            }
        }
    };

    /**
     * Wraps a DownloadItem for one start-page material. With notifyOnDone set, it posts
     * SKIP_WAIT_DELAY on the main handler once onDownload fires, whatever the success flag, and it
     * logs download errors. Every error deletes the matching cached file.
     */
    public static class AdStartPageDownloadItem implements Runnable {
        private OnDownloadListener listener;
        private DownloadItem downloadItem;
        private boolean notifyOnDone;

        AdStartPageDownloadItem(String src, String dest, boolean notifyOnDone) {
            this.notifyOnDone = notifyOnDone;
            listener = new OnDownloadListener() {
                @Override
                public void onDownload(int type, boolean iSuccess, Bitmap bmp, String path) {
                    if (AdStartPageDownloadItem.this.notifyOnDone && MyApplication.mHandler != null) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BTEngine.singleton().getMessageLooper().sendMessage(SKIP_WAIT_DELAY, Message.obtain());
                            }
                        });
                    }
                }

                @Override
                public void onProgress(String path, int size, int total) {
                }

                @Override
                public void onError(String path, String error) {
                    if (notifyOnDone) {
                        HashMap<String, String> prop = new HashMap<>(2);
                        prop.put("Url", path);
                        prop.put("error", error);
                        AliAnalytics.logAdV3("AdScreen", "AdScreen_Download_Failed", null, prop);
                    }
                    deleteCachedFile(path);
                    BTLog.w("AdScreenMgr", "AdStartPageDownload Error:" + path + " " + error);
                }

            };
            downloadItem = new DownloadItem(src, dest, false, listener);
        }

        @Override
        public void run() {
            if (downloadItem != null) {
                downloadItem.download();
            }
        }

        public void cancel() {
            downloadItem.cancel();
        }
    }

    /**
     * Wraps a DownloadItem for one overlay material; when it is the target, onDownload calls
     * notifyOverlayDownloaded through the engine's manager with the stored overlay type, and
     * errors delete the matching cached file.
     */
    public static class AdOverlayDownloadItem implements Runnable {
        private int type;
        private boolean isTarget;
        private DownloadItem downloadItem;
        private OnDownloadListener listener;

        AdOverlayDownloadItem(String src, String dest, int type, boolean isTarget) {
            this.isTarget = isTarget;
            this.type = type;
            listener = new OnDownloadListener() {
                @Override
                public void onDownload(int downloadType, boolean iSuccess, Bitmap bmp, String path) {
                    if (AdOverlayDownloadItem.this.isTarget) {
                        BTEngine.singleton().getAdScreenMgr().notifyOverlayDownloaded(AdOverlayDownloadItem.this.type);
                    }
                }

                @Override
                public void onProgress(String path, int size, int total) {
                }

                @Override
                public void onError(String path, String error) {
                    deleteCachedFile(path);
                }
            };
            downloadItem = new DownloadItem(src, dest, false, listener);
        }

        @Override
        public void run() {
            if (downloadItem != null) {
                downloadItem.download();
            }
        }

        public void cancel() {
            downloadItem.cancel();
        }
    }

    /**
     * 广告下载流程的回调方法
     */
    interface OverlayDownloadCallback {
        /**
         * 创建一个下载的Runnable
         * @return 下载任务
         */
        Runnable createDownloadItem(AdOverlay overlay, String url, String filePath);

        /**
         * 下载的文件已经存在, 跳过下载
         */
        void onFileExists(AdOverlay overlay, File file);

        /**
         * 单个物料下载结束时回调
         */
        void onItemDone();

        /**
         * 整个下载流程完成时回调
         */
        void onQueueFinished();
    }

    /**
     * Runs on its own thread and empties the given queue from the front, downloading one material
     * at a time on that thread. It skips overlays with no aid, expired ones and those without a
     * resolvable source or target path; existing files go to onFileExists instead of being
     * downloaded.
     */
    public static class OverlayDownloadRunnable implements Runnable {
        private List<AdOverlay> queue;
        private final OverlayDownloadCallback callback;

        public OverlayDownloadRunnable(List<AdOverlay> queue, OverlayDownloadCallback callback) {
            this.queue = queue;
            this.callback = callback;
        }

        @Override
        public void run() {
            while (queue != null && !queue.isEmpty()) {
                AdOverlay cuur = null;
                try {
                    // The list can be emptied by another thread between isEmpty and remove, so
                    // IndexOutOfBoundsException is caught and the loop checks again.
                    cuur = queue.remove(0);
                } catch (IndexOutOfBoundsException ex) {
                }
                if (cuur == null) {
                    continue;
                }
                if (cuur.getAid() == null) {
                    continue;
                }
                if (AdScreenMgr.isExpired(cuur)) {
                    // 过期的广告不需要下载
                    continue;
                }
                Integer materialType = cuur.getMaterialType();
                String[] pathArray = AdScreenMgr.getLocalCacheFileName(getImgSrcPath(cuur), materialType);
                if (pathArray == null) {
                    continue;
                }
                if (TextUtils.isEmpty(pathArray[0]) || TextUtils.isEmpty(pathArray[1])) {
                    continue;
                }
                File dest = new File(pathArray[1]);
                if (dest.exists()) {
                    if (callback != null) {
                        callback.onFileExists(cuur, dest);
                    }
                    continue;
                }
                if (callback != null) {
                    // The download runs on this thread, so onItemDone only fires after the item's
                    // download call has returned.
                    callback.createDownloadItem(cuur, pathArray[0], pathArray[1]).run();
                    callback.onItemDone();
                }
            }
            if (callback != null) {
                // Clears the owner's runnable field, so the next start call can create a new
                // thread.
                callback.onQueueFinished();
            }
        }
    }
}
