/*
 * Stores assorted app flags, timestamps, counters and Gson-encoded objects in several MMKV stores,
 * each reached through small get, set and remove methods. initContext must run first: it opens
 * every store, copies legacy SharedPreferences into three of them when they hold no keys, and
 * hands warm-up of two shared static fields to an executor. Structured values are read whole,
 * changed and written back as one JSON string, and parse errors are printed and treated as missing
 * data. deleteAll wipes commonSp, galleryRecordSp and mineButtonSp plus in-memory caches, while
 * logoutNotClearSp, goodsCountSp and courseListenRecordSp keep their values.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.MineHelper;
import com.dw.btime.dto.MallRedDotImgItem;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.MainInfoRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.msg.MsgPushTipData;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.fragment.BTMoreFragment;
import com.dw.btime.mediapicker.LastSelectedMedia;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpMgr extends BaseMgr {

    public static final long PRIVACY_POLICY_PID = 1;
    /**
     * Store opened with ID key_common_sp_logout_not_clear. deleteAll never clears it, so values
     * written here outlive deleteAll. Per-account entries stay apart because their keys embed the
     * UID.
     */
    private MMKV logoutNotClearSp;
    /**
     * In-memory copy of the JSON map stored under key_gallery_record in galleryRecordSp, keyed
     * "babyID_type". Null means not loaded yet; deleteAll sets it back to null after clearing the
     * store.
     */
    private HashMap<String, LocalGalleryRecord> galleryRecordMap;
    /**
     * Main store for most values. deleteAll clears it, and getVaccineAdSp hands it out directly.
     */
    private MMKV commonSp;
    private MMKV galleryRecordSp;
    /**
     * Holds UID-suffixed cart-count and red-point keys; deleteAll leaves it untouched.
     */
    private MMKV goodsCountSp;
    /**
     * Cleared by both deleteAll and deleteAfterLanguageSwitch.
     */
    private MMKV mineButtonSp;
    /**
     * Filled as a side effect of getOldPhotoConfigDatas; both reset paths clear the list and then
     * null the field.
     */
    private List<ClientPhotoConfigData> photoConfigDatas;
    /**
     * -1 marks "not read yet"; getParentingUnReadCount reloads from commonSp while the cached
     * value is negative.
     */
    private int parentingUnReadCount = -1;
    /**
     * initContext imports this store on a background thread, and deleteAll does not clear it.
     */
    private MMKV courseListenRecordSp;
    /**
     * Held in memory only and 0 by default; nothing here persists it or resets it.
     */
    private long youPinCloudTime;
    /**
     * Memory-only and -1 until setHDBindShareCloudTime runs; the matching local time is kept per
     * UID in logoutNotClearSp.
     */
    private long hdBindShareCloudTime = -1;
    /**
     * Memory-only; deleteAll puts it back to -1.
     */
    private long mineRecommGiftCloudTime = -1;
    /**
     * 0 means not loaded; getOldMaxCommunityVideoDuration fills it on first read.
     */
    private int maxCommunityVideoDuration;
    /**
     * Mirror of key_you_pin_local_time, overwritten on every getYouPinLocalTime call.
     */
    private long youPinLocalTime;
    public static final int MAX_COUNT_OF_PARENT_AUTH_DLG = 3;

    public SpMgr() {
        super("SpMgr");
    }

    /**
     * Must run before any other method, because every store field stays null until this assigns
     * it. The logout-not-clear and common stores import on the calling thread. The course-record
     * import runs on BTExecutorService, so reads from that store made before the task runs return
     * their defaults. galleryRecordSp, goodsCountSp and mineButtonSp are opened without any
     * import.
     */
    @Override
    public void initContext(final Context context) {
        SharedPreferences sharedPreferences;

        // on first use, migrate the legacy SharedPreferences into MMKV and clear them
        logoutNotClearSp = MMKV.mmkvWithID("key_common_sp_logout_not_clear");
        // allKeys() returning null is treated as a store with nothing written yet. Once any key
        // exists the import is skipped, so later runs never copy legacy values over MMKV ones.
        if (logoutNotClearSp.allKeys() == null) {
            sharedPreferences = context.getSharedPreferences("key_common_sp_logout_not_clear", Context.MODE_PRIVATE);
            logoutNotClearSp.importFromSharedPreferences(sharedPreferences);
            // Emptying the legacy file after the copy leaves nothing behind to import a second
            // time.
            sharedPreferences.edit().clear().apply();
        }

        galleryRecordSp = MMKV.mmkvWithID("local_gallery_record_sp");
        courseListenRecordSp = MMKV.mmkvWithID("local_course_listen_record_sp");
        if (courseListenRecordSp.allKeys() == null) {
            // The import runs off the calling thread and uses the captured context from the
            // worker.
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("local_course_listen_record_sp", Context.MODE_PRIVATE);
                    courseListenRecordSp.importFromSharedPreferences(sharedPreferences);
                    sharedPreferences.edit().clear().apply();
                }
            });
        }

        goodsCountSp = MMKV.mmkvWithID("local_goods_count_sp");
        mineButtonSp = MMKV.mmkvWithID("local_mine_button_sp");

        commonSp = MMKV.mmkvWithID("btime_common_sp");

        if (commonSp.allKeys() == null) {
            sharedPreferences = context.getSharedPreferences("btime_common_sp", Context.MODE_PRIVATE);
            commonSp.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().apply();
        }

        // Hands the warm-up of two static fields to BTInitExecutor instead of doing it inline on
        // the caller's thread.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // BTMoreFragment.groupDTOS is filled only while it is still null, so a list set
                // elsewhere first is kept. A null result from ConfigSp leaves the field null.
                if (BTMoreFragment.groupDTOS == null) {
                    List<SelfButtonGroupDTO> list = ConfigSp.getInstance().getMineButtonGroupList();
                    if (list != null)
                        BTMoreFragment.groupDTOS = list;
                }

                // Copies the flag into CommunityMgr's static field each time initContext runs.
                CommunityMgr.isNeedShowRecommDlg = CommunitySp.getInstance().isShowCommunityRecommUser();
            }
        });
    }

    /**
     * Resets per-account state. It clears commonSp, galleryRecordSp and mineButtonSp, and drops
     * the gallery-record, photo-config and static button-group caches. logoutNotClearSp,
     * goodsCountSp, courseListenRecordSp, youPinCloudTime and hdBindShareCloudTime are left as
     * they are. Each store is null-checked before it is cleared.
     */
    public void deleteAll() {
        mineRecommGiftCloudTime = -1;
        MineHelper.getInstance().clear();
        if (galleryRecordMap != null) {
            galleryRecordMap.clear();
            galleryRecordMap = null;
        }

        if (galleryRecordSp != null) {
            galleryRecordSp.edit().clear().apply();
        }

        if (commonSp != null) {
            commonSp.edit().clear().apply();
        }

        if (mineButtonSp != null) {
            mineButtonSp.edit().clear().apply();
        }
        // Back to the "not read" sentinel. Because commonSp was just cleared, the next
        // getParentingUnReadCount reads the default -1.
        parentingUnReadCount = -1;
        // This is the same list getOldPhotoConfigDatas returned, so clearing it first also empties
        // any copy a caller kept from that call.
        if (photoConfigDatas != null) {
            photoConfigDatas.clear();
            photoConfigDatas = null;
        }
        // The static list is shared with BTMoreFragment, so it is emptied in place before the
        // reference is dropped.
        if (BTMoreFragment.groupDTOS != null) {
            BTMoreFragment.groupDTOS.clear();
            BTMoreFragment.groupDTOS = null;
        }
    }

    /**
     * Drops data tied to the previous language: photo config in ConfigSp, every invite template,
     * the mine-button store and button-group cache, MineHelper state, and the cached unread count.
     * Unlike deleteAll, it leaves the rest of commonSp and the gallery records in place.
     */
    public void deleteAfterLanguageSwitch() {
        ConfigSp.getInstance().setPhotoConfigDatas(null);
        // A null list makes setInviteTempList remove the whole key_invite_temp entry, so the bid 0
        // passed here has no effect.
        setInviteTempList(0, null);
        if (mineButtonSp != null) {
            mineButtonSp.edit().clear().apply();
        }
        if (BTMoreFragment.groupDTOS != null) {
            BTMoreFragment.groupDTOS.clear();
            BTMoreFragment.groupDTOS = null;
        }
        MineHelper.getInstance().clear();
        parentingUnReadCount = -1;
        if (photoConfigDatas != null) {
            photoConfigDatas.clear();
            photoConfigDatas = null;
        }
    }

    /**
     * Caches the stored count after the first read. While the cache is negative, each call reads
     * commonSp again, so with no stored value (default -1) every call goes to the store.
     */
    public int getParentingUnReadCount() {
        if(parentingUnReadCount < 0){
            parentingUnReadCount = commonSp.getInt("key_parenting_unread_count", -1);
        }
        return parentingUnReadCount;
    }

    /**
     * Updates the cache and the store together, so the next getter call skips the read.
     */
    public void setParentingUnReadCount(int count){
        parentingUnReadCount = count;
        commonSp.edit().putInt("key_parenting_unread_count", count).apply();
    }

    /**
     * Reads a value that no method here writes. Returns -1 when the value is absent or when
     * initContext has not run.
     */
    public long getOldNewParentBabyItemCloudTime() {
        if (commonSp != null) {
            return commonSp.getLong("key_new_parent_baby_item_cloud_time", -1L);
        }
        return -1L;
    }

    /**
     * Companion to the getter above; the null guard makes it a no-op before initContext.
     */
    public void removeNewParentBabyItemCloudTime() {
        if (commonSp != null) {
            SharedPreferences.Editor editor = commonSp.edit();
            editor.remove("key_new_parent_baby_item_cloud_time");
            editor.apply();
        }
    }

    /**
     * Same pattern as getOldNewParentBabyItemCloudTime, for the local timestamp.
     */
    public long getOldNewParentBabyItemLocalTime() {
        if (commonSp != null) {
            return commonSp.getLong("key_new_parent_baby_item_local_time", -1L);
        }
        return -1L;
    }

    public void removeNewParentBabyItemLocalTime() {
        if (commonSp != null) {
            SharedPreferences.Editor editor = commonSp.edit();
            editor.remove("key_new_parent_baby_item_local_time");
            editor.apply();
        }
    }


    /**
     * Builds the record map key as babyID, an underscore, then type: babyID 12 and type 3 give
     * "12_3".
     */
    private String getGalleryRecordKey(long babyID, int type) {
        return String.format("%s_%s", babyID, type);
    }

    /**
     * Fills galleryRecordMap from JSON only when the field is null; once set, even to an empty
     * map, the store is not read again. A missing, empty or unparsable string leaves the field
     * null, and any parse error is only printed.
     */
    private void loadLocalGalleryRecords() {
        Gson gson = GsonUtil.createGson();
        if (galleryRecordMap == null) {
            Type type = new TypeToken<HashMap<String, LocalGalleryRecord>>() {
            }.getType();
            String value = galleryRecordSp.getString("key_gallery_record", null);
            if (!TextUtils.isEmpty(value)) {
                try {
                    galleryRecordMap = gson.fromJson(value, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the map, gets or creates the record for babyID/type, overwrites its fields, stamps
     * lastTime with now, then writes the whole map back as one JSON string. With media null, the
     * previous photo id and date taken are kept while every other field is replaced.
     */
    public void updateLocalGalleryRecord(long babyID, int type, String lastFolderName,
                                         int lastInclude, String lastBucketId,
                                         long bid, int lastSelectMode,
                                         LastSelectedMedia media, int lastScrollY) {
        Gson gson = GsonUtil.createGson();
        loadLocalGalleryRecords();
        if (galleryRecordMap == null) {
            galleryRecordMap = new HashMap<>();
        }
        String key = getGalleryRecordKey(babyID, type);
        // Get-or-create keeps one record per key, so a second call for the same babyID and type
        // updates that record in place.
        LocalGalleryRecord record = galleryRecordMap.get(key);
        if (record == null) {
            record = new LocalGalleryRecord();
            galleryRecordMap.put(key, record);
        }

        if (media != null) {
            record.lastSelectedPhotoId = media.id;
            record.lastSelectedPhotoDateTaken = media.dateTaken;
        }
        // lastTime is the value getLastLocalGalleryRecord compares against its 180000 ms window.
        record.lastTime = System.currentTimeMillis();
        record.bid = bid;
        record.lastSelectMode = lastSelectMode;
        record.lastFolderName = lastFolderName;
        record.lastInclude = lastInclude;
        record.lastBucketId = lastBucketId;
        record.lastScrollY = lastScrollY;
        // Serializes every record in the map, not just this one, so the store always holds the
        // full cache.
        galleryRecordSp.edit().putString("key_gallery_record", gson.toJson(galleryRecordMap)).apply();
    }

    /**
     * Returns the record only if it was updated less than 180000 ms (three minutes) ago. A record
     * saved at 10:00:00 is returned by a call at 10:02:59, but a call at 10:03:00 gets null. Stale
     * records stay in the map and in the store.
     */
    public LocalGalleryRecord getLastLocalGalleryRecord(long babyID, int type) {
        loadLocalGalleryRecords();
        if (galleryRecordMap == null) {
            // Setting an empty map here stops loadLocalGalleryRecords from reading the store on
            // later calls; updateLocalGalleryRecord then adds to this map.
            galleryRecordMap = new HashMap<>();
            return null;
        }

        String key = getGalleryRecordKey(babyID, type);
        LocalGalleryRecord record = galleryRecordMap.get(key);
        if (record == null) {
            return null;
        }

        long lastTime = record.lastTime;
        long current = System.currentTimeMillis();
        if (current - lastTime < 180000) {
            return record;
        }
        return null;
    }

    /**
     * Removes one babyID/type entry and rewrites the map. If nothing could be loaded, the map
     * stays null and nothing is written.
     */
    public void clearLastLocalGalleryRecord(long babyID, int type) {
        String key = getGalleryRecordKey(babyID, type);
        loadLocalGalleryRecords();
        if (galleryRecordMap != null) {
            galleryRecordMap.remove(key);
            Gson gson = GsonUtil.createGson();
            galleryRecordSp.edit().putString("key_gallery_record", gson.toJson(galleryRecordMap)).apply();
        }
    }

    /**
     * Stores the current wall-clock time in ms; getUploadServerGetTime returns 0 when no time is
     * stored.
     */
    public void updateUploadServerGetTime() {
        long time = System.currentTimeMillis();
        commonSp.edit().putLong("key_upload_server_get_time", time).apply();
    }

    public void removeUploadServerGetTime() {
        commonSp.edit().remove("key_upload_server_get_time").apply();
    }

    public long getUploadServerGetTime() {
        return commonSp.getLong("key_upload_server_get_time", 0L);
    }

    public void updateUploadServerHost(String host) {
        commonSp.edit().putString("key_upload_server_host", host).apply();
    }

    /**
     * Falls back to DefaultHost's value when no host has been stored.
     */
    public String getUploadServerHost() {
        return commonSp.getString("key_upload_server_host", DefaultHost.getDetaultHost());
    }

    /**
     * Writes the current time to Config only when TimeUtils.isTheSameDay reports that the stored
     * time and now differ. Repeat calls that it reports as the same day therefore keep the first
     * timestamp.
     */
    public void setBaodouCheckIn() {
        Config conf = BTEngine.singleton().getConfig();
        if (!TimeUtils.isTheSameDay(conf.getLastViewBeanTime(), System.currentTimeMillis())) {
            conf.setLastViewBeanTime(System.currentTimeMillis());
        }
    }

    /**
     * Reads the same Config value, so it turns true after setBaodouCheckIn and stays true until
     * TimeUtils.isTheSameDay reports a different day.
     */
    public boolean isBaodouCheckInToday() {
        Config conf = BTEngine.singleton().getConfig();
        return TimeUtils.isTheSameDay(conf.getLastViewBeanTime(), System.currentTimeMillis());
    }

    /**
     * This key lives in logoutNotClearSp; no method here sets it, only this removal and the read
     * below.
     */
    public void removeMallTipRemind() {
        logoutNotClearSp.edit().remove("key_mall_tip_remind").apply();
    }

    /**
     * False when the key is absent.
     */
    public boolean isMallTipRemindClose() {
        return logoutNotClearSp.getBoolean("key_mall_tip_remind", false);
    }

    /**
     * Legacy format holding one tip id per baby-id string. It never returns null and falls back to
     * an empty map when the key is missing or the JSON fails to parse. isBabyActTipDeleted uses it
     * only as a fallback.
     */
    @Deprecated
    private HashMap<String, Long> getDeletedBabyActTipMap() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, Long> map = null;
        String deletedActTips = commonSp.getString("deleted_baby_activity_tip", null);
        if (!TextUtils.isEmpty(deletedActTips)) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();

            try {
                map = gson.fromJson(deletedActTips, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Current format, mapping the baby id as a string to a set of deleted tip ids. Like the legacy
     * reader, it always returns a map, empty when the value is missing or the JSON is bad.
     */
    private HashMap<String, Set<Long>> getDeletedBabyActTipListMap() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, Set<Long>> map = null;
        String deletedActTips = commonSp.getString("deleted_baby_activity_tip_list", null);
        if (!TextUtils.isEmpty(deletedActTips)) {
            Type type = new TypeToken<HashMap<String, Set<Long>>>() {
            }.getType();

            try {
                map = gson.fromJson(deletedActTips, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Merges ids into the baby's set and rewrites the whole map. The set drops duplicates, so
     * adding 42 twice for bid 7 stores {"7":[42]}. Returns early without writing when
     * ArrayUtils.isEmpty reports the list empty.
     */
    public void addDeletedBabyActTips(long bid, List<Long> ids) {
        if (ArrayUtils.isEmpty(ids))
            return;
        HashMap<String, Set<Long>> map = getDeletedBabyActTipListMap();
        String saveId = String.valueOf(bid);
        Set<Long> idList = map.get(saveId);
        if (idList == null) {
            idList = new HashSet<>();
            map.put(saveId, idList);
        }
        idList.addAll(ids);
        String deletedActTips = GsonUtil.createGson().toJson(map);
        commonSp.edit().putString("deleted_baby_activity_tip_list", deletedActTips).apply();
    }

    /**
     * Checks the set map first, then the legacy single-id map. For bid 7 and tipId 42, it returns
     * true if the set under "7" holds 42 or the legacy entry "7" equals 42.
     */
    public boolean isBabyActTipDeleted(long bid, long tipId) {
        HashMap<String, Set<Long>> hashMap = getDeletedBabyActTipListMap();
        String saveId = String.valueOf(bid);
        Set<Long> idList = hashMap.get(saveId);
        if (idList != null && idList.contains(tipId))
            return true;

        HashMap<String, Long> map = getDeletedBabyActTipMap();
        Long id = map.get(saveId);
        // The null check must come first, because comparing the Long with the long tipId unboxes
        // it.
        return id != null && id == tipId;
    }

    public void setCommunityOverlayShown(boolean shown) {
        commonSp.edit().putBoolean("key_community_overlay_shown", shown).apply();
    }

    /**
     * Defaults to true when the flag was never written.
     */
    public boolean isCommunityOverlayShown() {
        return commonSp.getBoolean("key_community_overlay_shown", true);
    }

    /**
     * Maps createKey strings to the time, as a string, at which the marker was set. Returns an
     * empty map when the value is missing or the JSON is bad.
     */
    private HashMap<String, String> getPushClearUnreadMap() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, String> map = null;
        String clearTypes = commonSp.getString("key_push_clear_unread_count", null);
        if (!TextUtils.isEmpty(clearTypes)) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                map = gson.fromJson(clearTypes, type);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map == null)
            map = new HashMap<>();
        return map;
    }

    /**
     * Puts msgType before babyId, the reverse of getGalleryRecordKey: babyId 12 and msgType 3 give
     * "3_12".
     */
    public static String createKey(long babyId, int msgType) {
        return String.format("%s_%s", msgType, babyId);
    }

    /**
     * Only whether the key is present matters; the stored timestamp is never compared.
     */
    public boolean canTcpUnreadMsgAdd(long babyId, final int msgType) {
        HashMap<String, String> map = getPushClearUnreadMap();
        return !map.containsKey(createKey(babyId, msgType));
    }

    /**
     * Read-modify-write of the whole map; setting an existing key again only refreshes its
     * timestamp.
     */
    public void setTcpUnreadKey(long babyId, int msgType) {
        HashMap<String, String> map = getPushClearUnreadMap();
        map.put(createKey(babyId, msgType), String.valueOf(System.currentTimeMillis()));
        String value = GsonUtil.createGson().toJson(map);
        commonSp.edit().putString("key_push_clear_unread_count", value).apply();
    }

    /**
     * Removing a key that is not in the map still rewrites the store with the unchanged map.
     */
    public void removeTcpUnreadkey(long babyId, int msgType) {
        HashMap<String, String> map = getPushClearUnreadMap();
        map.remove(createKey(babyId, msgType));
        String value = GsonUtil.createGson().toJson(map);
        commonSp.edit().putString("key_push_clear_unread_count", value).apply();
    }

    /**
     * Reads courseListenRecordSp, which initContext may still be importing on another thread.
     * Returns "" when the value is missing.
     */
    public String getOldLastPlayedChapter() {
        return courseListenRecordSp.getString("key_course_last_play_chapter", "");
    }

    public void removeLastPlayedChapter() {
        courseListenRecordSp.edit().remove("key_course_last_play_chapter").apply();
    }

    /**
     * Returns null for a missing or empty code, and also before initContext opens commonSp.
     */
    public String getPoiCode() {
        if (commonSp == null)
            return null;
        String code = commonSp.getString("key_poi_code", "");
        return TextUtils.isEmpty(code) ? null : code;
    }

    /**
     * Ignores null or empty codes, so a stored code can't be cleared through this method.
     */
    public void setPoiCode(String code) {
        if (TextUtils.isEmpty(code))
            return;
        commonSp.edit().putString("key_poi_code", code).apply();
    }

    public void setLastRequestPoiCodeTime() {
        final long time = System.currentTimeMillis();
        commonSp.edit().putLong("key_last_request_poi_code_time", time).apply();
    }

    /**
     * Returns 0 when the time was never recorded or before initContext.
     */
    public long getLastRequestPoiCodeTime() {
        if (commonSp == null)
            return 0;
        return commonSp.getLong("key_last_request_poi_code_time", 0);
    }

    public void removePhotoConfigDatas() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.remove("key_photo_config_data_list");
        editor.apply();
    }

    /**
     * Parses the stored list into the photoConfigDatas field and returns that field. When the key
     * is missing or parsing fails, the field keeps what it held before, so a list from an earlier
     * call can come back; after a reset path it is null.
     */
    public List<ClientPhotoConfigData> getOldPhotoConfigDatas() {
        String photos = commonSp.getString("key_photo_config_data_list", null);
        if (!TextUtils.isEmpty(photos)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<ClientPhotoConfigData>>() {
            }.getType();
            try {
                photoConfigDatas = gson.fromJson(photos, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return photoConfigDatas;
    }

    /**
     * A null or empty list removes the key instead of storing "[]", so getNewBabyList then returns
     * null rather than an empty list.
     */
    public void setNewBabyList(ArrayList<String> newBabyList) {
        SharedPreferences.Editor editor = commonSp.edit();
        if (newBabyList != null && !newBabyList.isEmpty()) {
            final Gson gson = GsonUtil.createGson();
            String saveInfo = gson.toJson(newBabyList);
            editor.putString("key_new_baby_list", saveInfo);
        } else {
            editor.remove("key_new_baby_list");
        }
        editor.apply();
    }

    /**
     * Returns null when the key is missing or the JSON can't be parsed.
     */
    public ArrayList<String> getNewBabyList() {
        ArrayList<String> arrayList = null;
        String info = commonSp.getString("key_new_baby_list", null);
        if (!TextUtils.isEmpty(info)) {
            final Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            try {
                arrayList = gson.fromJson(info, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * The stored value is a JSON map from bid to that bid's template list. A null list removes the
     * whole map, an empty list removes only this bid's entry, and a non-empty list replaces it.
     * Gson writes the Long keys as JSON strings and reads them back as Long.
     */
    public void setInviteTempList(long bid, List<InviteContentInfo> inviteTemp) {
        if (inviteTemp == null) {
            commonSp.edit().remove("key_invite_temp").apply();
            return;
        }

        Gson gson = GsonUtil.createGson();

        String tempInfo = commonSp.getString("key_invite_temp", null);
        Type type = new TypeToken<HashMap<Long, List<InviteContentInfo>>>() {
        }.getType();
        HashMap<Long, List<InviteContentInfo>> tempList = null;
        try {
            // A missing key passes null to fromJson, which gives null and leads to a new map
            // below.
            tempList = gson.fromJson(tempInfo, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tempList == null) {
            tempList = new HashMap<>();
            // When no map was stored, an empty list adds nothing, so "{}" is written.
            if (inviteTemp != null && !inviteTemp.isEmpty()) {
                tempList.put(bid, inviteTemp);
            }
        } else {
            if (inviteTemp != null && !inviteTemp.isEmpty()) {
                tempList.put(bid, inviteTemp);
            } else {
                tempList.remove(bid);
            }
        }

        SharedPreferences.Editor editor = commonSp.edit();
        String saveInfo = gson.toJson(tempList);
        editor.putString("key_invite_temp", saveInfo);
        editor.apply();
    }

    /**
     * Parses the whole map on each call. Returns the list for bid, or null when the key is
     * missing, the JSON is unparsable or there is no entry for bid.
     */
    public List<InviteContentInfo> getInviteTempList(long bid) {
        Gson gson = GsonUtil.createGson();

        String tempInfo = commonSp.getString("key_invite_temp", null);
        Type type = new TypeToken<HashMap<Long, List<InviteContentInfo>>>() {
        }.getType();
        HashMap<Long, List<InviteContentInfo>> tempList = null;
        try {
            tempList = gson.fromJson(tempInfo, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tempList != null) {
            return tempList.get(bid);
        }
        return null;
    }

    /**
     * The key carries the current UID, so only that account's entry is removed. No method here
     * writes this key.
     */
    public void removeGoodsCartCountState() {
        String key = "key_goods_cart_count_state_" + BTEngine.singleton().getUserMgr().getUID();
        goodsCountSp.edit().remove(key).apply();
    }

    /**
     * Returns 0 when the current account has no entry.
     */
    public int getGoodsCartCountState() {
        String key = "key_goods_cart_count_state_" + BTEngine.singleton().getUserMgr().getUID();
        return goodsCountSp.getInt(key, 0);
    }

    /**
     * Per-UID counter in goodsCountSp, so it survives deleteAll; uid 100 gives the key
     * key_my_tab_red_point_times_100.
     */
    @Deprecated
    public void updateMyTabRedPointShowTimes(int times) {
        String key = "key_my_tab_red_point_times_" + BTEngine.singleton().getUserMgr().getUID();
        goodsCountSp.edit().putInt(key, times).apply();
    }

    @Deprecated
    public int getMyTabRedPointShowTimes() {
        String key = "key_my_tab_red_point_times_" + BTEngine.singleton().getUserMgr().getUID();
        return goodsCountSp.getInt(key, 0);
    }

    /**
     * Joins prefix and id with an underscore: prefix key_parent_auth_dlg_cancel_2 and id 12 give
     * key_parent_auth_dlg_cancel_2_12.
     */
    private String buildParentAuthKey(String prefix, String id) {
        return String.format("%s_%s", prefix, id);
    }

    /**
     * bid 0 is never looked up and yields 0, matching the setters, which skip bid 0.
     */
    public long getParentAuthLastShowTime(long bid) {
        long time = 0;
        if (bid != 0) {
            String key = buildParentAuthKey("key_parent_auth_dlg_last_show_time_2", String.valueOf(bid));
            time = commonSp.getLong(key, 0L);
        }
        return time;
    }

    /**
     * Writes nothing when bid is 0.
     */
    public void setParentAuthShowTime(long bid, long time) {
        if (bid != 0) {
            String key = buildParentAuthKey("key_parent_auth_dlg_last_show_time_2", String.valueOf(bid));
            commonSp.edit().putLong(key, time).apply();
        }
    }

    /**
     * Per-baby cancel count; 0 when bid is 0 or nothing is stored.
     */
    public int getParentAuthCancelCount(long bid) {
        int count = 0;
        if (bid != 0) {
            String key = buildParentAuthKey("key_parent_auth_dlg_cancel_2", String.valueOf(bid));
            count = commonSp.getInt(key, 0);
        }
        return count;
    }

    /**
     * Stores the caller's count as given, with no cap applied here; bid 0 is ignored.
     */
    public void setParentAuthCancelCount(long bid, int count) {
        if (bid != 0) {
            String key = buildParentAuthKey("key_parent_auth_dlg_cancel_2", String.valueOf(bid));
            commonSp.edit().putInt(key, count).apply();
        }
    }

    /**
     * The key is the UID followed by the suffix: uid 100 gives "100_key_mine_btn_group_list".
     */
    public void removeMineButtonGroupList() {
        String key = BTEngine.singleton().getUserMgr().getUID() + "_key_mine_btn_group_list";
        mineButtonSp.edit().remove(key).apply();
    }

    /**
     * Parses the current account's stored button groups. Returns null when the value is missing or
     * unparsable. No method here writes this key.
     */
    public List<SelfButtonGroupDTO> getOldMineButtonGroupList() {
        String key = BTEngine.singleton().getUserMgr().getUID() + "_key_mine_btn_group_list";
        List<SelfButtonGroupDTO> mDTOList = null;
        Gson gson = GsonUtil.createGson();
        String cloneStr = mineButtonSp.getString(key, null);
        if (!TextUtils.isEmpty(cloneStr)) {
            try {
                Type type = new TypeToken<List<SelfButtonGroupDTO>>() {
                }.getType();
                mDTOList = gson.fromJson(cloneStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mDTOList;
    }

    /**
     * Memory-only; deleteAll resets it to -1.
     */
    public void setMineRecommGiftCloudTime(long mineRecommGiftCloudTime) {
        this.mineRecommGiftCloudTime = mineRecommGiftCloudTime;
    }

    public long getMineRecommGiftCloudTime() {
        return this.mineRecommGiftCloudTime;
    }

    /**
     * The key is the UID directly followed by the suffix with no separator, e.g. uid 100 gives
     * 100key_mine_recomm_locale_time. It is stored in commonSp, so deleteAll clears it.
     */
    public void setMineRecommGiftLocaleTime(long localTime) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        commonSp.edit().putLong(uid + "key_mine_recomm_locale_time", localTime).apply();
    }

    /**
     * Returns -1 when nothing is stored for the current UID.
     */
    public long getMineRecommGiftLocaleTime() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return commonSp.getLong(uid + "key_mine_recomm_locale_time", -1);
    }


    /**
     * Ignores empty keys and writes only when the key is new, so closing the same tip again leaves
     * the stored set unchanged.
     */
    public void addBBStoryTimelineTipUniqueKeyToList(String key) {
        if (TextUtils.isEmpty(key))
            return;
        Set<String> keyList = commonSp.getStringSet("key_bbstory_timeline_tip_close_unique_key_list", null);
        if (keyList == null) {
            keyList = new HashSet<>();
        }
        if (!keyList.contains(key)) {
            keyList.add(key);
            commonSp.edit().putStringSet("key_bbstory_timeline_tip_close_unique_key_list", keyList).apply();

        }
    }

    /**
     * Membership test on the same set; an empty key or a missing set gives false.
     */
    public boolean hasBBStoryTimelineTipUniqueKeyInList(String key) {
        if (TextUtils.isEmpty(key))
            return false;
        Set<String> keyList = commonSp.getStringSet("key_bbstory_timeline_tip_close_unique_key_list", null);
        if (keyList != null && keyList.contains(key))
            return true;
        return false;
    }

    /**
     * Same scheme as the BBStory set but under key_timeline_tip_close_unique_key_list, so entries
     * in one set don't count for the other.
     */
    public void addCloseTimelineTipUniqueKeyToList(String key) {
        if (TextUtils.isEmpty(key))
            return;
        Set<String> keyList = commonSp.getStringSet("key_timeline_tip_close_unique_key_list", null);
        if (keyList == null) {
            keyList = new HashSet<>();
        }
        if (!keyList.contains(key)) {
            keyList.add(key);
            commonSp.edit().putStringSet("key_timeline_tip_close_unique_key_list", keyList).apply();

        }
    }

    public boolean hasCloseTimelineTipUniqueKeyInList(String key) {
        if (TextUtils.isEmpty(key))
            return false;
        Set<String> keyList = commonSp.getStringSet("key_timeline_tip_close_unique_key_list", null);
        if (keyList != null && keyList.contains(key))
            return true;
        return false;
    }

    /**
     * One boolean key per tip, named "uniqueKey" plus the key: key abc is stored as uniqueKeyabc.
     * It is false until setTipInBlackList runs. Apart from deleteAll, no method here unsets it.
     */
    public boolean isTipInBlackList(String key) {
        return commonSp.getBoolean("uniqueKey" + key, false);
    }

    public void setTipInBlackList(String key) {
        commonSp.edit().putBoolean("uniqueKey" + key, true).apply();
    }

    /**
     * Maps one of two fixed title strings to the mom or the dad first-show flag; any other title
     * returns false. title must be non-null, because equals is called on it.
     */
    @Deprecated
    public boolean getParentFirstShow(String title) {
        if (title.equals("\u9080\u8bf7\u5988\u5988")) {
            return commonSp.getBoolean("key_timeline_tip_mom_first_show", true);
        } else if (title.equals("\u9080\u8bf7\u7238\u7238")) {
            return commonSp.getBoolean("key_timeline_tip_dad_first_show", true);
        }
        return false;
    }

    /**
     * Both flags default to true until setParentFirstShow stores false.
     */
    public boolean getParentFirstShow(boolean dad) {
        if (!dad)
            return commonSp.getBoolean("key_timeline_tip_mom_first_show", true);
        else
            return commonSp.getBoolean("key_timeline_tip_dad_first_show", true);
    }

    public void setParentFirstShow(boolean dad, boolean first) {
        if (!dad)
            commonSp.edit().putBoolean("key_timeline_tip_mom_first_show", first).apply();
        else
            commonSp.edit().putBoolean("key_timeline_tip_dad_first_show", first).apply();
    }

    /**
     * True once 30 or more whole days have passed since the stored time. Integer division
     * truncates, so 29.9 days gives 29 and false, while 30.0 days gives true. A missing time (0)
     * returns false until setParentFirstShowTime stores one.
     */
    public boolean getParentFirstShowTime(boolean dad) {
        long time;
        if (dad) {
            time = commonSp.getLong("key_timeline_tip_dad_first_show_time", 0);
        } else {
            time = commonSp.getLong("key_timeline_tip_mom_first_show_time", 0);
        }
        if (time > 0) {
            long now = System.currentTimeMillis();
            // 86400000 ms is one day.
            long day = (now - time) / 86400000L;
            return day >= 30;
        } else {
            return false;
        }
    }

    /**
     * Stores now for the chosen parent; getParentFirstShowTime measures from this value.
     */
    public void setParentFirstShowTime(boolean dad) {
        long now = System.currentTimeMillis();
        if (!dad)
            commonSp.edit().putLong("key_timeline_tip_mom_first_show_time", now).apply();
        else
            commonSp.edit().putLong("key_timeline_tip_dad_first_show_time", now).apply();
    }

    /**
     * Returns "" when no code is stored.
     */
    public String getLastCopyInviteCode() {
        return commonSp.getString("key_last_invite_code", "");
    }

    public void setLastCopyInviteCode(String code) {
        commonSp.edit().putString("key_last_invite_code", code).apply();
    }

    public void updateCancellationDate(long date) {
        commonSp.edit().putLong("key_cancellation_date", date).apply();
    }

    /**
     * Returns 0 when never set.
     */
    public long getCancellationDate() {
        return commonSp.getLong("key_cancellation_date", 0);
    }

    /**
     * Reads the current count and stores it plus one: a stored 2 becomes 3, and a missing value
     * becomes 1.
     */
    public void increaseCameraDownTimes() {
        int count = getCameraDownTimes();
        commonSp.edit().putInt("key_camera_downgrade", ++count).apply();
    }

    public int getCameraDownTimes() {
        return commonSp.getInt("key_camera_downgrade", 0);
    }

    /**
     * Only read and removed here; defaults to false.
     */
    public boolean getShowCommunityRecommUser() {
        return commonSp.getBoolean("key_community_is_show_recomm_user", false);
    }

    public void removeCommunityShowRecommUserFlag() {
        commonSp.edit().remove("key_community_is_show_recomm_user").apply();
    }

    /**
     * The bid is appended to the prefix with no separator: bid 12 gives
     * key_baby_dynamic_last_has_read12.
     */
    public void setBabyDynamicLastHasRead(long bid, boolean read) {
        commonSp.edit().putBoolean("key_baby_dynamic_last_has_read" + bid, read).apply();
    }

    public boolean isBabyDynamicLastHasRead(long bid) {
        return commonSp.getBoolean("key_baby_dynamic_last_has_read" + bid, false);
    }

    public String getBabyDynamicLastReadLocation(long bid) {
        return commonSp.getString("key_baby_dynamic_last_read_position_" + bid, null);
    }

    /**
     * Any negative start removes the entry. Otherwise it stores "start_end", e.g. 5 and 9 give
     * "5_9". end is not checked against start.
     */
    public void setBabyDynamicLastReadLocation(long bid, int start, int end) {
        if (start < 0) {
            commonSp.edit().remove("key_baby_dynamic_last_read_position_" + bid).apply();
        } else {
            commonSp.edit().putString("key_baby_dynamic_last_read_position_" + bid, start + "_" + end).apply();
        }
    }

    /**
     * A negative lastTime removes the entry, so getPgntLastMenstrualTime falls back to -1.
     * Otherwise the time is stored under a key that puts id in front of the suffix.
     */
    public void setPgntLastMenstrualTime(long id, long lastTime) {
        if (lastTime < 0) {
            commonSp.edit().remove(id + "key_pgnt_last_menstrual_time").apply();
        } else {
            commonSp.edit().putLong(id + "key_pgnt_last_menstrual_time", lastTime).commit();
        }
    }

    public long getPgntLastMenstrualTime(long id) {
        return commonSp.getLong(id + "key_pgnt_last_menstrual_time", -1);
    }

    /**
     * Records now; getLastFlowTime returns 0 when the time was never set.
     */
    public void setLastLogFlowTime() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putLong("key_last_log_flow_time", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastFlowTime() {
        return commonSp.getLong("key_last_log_flow_time", 0L);
    }

    public void removeKeyBoardHeight() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.remove("key_keyboard_height");
        editor.apply();
    }

    /**
     * Returns 0 when missing; this key is only read and removed here.
     */
    public int getOldKeyBoardHeight() {
        return commonSp.getInt("key_keyboard_height", 0);
    }

    /**
     * Stores the string as given; this class never parses it.
     */
    public void putSyncBabyListJson(String info) {
        commonSp.edit().putString("key_sync_baby_list", info).apply();
    }

    public String getSyncBabyListJson() {
        return commonSp.getString("key_sync_baby_list", null);
    }

    /**
     * Only read here; returns 0 when absent.
     */
    public int getLocalPolicyVersion() {
        return commonSp.getInt("key_local_policy_version", 0);
    }

    /**
     * Returns commonSp itself, so anything written through it shares the store with this class and
     * is wiped by deleteAll.
     */
    public SharedPreferences getVaccineAdSp() {
        return commonSp;
    }

    /**
     * A null map or a failed serialization stores an empty string, which getTimelineMenuCornerMap
     * turns back into null; clearCache passes null to reset it this way.
     */
    public void setTimelineMenuCornerMap(HashMap<Integer, TimelineMenuCornerMark> s) {
        String sValue = "";
        try {
            if (s != null) {
                Type type = new TypeToken<HashMap<Integer, TimelineMenuCornerMark>>() {
                }.getType();
                sValue = GsonUtil.createGson().toJson(s, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = commonSp.edit();
        editor.putString("menu_corner_mark_map", sValue);
        editor.apply();
    }

    /**
     * Returns null for a missing or empty value and also when parsing fails.
     */
    public HashMap<Integer, TimelineMenuCornerMark> getTimelineMenuCornerMap() {
        HashMap<Integer, TimelineMenuCornerMark> map = null;

        String json = commonSp.getString("menu_corner_mark_map", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            Type type = new TypeToken<HashMap<Integer, TimelineMenuCornerMark>>() {
            }.getType();
            map = GsonUtil.createGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns a new empty list when nothing is stored; if parsing throws, the initial empty list
     * is returned.
     */
    public List<Long> getTimelineMenuCornerIds() {
        List<Long> ids = new ArrayList<>();
        String s = commonSp.getString("menu_corner_mark_id_list", null);

        if (TextUtils.isEmpty(s)) {
            return ids;
        }

        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<Long>>() {
        }.getType();

        try {
            ids = gson.fromJson(s, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Appends id only if it is absent, then rewrites the list. A failed serialization stores an
     * empty string, which the getter reads as no ids.
     */
    public void addTimelineMenuCornerIds(Long id) {
        List<Long> ids = getTimelineMenuCornerIds();
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (!ids.contains(id)) {
            ids.add(id);
        }

        String sValue = "";
        try {
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            sValue = GsonUtil.createGson().toJson(ids, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = commonSp.edit();
        editor.putString("menu_corner_mark_id_list", sValue);
        editor.apply();
    }

    /**
     * Writes an empty string instead of removing the key; getTimelineMenuCornerIds treats the two
     * the same way.
     */
    public void clearTimelineMenuCornerIds() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putString("menu_corner_mark_id_list", "");
        editor.apply();
    }

    public long getYouPinCloudTime() {
        return youPinCloudTime;
    }

    public void setYouPinCloudTime(long youPinCloudTime) {
        this.youPinCloudTime = youPinCloudTime;
    }

    /**
     * Reads the store again on every call and overwrites the field; returns -1 when nothing is
     * stored.
     */
    public long getYouPinLocalTime() {
        youPinLocalTime = commonSp.getLong("key_you_pin_local_time", -1L);
        return youPinLocalTime;
    }

    /**
     * Updates the field and the store together.
     */
    public void setYouPinLocalTime(long youPinLocalTime) {
        this.youPinLocalTime = youPinLocalTime;
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putLong("key_you_pin_local_time", this.youPinLocalTime);
        editor.apply();
    }

    /**
     * Memory-only; deleteAll leaves it as it is.
     */
    public void setHDBindShareCloudTime(long time) {
        this.hdBindShareCloudTime = time;
    }

    public long getHDBindShareCloudTime() {
        return this.hdBindShareCloudTime;
    }

    /**
     * The key is the UID followed directly by the suffix, in logoutNotClearSp, so each account
     * keeps its own value and deleteAll does not clear it.
     */
    public void setHDBindShareLocalTime(long localTime) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        logoutNotClearSp.edit().putLong(uid + "key_hd_bind_share_local_time", localTime).apply();
    }

    /**
     * Returns -1 when the current UID has no stored value.
     */
    public long getHDBindShareLocalTime() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return logoutNotClearSp.getLong(uid + "key_hd_bind_share_local_time", -1);
    }

    /**
     * The notification values below live in logoutNotClearSp, so they survive deleteAll; each
     * defaults to 0.
     */
    public void setNotificationTime(long time) {
        logoutNotClearSp.edit().putLong("notification_close_days", time).apply();
    }

    public long getNotificationTime() {
        return logoutNotClearSp.getLong("notification_close_days", 0);
    }

    public void setNotificationCloseTimes(int count) {
        logoutNotClearSp.edit().putInt("notification_close_times", count).apply();
    }

    public int getNotificationCloseTimes() {
        return logoutNotClearSp.getInt("notification_close_times", 0);
    }

    public void setNotificationLastDialogShowTime(long time) {
        logoutNotClearSp.edit().putLong("notification_dialog_last_show_time", time).apply();
    }

    public long getNotificationLastDialogShowTime() {
        return logoutNotClearSp.getLong("notification_dialog_last_show_time", 0);
    }

    /**
     * The cloud-push and old-notification flags default to false, and deleteAll clears them along
     * with commonSp.
     */
    public void setCloudPushOpen(boolean open) {
        commonSp.edit().putBoolean("key_cloud_push_open", open).apply();
    }

    public boolean isCloudPushOpen() {
        return commonSp.getBoolean("key_cloud_push_open", false);
    }

    public void setOldNotiClose(boolean close) {
        commonSp.edit().putBoolean("key_old_noti_close", close).apply();
    }

    public boolean isOldNotiClose() {
        return commonSp.getBoolean("key_old_noti_close", false);
    }

    /**
     * Returns 0 when never set; kept across deleteAll.
     */
    public void setLastCloudAlbumTime(long time) {
        logoutNotClearSp.edit().putLong("key_dialog_cloud_album_time", time).apply();
    }

    public long getLastCloudAlbumTime() {
        return logoutNotClearSp.getLong("key_dialog_cloud_album_time", 0);
    }

    /**
     * Returns 0 when never set.
     */
    public void setPrivacyPolicyState(int state) {
        commonSp.edit().putInt("key_privacy_policy_state", state).apply();
    }

    public int getPrivacyPolicyState() {
        return commonSp.getInt("key_privacy_policy_state", 0);
    }

    /**
     * Only removed and read here; the getter defaults to 0.
     */
    public void removeFeedsVideoOverlayStatus() {
        logoutNotClearSp.edit().remove("key_feeds_video_overlay_status").apply();
    }

    public int getOldFeedsVideoOverlayStatus() {
        return logoutNotClearSp.getInt("key_feeds_video_overlay_status", 0);
    }

    /**
     * Returns null when the value is missing, empty or unparsable.
     */
    public List<Long> getCreateRelativeList() {
        String relateList = logoutNotClearSp.getString("key_baby_create_relative", null);
        if (TextUtils.isEmpty(relateList))
            return null;

        Type type = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> bidList = null;
        try {
            bidList = GsonUtil.createGson().fromJson(relateList, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bidList;
    }


    /**
     * Removes at most one matching bid. The list is written back even when nothing matched or
     * nothing was stored.
     */
    public void removeCreateRelativeBid(long bid) {
        String info = logoutNotClearSp.getString("key_baby_create_relative", null);
        List<Long> ids = getCreateRelativeList();
        if (ids != null && !ids.isEmpty()) {
            Long listId;
            for (int i = 0; i < ids.size(); i++) {
                listId = ids.get(i);
                if (listId != null && listId == bid) {
                    // listId is a Long, so this is remove(Object), which drops that value rather
                    // than an index; the break stops the loop once the index has shifted.
                    ids.remove(listId);
                    break;
                }
            }
        }

        try {
            info = GsonUtil.createGson().toJson(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoutNotClearSp.edit().putString("key_baby_create_relative", info).apply();
    }

    /**
     * Appends bid without checking for an existing copy. Calling it twice with bid 12 stores
     * [12,12], and removeCreateRelativeBid then needs two calls to drop both.
     */
    public void updateCreateRelativeList(long bid) {
        String relateList = logoutNotClearSp.getString("key_baby_create_relative", null);
        List<Long> bidList = null;
        if (!TextUtils.isEmpty(relateList)) {
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            try {
                bidList = GsonUtil.createGson().fromJson(relateList, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bidList == null)
            bidList = new ArrayList<>();
        bidList.add(bid);

        try {
            relateList = GsonUtil.createGson().toJson(bidList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoutNotClearSp.edit().putString("key_baby_create_relative", relateList).apply();
    }

    /**
     * Returns 0 when never set.
     */
    public long getLastVerifyTime() {
        return commonSp.getLong("last_verify_invite", 0);
    }

    public void setLastVerifyTime(long time) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putLong("last_verify_invite", time);
        editor.apply();
    }

    /**
     * Per-baby keys with the bid appended directly; load-more defaults to false and the cursor to
     * null.
     */
    public void setFtActivityTagLoadMore(long bid, boolean loadMore) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putBoolean("key_ft_act_tag_load_more_" + bid, loadMore);
        editor.apply();
    }

    public boolean getFtActivityTagLoadMore(long bid) {
        return commonSp.getBoolean("key_ft_act_tag_load_more_" + bid, false);
    }

    public void setFtActivityTagCursor(long bid, String cursor) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putString("key_ft_act_tag_cursor_" + bid, cursor);
        editor.apply();
    }

    public String getFtActivityTagCursor(long bid) {
        return commonSp.getString("key_ft_act_tag_cursor_" + bid, null);
    }

    public void removeFtActivityTagCursor(long bid) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.remove("key_ft_act_tag_cursor_" + bid);
        editor.apply();
    }

    // cached after the first read; defaults to 60000 ms
    public int getOldMaxCommunityVideoDuration() {
        // A cached value of zero or less counts as not loaded, so a stored non-positive value is
        // read from commonSp again on every call.
        if (maxCommunityVideoDuration > 0)
            return maxCommunityVideoDuration;
        maxCommunityVideoDuration = commonSp.getInt("key_community_max_video_duration", 60000);
        return maxCommunityVideoDuration;
    }

    public void removeMaxCommunityVideoDuration() {
        commonSp.edit().remove("key_community_max_video_duration").apply();
    }

    /**
     * Set-only flag; isMainActivityOverlayshow stays true until deleteAll clears commonSp.
     */
    public void setMainActivityOverlayshow() {
        commonSp.edit().putBoolean("clipper_overlay_main_activity", true).apply();
    }

    public boolean isMainActivityOverlayshow() {
        return commonSp.getBoolean("clipper_overlay_main_activity", false);
    }

    /**
     * The key is the prefix with the UID appended directly; the null check makes the call a no-op
     * before initContext.
     */
    public void removeMultipleBabyOverlay() {
        if (logoutNotClearSp != null) {
            SharedPreferences.Editor editor = logoutNotClearSp.edit();
            editor.remove("key_multiple_baby_overlay" + BTEngine.singleton().getUserMgr().getUID());
            editor.apply();
        }
    }

    public boolean getOldMultipleBabyOverlay() {
        if (logoutNotClearSp != null) {
            return logoutNotClearSp.getBoolean("key_multiple_baby_overlay" + BTEngine.singleton().getUserMgr().getUID(), false);
        }
        return false;
    }

    public void removeSingleToMultipleOverlay() {
        if (logoutNotClearSp != null) {
            SharedPreferences.Editor editor = logoutNotClearSp.edit();
            editor.remove("key_single_to_multiple_overlay" + BTEngine.singleton().getUserMgr().getUID());
            editor.apply();
        }
    }

    /**
     * Returns true both when nothing is stored and before initContext.
     */
    public boolean getOldSingleToMultipleOverlay() {
        if (logoutNotClearSp != null) {
            return logoutNotClearSp.getBoolean("key_single_to_multiple_overlay" + BTEngine.singleton().getUserMgr().getUID(), true);
        }
        return true;
    }

    public void removeCreatePregnancyBabyOverlay() {
        if (logoutNotClearSp != null) {
            SharedPreferences.Editor editor = logoutNotClearSp.edit();
            editor.remove("key_create_pregnancy_baby_overlay" + BTEngine.singleton().getUserMgr().getUID());
            editor.apply();
        }
    }

    public boolean getOldCreatePregnancyBabyOverlay() {
        if (logoutNotClearSp != null) {
            return logoutNotClearSp.getBoolean("key_create_pregnancy_baby_overlay" + BTEngine.singleton().getUserMgr().getUID(), false);
        }
        return false;
    }

    /**
     * The key joins prefix, UID and bid with no separators: uid 100 and bid 12 give
     * key_close_parent_invite10012.
     */
    public void removeCloseParentInviteTime(long bid) {
        if (commonSp != null) {
            SharedPreferences.Editor editor = commonSp.edit();
            editor.remove("key_close_parent_invite" + BTEngine.singleton().getUserMgr().getUID() + bid);
            editor.apply();
        }
    }

    /**
     * Returns 0 when the value is missing or before initContext.
     */
    public long getOldCloseParentInviteTime(long bid) {
        if (commonSp != null) {
            return commonSp.getLong("key_close_parent_invite" + BTEngine.singleton().getUserMgr().getUID() + bid, 0);
        }
        return 0;
    }

    public void removeMamiyinQbburl() {
        commonSp.edit().remove("key_mamiyin_qbburl").apply();
    }

    /**
     * Returns "" when missing.
     */
    public String getOldMamiyinQbburl() {
        return commonSp.getString("key_mamiyin_qbburl", "");
    }

    /**
     * Empties the timeline menu corner map and id list, then passes -1 to both ParentSp
     * new-parent-baby timestamp setters.
     */
    public void clearCache() {
        setTimelineMenuCornerMap(null);
        clearTimelineMenuCornerIds();

        ParentSp.getInstance().setNewParentBabyItemCloudTime(-1);
        ParentSp.getInstance().setNewParentBabyItemLocalTime(-1);
    }

    /**
     * Returns the raw string; it is not parsed here.
     */
    public String getMineButtonMap() {
        return commonSp.getString("key_mine_button_local_time_map", null);
    }

    public void removeMineButtonMap() {
        commonSp.edit().remove("key_mine_button_local_time_map").apply();
    }

    public void removeParentBabyUnreadCount() {
        if (commonSp != null) {
            commonSp.edit().remove("key_new_parent_baby_unread_count").apply();
        }
    }

    /**
     * Returns 0 when the value is missing or before initContext.
     */
    public int getOldParentBabyUnreadCount() {
        if (commonSp != null) {
            return commonSp.getInt("key_new_parent_baby_unread_count", 0);
        }
        return 0;
    }

    public void removeWebFontSize() {
        commonSp.edit().remove("key_web_font").apply();
    }

    /**
     * Defaults to 1, not 0, when missing.
     */
    public int getOldWebFontSize() {
        return commonSp.getInt("key_web_font", 1);
    }

    public void removeStartPageShowInterval() {
        commonSp.edit().remove("key_start_page_show_interval").apply();
    }

    /**
     * Defaults to 600000 ms (ten minutes) when missing; getOldOverlayShowInterval uses the same
     * default.
     */
    public long getOldStartPageShowInterval() {
        return commonSp.getLong("key_start_page_show_interval", 600000);
    }

    public void removeOverlayShowInterval() {
        commonSp.edit().remove("key_overlay_show_interval").apply();
    }

    public long getOldOverlayShowInterval() {
        return commonSp.getLong("key_overlay_show_interval", 600000);
    }

    /**
     * Kept in logoutNotClearSp; defaults to false.
     */
    public void removeLocationPermissionDialogShowed() {
        logoutNotClearSp.edit().remove("location_permission_dialog_showed").apply();
    }

    public boolean getLocationPermissionDialogShowed() {
        return logoutNotClearSp.getBoolean("location_permission_dialog_showed", false);
    }

    /**
     * The three activity-upload tip flags all live in logoutNotClearSp and default to false;
     * setActivityUploadTip can only set its flag to true.
     */
    public void setActivityUploadTipCount(boolean state) {
        logoutNotClearSp.edit().putBoolean("KEY_ACTIVITY_UPLOAD_TIP_COUNT", state).apply();
    }

    public boolean isActivityUploadTipCount() {
        return logoutNotClearSp.getBoolean("KEY_ACTIVITY_UPLOAD_TIP_COUNT", false);
    }

    public void setActivityUploadTipState(boolean state) {
        logoutNotClearSp.edit().putBoolean("KEY_ACTIVITY_UPLOAD_TIP_STATE", state).apply();
    }

    public boolean isActivityUploadTipState() {
        return logoutNotClearSp.getBoolean("KEY_ACTIVITY_UPLOAD_TIP_STATE", false);
    }

    public void setActivityUploadTip() {
        logoutNotClearSp.edit().putBoolean("key_activity_upload_tip", true).apply();
    }

    public boolean isActivityUploadTip() {
        return logoutNotClearSp.getBoolean("key_activity_upload_tip", false);
    }

    /**
     * Returns 0 when the value is missing or before initContext.
     */
    public long getMainTabInfoLocalTime() {
        if (commonSp != null) {
            return commonSp.getLong("key_main_tab_info_local_time", 0);
        }
        return 0;
    }

    public void setMainTabInfoLocalTime(long time) {
        if (commonSp != null) {
            SharedPreferences.Editor editor = commonSp.edit();
            editor.putLong("key_main_tab_info_local_time", time);
            editor.apply();
        }
    }

    /**
     * Removes the key, so the getter falls back to 0.
     */
    public void clearMainTabInfoLocalTime() {
        if (commonSp != null) {
            SharedPreferences.Editor editor = commonSp.edit();
            editor.remove("key_main_tab_info_local_time");
            editor.apply();
        }
    }


    /**
     * A null info removes the saved response; otherwise the whole object is stored as JSON,
     * replacing any earlier one.
     */
    public void updateMainInfoRes(MainInfoRes info) {
        if (info == null) {
            commonSp.edit().remove("key_main_info_res").apply();
            return;
        }
        Gson gson = GsonUtil.createGson();
        commonSp.edit().putString("key_main_info_res", gson.toJson(info)).apply();
    }

    /**
     * Returns null when the value is missing or unparsable.
     */
    public MainInfoRes getMainInfoRes() {
        Gson gson = GsonUtil.createGson();
        MainInfoRes res = null;
        String cloneStr = commonSp.getString("key_main_info_res", null);
        if (!TextUtils.isEmpty(cloneStr)) {
            try {
                res = gson.fromJson(cloneStr, MainInfoRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public void setLauncherPrivacyAndPermissionDialogShowed(int state) {
        logoutNotClearSp.edit().putInt("launcher_permission_dialog_showed", state).apply();
    }

    /**
     * Returns 0 when never set.
     */
    public int getLauncherPrivacyAndPermissionDialogShowed() {
        return logoutNotClearSp.getInt("launcher_permission_dialog_showed", 0);
    }

    /**
     * True only when the stored state is exactly 1; any other value, including the default 0,
     * gives false. It reads and writes nothing else.
     */
    public boolean hadConfirmPrivacyAndUpdateIfNeed() {
        return getLauncherPrivacyAndPermissionDialogShowed() == 1;
    }

    /**
     * Set-only flag in logoutNotClearSp; the getter defaults to false.
     */
    public void setLauncherPrivacyDialogShowed() {
        logoutNotClearSp.edit().putBoolean("launcher_need_privacy_dialog", true).apply();
    }

    public boolean getLauncherPrivacyDialogShowed() {
        return logoutNotClearSp.getBoolean("launcher_need_privacy_dialog", false);
    }

    public void removeBabyFoodOverlay() {
        if (logoutNotClearSp != null) {
            SharedPreferences.Editor editor = logoutNotClearSp.edit();
            editor.remove("key_baby_food_overlay" + BTEngine.singleton().getUserMgr().getUID());
            editor.apply();
        }
    }

    /**
     * Per-UID flag; false when missing or before initContext.
     */
    public boolean getOldBabyFoodOverlay() {
        if (logoutNotClearSp != null) {
            return logoutNotClearSp.getBoolean("key_baby_food_overlay" + BTEngine.singleton().getUserMgr().getUID(), false);
        }
        return false;
    }

    /**
     * A null item removes the entry; otherwise the item is stored as JSON.
     */
    public void setMallRedDotImg(MallRedDotImgItem item) {
        if (item == null) {
            commonSp.edit().remove("mall_red_dot_img_v8185").apply();
            return;
        }

        Gson gson = GsonUtil.createGson();
        commonSp.edit().putString("mall_red_dot_img_v8185", gson.toJson(item)).apply();
    }

    public MallRedDotImgItem getMallRedDotImg() {
        MallRedDotImgItem item = null;
        Gson gson = GsonUtil.createGson();
        String str = commonSp.getString("mall_red_dot_img_v8185", null);
        if (!TextUtils.isEmpty(str)) {
            try {
                item = gson.fromJson(str, MallRedDotImgItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns 0 when never set; stored in commonSp, so deleteAll resets it.
     */
    public void setCrashCount(int count) {
        commonSp.edit().putInt("app_start_crash_count_v8181", count).apply();
    }

    public int getCrashCount() {
        return commonSp.getInt("app_start_crash_count_v8181", 0);
    }

    /**
     * Survives deleteAll; defaults to false.
     */
    public void setCameraStoragePermShowed(boolean showed) {
        logoutNotClearSp.edit().putBoolean("key_camera_storage_permission_showed", showed).apply();
    }

    public boolean isCameraStoragePermShowed() {
        return logoutNotClearSp.getBoolean("key_camera_storage_permission_showed", false);
    }

    public void setVideoTrafficTime(long time) {
        commonSp.edit().putLong("video_traffic_time", time).apply();
    }

    public long getVideoTrafficTime() {
        return commonSp.getLong("video_traffic_time", 0L);
    }

    /**
     * Only ever stores false; isEmulator returns true until this has been called once.
     */
    public void setIsNotEmulator() {
        logoutNotClearSp.edit().putBoolean("phone_is_emulator_v8501", false).apply();
    }

    public boolean isEmulator() {
        return logoutNotClearSp.getBoolean("phone_is_emulator_v8501", true);
    }

    /**
     * Defaults to true when never set; survives deleteAll.
     */
    public void setLoginTypeIsPassword(boolean isPassword) {
        logoutNotClearSp.edit().putBoolean("login_type_is_phone_password_v8601", isPassword).apply();
    }

    public boolean loginTypeIsPassword() {
        return logoutNotClearSp.getBoolean("login_type_is_phone_password_v8601", true);
    }

    /**
     * Adds bid→true to the JSON map in logoutNotClearSp and writes the map back. Any exception in
     * parsing or updating is caught and printed before the write, so the stored value stays as it
     * was.
     */
    public void setRelationshipHurryDadDialogShown(long bid) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<Long, Boolean>>() {
        }.getType();
        HashMap<Long, Boolean> hurryMap = null;
        String hurryDlg = logoutNotClearSp.getString("relationship_dad_hurry_dialog", null);
        try {
            if (!TextUtils.isEmpty(hurryDlg)) {
                hurryMap = gson.fromJson(hurryDlg, type);
                hurryMap.put(bid, true);
            } else {
                hurryMap = new HashMap<>();
                hurryMap.put(bid, true);
            }

            logoutNotClearSp.edit().putString("relationship_dad_hurry_dialog", gson.toJson(hurryMap)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the stored map holds true for bid. A missing key, a null or false
     * entry, a missing string or a parse failure all give true.
     */
    public boolean needRelationshipHurryDadDialogShow(long bid) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<Long, Boolean>>() {
        }.getType();

        HashMap<Long, Boolean> hurryMap;
        String hurryDlg = logoutNotClearSp.getString("relationship_dad_hurry_dialog", null);
        if (!TextUtils.isEmpty(hurryDlg)) {
            try {
                hurryMap = gson.fromJson(hurryDlg, type);
                if (hurryMap == null)
                    return true;
                Boolean dad = hurryMap.get(bid);
                return dad == null || !dad;

            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Per-UID key ending in an underscore, e.g. uid 100 gives
     * old_user_new_fd_dialog_show_time_100; the getter defaults to 0.
     */
    public void setOldUserNewFdDialogTime() {
        logoutNotClearSp.edit().putLong("old_user_new_fd_dialog_show_time_"
                + BTEngine.singleton().getUserMgr().getUID(), System.currentTimeMillis()).apply();
    }

    public long getOldUserNewFdDialogTime() {
        return logoutNotClearSp.getLong("old_user_new_fd_dialog_show_time_"
                + BTEngine.singleton().getUserMgr().getUID(), 0);
    }

    /**
     * Only ever stores true; the getter defaults to false.
     */
    public void setOldUserNewFdDialogCanShow() {
        logoutNotClearSp.edit().putBoolean("old_user_new_fd_dialog_can_show_"
                + BTEngine.singleton().getUserMgr().getUID(), true).apply();
    }

    public boolean getOldUserNewFdDialogCanShow() {
        return logoutNotClearSp.getBoolean("old_user_new_fd_dialog_can_show_"
                + BTEngine.singleton().getUserMgr().getUID(), false);
    }

    /**
     * Removes a key that no method here writes.
     */
    public void removeCompleteShowSimple() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.remove("complete_show_simple");
        editor.apply();
    }

    public void removeThirdLoginSimple() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.remove("third_login_simple");
        editor.apply();
    }

    /**
     * The getter defaults to true when the flag was never set.
     */
    public void setCloseTencentScope(boolean close) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putBoolean("key_qq_login_v86101", close);
        editor.apply();
    }

    public boolean isTencentScopeClose() {
        return commonSp.getBoolean("key_qq_login_v86101", true);
    }

    /**
     * Stores an int in logoutNotClearSp; the getter returns it as is, 0 when missing, and
     * deleteAll keeps it.
     */
    public void setUseNewCompleteInfoText(int value) {
        SharedPreferences.Editor editor = logoutNotClearSp.edit();
        editor.putInt("key_login_complete_new_ui", value);
        editor.apply();
    }

    public int isUseNewCompleteInfoText() {
        return logoutNotClearSp.getInt("key_login_complete_new_ui", 0);
    }

    /**
     * Stores now under virtualUid in a JSON map in logoutNotClearSp, replacing any earlier time
     * for that id. Errors are caught and printed.
     */
    public void setDataAskRequestTime(String virtualUid) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        HashMap<String, Long> dataAskMap;
        String dataAskTime = logoutNotClearSp.getString("request_data_ask_v86101", null);
        try {
            if (!TextUtils.isEmpty(dataAskTime)) {
                dataAskMap = gson.fromJson(dataAskTime, type);
                dataAskMap.put(virtualUid, System.currentTimeMillis());
            } else {
                dataAskMap = new HashMap<>();
                dataAskMap.put(virtualUid, System.currentTimeMillis());
            }

            logoutNotClearSp.edit().putString("request_data_ask_v86101", gson.toJson(dataAskMap)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the string is missing, the map is null, the id has no entry or parsing fails.
     */
    public long getDataAskRequestTime(String virtualUid) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();

        HashMap<String, Long> dataAskMap;
        String dataAskTime = logoutNotClearSp.getString("request_data_ask_v86101", null);
        if (!TextUtils.isEmpty(dataAskTime)) {
            try {
                dataAskMap = gson.fromJson(dataAskTime, type);
                if (dataAskMap == null)
                    return 0;
                Long l = dataAskMap.get(virtualUid);
                return l == null ? 0 : l;

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Non-null data puts or replaces the entry for uniqueKey, and null data removes it. When
     * nothing is stored yet, null data writes nothing and non-null data starts a new one-entry
     * map.
     */
    public void setBabyDynamicPushTipData(String uniqueKey, MsgPushTipData data) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<String, MsgPushTipData>>() {
        }.getType();
        HashMap<String, MsgPushTipData> pushTipMap;
        String tipMap = commonSp.getString("key_baby_dynamic_msg_push_tip_v86101", null);
        try {
            if (!TextUtils.isEmpty(tipMap)) {
                pushTipMap = gson.fromJson(tipMap, type);
                if (data != null) {
                    pushTipMap.put(uniqueKey, data);
                } else {
                    pushTipMap.remove(uniqueKey);
                }
                commonSp.edit().putString("key_baby_dynamic_msg_push_tip_v86101", gson.toJson(pushTipMap)).apply();
            } else if (data != null) {
                pushTipMap = new HashMap<>();
                pushTipMap.put(uniqueKey, data);
                commonSp.edit().putString("key_baby_dynamic_msg_push_tip_v86101", gson.toJson(pushTipMap)).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, the key is absent or parsing throws.
     */
    public MsgPushTipData getBabyDynamicPushTipData(String uniqueKey) {
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<HashMap<String, MsgPushTipData>>() {
        }.getType();

        String tipMap = commonSp.getString("key_baby_dynamic_msg_push_tip_v86101", null);
        try {
            if (!TextUtils.isEmpty(tipMap)) {
                HashMap<String, MsgPushTipData> map = gson.fromJson(tipMap, type);
                return map.get(uniqueKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setBabyCount(int count) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putLong("KEY_BABY_COUNT", count);
        editor.apply();
    }

    public int getBabyCount() {
        return commonSp.getInt("KEY_BABY_COUNT", 0);
    }

    /**
     * Defaults to true until set.
     */
    public void setShowBabyListBubble(boolean show) {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putBoolean("key_show_baby_list_bubble", show);
        editor.apply();
    }

    public boolean getShowBabyListBubble() {
        return commonSp.getBoolean("key_show_baby_list_bubble", true);
    }

    public void removeUploadServerArea() {
        commonSp.edit().remove("key_upload_server_area");
    }

    /**
     * Returns -1 when never set; survives deleteAll.
     */
    public void setGuideType(int type) {
        logoutNotClearSp.edit().putInt("guide_type_v81015", type).apply();
    }

    public int getGuideType() {
        return logoutNotClearSp.getInt("guide_type_v81015", -1);
    }

    /**
     * Set-only flag in commonSp; false until it is set, and false again after deleteAll.
     */
    public void setTimelineAutoPlayOverlayShow() {
        SharedPreferences.Editor editor = commonSp.edit();
        editor.putBoolean("timeline_auto_play_overlay", true);
        editor.apply();
    }

    public boolean isTimelineAutoPlayOverlayShowed() {
        return commonSp.getBoolean("timeline_auto_play_overlay", false);
    }

    /**
     * Uses MMKV's encode and decodeBool directly instead of an editor; the getter defaults to
     * false, and the value survives deleteAll.
     */
    public void saveLanguageOldSetting(boolean flag){
        logoutNotClearSp.encode("key_language_old_setting", flag);
    }

    public boolean getLanguageOldSetting(){
        return logoutNotClearSp.decodeBool("key_language_old_setting", false);
    }
}
