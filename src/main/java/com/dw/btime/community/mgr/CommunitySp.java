/*
 * Keeps community settings in an MMKV store named "community_file" behind one lazily created
 * instance, and holds two flag timestamps that decide whether the community flag counts as
 * updated. The CommunityIds for each fid are kept together as one Gson-serialized HashMap under a
 * single key. getCommunityIds keeps an in-memory copy of that map, loaded on first use, and
 * removeCommunityIds or clearCache throw it away. The cloud flag time lives only in memory, while
 * the local flag time is written to the store and read back on each get.
 */
package com.dw.btime.community.mgr;

import android.content.SharedPreferences;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.view.CommunityIds;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CommunitySp {
    private MMKV prefs;
    private static CommunitySp instance;
    /**
     * In-memory copy of the stored fid map. Null means it was never loaded or has been cleared, so
     * the next getCommunityIds reads it back from the store.
     */
    private HashMap<Long, CommunityIds> communityIdsMap = null;
    /**
     * Set only through setCommunityFlagCloudTime and never persisted, so it is 0 in a fresh
     * instance until a caller sets it.
     */
    private long flagCloudTime = 0;
    private long flagLocalTime = 0;

    private CommunitySp() {
        prefs = MMKV.mmkvWithID("community_file");
    }

    public static CommunitySp getInstance() {
        if (instance == null) {
            instance = new CommunitySp();
        }
        return instance;
    }

    public static boolean isCommunityFlagUpdated() {
        CommunitySp instance = CommunitySp.getInstance();
        long flagCloudTime = instance.getCommunityFlagCloudTime();
        // True only when the cloud time is positive and strictly newer than the stored local time.
        // For example, cloud 500 with nothing stored (local -1) gives true, cloud 500 with local
        // 500 gives false, and cloud 0 always gives false.
        return flagCloudTime > 0 && flagCloudTime > instance.getCommunityFlagLocalTime();
    }

    /**
     * 检测社区新标记是否有更新
     */
    public static boolean isCommunityNewFlagUpdate() {
        boolean isFlagNew = false;
        // Asks the provider registered at this router URL for its flag info. A missing result or a
        // null getFlagNew leaves isFlagNew false, and then the method returns false whatever the
        // timestamps say.
        ModFlagInfo modFlagInfo = QbbRouter.with().build("qbb6url://app/provider/bt")
                .forProvider().callMethod(null, "getCommunityModFlagInfo", ModFlagInfo.class);
        if (modFlagInfo != null && modFlagInfo.getFlagNew() != null) {
            isFlagNew = modFlagInfo.getFlagNew();
        }
        return isCommunityFlagUpdated() && isFlagNew;
    }

    public void setCommunityIds(long fid, CommunityIds ids) {
        if (ids == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        SharedPreferences.Editor editor = prefs.edit();
        String json;
        // Reloads the stored map before every put instead of relying on the cached copy, so the
        // write keeps whatever is already persisted. An empty stored string gives null from Gson,
        // and a parse exception leaves the previous in-memory map in place.
        try {
            Type infoMapType = new TypeToken<HashMap<Long, CommunityIds>>() {
            }.getType();
            communityIdsMap = gson.fromJson(prefs.getString("community_start_id", ""), infoMapType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (communityIdsMap == null) {
            communityIdsMap = new HashMap<>();
        }
        // An existing entry for the same fid is replaced. The whole map is then serialized again
        // and written asynchronously through apply.
        communityIdsMap.put(fid, ids);
        json = gson.toJson(communityIdsMap);
        editor.putString("community_start_id", json);
        editor.apply();
    }

    public void removeCommunityIds() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("community_start_id");
        editor.apply();
        communityIdsMap = null;
    }

    public CommunityIds getCommunityIds(long fid) {
        // Reads the store only while the cached map is null. Later calls use the cache until
        // removeCommunityIds resets it.
        if (communityIdsMap == null) {
            Gson gson = GsonUtil.createGson();
            try {
                Type infoMapType = new TypeToken<HashMap<Long, CommunityIds>>() {
                }.getType();
                communityIdsMap = gson.fromJson(prefs.getString("community_start_id", ""), infoMapType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (communityIdsMap != null) {
            return communityIdsMap.get(fid);
        }
        return null;
    }

    public boolean isShowCommunityRecommUser() {
        return prefs.getBoolean("key_community_is_show_recomm_user", false);
    }

    public void setCommunityShowRecommUserFlag(boolean isShow) {
        prefs.edit().putBoolean("key_community_is_show_recomm_user", isShow).apply();
    }

    public long getCommunityFlagCloudTime() {
        return flagCloudTime;
    }

    public void setCommunityFlagCloudTime(long flagCloudTime) {
        this.flagCloudTime = flagCloudTime;
    }

    public long getCommunityFlagLocalTime() {
        // Overwrites the field from the store on every call and returns -1 when no local time was
        // ever saved.
        flagLocalTime = prefs.getLong("community_flag_local_time", -1);
        return flagLocalTime;
    }

    public void setCommunityFlagLocalTime(long flagLocalTime) {
        this.flagLocalTime = flagLocalTime;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("community_flag_local_time", this.flagLocalTime);
        editor.apply();
    }

    public void setFeedsVideoOverlayStatus(int status) {
        prefs.edit().putInt("key_feeds_video_overlay_status", status).apply();
    }

    public int getFeedsVideoOverlayStatus() {
        return prefs.getInt("key_feeds_video_overlay_status", 0);
    }


    public void setCommunityContentTvHeight(int height) {
        prefs.edit().putInt("community_text_view_content_height", height).apply();
    }

    public int getCommunityContentTvHeight() {
        // Returns -1 when no height has been saved yet.
        return prefs.getInt("community_text_view_content_height", -1);
    }

    public void clearCache() {
        removeCommunityIds();
    }
}
