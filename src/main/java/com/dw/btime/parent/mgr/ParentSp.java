/*
 * Persists parenting-module settings in the MMKV store with id parent_file, using its
 * SharedPreferences-style editor. Two values are JSON maps cached in fields: the last played
 * chapter per user and course, and a switch time per baby id. Each cache is parsed on first need
 * and written back as a whole JSON string on every update. Several keys append the current user's
 * UID, so each account keeps its own flag or time.
 */
package com.dw.btime.parent.mgr;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentSp {
    private static ParentSp instance;
    private MMKV mmkv;

    private ParentSp() {
        mmkv = MMKV.mmkvWithID("parent_file");
    }

    public static ParentSp getInstance() {
        if (instance == null) {
            instance = new ParentSp();
        }
        return instance;
    }

    /**
     * Cache of the stored map from "uid_courseId" keys to chapter ids. Null means it has not been
     * parsed yet, and setLastPlayedChapter(String) resets it to null.
     */
    private Map<String, Long> lastPlayedChapters;

    /**
     * A negative course id returns -1 at once. The first call parses the JSON; after that only the
     * cache is read, so a key missing from it returns -1 without going back to the store. A failed
     * parse leaves the cache null, so the next call tries again.
     */
    public long getLastPlayedChapter(long courseId) {
        if (courseId < 0L) {
            return -1L;
        }
        if (lastPlayedChapters != null) {
            Long chapterId = lastPlayedChapters.get(buildChapterKey(courseId));
            if (chapterId != null) {
                return chapterId;
            }
        } else if (mmkv != null){
            String chaptersStr = mmkv.getString("key_course_last_play_chapter", "");
            if (!TextUtils.isEmpty(chaptersStr)) {
                Type type = new TypeToken<Map<String, Long>>() {
                }.getType();
                try {
                    lastPlayedChapters = GsonUtil.createGson().fromJson(chaptersStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastPlayedChapters != null) {
                    Long chapterId = lastPlayedChapters.get(buildChapterKey(courseId));
                    if (chapterId != null) {
                        return chapterId;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Negative ids are ignored. Calling the getter first loads any stored map, so the put adds to
     * the existing entries instead of replacing them. Only when nothing is stored, or the stored
     * value fails to parse, does a new empty map start.
     */
    public void setLastPlayedChapter(long courseId, long chapterId) {
        if (courseId < 0L || chapterId < 0L) {
            return;
        }
        if (lastPlayedChapters == null) {
            getLastPlayedChapter(courseId);
        }
        if (lastPlayedChapters == null) {
            lastPlayedChapters = new HashMap<>();
        }
        lastPlayedChapters.put(buildChapterKey(courseId), chapterId);
        String chaptersStr = GsonUtil.createGson().toJson(lastPlayedChapters);
        mmkv.edit().putString("key_course_last_play_chapter", chaptersStr).apply();
    }

    /**
     * Replaces the stored JSON as a whole and drops the cache, so the next read parses this
     * string. An empty string leaves both the store and the cache untouched.
     */
    public void setLastPlayedChapter(String chaptersStr) {
        if (TextUtils.isEmpty(chaptersStr)) {
            return;
        }
        mmkv.edit().putString("key_course_last_play_chapter", chaptersStr).apply();
        lastPlayedChapters = null;
    }

    // 用户uid_courseId作为key
    private String buildChapterKey(long courseId) {
        // Example: UID 7 and course 42 give the key "7_42", so each account keeps its own last
        // chapter for the same course.
        return String.format("%s_%s", UserDataMgr.getInstance().getUID(), courseId);
    }

    public boolean isNeedLrcTip() {
        // Defaults to true, so the tip counts as needed until false is stored.
        return mmkv.getBoolean("lrc_prompt", true);
    }

    public void setNeedLrcTip(boolean need) {
        SharedPreferences.Editor editor = mmkv.edit();
        editor.putBoolean("lrc_prompt", need);
        editor.apply();
    }

    public long getNewParentBabyItemCloudTime() {
        if (mmkv != null) {
            // -1 marks a time that was never saved, and is also returned when there is no store.
            return mmkv.getLong("key_new_parent_baby_item_cloud_time", -1);
        }
        return -1;
    }

    public void setNewParentBabyItemCloudTime(long time) {
        if (mmkv != null) {
            SharedPreferences.Editor editor = mmkv.edit();
            editor.putLong("key_new_parent_baby_item_cloud_time", time);
            editor.apply();
        }
    }

    public long getNewParentBabyItemLocalTime() {
        if (mmkv != null) {
            return mmkv.getLong("key_new_parent_baby_item_local_time", -1);
        }
        return -1;
    }

    public void setNewParentBabyItemLocalTime(long time) {
        if (mmkv != null) {
            SharedPreferences.Editor editor = mmkv.edit();
            editor.putLong("key_new_parent_baby_item_local_time", time);
            editor.apply();
        }
    }

    public void setParentBabyUnreadCount(int count) {
        if (mmkv != null) {
            mmkv.edit().putInt("key_new_parent_baby_unread_count", count).apply();
        }
    }

    public int getParentBabyUnreadCount() {
        if (mmkv != null) {
            return mmkv.getInt("key_new_parent_baby_unread_count", 0);
        }
        return 0;
    }

    public void setChangeModelJson(String jsonStr) {
        // Overwrites the stored bid-to-time JSON but not changeModelTimes, so a cache that is
        // already loaded keeps its earlier values.
        mmkv.edit().putString("pgnt_change_model_time", jsonStr).apply();
    }

    /**
     * Cache of the stored map from baby id to switch time. It stays null until it is parsed, or
     * until updateChangeModelTimeByBID creates it.
     */
    private HashMap<Long, Long> changeModelTimes = null;

    /**
     * 通过bid获取切换时间
     * 存储格式为bid到时间戳的json
     */
    public long getChangeModelTime(long bid) {
        // A missing, empty or unparsable string keeps the cache null, so later calls read the
        // store again. An id not in the map yields 0.
        if (changeModelTimes == null) {
            String changeModelStr = mmkv.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(changeModelStr)) {
                Gson gson = GsonUtil.createGson();
                Type objectType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    changeModelTimes = gson.fromJson(changeModelStr, objectType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (changeModelTimes != null) {
                    Long l = changeModelTimes.get(bid);
                    return l != null? l : 0L;
                }
            }
        } else {
            Long l = changeModelTimes.get(bid);
            return l != null? l : 0L;
        }
        return 0L;
    }

    /**
     * 删除列表中宝宝对应的切换时间
     */
    public void removeChangeModelTimeByBID(List<BabyData> babyDataList) {
        // Works only on the loaded cache: if it has not been filled yet, nothing is removed from
        // the store.
        if (babyDataList == null || changeModelTimes == null) {
            return;
        }
        boolean isRemoved = false;
        for (int i = 0; i < babyDataList.size(); i++) {
            Long removeTime = changeModelTimes.remove(babyDataList.get(i).getBID());
            if (removeTime != null) {
                isRemoved = true;
            }
        }
        // The store is rewritten only if at least one baby had an entry. If serialization fails an
        // empty string is written, which later reads treat as no data.
        if (isRemoved) {
            String changeModelTimeStr = "";
            try {
                Type objectType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                changeModelTimeStr = GsonUtil.createGson().toJson(changeModelTimes, objectType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = mmkv.edit();
            editor.putString("pgnt_change_model_time", changeModelTimeStr);
            editor.apply();
        }
    }

    public void updateChangeModelTimeByBID(long bid, long timeStamp) {
        // Loads the stored map first so the new entry joins the existing ones; if nothing is
        // stored, a fresh map is created. The map is serialized and written back on every call.
        if (changeModelTimes == null) {
            String changeModelStr = mmkv.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(changeModelStr)) {
                Gson gson = GsonUtil.createGson();
                Type objectType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    changeModelTimes = gson.fromJson(changeModelStr, objectType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (changeModelTimes != null) {
                    changeModelTimes.put(bid, timeStamp);
                }
            } else {
                changeModelTimes = new HashMap<>();
                changeModelTimes.put(bid, timeStamp);
            }
        } else {
            changeModelTimes.put(bid, timeStamp);
        }
        String changeModelTimeStr = "";
        try {
            Type objectType = new TypeToken<HashMap<Long, Long>>(){}.getType();
            changeModelTimeStr = GsonUtil.createGson().toJson(changeModelTimes, objectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = mmkv.edit();
        editor.putString("pgnt_change_model_time", changeModelTimeStr);
        editor.apply();
    }

    public void setCloseParentInviteTime(long bid, long time) {
        if (mmkv != null) {
            SharedPreferences.Editor editor = mmkv.edit();
            // The key joins the prefix, the UID and the bid, so the close time is kept per user
            // and per baby. The getter returns 0 when it is unset.
            editor.putLong("key_close_parent_invite" + UserDataMgr.getInstance().getUID() + bid, time);
            editor.apply();
        }
    }

    public long getCloseParentInviteTime(long bid) {
        if (mmkv != null) {
            return mmkv.getLong("key_close_parent_invite" + UserDataMgr.getInstance().getUID() + bid, 0L);
        }
        return 0;
    }

    public void setSingleToMultipleOverlay(boolean isShow) {
        if (mmkv != null) {
            SharedPreferences.Editor editor = mmkv.edit();
            // Kept per user. The getter defaults to true, so the overlay counts as still to be
            // shown until false is stored.
            editor.putBoolean("key_single_to_multiple_overlay" + UserDataMgr.getInstance().getUID(), isShow);
            editor.apply();
        }
    }

    public boolean getSingleToMultipleOverlay() {
        if (mmkv != null) {
            return mmkv.getBoolean("key_single_to_multiple_overlay" + UserDataMgr.getInstance().getUID(), true);
        }
        return true;
    }

    public void removeMultipleBabyOverlay() {
        if (mmkv != null) {
            mmkv.remove("key_multiple_baby_overlay" + UserDataMgr.getInstance().getUID());
        }
    }

    /**
     * 宝宝辅食料理浮层已展示
     */
    public void setBabyFoodOverlay(boolean isShow) {
        if (mmkv != null) {
            SharedPreferences.Editor editor = mmkv.edit();
            editor.putBoolean("key_baby_food_overlay" + UserDataMgr.getInstance().getUID(), isShow);
            editor.apply();
        }
    }

    public boolean getBabyFoodOverlay() {
        if (mmkv != null) {
            // Defaults to false, unlike the single-to-multiple flag.
            return mmkv.getBoolean("key_baby_food_overlay" + UserDataMgr.getInstance().getUID(), false);
        }
        return false;
    }
}
