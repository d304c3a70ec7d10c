/*
 * Keeps app settings in one MMKV store with the ID "config_file", behind a single shared ConfigSp
 * instance. Many getters first return a value held in a field and only then read and decode the
 * store, while setters update the field and write through with apply(). Lists and objects are
 * stored as JSON made by GsonUtil, and button groups are kept per user under a key that starts
 * with the current UID. The relationship list falls back to a default read in the background from
 * an asset, so loadDefaultListWhenConfigListEmpty has to run and finish before getRelationshipList
 * can return that default. The overlay checks compare a saved timestamp with a saved interval.
 */
package com.dw.btime.config.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.R;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigSp {
    private static ConfigSp instance;
    /**
     * Held only in memory and never written to the store, so it is true again at the start of each
     * process.
     */
    private boolean needShowGesture = true;
    private ArrayList<RelationshipCode> relationshipList = null;
    /**
     * For these four fields, zero or less means "not yet read": their getters then load the stored
     * value or the default.
     */
    private int maxVideoDuration = 0;
    private long maxPhotoSize = 0;
    private int videoCRF = 0;
    private int fileBlockSize = 0;
    private UserRemindConfig userRemindConfig = null;
    /**
     * Held only in memory, so it starts empty in each process.
     */
    private String qbb6Url = "";
    /**
     * Zero means not yet read or never saved; getKeyBoardHeight then reads the store again.
     */
    private int keyBoardHeight;
    private List<ClientPhotoConfigData> photoConfigDatas;
    private int maxCommunityVideoDuration;
    private List<ClientVideoBitrateData> videoBitrateList;

    private List<Integer> androidFeedsChannels = null;
    private List<Integer> pushChannels;

    /**
     * MMKV implements both SharedPreferences and its Editor, which is why some setters call put or
     * remove on kvStore directly instead of going through edit().
     */
    private MMKV kvStore;


    /**
     * Position in the asset's outer list that defaultRelationshipCodeList came from, or -1 until a
     * load succeeds. Both static fields are set only on the background thread started by
     * loadDefaultRelationshipList.
     */
    private static int defaultRelationshipCodeListIndex = -1;
    private static ArrayList<RelationshipCode> defaultRelationshipCodeList = null;

    private ConfigSp() {
        // Opens the store, or creates it on first use. MMKV must already be initialized in the
        // process, or this call throws.
        kvStore = MMKV.mmkvWithID("config_file");
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static ConfigSp getInstance() {
        if (instance == null) {
            instance = new ConfigSp();
        }
        return instance;
    }

    /**
     * Returns at once. The asset is parsed on an executor thread, so the static fields change some
     * time after this call and not at all if loading fails.
     */
    private static void loadDefaultRelationshipList(final Context context, final int index) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    // The asset holds a JSON array of relationship lists. Its lines are joined
                    // without separators, which is harmless because JSON needs line breaks only as
                    // whitespace between tokens.
                    inputStream = context.getAssets().open("relationshipcode.json");
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    Type type = new TypeToken<List<ArrayList<RelationshipCode>>>() {
                    }.getType();
                    List<ArrayList<RelationshipCode>> relationshipCodeLists =
                            GsonUtil.convertJsonToObj(sb.toString(), type);
                    if (ArrayUtils.isNotEmpty(relationshipCodeLists)) {
                        // An index outside the outer list leaves the previous default untouched.
                        // For example, index 3 against two lists stores nothing.
                        if (ArrayUtils.inRange(relationshipCodeLists, index)) {
                            defaultRelationshipCodeList = relationshipCodeLists.get(index);
                            // The index is stored with the list so
                            // loadDefaultListWhenConfigListEmpty can tell whether the loaded
                            // default still matches the resource index.
                            defaultRelationshipCodeListIndex = index;
                        }
                    }
                } catch (Exception e) {
                    // A missing asset or bad JSON is only printed, and the defaults stay as they
                    // were.
                    e.printStackTrace();
                } finally {
                    DWUtils.closeSilently(inputStream);
                    DWUtils.closeSilently(bufferedReader);
                }
            }
        });
    }

    /**
     * Starts a background load only when the current list is empty and the default is either
     * missing or was loaded for another index. On a first call the default is null and the index
     * is -1, so it loads; once that finishes, a later call with the same resource index does
     * nothing.
     */
    public static void loadDefaultListWhenConfigListEmpty(Context context) {
        try {
            // getRelationshipList falls back to a copy of the default, so once a non-empty default
            // is loaded this list is non-empty and the index check is never reached.
            ArrayList<RelationshipCode> list = ConfigSp.getInstance().getRelationshipList();
            BTLog.d("ConfigSp", "loadDefaultListWhenConfigListEmpty: list size = " + ArrayUtils.getSize(list));
            if (ArrayUtils.isEmpty(list)) {
                // The resource string gives the position in the asset's outer list, which lets
                // each resource configuration pick its own default.
                int indexVal = V.toInt(context.getResources().getString(R.string.relationship_code_lang_index));
                BTLog.d("ConfigSp", "loadDefaultListWhenConfigListEmpty: indexVal = " + indexVal +
                        ", defaultRelationshipCodeListIndex = " + defaultRelationshipCodeListIndex + ", defaultRelationshipCodeList = " + defaultRelationshipCodeList);
                if (defaultRelationshipCodeList == null || defaultRelationshipCodeListIndex != indexVal) {
                    loadDefaultRelationshipList(context, indexVal);
                }
            }
        } catch (Exception e) {
            // A failure here, such as a missing resource, is only printed, and no load is started.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new ArrayList so callers cannot resize the shared default. The elements are the
     * same objects, and the result is null until the background load has succeeded.
     */
    private static ArrayList<RelationshipCode> getDefaultRelationshipList() {
        if (defaultRelationshipCodeList != null) {
            try {
                return new ArrayList<RelationshipCode>(defaultRelationshipCodeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void setSystemMIUI12(boolean flag) {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putBoolean("KEY_SYSTEM_MIUI_12", flag);
        editor.apply();
    }

    public boolean isSystemMIUI12() {
        return kvStore.getBoolean("KEY_SYSTEM_MIUI_12", false);
    }

    public void setSystemMIUI12Time(long time) {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putLong("KEY_SYSTEM_MIUI_12_TIME", time);
        editor.apply();
    }

    public long getSystemMIUI12Time() {
        return kvStore.getLong("KEY_SYSTEM_MIUI_12_TIME", 0);
    }

    public void setOperator(boolean operator) {
        kvStore.edit().putBoolean("is_operator", operator).apply();
    }

    public boolean isOperator() {
        return kvStore.getBoolean("is_operator", false);
    }

    public boolean isNeedShowGesture() {
        return needShowGesture;
    }

    public void setNeedShowGesture(boolean needShowGesture) {
        this.needShowGesture = needShowGesture;
    }

    /**
     * Raises any height below the default dimension up to that dimension, then stores and returns
     * it. If the dimension resolves to 600 px, a height of 400 is stored and returned as 600.
     */
    public int setSoftInputHeight(int height, Context context) {
        if (height < context.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height)) {
            height = context.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height);
        }
        kvStore.edit().putInt("soft_input_height", height).apply();
        return height;
    }

    public int getSoftInputHeight(Context context) {
        // Before anything is saved, this returns the same default dimension that
        // setSoftInputHeight uses as its floor.
        return kvStore.getInt("soft_input_height", context.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height));
    }

    /**
     * Synchronized together with setRelationshipList, so a parse here cannot interleave with an
     * assignment there. Only a list parsed from the store is kept in the field. Default copies are
     * not, so the store is read and a new copy is made on every call until a list is stored.
     */
    public synchronized ArrayList<RelationshipCode> getRelationshipList() {
        if (relationshipList != null) {
            return relationshipList;
        }
        String json = kvStore.getString("relationshipList", "");
        if (TextUtils.isEmpty(json)) {
            // Returns null if the background default load has not finished yet.
            return getDefaultRelationshipList();
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<RelationshipCode>>() {
        }.getType();
        try {
            // On a parse failure the field stays null, and the code below falls back to the
            // default.
            relationshipList = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (relationshipList == null) return getDefaultRelationshipList();
        return relationshipList;
    }

    /**
     * The field is replaced first in every case. A null list, or a failed serialization, leaves
     * json empty, so the stored key is removed and later processes fall back to the default.
     */
    public synchronized void setRelationshipList(ArrayList<RelationshipCode> relationshipList) {
        this.relationshipList = relationshipList;
        String json = "";
        if (relationshipList != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ArrayList<RelationshipCode>>() {
                }.getType();
                json = gson.toJson(relationshipList, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = kvStore.edit();
        // An empty list serializes to "[]", which is not empty, so it is stored.
        // getRelationshipList then returns that empty list instead of the default.
        if (!TextUtils.isEmpty(json)) {
            editor.putString("relationshipList", json);
        } else {
            editor.remove("relationshipList");
        }
        editor.apply();
    }

    public void setPhotoConfigDatas(List<ClientPhotoConfigData> photoConfigDatas) {
        this.photoConfigDatas = photoConfigDatas;
        SharedPreferences.Editor editor = kvStore.edit();
        // Null and empty lists both remove the key, so nothing stale is left behind.
        if (photoConfigDatas != null && !photoConfigDatas.isEmpty()) {
            editor.putString("key_photo_config_data_list", GsonUtil.createGson().toJson(photoConfigDatas));
        } else {
            editor.remove("key_photo_config_data_list");
        }
        editor.apply();
    }

    public List<ClientPhotoConfigData> getPhotoConfigDatas() {
        // The store is read whenever the field is null or empty, so an empty list set in memory is
        // replaced by whatever is stored. The method returns null when nothing is stored.
        if (null == photoConfigDatas || photoConfigDatas.isEmpty()) {
            String string = kvStore.getString("key_photo_config_data_list", null);
            if (!TextUtils.isEmpty(string)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ClientPhotoConfigData>>() {
                    }.getType();
                    photoConfigDatas = gson.fromJson(string, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoConfigDatas;
    }

    public int getMaxCommunityVideoDuration() {
        if (maxCommunityVideoDuration > 0) {
            return maxCommunityVideoDuration;
        }
        // The default is 60 * 1000 = 60000. A stored zero is returned as zero, not replaced by the
        // default, and the store is read again on each call.
        return maxCommunityVideoDuration =
                kvStore.getInt("key_community_max_video_duration", 60 * 1000);
    }

    public void setMaxCommunityVideoDuration(int duration) {
        this.maxCommunityVideoDuration = duration;
        kvStore.edit().putInt("key_community_max_video_duration", duration).apply();
    }

    public void setVideoBitrateList(List<ClientVideoBitrateData> list) {
        this.videoBitrateList = list;
        // A null list is written as the JSON text "null", which getVideoBitrateList parses back to
        // null.
        kvStore.edit().putString("key_video_config",
                GsonUtil.createGson().toJson(list)).apply();
    }

    public List<ClientVideoBitrateData> getVideoBitrateList() {
        if (videoBitrateList != null) {
            return videoBitrateList;
        }
        String json = kvStore.getString("key_video_config", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Parse errors are swallowed. The field stays null, so each later call tries the
                // store again.
                return videoBitrateList = GsonUtil.createGson().fromJson(json,
                        new TypeToken<List<ClientVideoBitrateData>>() {
                        }.getType());
            } catch (Exception e) {
            }
        }
        return null;
    }

    public int getMaxVideoDuration() {
        //默认3分钟
        if (maxVideoDuration <= 0) {
            // A stored value wins over the default even when it is zero or negative, and in that
            // case the store is read again on every call. The three getters below follow the same
            // rule.
            maxVideoDuration = kvStore.getInt("config_max_video_duration", 3 * 60 * 1000);
        }
        return maxVideoDuration;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putInt("config_max_video_duration", this.maxVideoDuration);
        editor.apply();
    }

    public long getMaxPhotoSize() {
        //默认3M
        if (maxPhotoSize <= 0) {
            maxPhotoSize = kvStore.getLong("config_max_photo_size", 3000000);
        }
        return maxPhotoSize;
    }

    public void setMaxPhotoSize(long maxPhotoSize) {
        this.maxPhotoSize = maxPhotoSize;
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putLong("config_max_photo_size", this.maxPhotoSize);
        editor.apply();
    }

    public int getVideoCRF() {
        //默认26
        if (videoCRF <= 0) {
            videoCRF = kvStore.getInt("config_video_crf", 26);
        }
        return videoCRF;
    }

    public void setVideoCRF(int videoCRF) {
        this.videoCRF = videoCRF;
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putInt("config_video_crf", this.videoCRF);
        editor.apply();
    }

    public int getFileBlockSize() {
        //默认128
        if (fileBlockSize <= 0) {
            fileBlockSize = kvStore.getInt("config_file_block_size", 128);
        }
        return fileBlockSize;
    }

    public void setFileBlockSize(int fileBlockSize) {
        // Clamps to 128..1024: 64 becomes 128, 2048 becomes 1024, and 512 is kept. Values written
        // through this setter therefore always lie in that range.
        if (fileBlockSize < 128) {
            fileBlockSize = 128;
        } else if (fileBlockSize > 1024) {
            fileBlockSize = 1024;
        }
        this.fileBlockSize = fileBlockSize;
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putInt("config_file_block_size", this.fileBlockSize);
        editor.apply();
    }

    /**
     * Null or empty input returns early and keeps the saved list. Only clearMineButtonGroupList
     * removes it.
     */
    public void updateMineButtonGroupList(List<SelfButtonGroupDTO> selfButtonGroupList) {
        if (selfButtonGroupList == null || selfButtonGroupList.isEmpty()) return;
        // The key is built from the current UID, so UID 123 gives "123_key_mine_btn_group_list",
        // and each user sees only their own list.
        String spKey = UserDataMgr.getInstance().getUID()
                + "_key_mine_btn_group_list";
        Gson gson = GsonUtil.createGson();
        try {
            String json = gson.toJson(selfButtonGroupList);
            kvStore.edit().putString(spKey, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMineButtonGroupList() {
        long upid = UserDataMgr.getInstance().getUID();
        String spKey = upid
                + "_key_mine_btn_group_list";
        kvStore.edit().remove(spKey).apply();
        BTLog.d("client/config", "uid  " + upid);
    }

    /**
     * Nothing is kept in memory, so every call reads and parses the store again. The result is
     * null when nothing is saved for the current UID or when parsing fails.
     */
    public List<SelfButtonGroupDTO> getMineButtonGroupList() {
        String spKey = UserDataMgr.getInstance().getUID()
                + "_key_mine_btn_group_list";
        List<SelfButtonGroupDTO> spList = null;
        Gson gson = GsonUtil.createGson();
        String json = kvStore.getString(spKey, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                spList = gson.fromJson(json, new TypeToken<List<SelfButtonGroupDTO>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spList;
    }

    public void setMamiyinQbburl(String url) {
        kvStore.edit().putString("key_mamiyin_qbburl", url).apply();
    }

    public String getMamiyinQbburl() {
        // This fixed string is returned until a URL is saved.
        return kvStore.getString("key_mamiyin_qbburl",
                "qbb6url://module?module=mall&sub_module=detail&numIId=51280&custom=1");
    }

    public void setStartPageShowInterval(long interval) {
        kvStore.edit().putLong("key_start_page_show_interval", interval).apply();
    }

    public long getStartPageShowInterval() {
        return kvStore.getLong("key_start_page_show_interval",
                10 * 60 * 1000);
    }

    public void setOverlayShowInterval(long interval) {
        kvStore.edit().putLong("key_overlay_show_interval", interval).apply();
    }

    public long getOverlayShowInterval() {
        return kvStore.getLong("key_overlay_show_interval",
                10 * 60 * 1000);
    }

    public void setOverlayRequestInterval(long interval) {
        kvStore.edit().putLong("overlay_request_interval_v8061", interval).apply();
    }

    public long getOverlayRequestInterval() {
        return kvStore.getLong("overlay_request_interval_v8061",
                10 * 60 * 1000);
    }

    /**
     * Hands the saved map to MineHelper. When nothing is saved, or parsing fails, MineHelper is
     * not called.
     */
    public void initMineButtonMap() {
        String json = kvStore.getString("key_mine_button_local_time_map",
                null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            try {
                HashMap<String, Long> mineButtonMap = gson.fromJson(
                        json, type);
                MineHelper.getInstance().setMineButtonLocalTimeMap(mineButtonMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the text as given, without checking it. A bad value is only caught later, when
     * initMineButtonMap fails to parse it.
     */
    public void setMineButtonMapToSp(String json) {
        kvStore.edit().putString(
                "key_mine_button_local_time_map", json).apply();
    }

    /**
     * Writes MineHelper's current map back in the form initMineButtonMap reads. A null map leaves
     * the stored value as it is.
     */
    public void saveMineButtonMapToSp() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, Long> spMap = MineHelper.getInstance().getMineButtonLocalTimeMap();
        if (spMap == null) return;
        String json = gson.toJson(spMap);
        kvStore.edit().putString(
                "key_mine_button_local_time_map", json)
                .apply();
    }

    public void setShowPhotoShopIndicatorFlag(boolean flag) {
        if (null != kvStore) {
            kvStore.edit().putBoolean("key_activity_photo_shop_indicator", flag).apply();
        }
    }

    public boolean isShowPhotoShopIndicator() {
        if (null != kvStore) {
            // The stored flag is inverted: the default false means the indicator is shown, and
            // after setShowPhotoShopIndicatorFlag(true) it is hidden.
            return !kvStore.getBoolean("key_activity_photo_shop_indicator", false);
        }
        return false;
    }

    public void saveWebFontSize(int size) {
        kvStore.edit().putInt("key_web_font", size).apply();
    }

    public int getWebFontSize() {
        return kvStore.getInt("key_web_font", 1);
    }

    /**
     * A parsed config is kept in memory. A missing key returns null, and a parse failure returns
     * null without caching, so the next call tries again.
     */
    public UserRemindConfig getUserRemindConfig() {
        if (null != userRemindConfig) {
            return userRemindConfig;
        }
        String json = kvStore.getString("user_remind_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            userRemindConfig = gson.fromJson(json, UserRemindConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRemindConfig;
    }

    /**
     * Writes only the stored text and leaves userRemindConfig as it is. While a config is already
     * held in memory, getUserRemindConfig keeps returning that object.
     */
    public void setUserRemindConfigJson(String json) {
        SharedPreferences.Editor editor = kvStore.edit();
        editor.putString("user_remind_config", json);
        editor.apply();
    }

    /**
     * Passing null clears both the field and the stored key.
     */
    public void setUserRemindConfig(UserRemindConfig config) {
        userRemindConfig = config;
        String jsonConfig = null;
        if (userRemindConfig != null) {
            Gson gson = GsonUtil.createGson();
            jsonConfig = gson.toJson(userRemindConfig);
        }
        SharedPreferences.Editor editor = kvStore.edit();
        if (TextUtils.isEmpty(jsonConfig)) {
            editor.remove("user_remind_config");
        } else {
            editor.putString("user_remind_config", jsonConfig);
        }
        editor.apply();
    }

    public String getQbb6Url() {
        // Held only in memory, so it is empty in each new process until it is set.
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    /**
     * 保存软键盘的高度
     */
    public void setKeyBoardHeight(int height) {
        // Zero or negative heights are ignored, so the previously saved height is kept.
        if (height > 0) {
            this.keyBoardHeight = height;
            SharedPreferences.Editor editor = kvStore.edit();
            editor.putInt("key_keyboard_height", height);
            editor.apply();
        }
    }

    public int getKeyBoardHeight() {
        if (keyBoardHeight > 0) {
            return keyBoardHeight;
        }
        // Gives 0 when nothing was saved. Because 0 fails the check above, the store is read again
        // on each call until a height is set.
        return keyBoardHeight = kvStore.getInt(
                "key_keyboard_height", 0);
    }

    /**
     * The parsed list is kept in memory. When nothing is stored, or parsing fails, the method
     * returns null and the next call tries the store again.
     */
    public List<Integer> getAndroidFeedsChannels() {
        if (null != androidFeedsChannels) {
            return androidFeedsChannels;
        }
        String json = kvStore.getString("android_feed_channels", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return androidFeedsChannels = GsonUtil.createGson().fromJson(json, new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void setAndroidFeedsChannels(
            String channels) {
        // Stores the JSON text as given. Only the List overload replaces the list held in memory.
        kvStore.edit().putString("android_feed_channels", channels).apply();
    }

    public void setAndroidFeedsChannels(List<Integer> list) {
        this.androidFeedsChannels = list;
        kvStore.edit().putString("android_feed_channels", GsonUtil.createGson().toJson(list)).apply();
    }

    public void setAdOverlayLastShowTime() {
        kvStore.edit().putLong("adoverlay_interval", System.currentTimeMillis()).apply();
    }

    /**
     * True once more time than the interval has passed since setAdOverlayLastShowTime. With the
     * 600000 default, a show at t and a check at t + 700000 give 700000 > 600000, so true. With no
     * saved time, lastTime is 0 and the check passes.
     */
    public boolean isOverlayInShowTime() {
        long lastTime = kvStore.getLong("adoverlay_interval", 0);
        long interval = getInstance().getOverlayShowInterval();
        return System.currentTimeMillis() - lastTime > interval;
    }

    public void setAdOverlayLastRequestTime() {
        kvStore.edit().putLong("overlay_request_interval_time_v8601", System.currentTimeMillis()).apply();
    }

    /**
     * 是否已到可以请求AdOverlay的时间
     */
    public boolean isAdOverlayRequestTime() {
        // Same test as isOverlayInShowTime, but it uses the time saved by
        // setAdOverlayLastRequestTime and the request interval.
        long lastTime = kvStore.getLong("overlay_request_interval_time_v8601", 0);
        long interval = getInstance().getOverlayRequestInterval();
        return System.currentTimeMillis() - lastTime > interval;
    }

    public List<Integer> getPushChannels() {
        // The store is read again whenever the field is null or empty. A parse failure resets the
        // field to null.
        if (null == pushChannels || pushChannels.isEmpty()) {
            String json = kvStore.getString("key_push_channels", null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    pushChannels = GsonUtil.createSimpleGson().fromJson(json, new TypeToken<List<Integer>>() {
                    }.getType());
                } catch (Exception e) {
                    pushChannels = null;
                }
            }
        }
        return pushChannels;
    }

    public void setPushChannels(List<Integer> list) {
        this.pushChannels = list;
        // Null or empty lists remove the stored key. A failed serialization is swallowed, and the
        // list stays in memory only.
        if (list != null && !list.isEmpty()) {
            try {
                String json = GsonUtil.createGson().toJson(list);
                kvStore.putString("key_push_channels", json).apply();
            } catch (Exception e) {

            }
        } else {
            kvStore.remove("key_push_channels").apply();
        }
    }

    public void setLocationPermissionDialogShowed() {
        kvStore.edit().putBoolean("location_permission_dialog_showed", true).apply();
    }

    public boolean isLocationPermissionDialogShowed() {
        return kvStore.getBoolean("location_permission_dialog_showed", false);
    }

    public boolean isUseFlutter() {
        return kvStore.getBoolean("use_flutter", true);
    }

    public void setUseFlutter(boolean useFlutter) {
        kvStore.putBoolean("use_flutter", useFlutter).apply();
    }

    /**
     * Always false below API 21. Debug builds use the locally stored flag, which defaults to true.
     * Other builds read "flutter_switch" from AIFSwitch with a default of DWUtils.DEBUG, which is
     * false in that branch.
     */
    public static boolean isFlutterOpen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        boolean res = DWUtils.DEBUG ?
                getInstance().isUseFlutter() :
                AIFSwitch.getInstance().getBoolean("flutter_switch", DWUtils.DEBUG);
        return res;
    }

    /**
     * Both this and isFlutterBabyFoodOpen require isFlutterOpen to be true before their own switch
     * is read.
     */
    public static boolean isFlutterMallMixOpen() {
        if (!isFlutterOpen()) return false;
        return AIFSwitch.getInstance().getBoolean("flutter_switch_mall_mix_buy", false, false);
    }

    public static boolean isFlutterBabyFoodOpen() {
        if (!isFlutterOpen()) return false;
        return AIFSwitch.getInstance().getBoolean("flutter_switch_baby_food", false, false);
    }


    public boolean is64WebViewCompat() {
        return kvStore.getBoolean("key_64_webview_compat", false);
    }

    public void set64WebviewCompat(boolean compat) {
        kvStore.putBoolean("key_64_webview_compat", compat).apply();
    }

    public void saveCommunityContent(String content) {
        kvStore.putString("key_community_content", content).apply();
    }

    public String getCommunityContent() {
        return kvStore.getString("key_community_content", null);
    }

    public void removeCommunityContent() {
        kvStore.remove("key_community_content").apply();
    }


    public int getDarkMode() {
        int defaultMode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // AppCompatDelegate.MODE_NIGHT_NO
            defaultMode = 1;
        } else {
            // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            defaultMode = -1;
        }
        // Uses MMKV's typed decodeInt, which pairs with the encode call in setDarkMode on the same
        // key.
        return kvStore.decodeInt("key_dark_mode", defaultMode);
    }

    public void setDarkMode(int mode) {
        kvStore.encode("key_dark_mode", mode);
    }

    /**
     * Removes both overlay timestamps, so isOverlayInShowTime and isAdOverlayRequestTime then
     * measure from 0 and pass at once for any interval shorter than the current time.
     */
    public void clear() {
        kvStore.remove("overlay_request_interval_time_v8601").apply();
        kvStore.remove("adoverlay_interval").apply();
    }
}
