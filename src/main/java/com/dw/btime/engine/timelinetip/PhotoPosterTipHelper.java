/*
 * Stores photo poster tips and their per-poster state in the MMKV store "PPT_SETTING", with an
 * in-memory cache keyed by log type key in front of the stored tip JSON. After a tip response,
 * checkTipStatus either clears a closed poster's data or, through checkPPTImage, asks for the
 * poster data or builds a PhotoPosterImagePage of ImageLayers scaled to the page size. Building a
 * page starts a PreLoadTask on the executor, which downloads each image layer into a directory for
 * the user and poster, updates each layer's load status, and posts looper messages on full success
 * or a download failure. saveBitmapToFile renders a page view to a 1000x1600 JPEG and records its
 * path, and setPPtStatus with PPT_CLOSED deletes that poster's files and map entries.
 */
package com.dw.btime.engine.timelinetip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.PhotoPosterDataRes;
import com.dw.btime.dto.PhotoPosterLayer;
import com.dw.btime.dto.PhotoPosterPage;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.timelinetip.PhotoPosterV1Tip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.imagepage.ImageLayer;
import com.dw.btime.imagepage.ImageLayerView;
import com.dw.btime.imagepage.ImagePage;
import com.dw.btime.imagepage.ImagePageView;
import com.dw.btime.imagepage.PhotoPosterFileItemData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.ppt.PhotoPosterImagePage;
import com.dw.btime.ppt.SimpleDownloadListener;
import com.dw.btime.ppt.Wildcard;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoPosterTipHelper {

    /**
     * Codes sent as the "errorCode" value of dev analytics events logged under PPT_ERROR_PAGE_NAME
     * and PPT_ERROR_BHV. This class sends NO_DATA, LAYER_LIST_EMPTY, FILE_DOWNLOAD_ERROR and
     * LOCAL_PATH_NULL.
     */
    public static class ErrorCode{

        public static final String PPT_ERROR_NO_DATA = "1";
        public static final String PPT_ERROR_LAYER_LIST_EMPTY = "2";
        public static final String PPT_ERROR_FILE_DOWNLOAD_ERROR = "3";
        public static final String PPT_ERROR_PRELOAD_LOADING = "4";
        public static final String PPT_ERROR_PRELOAD_FAIl = "5";
        public static final String PPT_ERROR_PRELOAD_SUCCESS = "6";
        public static final String PPT_ERROR_LARGE_LOAD_ERROR = "7";
        public static final String PPT_ERROR_CHANGE_NOT_FINISH = "8";
        public static final String PPT_ERROR_SAVE_FAIL = "9";
        public static final String PPT_ERROR_RETRY = "10";
        public static final String PPT_ERROR_LOCAL_PATH_NULL = "11";

    }

    /**
     * Stored per user, log type key and poster id under statusKey. PPT_NONE is also the value
     * returned when nothing is stored. Any other value stops setPPTDataToSp and cacheTip from
     * replacing that poster's tip, and PPT_CLOSED also triggers file and map cleanup in
     * setPPtStatus.
     */
    public static class PPTStatus{
        public static final int PPT_NONE = 0;
        public static final int PPT_SAVED = 1;
        public static final int PPT_CLOSED = 2;
    }

    /**
     * Used both as the Bundle key for the poster id in looper messages and as the poster id key in
     * analytics maps.
     */
    public static final String KEY_PHOTO_POSTER_ID = "pptId";
    /**
     * Values for ImageLayer.loadStatus. hasAllPreLoadDone and hasAnyPreLoadFail compare against
     * them, so any new value must be handled there.
     */
    public static final String LOAD_STATUS_LOADING = "status_loading";
    public static final String LOAD_STATUS_FAIL = "status_fail";
    public static final String LOAD_STATUS_SUCCESS = "status_success";
    /**
     * Message names sent through the engine message looper, always from a Runnable posted to
     * LifeApplication.mHandler.
     */
    public static final String MSG_PRE_LOAD_ALL_SUCCESS = "msg_pre_load_all_success";
    public static final String MSG_PRE_LOAD_ONE_FAIL = "msg_pre_load_one_fail";

    /**
     * Created lazily by getTip or cacheTip and set back to null by deleteAll. A miss is not
     * cached, so the next getTip for that key reads the store again.
     */
    private LongSparseArray<PhotoPosterV1Tip> tipCache;
    /**
     * Keyed by pageKey(pptId) and mirrored as JSON under "key_ppt_data_res_map". It is loaded from
     * that JSON on first use by ensureDataResMap, and each change rewrites the whole JSON.
     */
    private HashMap<String , PhotoPosterDataRes> dataResMap;
    private MMKV mmkv;
    /**
     * Keyed by pageKey(pptId) and mirrored as JSON under "key_ppt_save_path_map", with the same
     * lazy loading and full rewrite as dataResMap.
     */
    private HashMap<String,String> savePathMap;
    private Context context;
    public static final String PPT_ERROR_PAGE_NAME = "PPT_Error_Page";
    public static final String PPT_ERROR_BHV = "PPT_Error_Bhv";


    /**
     * Held only in memory and never persisted. After the helper is recreated, checkPPTImage or
     * makeImagePage must rebuild each page, and its layers start again from LOADING.
     */
    private HashMap<String , PhotoPosterImagePage> imagePageMap;

    /**
     * Fixed render size of a poster in pixels, used by initPageView, saveBitmapToFile and
     * getPPTMinScale.
     */
    public static final int BITMAP_WIDTH = 1000;
    public static final int BITMAP_HEIGHT = 1600;

    /**
     * When MMKV reports no keys at all, this is treated as a first run. Values from the
     * SharedPreferences file of the same name are imported, and the file is then cleared so a
     * later run has nothing left to import.
     */
    public PhotoPosterTipHelper(Context context) {
        mmkv = MMKV.mmkvWithID("PPT_SETTING");
        boolean first = mmkv.allKeys() == null;
        if (first) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("PPT_SETTING", Context.MODE_PRIVATE);
            mmkv.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().apply();
        }
        this.context = context;
    }

    /**
     * Checks the memory cache first, then parses the stored JSON and caches a hit. A null result
     * means neither source has a tip for this log type key.
     */
    public PhotoPosterV1Tip getTip(long logTypeKey) {
        PhotoPosterV1Tip photoPosterTip = null;
        if(null != tipCache){
            photoPosterTip = tipCache.get(logTypeKey);
        }
        if (null != photoPosterTip) {
            return photoPosterTip;
        }
        PhotoPosterV1Tip spData = getPPTDataFromSp(logTypeKey);
        if(null != spData){
            if (tipCache == null) {
                tipCache = new LongSparseArray<>();
            }
            tipCache.put(logTypeKey,spData);
        }
        return spData;
    }

    /**
     * Persists first and caches second. Either step can be skipped inside its own method when the
     * stored status of the same poster is no longer PPT_NONE.
     */
    public void insertTip(long logTypeKey, PhotoPosterV1Tip byteTip) {
        if (null != byteTip) {
            setPPTDataToSp(logTypeKey,byteTip);
            cacheTip(logTypeKey, byteTip);
        }
    }

    //PPT 状态为 PPT_NONE 时删除本地数据
    public void deleteLocalTip(long logTypeKey){
        // When there is no tip, pptId 0 is passed. getPPTStatus then looks up the tip again, finds
        // none, and reads the status stored under pptId 0.
        PhotoPosterV1Tip tip = getTip(logTypeKey);
        int pptStatus = getPPTStatus(logTypeKey, null != tip ? V.toLong(tip.getPptId()) : 0);
        if(pptStatus == PPTStatus.PPT_NONE){
            deletePPTDataOnSp(logTypeKey);
        }
    }

    /**
     * Drops only the memory entry. The stored JSON stays, so the next getTip reloads it.
     */
    public void deleteCache(long logTypeKey) {
        if (tipCache != null) {
            tipCache.remove(logTypeKey);
        }

    }

    private void cacheTip(long logTypeKey, PhotoPosterV1Tip byteTip) {
        if (byteTip == null)
            return;
        //同一 PPT 且状态已变更时，不替换内存缓存
        PhotoPosterV1Tip oldTip = getTip(logTypeKey);
        if (oldTip != null) {
            // Example: the cached tip has pptId 5 with status PPT_SAVED, so a new tip with pptId 5
            // is ignored. A new tip with pptId 6 replaces it, whatever the status of 5 is.
            int pptStatus = getPPTStatus(logTypeKey, V.tl(oldTip.getPptId()));
            if (V.tl(byteTip.getPptId()) == V.tl(oldTip.getPptId()) &&
                    pptStatus != PPTStatus.PPT_NONE) {
                return;
            }
        }
        if (tipCache == null) {
            tipCache = new LongSparseArray<>();
        }
        tipCache.put(logTypeKey, byteTip);

    }

    /**
     * A pptId of 0 means "use the current tip's poster". With no tip, the lookup uses 0 in the
     * key, so the result is PPT_NONE unless something was stored under that key.
     */
    public int getPPTStatus(long logTypeKey,long pptId){
        if(pptId == 0){
            PhotoPosterV1Tip tip = getTip(logTypeKey);
            if(null != tip){
                pptId = tip.getPptId();
            }
        }
        // Example of the key: UID 42, logTypeKey 3 and pptId 7 give "key_ppt_status_42_3_7".
        String key = PhotoPosterTipHelper.statusKey(logTypeKey, pptId);
        if (!TextUtils.isEmpty(key)) {
            return mmkv.getInt(key,PPTStatus.PPT_NONE);
        }
        return PPTStatus.PPT_NONE;
    }

    /**
     * Works only on the poster of the current tip, and does nothing without a tip or without a
     * pptId. The status is written before the cleanup. The tip JSON itself is kept, so later
     * getTip calls still return the closed poster.
     */
    public void setPPtStatus(long logTypeKey,int pptStatus){
        PhotoPosterV1Tip phototipData = getTip(logTypeKey);
        if(null != phototipData && null != phototipData.getPptId()){
            String key = statusKey(logTypeKey,phototipData.getPptId());
            mmkv.edit().putInt(key,pptStatus).apply();
            if(pptStatus ==PPTStatus.PPT_CLOSED ){
                //删除文件
                deletePPTFiles(phototipData.getPptId());
                removePhotoPosterData(phototipData.getPptId());
                removePhotoPosterImagePage(phototipData.getPptId());
                removePPTSaveFilePath(phototipData.getPptId());
            }
        }
    }

    /**
     * Both bounds are inclusive, using the device clock. A tip missing either its start time or
     * its end time counts as outside the window.
     */
    public boolean isPPTInValidTime(PhotoPosterV1Tip phototipData){
        boolean inValidTime = false;
        if(null != phototipData.getStartTime() && null != phototipData.getEndTime()){
            long actStartTime  = phototipData.getStartTime().getTime();
            long actEndTime  = phototipData.getEndTime().getTime();
            long endTime = System.currentTimeMillis();
            if (endTime >= actStartTime && endTime <= actEndTime) {
                inValidTime = true;
            }
        }
        return inValidTime;
    }

    /**
     * Returns 0 when no save time is stored for this user, log type key and poster.
     */
    public long getPPTSaveTime(long logTypeKey, long pptId) {
        String key = savedTimeKey(logTypeKey,pptId);
        return mmkv.getLong(key,0);
    }

    /**
     * Records the current time against the poster of the current tip. Nothing is written when
     * there is no tip or the tip has no pptId.
     */
    public void putPPTSaveTime(long logTypeKey) {
        PhotoPosterV1Tip phototipData = getTip(logTypeKey);
        if(null != phototipData && null != phototipData.getPptId()){
            String key = savedTimeKey(logTypeKey,phototipData.getPptId());
            mmkv.edit().putLong(key,System.currentTimeMillis()).apply();
        }
    }

    /**
     * A missing or empty stored string yields null, which getTip treats as no tip.
     */
    public PhotoPosterV1Tip getPPTDataFromSp(long logTypeKey) {
        String key = null;
        String json = null;
        key = PhotoPosterTipHelper.tipDataKey(logTypeKey);
        if(!TextUtils.isEmpty(key)){
            json = mmkv.getString(key,null);
        }
        if(TextUtils.isEmpty(json)){
            return null;
        }
        return GsonUtil.convertJsonToObj(json,PhotoPosterV1Tip.class);
    }

    /**
     * Keeps a saved or closed poster's stored tip from being overwritten by a later server
     * response for the same poster. A tip with a different pptId is written normally.
     */
    public void setPPTDataToSp(long logTypeKey, PhotoPosterV1Tip byteTip) {
        //当前PPT 已保存或已关闭时不再写入
        if(null != byteTip && null != byteTip.getPptId() && getPPTStatus(logTypeKey,byteTip.getPptId()) != PPTStatus.PPT_NONE){
            return;
        }
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(byteTip);
        setPPTDataToSp(logTypeKey,json);
    }

    /**
     * Only one tip is stored per user and log type key, so this replaces any earlier tip for that
     * key.
     */
    public void setPPTDataToSp(long logTypeKey, String json){
        String key = tipDataKey(logTypeKey);
        mmkv.edit().putString(key,json).apply();
    }

    /**
     * Removes only the tip JSON. The status, save time and saved act id entries for the poster
     * remain.
     */
    public void deletePPTDataOnSp(long logTypeKey){
        String key = PhotoPosterTipHelper.tipDataKey(logTypeKey);
        mmkv.edit().remove(key).apply();
    }

    /**
     * piKey is used as the log type key in actSaveIdKey, so the id is stored against the current
     * tip's poster. Nothing is written without a tip or a pptId.
     */
    public void putPPTSaveActId(long piKey,long actId) {
        PhotoPosterV1Tip phototipData = getTip(piKey);
        if(null != phototipData && null != phototipData.getPptId()){
            String key = actSaveIdKey(piKey,phototipData.getPptId());
            mmkv.edit().putLong(key,actId).apply();
        }
    }

    /**
     * Returns 0 when there is no current tip, no pptId, or no stored id.
     */
    public long getPPTSaveActId(long piKey) {
        PhotoPosterV1Tip phototipData = getTip(piKey);
        if(null != phototipData && null != phototipData.getPptId()){
            String key = actSaveIdKey(piKey,phototipData.getPptId());
           return mmkv.getLong(key,0L);
        }
        return 0;
    }

    /**
     * Clearing the MMKV store removes every key in "PPT_SETTING", including entries built from
     * other UIDs. The maps are nulled so the ensure methods rebuild them, now from an empty store.
     */
    public void deleteAll(){
        if(null != mmkv){
            mmkv.edit().clear().apply();
        }

        if(null != tipCache){
            tipCache.clear();
            tipCache = null;
        }
        if(null != dataResMap){
            dataResMap.clear();
            dataResMap = null;
        }
        if(null != savePathMap){
            savePathMap.clear();
            savePathMap = null;
        }

        if(null != imagePageMap){
            imagePageMap.clear();
            imagePageMap = null;
        }
    }

    /**
     * Clears only the tip cache. Poster data, save paths and image pages stay in memory.
     */
    public void deleteMemoryCache(){
        if(null != tipCache){
            tipCache.clear();
        }
    }

    static private String statusKey(long logTypeKey,long pptId){
        String key = String.format("%s_%s_%s_%s","key_ppt_status", BTEngine.singleton().getUserMgr().getUID(), logTypeKey, pptId);
        return key;
    }

    static private String actSaveIdKey(long logTypeKey,long pptId){
        String key = String.format("%s_%s_%s_%s","key_ppt_act_save_id", BTEngine.singleton().getUserMgr().getUID(), logTypeKey, pptId);
        return key;
    }

    static private String savedTimeKey(long logTypeKey,long pptId){
        String key = String.format("%s_%s_%s_%s","key_ppt_saved_time", BTEngine.singleton().getUserMgr().getUID(), logTypeKey, pptId);
        return key;
    }

    /**
     * Unlike the other keys, this one has no poster id. A user holds at most one stored tip per
     * log type key.
     */
    static private String tipDataKey(long logTypeKey){
        String key = String.format("%s_%s_%s","key_ppt_data", BTEngine.singleton().getUserMgr().getUID(), logTypeKey);
        return key;
    }

    /**
     * Parse errors are swallowed, and a tip without a pptId is dropped. The duration is set before
     * insertTip, so the stored JSON includes it.
     */
    public void onResponseTipGet(long key, String ppData,Long tipInternalDuration) {
        if(!TextUtils.isEmpty(ppData)) {
            PhotoPosterV1Tip photoPosterTip = null;
            try {
                Gson gson = GsonUtil.createGson();
                photoPosterTip = gson.fromJson(ppData, PhotoPosterV1Tip.class);
            }catch (Exception e){
            }
            if (null != photoPosterTip && null != photoPosterTip.getPptId()) {
                photoPosterTip.setTipInternalDuration(tipInternalDuration);
                insertTip(key, photoPosterTip);
            }
        }
    }

    /**
     * Unlike onResponseTipGet, this only updates the memory cache and never writes the tip to the
     * store. The status check runs before caching, and checkTipStatus itself ignores a null tip.
     */
    public void afterResponseTipGet(long key, String data, Long tipInternalDuration) {
        if(!TextUtils.isEmpty(data)) {
            PhotoPosterV1Tip photoPosterTip = GsonUtil.convertJsonToObj(data,PhotoPosterV1Tip.class);
            checkTipStatus(key,photoPosterTip);
            if (null != photoPosterTip) {
                photoPosterTip.setTipInternalDuration(tipInternalDuration);
                cacheTip(key, photoPosterTip);
            }
        }
    }

    /**
     * A closed poster has its data, image page and save path entries removed, while its files are
     * only deleted through setPPtStatus. Any other status goes on to make sure the poster's data
     * and image page exist.
     */
    private void checkTipStatus(long logTypeKey,PhotoPosterV1Tip photoPosterTip){
        if(photoPosterTip == null){
            return;
        }
        long pptId = V.tl(photoPosterTip.getPptId());
        int ppState = getPPTStatus(logTypeKey, pptId);
        if(ppState == PPTStatus.PPT_CLOSED){
            //清理数据
            removePhotoPosterData(pptId);
            removePhotoPosterImagePage(pptId);
            removePPTSaveFilePath(pptId);
        }else{
            checkPPTImage(pptId);
        }
    }

    /**
     * Works in two stages. Without stored poster data it only calls requestPhotoPosterData and
     * builds nothing yet. With data but no image page it calls makeImagePage, which also starts
     * preloading. When both exist, nothing happens.
     */
    public void checkPPTImage(long pptId){
        PhotoPosterDataRes photoPosterData = getPhotoPosterData(pptId);
        if(null == photoPosterData){//数据层没有 去拉取数据层
            BTEngine.singleton().getTimeLineTipMgr().requestPhotoPosterData(pptId);
        }else{//数据层有就检查ImagePage
            PhotoPosterImagePage imagePageByPptId = getImagePageByPptId(pptId);
            if(null == imagePageByPptId){
                makeImagePage(pptId,photoPosterData);
            }
        }
    }

    /**
     * A parse failure leaves the map null, and it is replaced with an empty map. The next save or
     * remove then overwrites the stored JSON with that empty map plus the change.
     */
    private void ensureDataResMap(){
        if (dataResMap == null) {
            Type type = new TypeToken<HashMap<String, PhotoPosterDataRes>>() {}.getType();
            String loadMap = mmkv.getString("key_ppt_data_res_map",null);
            if (!TextUtils.isEmpty(loadMap)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    dataResMap = gson.fromJson(loadMap, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if (dataResMap == null) {
            dataResMap = new HashMap<String, PhotoPosterDataRes>();
        }
    }

    /**
     * Same lazy load as ensureDataResMap. After a parse failure, the next save or remove replaces
     * the stored JSON.
     */
    private void ensureSavePathMap(){
        if (savePathMap == null) {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            String loadMap = mmkv.getString("key_ppt_save_path_map",null);
            if (!TextUtils.isEmpty(loadMap)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    savePathMap = gson.fromJson(loadMap, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (savePathMap == null) {
            savePathMap = new HashMap<String, String>();
        }
    }

    private void ensureImagePageMap(){
        if (imagePageMap == null) {
            imagePageMap = new HashMap<String, PhotoPosterImagePage>();
        }
    }


    /**
     * With null data it falls back to the stored copy. When an image page for this poster already
     * exists, nothing is rebuilt and no new preload starts. Missing data, a missing poster page or
     * an empty layer list is logged as an analytics error, and the method returns without a page.
     */
    public void makeImagePage(long pptId , PhotoPosterDataRes photoPosterData) {
        if(photoPosterData == null){
            //需要从本地缓存还原数据
            ensureDataResMap();
            photoPosterData = getPhotoPosterData(pptId);
        }
        HashMap<String, String> map = new HashMap<>();
        if(null == photoPosterData){
            map.put("error_type", "1");
            map.put(KEY_PHOTO_POSTER_ID, String.valueOf(pptId));
            map.put("errorCode", ErrorCode.PPT_ERROR_NO_DATA);
            AliAnalytics.logDev(PPT_ERROR_PAGE_NAME, PPT_ERROR_BHV, map);
            return;
        }

        ensureImagePageMap();

        PhotoPosterImagePage imagePageTemp = imagePageMap.get(pageKey(pptId));

        if(null == imagePageTemp){//map 里没有缓存时 重新生成并预加载
            if(null == photoPosterData.getPosterPage()){
                map.put("error_type", "2");
                map.put(KEY_PHOTO_POSTER_ID, String.valueOf(pptId));
                map.put("errorCode", ErrorCode.PPT_ERROR_NO_DATA);
                AliAnalytics.logDev(PPT_ERROR_PAGE_NAME, PPT_ERROR_BHV, map);
                return;
            }
            PhotoPosterPage posterPage = photoPosterData.getPosterPage();
            if(ArrayUtils.isEmpty(posterPage.getLayerList())){
                map.put(KEY_PHOTO_POSTER_ID, String.valueOf(pptId));
                map.put("errorCode", ErrorCode.PPT_ERROR_LAYER_LIST_EMPTY);
                AliAnalytics.logDev(PPT_ERROR_PAGE_NAME, PPT_ERROR_BHV, map);
                return;
            }
            // Page size and content fields are copied from the poster page. The layers are
            // converted below with the same page width and height, so fractional layer geometry
            // becomes pixels of this page.
            PhotoPosterImagePage photoPosterImagePage = new PhotoPosterImagePage();
            photoPosterImagePage.setPageId(V.tl(posterPage.getPpid()));
            photoPosterImagePage.setWidth(V.ti(posterPage.getWidth()));
            photoPosterImagePage.setHeight(V.ti(posterPage.getHeight()));
            photoPosterImagePage.releaseContent = posterPage.getReleaseContent();
            photoPosterImagePage.thumbContentList = posterPage.getThumbContentList();
            photoPosterImagePage.logTrackInfo = posterPage.getLogTrackInfo();
            List<ImageLayer> imageLayerList = new ArrayList<ImageLayer>();
            List<PhotoPosterLayer> layerList = posterPage.getLayerList();
            // Null entries are skipped, so the built list can be shorter than the source list.
            // buildImageLayer never returns null for a non-null layer.
            for(int i = 0 ; i < layerList.size() ; i++){
                PhotoPosterLayer photoPosterLayer = layerList.get(i);
                if(null != photoPosterLayer){
                    ImageLayer imageLayer = buildImageLayer(photoPosterLayer,posterPage);
                    imageLayerList.add(imageLayer);
                }
            }
            photoPosterImagePage.setLayerList(imageLayerList);
            // Runs after every layer is built, because text layers pull data from baby layers that
            // can sit anywhere in the list.
            formatWild(photoPosterImagePage);
            // The page must be stored before preloading starts. PreLoadTask finds it through
            // getImagePageByPptId to set layer statuses, and a missing page makes those updates do
            // nothing.
            savePhotoPosterImagePage(pptId,photoPosterImagePage);
            startPreLoad(pptId,photoPosterData);
        }
    }

    /**
     * Shared key format for all three maps. For example, pptId 7 gives "PhotoPoster_7".
     */
    private String pageKey(long pptId){
        return "PhotoPoster_" + pptId;
    }

    /**
     * Every save serializes and writes the whole map, not just the changed entry.
     */
    public void savePhotoPosterData(long pptId,PhotoPosterDataRes byteData){
        ensureDataResMap();
        dataResMap.put(pageKey(pptId),byteData);
        Gson gson = GsonUtil.createGson();
        mmkv.edit().putString("key_ppt_data_res_map",gson.toJson(dataResMap)).apply();
    }

    public void removePhotoPosterData(long pptId){
        ensureDataResMap();
        dataResMap.remove(pageKey(pptId));
        Gson gson = GsonUtil.createGson();
        mmkv.edit().putString("key_ppt_data_res_map",gson.toJson(dataResMap)).apply();
    }

    public PhotoPosterDataRes getPhotoPosterData(long pptId){
        ensureDataResMap();
        return dataResMap.get(pageKey(pptId));
    }



    /**
     * Persisted like savePhotoPosterData. saveBitmapToFile calls this only after the JPEG has been
     * written and flushed.
     */
    public void savePPTSaveFilePath(long pptId,String path){
        ensureSavePathMap();
        savePathMap.put(pageKey(pptId),path);
        Gson gson = GsonUtil.createGson();
        mmkv.edit().putString("key_ppt_save_path_map",gson.toJson(savePathMap)).apply();
    }

    public void removePPTSaveFilePath(long pptId){
        ensureSavePathMap();
        savePathMap.remove(pageKey(pptId));
        Gson gson = GsonUtil.createGson();
        mmkv.edit().putString("key_ppt_save_path_map",gson.toJson(savePathMap)).apply();
    }


    public String getPPTSaveFilePath(long pptId) {
        ensureSavePathMap();
        return savePathMap.get(pageKey(pptId));
    }

    /**
     * Replaces any page already stored for this poster. The map is memory only.
     */
    public void savePhotoPosterImagePage(long pptId,PhotoPosterImagePage photoPosterImagePage){
        ensureImagePageMap();
        imagePageMap.put(pageKey(pptId),photoPosterImagePage);
    }

    public void removePhotoPosterImagePage(long pptId){
        ensureImagePageMap();
        imagePageMap.remove(pageKey(pptId));
    }


    public PhotoPosterImagePage getImagePageByPptId(long pptId){
        ensureImagePageMap();
        return imagePageMap.get(pageKey(pptId));
    }


    /**
     * The task runs on BTExecutorService. Its constructor resolves, and creates if needed, the
     * poster directory on the calling thread.
     */
    public void startPreLoad(long pptId, PhotoPosterDataRes photoPosterData) {
        PreLoadTask preLoadTask = new PreLoadTask(photoPosterData,pptId);
        BTExecutorService.execute(preLoadTask);
    }


    /**
     * An inner class that uses the helper's context and image page map. For each image layer it
     * resolves a download URL and local path, reuses or downloads the file, and marks the matching
     * ImageLayer SUCCESS or FAIL. When every layer is SUCCESS, it posts MSG_PRE_LOAD_ALL_SUCCESS.
     */
    class PreLoadTask implements Runnable{
        private PhotoPosterDataRes posterData;
        private String pptDir;
        private long pptId;

        public PreLoadTask(PhotoPosterDataRes posterData,long pptId) {
            this.posterData = posterData;
            // getPPTDir returns null when the context is null, in which case the local paths built
            // later begin with "null".
            this.pptDir = getPPTDir(context,pptId);
            this.pptId = pptId;
        }

        @Override
        public void run() {
            if(null != posterData && null != posterData.getPosterPage()){
                List<PhotoPosterLayer> layerList = posterData.getPosterPage().getLayerList();
                if(ArrayUtils.isEmpty(layerList))
                    return;
                preloadLayers(layerList);
            }
        }

        private void preloadLayers(List<PhotoPosterLayer> layerList){
            if(ArrayUtils.isEmpty(layerList)){
                return;
            }
            for(PhotoPosterLayer layer : layerList){
                if(null == layer)
                    continue;
                int type = V.ti(layer.getType());//0-图集，1-宝宝，2-文字
                if(type == 2)
                    continue;
                // Type 0 layers ask resolveLayerSources for the large image, and type 1 layers for
                // a 1600x1600 square. Text layers are skipped because buildImageLayer already
                // marks them SUCCESS.
                boolean large = type == 0;
                preloadLayer(layer,large);
            }
        }

        private void preloadLayer(PhotoPosterLayer layer ,boolean large){
            String[] strings = resolveLayerSources(pptDir,layer , large);
            // The id is narrowed to int like ImageLayer.layerId in buildImageLayer, so the
            // comparisons below match the same value.
            long layerId = V.ti(layer.getLayerId());
            // A null result, from empty layer data, does nothing. Such a layer was already marked
            // SUCCESS in buildImageLayer.
            if (strings != null) {
                String url = strings[0];
                String localPath = strings[1];
                // No local path means no fit-in URL could be built from the file data. The
                // matching layer is marked FAIL and logged with its farm, but no
                // MSG_PRE_LOAD_ONE_FAIL message is sent on this path.
                if(null == localPath){
                    PhotoPosterImagePage imagePageByPptId = getImagePageByPptId(pptId);
                    if(null != imagePageByPptId && ArrayUtils.isNotEmpty(imagePageByPptId.getLayerList())){
                        List<ImageLayer> layerList = imagePageByPptId.getLayerList();
                        for(ImageLayer imageLayer : layerList){
                            if(null == imageLayer){
                                continue;
                            }
                            if(layerId != imageLayer.layerId){
                                continue;
                            }
                            imageLayer.loadStatus = LOAD_STATUS_FAIL;
                        }
                    }
                     //  log
                    String data = layer.getData();
                    FileData fileData = FileDataUtils.createFileData(data);
                    FarmData farm = FarmMgr.getInstance().getFarm(fileData);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_PHOTO_POSTER_ID, String.valueOf(pptId));
                    map.put("photo", data);
                    if (farm != null) {
                        map.put("farm", farm.toString());
                    }
                    map.put("errorCode",ErrorCode.PPT_ERROR_LOCAL_PATH_NULL);
                    AliAnalytics.logDev(PPT_ERROR_PAGE_NAME, PPT_ERROR_BHV, map);
                    return;
                }
                // Local names come from the MD5 of the URL, so a file already downloaded for the
                // same URL in this poster directory is reused without a network call.
                if(!new File(localPath).exists()){
                    // The download is synchronous, so layers are fetched one after another on this
                    // executor thread, and the callbacks below run before the next layer starts.
                    DownloadUtils.downloadSync(new DownloadItem(url, localPath, false, new SimpleDownloadListener(){
                        @Override
                        public void onDownload(int type, boolean status, Bitmap bmp, String path) {
                            super.onDownload(type, status, bmp, path);
                            // This callback goes straight to onLayerDownloaded, which sets the
                            // layer's data to the local path and marks it SUCCESS.
                            onLayerDownloaded(layerId,localPath);
                        }

                        @Override
                        public void onError(String url, String message) {
                            super.onError(url, message);
                            // A failed download marks the layer FAIL, so hasAllPreLoadDone stays
                            // false and hasAnyPreLoadFail becomes true for this page.
                            PhotoPosterImagePage imagePageByPptId = getImagePageByPptId(pptId);
                            if(null != imagePageByPptId && ArrayUtils.isNotEmpty(imagePageByPptId.getLayerList())){
                                List<ImageLayer> layerList = imagePageByPptId.getLayerList();
                                for(ImageLayer imageLayer : layerList){
                                    if(null == imageLayer){
                                        continue;
                                    }
                                    if(layerId != imageLayer.layerId){
                                        continue;
                                    }
                                    imageLayer.loadStatus = LOAD_STATUS_FAIL;
                                }
                            }
                            //log
                            HashMap<String, String> map = new HashMap<>();
                            map.put(KEY_PHOTO_POSTER_ID, String.valueOf(pptId));
                            map.put("url", url);
                            map.put("errorCode",ErrorCode.PPT_ERROR_FILE_DOWNLOAD_ERROR);
                            AliAnalytics.logDev(PPT_ERROR_PAGE_NAME, PPT_ERROR_BHV, map);
                            // The failure message goes through the main handler, so the looper
                            // message is sent from the main thread and not from the download
                            // thread.
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {//通知时间线上操作
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    msg.setData(bundle);
                                    bundle.putLong(KEY_PHOTO_POSTER_ID, pptId);
                                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_PRE_LOAD_ONE_FAIL, msg);
                                }
                            });
                        }
                    }));
                }else{
                    onLayerDownloaded(layerId,localPath);
                }
            }
        }

        /**
         * Marks the first layer with this id SUCCESS and points its data at the local file. It
         * then checks the whole page, so only the call that completes the last pending layer sends
         * MSG_PRE_LOAD_ALL_SUCCESS. Example: with a text layer (already SUCCESS), a baby layer and
         * an album layer, the message is posted after the second download finishes.
         */
        private void onLayerDownloaded(long layerId,String localPath){
            PhotoPosterImagePage imagePageByPptId = getImagePageByPptId(pptId);
            if(null == imagePageByPptId || ArrayUtils.isEmpty(imagePageByPptId.getLayerList())){
                return;
            }
            List<ImageLayer> layerList = imagePageByPptId.getLayerList();
            for(ImageLayer imageLayer : layerList){
                if(null == imageLayer){
                    continue;
                }
                if(layerId != imageLayer.layerId){
                    continue;
                }
                imageLayer.loadStatus = LOAD_STATUS_SUCCESS;
                imageLayer.data = localPath;
                // Only album layers are passed to the image loader here. Baby layers just get
                // their local path.
                if (imageLayer.type == 0) {//图集 大图的时候 拉取本地图片
                    loadLocalImage(localPath);
                }
                break;
            }
            boolean allSuccess = true;
            for(ImageLayer imageLayer : layerList){
                if(null == imageLayer){
                    continue;
                }
                if(!TextUtils.equals(LOAD_STATUS_SUCCESS,imageLayer.loadStatus)){
                    allSuccess = false;
                    break;
                }
            }
            if(allSuccess){
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {//通知时间线上操作
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        bundle.putLong(KEY_PHOTO_POSTER_ID, pptId);
                        BTEngine.singleton().getMessageLooper().sendMessage(MSG_PRE_LOAD_ALL_SUCCESS, msg);
                    }
                });
            }
        }

        /**
         * The target's callbacks do nothing with the result, so the load's only effect is whatever
         * the image loader does with the request itself.
         */
        private void loadLocalImage(String localPath) {
            FileItem fileItem = new FileItem(0, 1);
            fileItem.local = true;
            fileItem.setData(localPath);
            ITarget target = new ITarget() {
                @Override
                public void loadPlaceholder(Drawable drawable, int i) {

                }

                @Override
                public void loadError(Drawable drawable, int i) {

                }

                @Override
                public void loadResult(Object o, int i) {
                    setDrawable((Drawable) o, i);
                }

                public void setDrawable(Drawable drawable, int i) {

                }
            };
            ImageLoaderUtil.loadImage(context,fileItem, target);
        }

        /**
         * Returns {url, localPath}, or null for a null layer or empty data. When no fit-in URL can
         * be built, it returns an array holding two nulls, which preloadLayer handles as the
         * missing local path case. The local name is the MD5 of the URL plus its extension, for
         * example "<pptDir>/<md5>.png".
         */
        private  String[] resolveLayerSources(String photoPosterDir,PhotoPosterLayer layer ,boolean large){
            String[] strings = null;
            String imgUrl = null;
            if(null == layer){
                return null;
            }
            String data = layer.getData();//服务器用这个字段传
            if (!TextUtils.isEmpty(data) ) {
                strings = new String[2];
                // Any data containing "http" is used directly as the URL. Anything else is parsed
                // as file data and turned into a fit-in image URL.
                if (!data.contains("http")) {
                    FileData fileData = FileDataUtils.createFileData(data);
                    // The large flag picks the requested size: album layers pass 0 by 0 without
                    // square cropping, and other layers ask for a 1600 by 1600 square.
                    int width = !large ? 1600 : 0;
                    int height = !large ? 1600 : 0;
                    boolean shouldBeSquare = !large;

                    String[] url = ImageUrlUtil.
                            getFitinImageUrl(fileData, width, height, shouldBeSquare);
                    if (url != null) {
                        imgUrl = url[0];
                        String extension = getFileExtension(imgUrl);
                        strings[0] = imgUrl;
                        strings[1] = photoPosterDir + File.separator;
                        try {
                            MD5Digest md5 = new MD5Digest();
                            strings[1] += md5.md5crypt(imgUrl);
                            strings[1] += extension;
                        } catch (NoSuchAlgorithmException e) {
                            // If MD5 is unavailable, the raw URL is appended instead, so any
                            // slashes in it become extra path segments under the poster directory.
                            strings[1] += imgUrl;
                        }
                    }
                    return strings;
                }

                imgUrl = data;
                String extensionUrl = getFileExtension(imgUrl);
                strings[0] = imgUrl;
                strings[1] = photoPosterDir + File.separator;
                try {
                    MD5Digest md5 = new MD5Digest();
                    strings[1] += md5.md5crypt(imgUrl);
                    strings[1] += extensionUrl;
                } catch (NoSuchAlgorithmException e) {
                    strings[1] += imgUrl;
                }

            }
            return strings;

        }

    }

    /**
     * Returns the text from the last dot on, including the dot. For example, "pic/a.png" gives
     * ".png" and a URL without a dot gives "". Only an empty URL gets "jpg", and that value has no
     * leading dot.
     */
    private  String getFileExtension(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            int pos = imgUrl.lastIndexOf('.');
            return pos >= 0 ? imgUrl.substring(pos) : "";
        }
        return "jpg";
    }

    /**
     * Null layers are ignored, so a page whose non-null layers are all SUCCESS counts as done. A
     * null or empty page never counts as done.
     */
    public static boolean hasAllPreLoadDone(PhotoPosterImagePage imagePage){
        if(null == imagePage  || ArrayUtils.isEmpty(imagePage.getLayerList())){
            return false;//没有数据说明还没有通过拉取 那么当然不是完成状态
        }
        List<ImageLayer> layerList = imagePage.getLayerList();
        for(ImageLayer layer : layerList){
            if(null != layer){
                if(!TextUtils.equals(LOAD_STATUS_SUCCESS,layer.loadStatus)){
                    return  false;
                }
            }
        }
        return true;
    }

    /**
     * Only an explicit FAIL counts. Layers still LOADING do not, so this and hasAllPreLoadDone can
     * both be false while downloads are running.
     */
    public static  boolean hasAnyPreLoadFail(PhotoPosterImagePage imagePage){
        if(null == imagePage)
            return false;//没有数据说明还没有拉取
        if(ArrayUtils.isNotEmpty(imagePage.getLayerList())){
            List<ImageLayer> layerList = imagePage.getLayerList();
            for(ImageLayer layer : layerList){
                if(null != layer){
                    if(TextUtils.equals(LOAD_STATUS_FAIL,layer.loadStatus)){
                        return  true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The view is laid out at the fixed 1000x1600 poster size, independent of the screen. Callers
     * can shrink it with scaleViewXY and getPPTMinScale.
     */
    public static ImagePageView initPageView(Context context,ImagePage imagePage){
        ImagePageView imagePageView = new ImagePageView(context);
        imagePageView.init(imagePage, PhotoPosterTipHelper.BITMAP_WIDTH, PhotoPosterTipHelper.BITMAP_HEIGHT);
        return imagePageView;
    }

    /**
     * Returns the absolute path of the written JPEG, or null when the view is null or has no
     * children, the capture fails, or writing fails. The view is detached from its parent and
     * rendered with child scale 1, then its scale and its position in the parent are restored
     * before any file work.
     */
    public String saveBitmapToFile(Context context,ImagePageView imagePageView,long pptId){
        if(null == imagePageView || imagePageView.getChildCount() == 0){
            return null;
        }

        String savePath = null;
        ViewGroup.LayoutParams layoutParams = imagePageView.getLayoutParams();
        //截图前暂时从父view中移除 截图后再按原位置放回
        ViewGroup parent = null;
        int index = -1;
        if(imagePageView.getParent() != null){
            parent = (ViewGroup) imagePageView.getParent();
             index = parent.indexOfChild(imagePageView);
             parent.removeViewAt(index);
        }

        //记录第一个子view的缩放 截图后恢复
        View childOne = imagePageView.getChildAt(0);
        float originXScale = imagePageView.getScaleX();
        float originYScale = imagePageView.getScaleY();
        if (childOne != null) {
            originXScale = childOne.getScaleX();
            originYScale = childOne.getScaleY();
        }

        // Resetting the children to scale 1 makes the capture cover the full 1000x1600 layout
        // rather than the shrunken on-screen version.
        scaleViewXY(imagePageView,1.0f,1.0f);
        Bitmap bitmap = BTViewUtils.getViewScreenBitmap(imagePageView,PhotoPosterTipHelper.BITMAP_WIDTH,PhotoPosterTipHelper.BITMAP_HEIGHT);
        scaleViewXY(imagePageView,originXScale,originYScale);
        if (parent != null) {
            parent.addView(imagePageView,index,layoutParams);
        }
        if(null == bitmap){
            return savePath;
        }

        // Each call makes a new timestamped file name, so earlier saves stay in the poster
        // directory until it is deleted on close.
        File pptBitmapFile = getPPTBitmapFile(context, pptId);
        if (pptBitmapFile.exists()) {
            pptBitmapFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pptBitmapFile);
            // JPEG quality 90. The path is recorded only after compress and flush succeed, so a
            // failed write leaves the previous saved path in place.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90,  fos);
            fos.flush();
            savePath = pptBitmapFile.getAbsolutePath();
            savePPTSaveFilePath(pptId,savePath);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePath;
    }


    /**
     * Runs on the executor. getPPTDir creates the directory if it is missing before it is deleted.
     */
    private void deletePPTFiles(long pptId){
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String dir = getPPTDir(context,pptId);
                BTFileUtils.deleteFileOrFolder(dir);
            }
        });
    }

    /**
     * Creates the directory as a side effect, named "<UID>_<pptId>" under
     * FileConfig.getPPTFileDir(), so different users' files for the same poster stay apart.
     */
    public static String getPPTDir(Context context, long pptId){
        if(null == context){
            return null;
        }
        String dirName = userPptDirName(pptId);
        File dir = new File(FileConfig.getPPTFileDir() + File.separator + dirName);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static String userPptDirName(long pptId){
        String dirName = String.format("%s_%s",BTEngine.singleton().getUserMgr().getUID(), pptId);
        return dirName;
    }

    /**
     * For example, pptId 7 gives "ppt_save_<current millis>_7.jpg" inside that poster's directory.
     */
    public static File getPPTBitmapFile(Context context,long pptId){
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "ppt_save" + "_" + timeStamp  + "_" + pptId + ".jpg";
        return new File(getPPTDir(context,pptId), imageFileName);
    }

    /**
     * For each text layer with original content, the wildcard source list is rebuilt from every
     * baby layer that has file item data, in list order, and the layer's data is replaced with the
     * translated text. Text layers without original content keep their data.
     */
    public static void formatWild(PhotoPosterImagePage poster) {
        if (poster == null || ArrayUtils.isEmpty(poster.getLayerList())) {
            return;
        }
        List<ImageLayer> layerList = poster.getLayerList();
        int size = layerList.size();
        for (int i = 0; i < size; i++) {
            ImageLayer layerItem = layerList.get(i);
            if (layerItem == null) {
                continue;
            }
            if (layerItem.type == 2) {
                String originText = layerItem.originContent;
                if(!TextUtils.isEmpty(originText)){
                    List<PhotoPosterFileItemData> fileItemDataList = new ArrayList<>();
                    for(ImageLayer layer : layerList){
                        if(null != layer && layer.type == 1 && null != layer.photoPosterFileItemData){
                            fileItemDataList.add(layer.photoPosterFileItemData);
                        }
                    }
                    String data = Wildcard.transWildCards(originText, fileItemDataList);
                    layerItem.data = data;
                }
            }
        }
    }

    /**
     * Layer width, height and position arrive as fractions of the page and are multiplied by the
     * page size. Example: a page of 1000x1600 and a layer with width 0.5, height 0.25 and posX 0.1
     * give a 500x400 layer at x 100. The int size fields are truncated, while the bounding box
     * keeps floats.
     */
    private ImageLayer buildImageLayer(PhotoPosterLayer photoPosterLayer, PhotoPosterPage posterPage) {
        if(null == photoPosterLayer){
            return null;
        }
        int resultPageWidth = V.ti(posterPage.getWidth());
        int resultPageHeight = V.ti(posterPage.getHeight());
        ImageLayer imageLayer = new ImageLayer();
        imageLayer.layerId = V.ti(photoPosterLayer.getLayerId());
        imageLayer.compositionId = V.ti(photoPosterLayer.getCompositionId());

        //按页面尺寸比例换算
        imageLayer.width = (int) (V.tf(photoPosterLayer.getWidth()) * resultPageWidth);
        imageLayer.height = (int) (V.tf(photoPosterLayer.getHeight()) * resultPageHeight);

        BTRect rect = new BTRect();
        rect.setWidth(V.tf(photoPosterLayer.getWidth()) * resultPageWidth);
        rect.setHeight(V.tf(photoPosterLayer.getHeight()) * resultPageHeight);
        rect.setX(V.tf(photoPosterLayer.getPosX()) * resultPageWidth);
        rect.setY(V.tf(photoPosterLayer.getPosY()) * resultPageHeight);
        imageLayer.bdBox = rect;

        imageLayer.bid = V.tl(photoPosterLayer.getBid());
        imageLayer.type = V.ti(photoPosterLayer.getType());
        if(imageLayer.type == 2){
            imageLayer.originContent = photoPosterLayer.getData();
            imageLayer.data = photoPosterLayer.getData();//这个之后会翻译
            imageLayer.textProperties = photoPosterLayer.getFontProperties();
            // Text needs no download, so it starts as SUCCESS and PreLoadTask skips it.
            imageLayer.loadStatus = LOAD_STATUS_SUCCESS;
        }else{
            imageLayer.data = photoPosterLayer.getData();
            imageLayer.fileDataStr = photoPosterLayer.getData();
            // A layer without data has nothing to fetch. resolveLayerSources returns null for it,
            // so it must start as SUCCESS or the page could never finish preloading.
            if(TextUtils.isEmpty(photoPosterLayer.getData())){
                imageLayer.loadStatus = LOAD_STATUS_SUCCESS;
            }else{
                imageLayer.loadStatus = LOAD_STATUS_LOADING;
            }
        }
        // Baby layers also get file data attached and, when the baby is known to BabyDataMgr, the
        // birthday, nickname, relationship and activity time used by formatWild. An unknown baby
        // leaves photoPosterFileItemData null, so formatWild leaves that layer out.
        if(imageLayer.type == 1){
            ImageLayerView.setFileDataToLayer(imageLayer,photoPosterLayer.getData());
            BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
            BabyData babyData = babyDataMgr.getBaby(imageLayer.bid);
            if(null != babyData){
                PhotoPosterFileItemData photoPosterFileItemData =  new PhotoPosterFileItemData();
                photoPosterFileItemData.setBirthDay(babyData.getBirthday());
                photoPosterFileItemData.setActiTime(photoPosterLayer.getActiTime());
                photoPosterFileItemData.setNickName(babyData.getNickName());
                photoPosterFileItemData.setRelationShip(babyData.getRelationship());
                imageLayer.photoPosterFileItemData = photoPosterFileItemData;
            }
        }
        return imageLayer;
    }

    /**
     * Picks the smaller ratio so the whole 1000x1600 poster fits the parent. Example: a 500x1000
     * parent gives min(0.5, 0.625) = 0.5.
     */
    public static   float getPPTMinScale(int parentWidth,int parentHeight){
        return Math.min(parentWidth * 1.0f / BITMAP_WIDTH ,parentHeight * 1.0f/ BITMAP_HEIGHT);
    }

    /**
     * Pivots are set to 0 so each child scales from its top-left corner. Only direct children are
     * scaled, and the group's own scale is left unchanged.
     */
    public static void scaleViewXY(ViewGroup v, float xScale, float yScale) {
        if(v == null){
            return;
        }
        View child;
        for (int i = 0; i < v.getChildCount(); i++) {
            child = v.getChildAt(i);
            if (null != child) {
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(xScale);
                child.setScaleY(yScale);
            }
        }
    }
}
