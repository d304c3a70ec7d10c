/*
 * Keeps local copies of server ad banners and the small bits of state around them. refreshAdBanner
 * posts a list request. On success it replaces the DAO rows for that type, deletes cached images
 * of banners missing from the new list, resets that type's show time and current key, and starts
 * image downloads; cachedBanners, loaded at init, is the old list it compares against. Separate
 * request/get pairs handle the activity, recipe and music banners, each keeping an in-memory copy
 * that falls back to a DAO query. Maps and flags are persisted as JSON or primitives in one MMKV
 * store, which deleteAll wipes together with the in-memory state.
 */
package com.dw.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.ad.dao.AdBannerDao;
import com.dw.ad.dto.ad.AdBannerListRes;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告Mgr
 */
public class AdBannerMgr extends BaseMgr {
    /**
     * AdBannerMgr
     */
    private static AdBannerMgr instance = null;

    /**
     * getInstance
     *
     * @return AdBannerMgr
     */
    public static AdBannerMgr getInstance() {
        // Created lazily on first call; the constructor runs init with the application context, so
        // callers never pass a context.
        if (null == instance) {
            instance = new AdBannerMgr();
        }
        return instance;
    }

    /**
     * 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
     */
    private static long refreshIntervalMs = 1000 * 60 * 10;
    /**
     * 是否正在更新广告信息
     */
    private volatile boolean refreshing;
    /**
     * 是否在忙，在广告拉取时，要等一下，货到更新广告时要等待
     */
    private volatile boolean busy;

    /**
     * 各个type，当前显示的广告的ADKey
     */
    private volatile HashMap<Integer, String> currentBannerMap;
    /**
     * 用于记录不同类型的广告显示时间
     */
    private volatile HashMap<Integer, Long> showTimeMap;

    /**
     * 广告加载状态，true：更新状态未加载，false：已加载
     */
    private volatile HashMap<String, Boolean> bannerLoadedMap;
    /**
     * 广告显示日期记录
     */
    private volatile HashMap<String, Long> displayDateMap;

    /**
     * List from the last successful refresh, or from the DAO at init; getRemovedBanners diffs each
     * new server list against it by aid. It is filled on a background thread, so it can still be
     * null right after init.
     */
    private List<AdBanner> cachedBanners;

    /**
     * Holds every persisted key of this class and is written through the SharedPreferences-style
     * editor it exposes.
     */
    private MMKV store;
    private Context context;

    /**
     * Passes a name built from the class name to BaseMgr, then initialises with the application
     * instance.
     */
    private AdBannerMgr() {
        super("RPC-" + AdBannerMgr.class.getSimpleName());
        init(LifeApplication.instance);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        // Uses the same ID as the old SharedPreferences file so the import below can find it.
        store = MMKV.mmkvWithID("ad_banner_preference_v1");
        // When allKeys() returns null, the old SharedPreferences data is imported on a background
        // thread and that file is then cleared, so a later import finds nothing to copy.
        if(null==store.allKeys()) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = context.getSharedPreferences("ad_banner_preference_v1", Context.MODE_PRIVATE);
                    store.importFromSharedPreferences(sp);
                    sp.edit().clear().apply();
                }
            });
        }
        // Runs asynchronously, so cachedBanners may still be null when init returns.
        loadCachedBanners();

        long adBannerLocalTime = getAdBannerLocalTime();
        // A non-zero local time together with a stored failed pull means the last refresh did not
        // succeed, so type 1100 is fetched again. Because isPullSucceeded defaults to true, a
        // store that has never recorded a pull does not trigger this.
        if (adBannerLocalTime > 0 && !isPullSucceeded()) {
            //上次更新操作未成功
            refreshAdBanner(1100);
        }
        // 广告数据有更新时，重置请求时间
        if(AdBannerDao.hasUpdated){
            // The flag is cleared first so this runs once per update. Writing 0 makes now - 0 far
            // exceed five minutes, so the next requestRecipeAds and requestMusicTopAds calls go
            // through immediately.
            AdBannerDao.hasUpdated=false;
            saveMusicRequestTime(0);
            saveRecipeRequestTime(0);
        }
    }

    /**
     * Loads the persisted map before writing so entries for other types are kept, then stores the
     * whole map as JSON. If toJson throws, jsonMap stays null and that null is what gets written.
     */
    private void putCurrentBanner(int type, String currentADKey) {
        if (this.currentBannerMap == null) {
            loadCurrentBannerMap();
        }
        if (this.currentBannerMap == null) {
            this.currentBannerMap = new HashMap<Integer, String>();
        }
        this.currentBannerMap.put(type, currentADKey);
        String jsonMap = null;
        try {
            jsonMap = GsonUtil.createGson().toJson(this.currentBannerMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.store.edit().putString("current_banner_key", jsonMap).apply();
    }

    /**
     * Returns 0 when never set, which init reads as no earlier refresh.
     */
    public long getAdBannerLocalTime() {
        return store.getLong("ad_banner_local_time", 0);
    }

    public void setAdBannerLocalTime(long adBannerLocalTime) {
        SharedPreferences.Editor editor = this.store.edit();
        editor.putLong("ad_banner_local_time", adBannerLocalTime);
        editor.apply();
    }

    /**
     * Leaves currentBannerMap untouched when nothing is stored or parsing fails; putCurrentBanner
     * then creates an empty map.
     */
    private void loadCurrentBannerMap() {
        String jsonMap = this.store.getString("current_banner_key", null);
        if (!TextUtils.isEmpty(jsonMap)) {
            try {
                Type type = new TypeToken<HashMap<Integer, String>>() {
                }.getType();
                this.currentBannerMap = (HashMap<Integer, String>) GsonUtil.createGson()
                        .fromJson(jsonMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same load-then-write pattern as putCurrentBanner, keyed by ad type; refreshAdBanner writes 0
     * here for the refreshed type.
     */
    private void putShowBannerTime(int type, long time) {
        if (this.showTimeMap == null) {
            loadShowBannerTimeMap();
        }
        if (this.showTimeMap == null) {
            this.showTimeMap = new HashMap<Integer, Long>();
        }
        this.showTimeMap.put(type, time);
        String jsonMap = null;
        try {
            jsonMap = GsonUtil.createGson().toJson(this.showTimeMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.store.edit().putString("current_show_banner_time", jsonMap).apply();
    }

    private void loadShowBannerTimeMap() {
        String jsonMap = this.store.getString("current_show_banner_time", null);
        if (!TextUtils.isEmpty(jsonMap)) {
            try {
                Type type = new TypeToken<HashMap<Integer, Long>>() {
                }.getType();
                this.showTimeMap = (HashMap<Integer, Long>) GsonUtil.createGson().fromJson(jsonMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a missing key is skipped here: any stored string, even an empty one, goes to Gson, and
     * a parse failure leaves displayDateMap as it was.
     */
    private void loadDisplayDateMap() {
        String mapStr = this.store.getString("ad_banner_local_display_date", null);
        if (mapStr != null) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            try {
                this.displayDateMap = (HashMap<String, Long>) GsonUtil.createGson().fromJson(mapStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the entry under createKey (type_aid) and rewrites the JSON only when something was
     * actually removed, so calls for unknown banners cause no write. When no map is stored at all,
     * nothing happens.
     */
    private void removeDisplayDate(AdBanner adBanner) {
        if (this.displayDateMap == null) {
            loadDisplayDateMap();
        }
        if (this.displayDateMap == null) {
            return;
        }
        String key = createKey(adBanner);
        boolean modified = false;
        if (this.displayDateMap.containsKey(key)) {
            this.displayDateMap.remove(key);
            modified = true;
        }

        if (modified) {
            // An empty string is what gets stored if serialisation throws.
            String mapStr = "";
            try {
                Type type = new TypeToken<HashMap<String, Long>>() {
                }.getType();
                mapStr = GsonUtil.createGson().toJson(this.displayDateMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = this.store.edit();
            editor.putString("ad_banner_local_display_date", mapStr);
            editor.apply();
        }
    }

    private void savePullResult(boolean resultSuc) {
        SharedPreferences.Editor editor = this.store.edit();
        editor.putBoolean("ad_banner_pull_succ", resultSuc);
        editor.apply();
    }

    private boolean isPullSucceeded() {
        // Defaults to true, so init does not retry a refresh on a store that has never recorded a
        // pull result.
        return store.getBoolean("ad_banner_pull_succ", true);
    }

    public static String createKey(int adType, int aid) {
        // For example, type 1100 and aid 42 give "1100_42".
        return adType + "_" + aid;
    }

    /**
     * A null banner or missing fields fall back to type -1 and aid 0, so a null banner yields
     * "-1_0" and banners lacking both fields share that key. The Long aid is narrowed with
     * intValue().
     */
    public static String createKey(AdBanner adBanner) {
        int adType = -1;
        int aid = 0;
        if (adBanner != null) {
            if (adBanner.getType() != null) {
                adType = adBanner.getType();
            }
            if (adBanner.getAid() != null) {
                aid = adBanner.getAid().intValue();
            }
        }

        return createKey(adType, aid);
    }

    private void loadCachedBanners() {
        // Queries type 1100 on the init executor and assigns the result from that thread; readers
        // may see null until it finishes.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cachedBanners = AdBannerDao.Instance().queryBanners(1100, -9999);
            }
        });
    }

    /**
     * 记录广告图片加载状态
     *
     * @param adBanner
     */
    private void putBannerLoaded(AdBanner adBanner, boolean loaded) {
        // Tracks per banner key whether a picture download is in flight: downloadBannerPicture
        // sets true before starting and false from onDownload. The map is created lazily and is
        // only held in memory.
        if (adBanner != null) {
            String key = createKey(adBanner);
            if (this.bannerLoadedMap == null) {
                this.bannerLoadedMap = new HashMap<String, Boolean>();
            }
            this.bannerLoadedMap.remove(key);
            this.bannerLoadedMap.put(key, Boolean.valueOf(loaded));
        }
    }

    /**
     * refreshAdBanner，拉取最新的广告数据
     *
     * @param adType 广告类型
     */
    public int refreshAdBanner(final int adType) {
        // Allows one refresh at a time: a call made while one is outstanding returns -1 and sends
        // nothing. The flag is cleared only in onResponse.
        if (this.refreshing) {
            return -1;
        }
        this.refreshing = true;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adType", adType);
        DeviceInfo deviceInfo = AdMonitor.getDeviceInfo(context.getApplicationContext());
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            // The callback holds the manager weakly; if it has been collected, the response is
            // dropped and refreshing is not reset.
            private WeakReference<AdBannerMgr> mgrRef = new WeakReference<>(AdBannerMgr.this);

            @Override
            public void onResponse(int requestId, int code, Object result) {
                AdBannerMgr adBannerMgr = mgrRef.get();
                if (adBannerMgr == null) {
                    return;
                }
                boolean suc = (code == 0);
                if (suc) {
                    // Waits in 2 ms steps while busy is set, so the DAO rows and maps are not
                    // rewritten while another operation holds the flag.
                    while (adBannerMgr.busy) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    AdBannerListRes bannerListRes = (AdBannerListRes) result;
                    if (bannerListRes != null) {
                        List<AdBanner> adBannerList = bannerListRes.getBannerList();

                        //删除已经不存在的AdBanner的记录
                        List<AdBanner> removedAdBanners = getRemovedBanners(adBannerList);
                        // Must run before cachedBanners is replaced below, because the diff is
                        // taken against the previous list. For each banner that disappeared, its
                        // display date and its cached image file (imagePaths[1]) are deleted.
                        if (removedAdBanners != null && !removedAdBanners.isEmpty()) {
                            for (AdBanner ab : removedAdBanners) {
                                if (ab == null) {
                                    continue;
                                }
                                removeDisplayDate(ab);
                                String url = DWUtils.getPicture(ab.getPictureList());
                                String[] imagePaths = resolveImagePaths(url);
                                if (imagePaths != null && imagePaths.length > 1) {
                                    FileUtils.deleteFile(imagePaths[1]);
                                }
                            }
                        }

                        // Deletes every stored row of this type before inserting the new list, so
                        // the DAO matches the server list; the delete also runs when the list is
                        // null.
                        AdBannerDao.Instance().deleteAll(adType, -9999);
                        AdBannerDao.Instance().insertList(adBannerList, -9999);

                        // Resets this type's show time to 0 and clears its current key, so nothing
                        // from the old list carries over.
                        putShowBannerTime(adType, 0);
                        putCurrentBanner(adType, null);
                        if (adBannerList != null) {
                            for (AdBanner adBanner : adBannerList) {
                                if (adBanner == null) {
                                    continue;
                                }
                                // Pictures already on disk are skipped inside
                                // downloadBannerPicture.
                                downloadBannerPicture(adBanner);
                            }
                        }
                        // Becomes the baseline for the next refresh's removed-banner diff.
                        adBannerMgr.cachedBanners = adBannerList;
                    }
                }
                // Runs on both success and failure. A stored false is what makes init retry on the
                // next start. A null result with code 0 is still saved as a success.
                adBannerMgr.savePullResult(suc);
                adBannerMgr.refreshing = false;
            }

            @Override
            public void afterResponse(int requestId, int i, Object o, Bundle bundle) {

            }
        };
        // Returns whatever runPostHttps returns; the early exit above returns -1 instead.
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, callback);
    }

    /**
     * In-memory copies of the single stored activity banner for types 1220 and 1221; null means
     * the DAO has not been read yet.
     */
    private AdBanner actAdBanner1220;
    private AdBanner actAdBanner1221;
    /**
     * In-memory recipe and music lists; null means the next getter reads the DAO.
     */
    private List<AdBanner> recipeMainAds;
    private List<AdBanner> musicMainAds;

    /**
     * 添加页 活动广告条 缓存
     *
     * @return
     */
    public AdBanner getAddActAdCache(int adType) {
        // The DAO is queried only while the cached banner is null, so an empty result is queried
        // again on the next call. Types other than 1220 and 1221 return null.
        if (adType == 1220) {
            if (actAdBanner1220 == null) {
                ArrayList<AdBanner> adBanners = AdBannerDao.Instance().queryBanners(1220, 65518);
                if (adBanners != null && !adBanners.isEmpty()) {
                    actAdBanner1220 = adBanners.get(0);
                }
            }
            return actAdBanner1220;
        }else if (adType == 1221) {
            if (actAdBanner1221 == null) {
                ArrayList<AdBanner> adBanners = AdBannerDao.Instance().queryBanners(1221, 65501);
                if (adBanners != null && !adBanners.isEmpty()) {
                    actAdBanner1221 = adBanners.get(0);
                }
            }
            return actAdBanner1221;
        }
        return null;
    }

    /**
     * 添加页 活动广告条 请求结果
     *
     * @param adType
     * @param adBannerList
     * @param callback
     */
    public void saveAddActAdResult(int adType, List<AdBanner> adBannerList, OnAddActAdRequestCallBack callback) {
        // Keeps only the first non-null banner of the list. The cached value and stored rows are
        // cleared, that banner is stored and cached, and the callback receives the new value even
        // when it is null. Other types are ignored and the callback is not called.
        if (adType == 1220) {
            actAdBanner1220 = null;
            AdBannerDao.Instance().deleteAll(
                    1220, 65518
            );
            if (adBannerList != null && !adBannerList.isEmpty()) {
                for (final AdBanner adBanner : adBannerList) {
                    if (adBanner == null) {
                        continue;
                    }
                    actAdBanner1220 = adBanner;
                    AdBannerDao.Instance().insert(adBanner, 65518);
                    break;
                }
            }

            if (callback != null) {
                callback.OnAddActAdBannerGet(actAdBanner1220);
            }
        } else if (adType == 1221) {
            actAdBanner1221 = null;
            AdBannerDao.Instance().deleteAll(1221, 65501);
            if (adBannerList != null && !adBannerList.isEmpty()) {
                for (final AdBanner adBanner : adBannerList) {
                    if (adBanner == null) {
                        continue;
                    }
                    actAdBanner1221 = adBanner;
                    AdBannerDao.Instance().insert(adBanner, 65501);
                    break;
                }
            }

            if (callback != null) {
                callback.OnAddActAdBannerGet(actAdBanner1221);
            }
        }
    }

    /**=============================== recipe ===============================**/
    private void saveRecipeRequestTime(long time) {
        // init writes 0 here after a DAO update so that the next request is not throttled.
        this.store.edit().putLong("recipe_main_ad_request_time", time).apply();
    }

    private long getRecipeRequestTime() {
        // The default of -1 means never requested; now - (-1) is far past five minutes, so the
        // first request goes through.
        return this.store.getLong("recipe_main_ad_request_time", -1);
    }

    /**
     * 获取 recipe 主页广告数据
     *
     * @return
     */
    public List<AdBanner> getRecipeMainAds() {
        // Once the DAO returns a non-null list it is reused until a successful request or
        // deleteAll replaces it.
        if (recipeMainAds != null) {
            return recipeMainAds;
        }
        recipeMainAds = AdBannerDao.Instance().queryBanners(1202, 56780);
        return recipeMainAds;
    }

    /**
     * 请求 recipe 主页广告数据
     *
     * @return
     */
    public int requestRecipeAds() {
        //距离上次请求时间间隔5分钟 不请求
        if (System.currentTimeMillis() - getRecipeRequestTime() < 1000 * 60 * 5) {
            // Within 300000 ms (five minutes) of the last successful request, returns 0 and sends
            // nothing. For example, a call 240000 ms after the last success gives 240000 < 300000,
            // so it is skipped.
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adType", 1202);
        DeviceInfo deviceInfo = AdMonitor.getDeviceInfo(context.getApplicationContext());
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object result) {
                boolean suc = (code == 0);
                if (suc) {
                    // The timestamp is saved only on success, so a failed request can be retried
                    // on the next call.
                    saveRecipeRequestTime(System.currentTimeMillis());
                    AdBannerListRes bannerListRes = (AdBannerListRes) result;
                    List<AdBanner> adBannerList = bannerListRes.getBannerList();
                    // Only the first non-null banner is written to the DAO, while recipeMainAds
                    // takes the full list. After a restart, getRecipeMainAds therefore reads back
                    // at most that one banner.
                    AdBannerDao.Instance().deleteAll(1202, 56780);
                    if (adBannerList != null && !adBannerList.isEmpty()) {
                        for (AdBanner ad : adBannerList) {
                            if (ad == null) {
                                continue;
                            }
                            AdBannerDao.Instance().insert(ad, 56780);
                            break;
                        }
                    }
                    recipeMainAds = adBannerList;
                }
            }

            @Override
            public void afterResponse(int requestId, int i, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, callback);
    }

    /**=============================== music ===============================**/
    private void saveMusicRequestTime(long time) {
        this.store.edit().putLong("music_main_ad_request_time", time).apply();
    }

    private long getMusicRequestTime() {
        return this.store.getLong("music_main_ad_request_time", -1);
    }

    /**
     * 获取music列表广告数据
     *
     * @return
     */
    public List<AdBanner> getMusicMainAds() {
        if (musicMainAds != null) {
            return musicMainAds;
        }
        musicMainAds = AdBannerDao.Instance().queryBanners(1204, 48042);
        return musicMainAds;
    }

    /**
     * 请求 music 列表广告数据
     *
     * @return
     */
    public int requestMusicTopAds() {
        //距离上次请求时间间隔5分钟 不请求
        if (System.currentTimeMillis() - getMusicRequestTime() < 1000 * 60 * 5) {
            // Same five-minute throttle as the recipe request, using the music timestamp.
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adType", 1204);
        DeviceInfo deviceInfo = AdMonitor.getDeviceInfo(context.getApplicationContext());
        CloudCommand.OnResponseListener callback = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object result) {
                boolean suc = (code == 0);
                if (suc) {
                    saveMusicRequestTime(System.currentTimeMillis());
                    AdBannerListRes bannerListRes = (AdBannerListRes) result;
                    List<AdBanner> adBannerList = bannerListRes.getBannerList();
                    // Unlike the recipe path, the whole list is stored, so the DAO and
                    // musicMainAds hold the same banners.
                    AdBannerDao.Instance().deleteAll(1204, 48042);
                    if (adBannerList != null && !adBannerList.isEmpty()) {
                        AdBannerDao.Instance().insertList(adBannerList, 48042);
                    }
                    musicMainAds = adBannerList;
                }
            }

            @Override
            public void afterResponse(int requestId, int i, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/ad/banner/list/get/v1", params, deviceInfo, AdBannerListRes.class, callback);
    }

    /**
     * 获取已删除了的banner列表
     *
     * @param banners
     * @return
     */
    private List<AdBanner> getRemovedBanners(List<AdBanner> banners) {
        // Returns null for a null new list, or when there is no previous list, so nothing is
        // deleted on the first refresh. Otherwise it returns every cached banner whose aid is
        // absent from the new list. An empty new list marks all cached banners as removed, because
        // containsAid is false for an empty list.
        if (banners == null) {
            return null;
        }
        List<AdBanner> removedBanners = null;
        if (this.cachedBanners != null && this.cachedBanners.size() > 0) {
            removedBanners = new ArrayList<AdBanner>();
            for (int i = 0; i < this.cachedBanners.size(); i++) {
                AdBanner adb = this.cachedBanners.get(i);
                if (adb == null) {
                    continue;
                }
                if (!containsAid(banners, adb)) {
                    removedBanners.add(adb);
                }
            }
        }
        return removedBanners;
    }

    /**
     * Matches on aid only, ignoring type. A null aid on the searched banner is compared as 0,
     * while list entries with a null aid never match.
     */
    private boolean containsAid(List<AdBanner> banners, AdBanner adBanner) {
        if (banners == null || banners.isEmpty()) {
            return false;
        }
        if (adBanner == null) {
            return false;
        }
        int aid = adBanner.getAid() == null ? 0 : adBanner.getAid().intValue();
        for (AdBanner ab : banners) {
            if (ab == null) {
                continue;
            }
            if (ab.getAid() != null && ab.getAid().intValue() == aid) {
                return true;
            }
        }
        return false;
    }

    /**
     * deleteAll：清除所有缓存
     */
    public void deleteAll() {
        // Resets both flags and drops every in-memory map, list and banner cache, then wipes the
        // whole store with a synchronous commit, so the getters reload from the DAO and persisted
        // maps start empty. DAO rows and image files are not touched here.
        this.refreshing = false;
        this.busy = false;

        if (this.bannerLoadedMap != null) {
            this.bannerLoadedMap.clear();
            this.bannerLoadedMap = null;
        }
        if (this.cachedBanners != null) {
            this.cachedBanners.clear();
            this.cachedBanners = null;
        }

        if (this.bannerLoadedMap != null) {
            this.bannerLoadedMap.clear();
            this.bannerLoadedMap = null;
        }
        if (this.displayDateMap != null) {
            this.displayDateMap.clear();
            this.displayDateMap = null;
        }
        if (this.currentBannerMap != null) {
            this.currentBannerMap.clear();
            this.currentBannerMap = null;
        }
        if (this.showTimeMap != null) {
            this.showTimeMap.clear();
            this.showTimeMap = null;
        }

        //删除特殊ad
        actAdBanner1220 = null;
        actAdBanner1221 = null;
        recipeMainAds = null;
        musicMainAds = null;

        SharedPreferences.Editor editor = store.edit();
        editor.clear();
        editor.commit();
    }

    private String getBannerPictureUrl(AdBanner adBanner) {
        // Returns null for a null banner or picture list; otherwise DWUtils.getPicture chooses the
        // URL.
        if (adBanner != null && adBanner.getPictureList() != null) {
            return DWUtils.getPicture(adBanner.getPictureList());
        }
        return null;
    }

    /**
     * Returns early when either path cannot be resolved or the target file already exists.
     * Otherwise it marks the banner as loading, downloads asynchronously to imagePaths[1], and
     * clears the mark in onDownload whatever the result.
     */
    private void downloadBannerPicture(final AdBanner adBanner) {
        String url = getBannerPictureUrl(adBanner);
        String[] imagePaths = resolveImagePaths(url);
        if (imagePaths == null || TextUtils.isEmpty(imagePaths[0]) || TextUtils.isEmpty(imagePaths[1])) {
            return;
        }
        File file = new File(imagePaths[1]);
        if (file.exists()) {
            return;
        }

        putBannerLoaded(adBanner, true);
        DownloadUtils.downloadAsync(new DownloadItem(imagePaths[0], imagePaths[1], false, new OnDownloadListener() {
            private WeakReference<AdBannerMgr> mgrRef = new WeakReference<>(AdBannerMgr.this);

            @Override
            public void onProgress(String url, int received, int total) {

            }

            @Override
            public void onDownload(int result, boolean netFail, Bitmap bmp, String path) {
                AdBannerMgr adBannerMgr = mgrRef.get();
                if (adBannerMgr == null) {
                    return;
                }
                adBannerMgr.putBannerLoaded(adBanner, false);
            }

            @Override
            public void onError(String key, String desc) {

            }
        }));
    }

    /**
     * resolveImagePaths,请求的是原型地址，计算出下载地址，以及缓存地址
     *
     * @param url
     * @return
     */
    private String[] resolveImagePaths(String url) {
        // Returns {downloadUrl, localPath}, or null for an empty url. For a URL, the download
        // address is the url itself and the local file is the ad cache dir plus the MD5 of the url
        // plus the text from its last dot; for example, a URL ending in abc.jpg gives suffix .jpg.
        // If MD5 is unavailable, the raw url is appended instead. Any other string becomes
        // FileData and DWImageUrlUtil supplies a URL and path; if that returns null, both entries
        // stay null, which downloadBannerPicture checks.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] ret = new String[2];

        if (FileItem.isUrlRes(url)) {
            ret[0] = url;

            int lastPos = url.lastIndexOf('.');
            String suffix = "";
            if (lastPos >= 0) {
                suffix = url.substring(lastPos);
            }

            ret[1] = FileConfig.getAdCacheDir() + File.separator;
            try {
                MD5Digest digest = new MD5Digest();
                ret[1] += digest.md5crypt(url);
                ret[1] += suffix;
            } catch (NoSuchAlgorithmException ex) {
                ret[1] += url;
            }
        } else {
            // resource file
            FileData fileData = FileDataUtils.createFileData(url);
            // Passes the display size so the fitted image URL and path match the screen.
            Point pt = BTScreenUtils.getDisplaySize(context);
            String[] arr = DWImageUrlUtil.getFitinImageUrl(fileData, pt.x, pt.y, false);
            if (arr != null) {
                ret[0] = arr[0];
                ret[1] = arr[1];
            }
        }

        return ret;
    }

    /**
     * Callback carrying an activity banner list for a type, or an error.
     */
    public interface OnGetActAdResultCallBack {
        void onGetActAdBannerError();

        void onGetActAdBannerResult(int adType, List<AdBanner> adBannerList);
    }

    /**
     * Receives the stored activity banner from saveAddActAdResult; the value may be null.
     */
    public interface OnAddActAdRequestCallBack {
        void OnAddActAdBannerGet(AdBanner adBanner);
    }

}
