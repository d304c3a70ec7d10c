/*
 * Reads and writes the app's settings through one MMKV store, opened by id in the constructor, and
 * writes each change at once with edit().apply(). Plain values use typed getters with a fixed
 * default for a missing key. Objects go through readJson and writeJson as Gson text, and a null
 * object removes its key. Per-baby values live under a prefix plus the id, so they can be dropped
 * for a list of babies or all at once by a prefix scan. Static language methods work on
 * LanguageConfig, and two more MMKV stores hold the launch and user data of older versions until
 * they are moved and cleared.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.DWDeviceInfoUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.UserInitData;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.data.LaunchInitData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.usermsg.InterActionMsgBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings store (MMKV "config"): notification switches, social accounts, local and
 * cloud update times, per-baby times and the values older versions kept here, which the upgrade
 * code reads once (getOld...) and then removes. Objects are kept as Gson JSON.
 */
public class Config {

    /**
     * Every instance, and the static updateCacheAfterLangChange, opens the store by this id;
     * changing it would leave all saved values unreachable.
     */
    private static final String SP_NAME = "config";
    /**
     * Read only by initLaunch and wiped by clearLaunchData.
     */
    private static final String SP_LAUNCH = "config_launch";
    /**
     * Read only by initUser and wiped by clearUserData.
     */
    private static final String SP_USER = "config_user";

    /**
     * Each value is saved under its key string, so renaming a string makes values already saved
     * under the old name unreadable, and the getter falls back to its default.
     */
    private static final String KEY_BABY_UPDATE_CLOUD_TIME = "baby_update_cloud_time";
    private static final String KEY_BABY_UPDATE_LOCAL_TIME = "baby_update_local_time";
    private static final String KEY_CCD_VERSION = "ccd_version";
    private static final String KEY_COME_CACHE_TIME = "come_cache_time";
    private static final String KEY_COME_TIMES = "come_times";
    private static final String KEY_EVENT_CLOUD_TIME = "event_cloud_time";
    private static final String KEY_EVENT_FLAG_CLOUD_TIME = "event_flag_cloud_time";
    private static final String KEY_EVENT_LOCAL_TIME = "event_local_time";
    private static final String KEY_EVENT_FLAG_LOCAL_TIME = "event_flag_local_time";
    private static final String KEY_FEEDBACK_CONTACT = "feedback_contact";
    private static final String KEY_INVIS_IDS = "invis_ids";
    private static final String KEY_LAST_CHECK_AVATAR_TIME = "last_check_avatar_time";
    private static final String KEY_LAST_COMMENT_ACT_ID = "last_comment_act_id";
    private static final String KEY_LAST_VIEW_BEAN_TIME = "last_view_bean_time";
    private static final String KEY_LAST_VIEW_LIT_CLASS = "last_view_lit_class";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_MAX_PHOTO_WIDTH = "max_photo_width";
    private static final String KEY_MSG_CONTENT_LAST_VIEW_ID = "msg_content_last_view_id";
    private static final String KEY_MSG_FOLLOW_LAST_VIEW_ID = "msg_follow_last_view_id";
    private static final String KEY_MSG_LIKE_LAST_VIEW_ID = "msg_like_last_view_id";
    private static final String KEY_NEED_LRC_TIP = "need_lrc_tip";
    private static final String KEY_NOTIFY_END_TIME = "notify_end_time";
    private static final String KEY_NOTIFY_START_TIME = "notify_start_time";
    private static final String KEY_O_S_RELEASE_VERSION = "o_s_release_version";
    private static final String KEY_ANDROID_FEEDS_CHANNELS = "android_feeds_channels";
    private static final String KEY_CHANGE_MODEL_TIME = "change_model_time";
    private static final String KEY_COMMUNITY_FLAG_LOCAL_TIME = "community_flag_local_time";
    private static final String KEY_FILE_BLOCK_SIZE = "file_block_size";
    private static final String KEY_PGNT_WEIGHT_TIME = "pgnt_weight_time";
    private static final String KEY_LAST_VIEW_BABY = "last_view_baby";
    private static final String KEY_MAX_PHOTO_SIZE = "max_photo_size";
    private static final String KEY_MAX_VIDEO_DURATION = "max_video_duration";
    private static final String KEY_SHOW_PGNT_DATE_PICK_SHOW_TIME = "show_pgnt_date_pick_show_time";
    private static final String KEY_SHOW_PGNT_DATE_PICK_TIP_COUNT = "show_pgnt_date_pick_tip_count";
    private static final String KEY_USER_REMIND_CONFIG = "user_remind_config";
    private static final String KEY_VIDEO_C_R_F = "video_c_r_f";
    private static final String KEY_REPEATED_BABYS_NEED2_MERGE = "repeated_babys_need2_merge";
    private static final String KEY_SALE_CLOUD_TIME = "sale_cloud_time";
    private static final String KEY_SALE_LOCAL_TIME = "sale_local_time";
    private static final String KEY_SALE_SEARCH_CACHE = "sale_search_cache";
    private static final String KEY_SHOW_ACCOUNT_DLG = "show_account_dlg";
    private static final String KEY_UNREAD_NEWS_COUNT = "unread_news_count";
    private static final String KEY_USER_CONFIG_SET_STATE = "user_config_set_state";
    private static final String KEY_VIDEO_DECODE_TYPE = "video_decode_type";
    private static final String KEY_VIDEO_PLAY_MODE = "video_play_mode";
    private static final String KEY_VACC0_DAYS_PROMPT = "vacc0_days_prompt";
    private static final String KEY_HAS_ADJUST_LARGE_FONT = "has_adjust_large_font";
    private static final String KEY_ACT_SHOW_DAYS = "act_show_days";
    private static final String KEY_ACTIVITY_CHANGED = "activity_changed";
    private static final String KEY_CONFIG_PHONE_BIND_SHOW = "config_phone_bind_show";
    private static final String KEY_HANDSET_MODE = "handset_mode";
    private static final String KEY_LARGE_FONT = "large_font";
    private static final String KEY_LIKE_BAR_CLICKED = "like_bar_clicked";
    private static final String KEY_LOCAL_TIME_CORRECT = "local_time_correct";
    private static final String KEY_NEED_OFF_LINE_PROMPT = "need_off_line_prompt";
    private static final String KEY_NEED_SHOW_ADJUST_TIME = "need_show_adjust_time";
    private static final String KEY_NEED_SHOW_INVITE_OVERLAY = "need_show_invite_overlay";
    private static final String KEY_NOFI_MSG_ON = "nofi_msg_on";
    private static final String KEY_NOTIFY_AUDIO_ON = "notify_audio_on";
    private static final String KEY_NOTIFY_NO_DISTURB_ON = "notify_no_disturb_on";
    private static final String KEY_NOTIFY_VIBRATE_ON = "notify_vibrate_on";
    private static final String KEY_PROMPT_IN_VIDEO_ERROR = "prompt_in_video_error";
    private static final String KEY_RELATIVE_LIST_ENTERED = "relative_list_entered";
    private static final String KEY_TIMELINE_RECOMMEND_ON = "timeline_recommend_on";
    private static final String KEY_UPLOAD_IN_WIFI = "upload_in_wifi";
    private static final String KEY_VIDEO_SAVING_PLAY = "video_saving_play";
    private static final String KEY_NEED_MALL_CUSTOM_PROMPT = "need_mall_custom_prompt";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_Q_Q_INVITE_TEMP = "q_q_invite_temp";
    private static final String KEY_SMS_INVITE_TEMP = "sms_invite_temp";
    private static final String KEY_WCHAT_INVITE_TEMP = "wchat_invite_temp";
    private static final String KEY_UPDATE_VERSION_TIME = "update_version_time";
    private static final String KEY_LAST_QUIT_TIME = "last_quit_time";
    private static final String KEY_MODULE_FLAG = "module_flag";
    private static final String KEY_MODULE_SWITCH = "module_switch";
    private static final String KEY_USER_CONFIG_TIME = "user_config_time";
    private static final String KEY_MSG_GROUP_UPDATE_TIME = "msg_group_update_time";
    private static final String KEY_ALARM_ITEMS = "alarm_items";
    private static final String KEY_MSG_FOLLOW_LIKE_ITEM = "msg_follow_like_item";
    private static final String KEY_RELATIONSHIP_LIST = "relationship_list";
    private static final String KEY_VIDEO_BITRATE_LIST = "video_bitrate_list";
    private static final String KEY_Q_Q_ACCOUNT = "q_q_account";
    private static final String KEY_Q_Q_AUTH_INFO = "q_q_auth_info";
    private static final String KEY_SINA_ACCOUNT = "sina_account";
    private static final String KEY_SINA_AUTH_INFO = "sina_auth_info";
    private static final String KEY_WECHAT_ACCOUNT = "wechat_account";
    private static final String KEY_WEI_XIN_AUTH_INFO = "wei_xin_auth_info";
    private static final String KEY_REPEATED_BABYS_NOT2_MERGE = "repeated_babys_not2_merge";
    private static final String KEY_S_N_S_USER_INFO = "s_n_s_user_info";
    private static final String KEY_UPDATE_VERSION_ITEM = "update_version_item";
    private static final String KEY_FARM_DATA_LIST = "farm_data_list";
    private static final String KEY_FILE_TYPE_LIST = "file_type_list";
    private static final String KEY_VACCINE_LIST = "vaccine_list";
    private static final String KEY_LAST_COMMENT_CONTENT = "last_comment_content";
    /**
     * The keys from here that end in "_" are prefixes with an id appended: baby id 42 gives
     * "vacc_time_42". removeKeysStartingWith relies on no fixed key beginning with one of these
     * prefixes.
     */
    private static final String KEY_VACC_TIME = "vacc_time_";
    private static final String KEY_GROWTH_TIME = "growth_time_";
    private static final String KEY_LAST_UPDATE_GROWTH_TIME = "last_update_growth_time_";
    private static final String KEY_LAST_PUSH_OTHER_TIME = "last_push_other_time_";
    private static final String KEY_ACT_VISIBLE = "act_visible_";
    private static final String KEY_REPEATED_MOMMY_DADDY_TIME = "repeated_mommy_daddy_time_";
    /**
     * Holds a boolean flag; its stored name differs from the constant's name, so search by the
     * string when looking at stored data.
     */
    private static final String KEY_ACTIVITY_VIEW_RANGE = "activity_view_range_created";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_BABY_DYNAMIC_REFRESH = "baby_dynamic_refresh_";
    private static final String KEY_CLASS_DYNAMIC_REFRESH = "class_dynamic_refresh_";

    /**
     * Opened once in the constructor and used by all instance methods.
     */
    private final MMKV sp;
    /**
     * Used only by getChannel.
     */
    private final Context context;
    /** The object handed between two screens (an activity or baby being edited); kept in memory only. */
    private Object selObject;

    public Config(Context context) {
        this.context = context;
        // MMKV must already be initialized in the process before any Config is built, or opening
        // the store fails.
        sp = MMKV.mmkvWithID(SP_NAME);
    }

    /**
     * Returns null for a missing key, an empty string or text Gson cannot parse. In the last case
     * the stack trace is printed and the exception does not reach the caller.
     */
    private <T> T readJson(String key, Type type) {
        String json = sp.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A new Gson is built on each read, so a read costs a Gson setup plus a full parse.
            Gson gson = GsonUtil.createGson();
            // The result is cast to T without a check, so the Type passed in must describe the
            // same type the caller assigns it to.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writing null deletes the key, so a later readJson returns null rather than an empty object.
     */
    private void writeJson(String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).apply();
            return;
        }
        try {
            // If serialization throws, the exception is printed and swallowed, and the key keeps
            // its previous value.
            Gson gson = GsonUtil.createGson();
            sp.edit().putString(key, gson.toJson(value)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes prefix plus baby id for each baby: "growth_time_" with baby 7 removes
     * "growth_time_7". Null babies, and babies whose id is null, are skipped.
     */
    private void removeKeysOf(String prefix, List<BabyData> babies) {
        if (babies == null) {
            return;
        }
        for (BabyData baby : babies) {
            if (baby != null && baby.getBID() != null) {
                // Each removal is applied separately, one apply per baby.
                sp.edit().remove(prefix + baby.getBID()).apply();
            }
        }
    }

    /**
     * Removes every key that begins with the prefix, whatever baby it belongs to, by scanning all
     * keys in the store; the cost grows with the size of the store.
     */
    private void removeKeysStartingWith(String prefix) {
        String[] keys = sp.allKeys();
        // A null key array is treated as an empty store.
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            if (key != null && key.startsWith(prefix)) {
                sp.edit().remove(key).apply();
            }
        }
    }

    // ---- language ----

    /** Applies the language the user chose (kept by the ConfigHandler), simplified Chinese when none is kept. */
    public static void initLanguage(Context context) {
        // The language comes from the ConfigHandler, not from this store.
        String lang = BTEngine.singleton().getConfigHandler().getLanguage();
        initLanguage(context, TextUtils.isEmpty(lang) ? "lang_zh" : lang);
    }

    public static void initLanguage(Context context, String lang) {
        // The order matters: the name is stored, the Locale is derived from it, and that Locale is
        // then applied to the context, so each step needs the one before it.
        LanguageConfig.mCurrentLang = lang;
        LanguageConfig.APP_DEFAULT_LOCALE = LanguageConfig.getLocaleFromLang(lang);
        LanguageConfig.updateConfiguration(context, LanguageConfig.APP_DEFAULT_LOCALE);
    }

    /** The name of the current language mode, as the settings screen shows it. */
    public static String getLanguageModeStr(Context context) {
        // Reads the in-memory name set by initLanguage. A null or unknown name, or "lang_zh",
        // falls through to the simplified Chinese label.
        String lang = LanguageConfig.mCurrentLang;
        if ("lang_en".equals(lang)) {
            return "English";
        } else if ("lang_auto".equals(lang)) {
            // The label for the auto mode is itself picked by whether the current locale is
            // English.
            return LanguageConfig.isEnglish() ? "Follow system" : "跟随系统";
        }
        return "简体中文";
    }

    /** Cached server texts are in the old language: the cloud times are reset so they load again. */
    public static void updateCacheAfterLangChange() {
        // Static, so it runs without a Config instance; it opens the same store by its id.
        MMKV store = MMKV.mmkvWithID(SP_NAME);
        // Removing the cloud times makes their getters return 0 again; the cached update version
        // item goes in the same single apply.
        store.edit().remove(KEY_EVENT_CLOUD_TIME).remove(KEY_SALE_CLOUD_TIME)
                .remove(KEY_BABY_UPDATE_CLOUD_TIME).remove(KEY_UPDATE_VERSION_ITEM).apply();
    }

    public Locale getAppLocale() {
        // Falls back to the device default locale until initLanguage has set one.
        return LanguageConfig.APP_DEFAULT_LOCALE != null ? LanguageConfig.APP_DEFAULT_LOCALE : Locale.getDefault();
    }

    // ---- launch and user data of older versions ----

    /** The launch values older versions kept in this store, for the move into LaunchSp. */
    public LaunchInitData initLaunch() {
        // Every key has a default, so an empty launch store gives a first start (first_start
        // defaults to true), no token, no host and zeros.
        MMKV launch = MMKV.mmkvWithID(SP_LAUNCH);
        LaunchInitData data = new LaunchInitData();
        data.mHost = launch.getString("host", null);
        data.testCustomIp = launch.getInt("test_custom_ip", 0);
        data.mToken = launch.getString("token", null);
        data.mIsFirstStart = launch.getBoolean("first_start", true);
        data.mGuidePageVersion = launch.getInt("guide_page_version", 0);
        data.mFirstEnterAppTime = launch.getLong("first_enter_app_time", 0);
        data.mLockScreenPwd = launch.getString("lock_screen_pwd", null);
        data.mIsLockScreenOn = launch.getBoolean("lock_screen_on", false);
        data.mIsLockScreenShow = launch.getBoolean("lock_screen_show", false);
        data.mLockScreenState = launch.getInt("lock_screen_state", 0);
        data.mLockScreenTryCount = launch.getInt("lock_screen_try_count", 0);
        data.mVersionCode = launch.getInt("version_code", 0);
        data.lastUseLang = launch.getString("last_use_lang", null);
        data.mUserAgent = launch.getString("user_agent", null);
        data.mSerAppInfo = launch.getString("ser_app_info", null);
        data.hasPhoneStatePermission = launch.getBoolean("phone_state_permission", false);
        return data;
    }

    public void clearLaunchData() {
        // Wipes the whole launch store, so it belongs after initLaunch has copied the values out;
        // calling it first loses them.
        MMKV.mmkvWithID(SP_LAUNCH).clearAll();
    }

    /** The login state older versions kept in this store. */
    public UserInitData initUser() {
        MMKV user = MMKV.mmkvWithID(SP_USER);
        UserInitData data = new UserInitData();
        // A missing flag reads as not logged out.
        data.mIsLogout = user.getBoolean("logout", false);
        return data;
    }

    public void clearUserData() {
        // Wipes the whole user store; initUser read after this returns the defaults.
        MMKV.mmkvWithID(SP_USER).clearAll();
    }

    /**
     * On logout. clearConfig drops the whole store; otherwise only what belongs to the user
     * (accounts, draft, merge state, message view ids and per-baby times) goes.
     */
    public void clearCache(boolean clearConfig) {
        // The in-memory selection is dropped in both branches.
        selObject = null;
        if (clearConfig) {
            // clearAll removes every key, settings included, so nothing below runs.
            sp.clearAll();
            return;
        }
        // All fixed user keys are removed in one editor and one apply: social accounts, the draft,
        // merge state, message view ids, the follow/like item, the last class viewed and the
        // view-range flag.
        sp.edit().remove(KEY_Q_Q_ACCOUNT).remove(KEY_Q_Q_AUTH_INFO).remove(KEY_SINA_ACCOUNT)
                .remove(KEY_SINA_AUTH_INFO).remove(KEY_WECHAT_ACCOUNT).remove(KEY_WEI_XIN_AUTH_INFO)
                .remove(KEY_LAST_COMMENT_ACT_ID).remove(KEY_LAST_COMMENT_CONTENT)
                .remove(KEY_REPEATED_BABYS_NEED2_MERGE).remove(KEY_REPEATED_BABYS_NOT2_MERGE)
                .remove(KEY_MSG_CONTENT_LAST_VIEW_ID).remove(KEY_MSG_FOLLOW_LAST_VIEW_ID)
                .remove(KEY_MSG_LIKE_LAST_VIEW_ID).remove(KEY_MSG_FOLLOW_LIKE_ITEM)
                .remove(KEY_LAST_VIEW_LIT_CLASS).remove(KEY_ACTIVITY_VIEW_RANGE).apply();
        // Per-baby times are removed by prefix scan, so keys of every baby go, not only babies
        // named in some list.
        removeKeysStartingWith(KEY_VACC_TIME);
        removeKeysStartingWith(KEY_GROWTH_TIME);
        removeKeysStartingWith(KEY_LAST_UPDATE_GROWTH_TIME);
        removeKeysStartingWith(KEY_LAST_PUSH_OTHER_TIME);
        removeKeysStartingWith(KEY_ACT_VISIBLE);
    }

    // ---- draft box ----

    public CharSequence getLastCommentContentFromDraftBox() {
        // The stored String is returned as a CharSequence; null when no draft is saved.
        return sp.getString(KEY_LAST_COMMENT_CONTENT, null);
    }

    public void saveLastCommentContentToDraftBox(String content) {
        // A null draft removes the key instead of saving an empty value.
        if (content == null) {
            sp.edit().remove(KEY_LAST_COMMENT_CONTENT).apply();
        } else {
            sp.edit().putString(KEY_LAST_COMMENT_CONTENT, content).apply();
        }
    }

    // ---- in-memory selection ----

    public Object getSelObject() {
        // Held only in this object, so it is lost when the process ends and is not shared with
        // other Config instances.
        return selObject;
    }

    public void setSelObject(Object selObject) {
        this.selObject = selObject;
    }

    // ---- file types ----

    /**
     * The file type the stored type list gives for an extension (case ignored), else the one the
     * server's file config gives (FarmMgr, where the list moves); null when none.
     */
    public Integer getFileTypeByExt(String ext) {
        // Null or empty extensions return null before any lookup.
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        // The whole stored list is read and parsed from JSON on each call.
        List<FileType> types = getFileTypeList();
        if (types != null) {
            for (FileType type : types) {
                // The match ignores case, so "JPG" finds an entry for "jpg"; entries with a null
                // extension never match, and the first match wins.
                if (type != null && ext.equalsIgnoreCase(type.getExt())) {
                    return type.getFileType();
                }
            }
        }
        // FarmMgr answers with 0 for an unknown extension, which is turned into null here.
        int fileType = FarmMgr.getInstance().getFileTypeByExt(ext);
        return fileType != 0 ? fileType : null;
    }

    // ---- per baby ----

    public long getVaccTimeByBID(long bid) {
        // 0 when no time has been stored for this baby.
        return sp.getLong(KEY_VACC_TIME + bid, 0L);
    }

    public void updateVaccTimeByBID(long bid, long time) {
        sp.edit().putLong(KEY_VACC_TIME + bid, time).apply();
    }

    public void removeVaccTimeByBID(List<BabyData> babies) {
        // Only the given babies lose their vaccine time; removeVaccTimeKey drops those of all
        // babies.
        removeKeysOf(KEY_VACC_TIME, babies);
    }

    /** Drops every stored vaccine time. */
    public void removeVaccTimeKey() {
        removeKeysStartingWith(KEY_VACC_TIME);
    }

    public long getGrowthTimeByBID(long bid) {
        // 0 when no growth time is stored for this baby.
        return sp.getLong(KEY_GROWTH_TIME + bid, 0L);
    }

    public void removeGrowthTimeByBID(List<BabyData> babies) {
        removeKeysOf(KEY_GROWTH_TIME, babies);
    }

    public void resetGrowthTime() {
        // Drops the growth times of all babies by prefix scan; because matching uses startsWith,
        // the "last_update_growth_time_" keys are not touched.
        removeKeysStartingWith(KEY_GROWTH_TIME);
    }

    public void removeLastUpdateGrowthTimeByBID(long bid) {
        // Removes one baby's key, where the list overload below removes many.
        sp.edit().remove(KEY_LAST_UPDATE_GROWTH_TIME + bid).apply();
    }

    public void removeLastUpdateGrowthTimeByBID(List<BabyData> babies) {
        removeKeysOf(KEY_LAST_UPDATE_GROWTH_TIME, babies);
    }

    public void clearUpdateGrowthTime() {
        // Drops the last-update growth time of all babies.
        removeKeysStartingWith(KEY_LAST_UPDATE_GROWTH_TIME);
    }

    public long getLastPushOtherTimeByBID(long bid) {
        // 0 when nothing was stored for this baby.
        return sp.getLong(KEY_LAST_PUSH_OTHER_TIME + bid, 0L);
    }

    public void updateLastPushOtherTime(long bid, long time) {
        sp.edit().putLong(KEY_LAST_PUSH_OTHER_TIME + bid, time).apply();
    }

    public void removeLastPushOtherTimeByBID(List<BabyData> babies) {
        removeKeysOf(KEY_LAST_PUSH_OTHER_TIME, babies);
    }

    public ArrayList<Long> getActVisibleList(long bid) {
        // Returns null when nothing is stored or the JSON cannot be parsed, never an empty list.
        return readJson(KEY_ACT_VISIBLE + bid, new TypeToken<ArrayList<Long>>() {
        }.getType());
    }

    public void setActVisibleList(long bid, ArrayList<Long> list) {
        // Passing null removes this baby's key.
        writeJson(KEY_ACT_VISIBLE + bid, list);
    }

    public void removeActVisibleByBID(List<BabyData> babies) {
        removeKeysOf(KEY_ACT_VISIBLE, babies);
    }

    public long getRepeatedMommyDaddyTime(String key) {
        // The caller's string is appended to the prefix as it is, so the same key string must be
        // used to read and to write.
        return sp.getLong(KEY_REPEATED_MOMMY_DADDY_TIME + key, 0L);
    }

    public void setRepeatedMommyDaddyTime(long time, String key) {
        sp.edit().putLong(KEY_REPEATED_MOMMY_DADDY_TIME + key, time).apply();
    }

    /** Marks once per install that the default view range of activities exists. */
    public void createActivityViewRangeIfNeed() {
        // Writes only when the flag is absent or false, so later calls do nothing; clearCache
        // removes the flag, so it is set again after that.
        if (!sp.getBoolean(KEY_ACTIVITY_VIEW_RANGE, false)) {
            sp.edit().putBoolean(KEY_ACTIVITY_VIEW_RANGE, true).apply();
        }
    }

    // ---- stored values ----

    public long getLastUpdateGrowthTimeByBID(long bid) {
        // 0 when no update time is stored for this baby.
        return sp.getLong(KEY_LAST_UPDATE_GROWTH_TIME + bid, 0L);
    }

    public void updateLastUpdateGrowthTime(long bid, long time) {
        sp.edit().putLong(KEY_LAST_UPDATE_GROWTH_TIME + bid, time).apply();
    }

    public void updateGrowthTimeByBID(long bid, long time) {
        sp.edit().putLong(KEY_GROWTH_TIME + bid, time).apply();
    }

    public void removeActVisibleByBID(long bid) {
        // Removes one baby's list, where the list overload removes many.
        sp.edit().remove(KEY_ACT_VISIBLE + bid).apply();
    }

    public boolean needBabyDynamicNeedRefresh(long bid) {
        // false when never set for this baby.
        return sp.getBoolean(KEY_BABY_DYNAMIC_REFRESH + bid, false);
    }

    public void setBabyDynamicNeedRefresh(long bid, boolean need) {
        sp.edit().putBoolean(KEY_BABY_DYNAMIC_REFRESH + bid, need).apply();
    }

    public boolean needClassDynamicNeedRefresh(long cid) {
        // Keyed by the id passed in; false when never set.
        return sp.getBoolean(KEY_CLASS_DYNAMIC_REFRESH + cid, false);
    }

    public void setClassDynamicNeedRefresh(long cid, boolean need) {
        sp.edit().putBoolean(KEY_CLASS_DYNAMIC_REFRESH + cid, need).apply();
    }

    public long getBabyUpdateCloudTime() {
        // 0 when absent, as after updateCacheAfterLangChange removes it.
        return sp.getLong(KEY_BABY_UPDATE_CLOUD_TIME, 0L);
    }

    public long getBabyUpdateLocalTime() {
        return sp.getLong(KEY_BABY_UPDATE_LOCAL_TIME, 0L);
    }

    public void setBabyUpdateLocalTime(long value) {
        sp.edit().putLong(KEY_BABY_UPDATE_LOCAL_TIME, value).apply();
    }

    public int getCcdVersion() {
        return sp.getInt(KEY_CCD_VERSION, 0);
    }

    public void setCcdVersion(int value) {
        sp.edit().putInt(KEY_CCD_VERSION, value).apply();
    }

    /** The distribution channel of the installed package. */
    public int getChannel() {
        // Read from the installed package on each call, not from the store.
        return DWDeviceInfoUtils.getChannel(context);
    }

    public int getComeCacheTime() {
        // This and the other int getters return 0 when their key is absent.
        return sp.getInt(KEY_COME_CACHE_TIME, 0);
    }

    public void setComeCacheTime(int value) {
        sp.edit().putInt(KEY_COME_CACHE_TIME, value).apply();
    }

    public int getComeTimes() {
        return sp.getInt(KEY_COME_TIMES, 0);
    }

    public void setComeTimes(int value) {
        sp.edit().putInt(KEY_COME_TIMES, value).apply();
    }

    public long getEventCloudTime() {
        // 0 when absent, as after updateCacheAfterLangChange removes it.
        return sp.getLong(KEY_EVENT_CLOUD_TIME, 0L);
    }

    public long getEventFlagCloudTime() {
        return sp.getLong(KEY_EVENT_FLAG_CLOUD_TIME, 0L);
    }

    public long getEventLocalTime() {
        return sp.getLong(KEY_EVENT_LOCAL_TIME, 0L);
    }

    public void setEventLocalTime(long value) {
        sp.edit().putLong(KEY_EVENT_LOCAL_TIME, value).apply();
    }

    public void setEventFlagLocalTime(long value) {
        sp.edit().putLong(KEY_EVENT_FLAG_LOCAL_TIME, value).apply();
    }

    public String getFeedbackContact() {
        // null when nothing is stored.
        return sp.getString(KEY_FEEDBACK_CONTACT, null);
    }

    public void setFeedbackContact(String value) {
        // A null value removes the key; the other String setters below follow the same rule.
        if (value == null) {
            sp.edit().remove(KEY_FEEDBACK_CONTACT).apply();
        } else {
            sp.edit().putString(KEY_FEEDBACK_CONTACT, value).apply();
        }
    }

    public String getInvisIds() {
        // null when nothing is stored.
        return sp.getString(KEY_INVIS_IDS, null);
    }

    public void setInvisIds(String value) {
        if (value == null) {
            sp.edit().remove(KEY_INVIS_IDS).apply();
        } else {
            sp.edit().putString(KEY_INVIS_IDS, value).apply();
        }
    }

    public long getLastCheckAvatarTime() {
        return sp.getLong(KEY_LAST_CHECK_AVATAR_TIME, 0L);
    }

    public void setLastCheckAvatarTime(long value) {
        sp.edit().putLong(KEY_LAST_CHECK_AVATAR_TIME, value).apply();
    }

    public long getLastCommentActIdFromDraftBox() {
        // 0 when no draft id is stored; clearCache removes it.
        return sp.getLong(KEY_LAST_COMMENT_ACT_ID, 0L);
    }

    public void saveLastCommentActIdToDraftBox(long value) {
        sp.edit().putLong(KEY_LAST_COMMENT_ACT_ID, value).apply();
    }

    public long getLastViewBeanTime() {
        return sp.getLong(KEY_LAST_VIEW_BEAN_TIME, 0L);
    }

    public void setLastViewBeanTime(long value) {
        sp.edit().putLong(KEY_LAST_VIEW_BEAN_TIME, value).apply();
    }

    public long getLastViewLitClass() {
        // 0 when none; clearCache removes it.
        return sp.getLong(KEY_LAST_VIEW_LIT_CLASS, 0L);
    }

    public void setLastViewLitClass(long value) {
        sp.edit().putLong(KEY_LAST_VIEW_LIT_CLASS, value).apply();
    }

    public int getLoginType() {
        return sp.getInt(KEY_LOGIN_TYPE, 0);
    }

    public void setLoginType(int value) {
        sp.edit().putInt(KEY_LOGIN_TYPE, value).apply();
    }

    public int getMaxPhotoWidth() {
        // Defaults to 1280 when no value has been stored.
        return sp.getInt(KEY_MAX_PHOTO_WIDTH, 1280);
    }

    public long getMsgContentLastViewId() {
        // 0 when none; clearCache removes this and the follow and like view ids.
        return sp.getLong(KEY_MSG_CONTENT_LAST_VIEW_ID, 0L);
    }

    public void setMsgContentLastViewId(long value) {
        sp.edit().putLong(KEY_MSG_CONTENT_LAST_VIEW_ID, value).apply();
    }

    public void setMsgFollowLastViewId(long value) {
        sp.edit().putLong(KEY_MSG_FOLLOW_LAST_VIEW_ID, value).apply();
    }

    public void setMsgLikeLastViewId(long value) {
        sp.edit().putLong(KEY_MSG_LIKE_LAST_VIEW_ID, value).apply();
    }

    public boolean getNeedLrcTip() {
        // Defaults to true, so removeNeedLrcTip brings the value back to true.
        return sp.getBoolean(KEY_NEED_LRC_TIP, true);
    }

    public void removeNeedLrcTip() {
        sp.edit().remove(KEY_NEED_LRC_TIP).apply();
    }

    public long getNotifyEndTime() {
        // 0 when not stored; no unit is applied to these times here.
        return sp.getLong(KEY_NOTIFY_END_TIME, 0L);
    }

    public void setNotifyEndTime(long value) {
        sp.edit().putLong(KEY_NOTIFY_END_TIME, value).apply();
    }

    public long getNotifyStartTime() {
        return sp.getLong(KEY_NOTIFY_START_TIME, 0L);
    }

    public void setNotifyStartTime(long value) {
        sp.edit().putLong(KEY_NOTIFY_START_TIME, value).apply();
    }

    public String getOSReleaseVersion() {
        return sp.getString(KEY_O_S_RELEASE_VERSION, null);
    }

    public void setOSReleaseVersion(String value) {
        if (value == null) {
            sp.edit().remove(KEY_O_S_RELEASE_VERSION).apply();
        } else {
            sp.edit().putString(KEY_O_S_RELEASE_VERSION, value).apply();
        }
    }

    public String getOldAndroidFeedsChannels() {
        // The getOld methods read a value older versions kept here, and each has a remove method
        // that deletes it once moved.
        return sp.getString(KEY_ANDROID_FEEDS_CHANNELS, null);
    }

    public void removeAndroidFeedsChannels() {
        sp.edit().remove(KEY_ANDROID_FEEDS_CHANNELS).apply();
    }

    public String getOldChangeModelTimeJson() {
        // Returned as raw JSON text, not parsed here.
        return sp.getString(KEY_CHANGE_MODEL_TIME, null);
    }

    public void removeChangeModelTime() {
        sp.edit().remove(KEY_CHANGE_MODEL_TIME).apply();
    }

    public long getOldCommunityFlagLocalTime() {
        // 0 when absent, including after removeCommunityFlagLocalTime.
        return sp.getLong(KEY_COMMUNITY_FLAG_LOCAL_TIME, 0L);
    }

    public void removeCommunityFlagLocalTime() {
        sp.edit().remove(KEY_COMMUNITY_FLAG_LOCAL_TIME).apply();
    }

    public int getOldFileBlockSize() {
        // 0 when absent, as for each old int value below.
        return sp.getInt(KEY_FILE_BLOCK_SIZE, 0);
    }

    public void removeFileBlockSize() {
        sp.edit().remove(KEY_FILE_BLOCK_SIZE).apply();
    }

    public String getOldLastUpdatePgntWeightTime() {
        // Stored as a String, unlike most time values in this class.
        return sp.getString(KEY_PGNT_WEIGHT_TIME, null);
    }

    public void removePgntWeightTime() {
        sp.edit().remove(KEY_PGNT_WEIGHT_TIME).apply();
    }

    public long getOldLastViewBaby() {
        // 0 when absent, including after removeLastViewBaby.
        return sp.getLong(KEY_LAST_VIEW_BABY, 0L);
    }

    public void removeLastViewBaby() {
        sp.edit().remove(KEY_LAST_VIEW_BABY).apply();
    }

    public long getOldMaxPhotoSize() {
        // Read as a long; 0 when absent.
        return sp.getLong(KEY_MAX_PHOTO_SIZE, 0L);
    }

    public void removeMaxPhotoSize() {
        sp.edit().remove(KEY_MAX_PHOTO_SIZE).apply();
    }

    public int getOldMaxVideoDuration() {
        return sp.getInt(KEY_MAX_VIDEO_DURATION, 0);
    }

    public void removeMaxVideoDuration() {
        sp.edit().remove(KEY_MAX_VIDEO_DURATION).apply();
    }

    public long getOldShowPgntDatePickShowTime() {
        return sp.getLong(KEY_SHOW_PGNT_DATE_PICK_SHOW_TIME, 0L);
    }

    public void removeShowPgntDatePickShowTime() {
        sp.edit().remove(KEY_SHOW_PGNT_DATE_PICK_SHOW_TIME).apply();
    }

    public int getOldShowPgntDatePickTipCount() {
        return sp.getInt(KEY_SHOW_PGNT_DATE_PICK_TIP_COUNT, 0);
    }

    public void removeShowPgntDatePickTipCount() {
        sp.edit().remove(KEY_SHOW_PGNT_DATE_PICK_TIP_COUNT).apply();
    }

    public String getOldUserRemindConfig() {
        // Raw JSON text, or null.
        return sp.getString(KEY_USER_REMIND_CONFIG, null);
    }

    public void removeUserRemindConfig() {
        sp.edit().remove(KEY_USER_REMIND_CONFIG).apply();
    }

    public int getOldVideoCRF() {
        return sp.getInt(KEY_VIDEO_C_R_F, 0);
    }

    public void removeVideoCRF() {
        sp.edit().remove(KEY_VIDEO_C_R_F).apply();
    }

    public String getRepeatedBabysNeed2Merge() {
        // Kept as one raw string; the not-to-merge list is kept as JSON under its own key.
        return sp.getString(KEY_REPEATED_BABYS_NEED2_MERGE, null);
    }

    public void setRepeatedBabysNeed2Merge(String value) {
        if (value == null) {
            sp.edit().remove(KEY_REPEATED_BABYS_NEED2_MERGE).apply();
        } else {
            sp.edit().putString(KEY_REPEATED_BABYS_NEED2_MERGE, value).apply();
        }
    }

    public long getSaleCloudTime() {
        // 0 when absent, as after updateCacheAfterLangChange removes it.
        return sp.getLong(KEY_SALE_CLOUD_TIME, 0L);
    }

    public long getSaleLocalTime() {
        return sp.getLong(KEY_SALE_LOCAL_TIME, 0L);
    }

    public void setSaleLocalTime(long value) {
        sp.edit().putLong(KEY_SALE_LOCAL_TIME, value).apply();
    }

    public String getSaleSearchCache() {
        // null when no search cache is stored.
        return sp.getString(KEY_SALE_SEARCH_CACHE, null);
    }

    public void removeSaleSearchCache() {
        sp.edit().remove(KEY_SALE_SEARCH_CACHE).apply();
    }

    public long getShowAccountDlg() {
        // A long value, 0 when never set.
        return sp.getLong(KEY_SHOW_ACCOUNT_DLG, 0L);
    }

    public void setShowAccountDlg(long value) {
        sp.edit().putLong(KEY_SHOW_ACCOUNT_DLG, value).apply();
    }

    public int getUnreadNewsCount() {
        return sp.getInt(KEY_UNREAD_NEWS_COUNT, 0);
    }

    public void setUnreadNewsCount(int value) {
        sp.edit().putInt(KEY_UNREAD_NEWS_COUNT, value).apply();
    }

    public boolean getUserConfigSetState() {
        // false when never set.
        return sp.getBoolean(KEY_USER_CONFIG_SET_STATE, false);
    }

    public void setUserConfigSetState(boolean value) {
        sp.edit().putBoolean(KEY_USER_CONFIG_SET_STATE, value).apply();
    }

    public int getVideoDecodeType() {
        return sp.getInt(KEY_VIDEO_DECODE_TYPE, 0);
    }

    public void setVideoDecodeType(int value) {
        sp.edit().putInt(KEY_VIDEO_DECODE_TYPE, value).apply();
    }

    public int getVideoPlayMode() {
        return sp.getInt(KEY_VIDEO_PLAY_MODE, 0);
    }

    public void setVideoPlayMode(int value) {
        sp.edit().putInt(KEY_VIDEO_PLAY_MODE, value).apply();
    }

    public long getVacc0DaysPrompt() {
        return sp.getLong(KEY_VACC0_DAYS_PROMPT, 0L);
    }

    public void setVacc0DaysPrompt(long value) {
        sp.edit().putLong(KEY_VACC0_DAYS_PROMPT, value).apply();
    }

    public boolean hasAdjustLargeFont() {
        return sp.getBoolean(KEY_HAS_ADJUST_LARGE_FONT, false);
    }

    public void setHasAdjustLargeFont(boolean value) {
        sp.edit().putBoolean(KEY_HAS_ADJUST_LARGE_FONT, value).apply();
    }

    public boolean isActShowDays() {
        // Defaults to true when never set.
        return sp.getBoolean(KEY_ACT_SHOW_DAYS, true);
    }

    public void setIsActShowDays(boolean value) {
        sp.edit().putBoolean(KEY_ACT_SHOW_DAYS, value).apply();
    }

    public boolean isActivityChanged() {
        // false when never set; it is written through setActiChanged.
        return sp.getBoolean(KEY_ACTIVITY_CHANGED, false);
    }

    public void setActiChanged(boolean value) {
        sp.edit().putBoolean(KEY_ACTIVITY_CHANGED, value).apply();
    }

    public boolean isConfigPhoneBindShow() {
        return sp.getBoolean(KEY_CONFIG_PHONE_BIND_SHOW, false);
    }

    public void setConfigPhoneBindShow(boolean value) {
        sp.edit().putBoolean(KEY_CONFIG_PHONE_BIND_SHOW, value).apply();
    }

    public boolean isHandsetMode() {
        return sp.getBoolean(KEY_HANDSET_MODE, false);
    }

    public void setIsHandsetMode(boolean value) {
        sp.edit().putBoolean(KEY_HANDSET_MODE, value).apply();
    }

    public boolean isLargeFont() {
        return sp.getBoolean(KEY_LARGE_FONT, false);
    }

    public boolean isLikeBarClicked() {
        return sp.getBoolean(KEY_LIKE_BAR_CLICKED, false);
    }

    public void setIsLikeBarClicked(boolean value) {
        sp.edit().putBoolean(KEY_LIKE_BAR_CLICKED, value).apply();
    }

    public boolean isLocalTimeCorrect() {
        // Defaults to true until setLocalTimeCorrect stores false.
        return sp.getBoolean(KEY_LOCAL_TIME_CORRECT, true);
    }

    public void setLocalTimeCorrect(boolean value) {
        sp.edit().putBoolean(KEY_LOCAL_TIME_CORRECT, value).apply();
    }

    public boolean isNeedOffLinePrompt() {
        // Defaults to true when never set.
        return sp.getBoolean(KEY_NEED_OFF_LINE_PROMPT, true);
    }

    public void setNeedOffLinePrompt(boolean value) {
        sp.edit().putBoolean(KEY_NEED_OFF_LINE_PROMPT, value).apply();
    }

    public boolean isNeedShowAdjustTime() {
        return sp.getBoolean(KEY_NEED_SHOW_ADJUST_TIME, false);
    }

    public void setNeedShowAdjustTime(boolean value) {
        sp.edit().putBoolean(KEY_NEED_SHOW_ADJUST_TIME, value).apply();
    }

    public boolean isNeedShowInviteOverlay() {
        return sp.getBoolean(KEY_NEED_SHOW_INVITE_OVERLAY, false);
    }

    public void setNeedShowInviteOverlay(boolean value) {
        sp.edit().putBoolean(KEY_NEED_SHOW_INVITE_OVERLAY, value).apply();
    }

    public boolean isNofiMsgOn() {
        // The message, audio and vibrate switches default to on, and do-not-disturb defaults to
        // off.
        return sp.getBoolean(KEY_NOFI_MSG_ON, true);
    }

    public void setNofiMsgOn(boolean value) {
        sp.edit().putBoolean(KEY_NOFI_MSG_ON, value).apply();
    }

    public boolean isNotifyAudioOn() {
        return sp.getBoolean(KEY_NOTIFY_AUDIO_ON, true);
    }

    public void setNotifyAudioOn(boolean value) {
        sp.edit().putBoolean(KEY_NOTIFY_AUDIO_ON, value).apply();
    }

    public boolean isNotifyNoDisturbOn() {
        return sp.getBoolean(KEY_NOTIFY_NO_DISTURB_ON, false);
    }

    public void setNotifyNoDisturbOn(boolean value) {
        sp.edit().putBoolean(KEY_NOTIFY_NO_DISTURB_ON, value).apply();
    }

    public boolean isNotifyVibrateOn() {
        return sp.getBoolean(KEY_NOTIFY_VIBRATE_ON, true);
    }

    public void setNotifyVibrateOn(boolean value) {
        sp.edit().putBoolean(KEY_NOTIFY_VIBRATE_ON, value).apply();
    }

    public boolean isPromptInVideoError() {
        // Defaults to true when never set.
        return sp.getBoolean(KEY_PROMPT_IN_VIDEO_ERROR, true);
    }

    public void setPromptInVideoError(boolean value) {
        sp.edit().putBoolean(KEY_PROMPT_IN_VIDEO_ERROR, value).apply();
    }

    public boolean isRelativeListEntered() {
        return sp.getBoolean(KEY_RELATIVE_LIST_ENTERED, false);
    }

    public void setRelativeListEntered(boolean value) {
        sp.edit().putBoolean(KEY_RELATIVE_LIST_ENTERED, value).apply();
    }

    public boolean isTimelineRecommendOn() {
        // Defaults to true; this class has a getter only.
        return sp.getBoolean(KEY_TIMELINE_RECOMMEND_ON, true);
    }

    public boolean isUploadInWifi() {
        return sp.getBoolean(KEY_UPLOAD_IN_WIFI, false);
    }

    public void setIsUploadInWifi(boolean value) {
        sp.edit().putBoolean(KEY_UPLOAD_IN_WIFI, value).apply();
    }

    public boolean isVideoSavingPlay() {
        return sp.getBoolean(KEY_VIDEO_SAVING_PLAY, false);
    }

    public void setVideoSavingPlay(boolean value) {
        sp.edit().putBoolean(KEY_VIDEO_SAVING_PLAY, value).apply();
    }

    public boolean needMallCustomPrompt() {
        // Defaults to true, so removeNeedMallCustomPrompt brings the value back to true.
        return sp.getBoolean(KEY_NEED_MALL_CUSTOM_PROMPT, true);
    }

    public void removeNeedMallCustomPrompt() {
        sp.edit().remove(KEY_NEED_MALL_CUSTOM_PROMPT).apply();
    }

    public boolean getLaunched() {
        // false on a fresh store or after clearCache(true).
        return sp.getBoolean(KEY_LAUNCHED, false);
    }

    public void setLaunched(boolean value) {
        sp.edit().putBoolean(KEY_LAUNCHED, value).apply();
    }

    public void setQQInviteTemp(String value) {
        // The three invite texts share one rule: null removes the key, any other value is stored.
        if (value == null) {
            sp.edit().remove(KEY_Q_Q_INVITE_TEMP).apply();
        } else {
            sp.edit().putString(KEY_Q_Q_INVITE_TEMP, value).apply();
        }
    }

    public String getSmsInviteTemp() {
        return sp.getString(KEY_SMS_INVITE_TEMP, null);
    }

    public void setSmsInviteTemp(String value) {
        if (value == null) {
            sp.edit().remove(KEY_SMS_INVITE_TEMP).apply();
        } else {
            sp.edit().putString(KEY_SMS_INVITE_TEMP, value).apply();
        }
    }

    public void setWchatInviteTemp(String value) {
        if (value == null) {
            sp.edit().remove(KEY_WCHAT_INVITE_TEMP).apply();
        } else {
            sp.edit().putString(KEY_WCHAT_INVITE_TEMP, value).apply();
        }
    }

    public long getUpdateVersionTime() {
        // 0 when never set.
        return sp.getLong(KEY_UPDATE_VERSION_TIME, 0L);
    }

    public void setUpdateVersionTime(long value) {
        sp.edit().putLong(KEY_UPDATE_VERSION_TIME, value).apply();
    }

    public long getLastQuitTime() {
        // 0 when never set.
        return sp.getLong(KEY_LAST_QUIT_TIME, 0L);
    }

    public void setLastQuitTime(long value) {
        sp.edit().putLong(KEY_LAST_QUIT_TIME, value).apply();
    }

    public String getModuleFlag() {
        // Raw string, or null when absent.
        return sp.getString(KEY_MODULE_FLAG, null);
    }

    public String getModuleSwitch() {
        return sp.getString(KEY_MODULE_SWITCH, null);
    }

    public long getUserConfigTime() {
        return sp.getLong(KEY_USER_CONFIG_TIME, 0L);
    }

    public void setUserConfigGetTime(long value) {
        // Stored under the same key that getUserConfigTime reads.
        sp.edit().putLong(KEY_USER_CONFIG_TIME, value).apply();
    }

    public void setMsgGroupUpdateTime(long value) {
        sp.edit().putLong(KEY_MSG_GROUP_UPDATE_TIME, value).apply();
    }

    public ArrayList<AlarmItem> getAlarmItems() {
        // Parsed from JSON on each call; null when absent or unreadable.
        return readJson(KEY_ALARM_ITEMS, new TypeToken<ArrayList<AlarmItem>>() {
        }.getType());
    }

    public void clearAlarmItems() {
        sp.edit().remove(KEY_ALARM_ITEMS).apply();
    }

    public InterActionMsgBaseActivity.FollowLikeItem getMsgFollowLikeItem() {
        // Stored as Gson JSON of the nested type; clearCache removes it.
        return readJson(KEY_MSG_FOLLOW_LIKE_ITEM, new TypeToken<InterActionMsgBaseActivity.FollowLikeItem>() {
        }.getType());
    }

    public void setMsgFollowLikeItem(InterActionMsgBaseActivity.FollowLikeItem value) {
        writeJson(KEY_MSG_FOLLOW_LIKE_ITEM, value);
    }

    public ArrayList<RelationshipCode> getOldRelationshipList() {
        // Read for the move out of this store; setRelationshipList with null removes the key.
        return readJson(KEY_RELATIONSHIP_LIST, new TypeToken<ArrayList<RelationshipCode>>() {
        }.getType());
    }

    public void setRelationshipList(ArrayList<RelationshipCode> value) {
        writeJson(KEY_RELATIONSHIP_LIST, value);
    }

    public List<ClientVideoBitrateData> getOldVideoBitrateList() {
        // Parsed from JSON; null when absent or unreadable.
        return readJson(KEY_VIDEO_BITRATE_LIST, new TypeToken<List<ClientVideoBitrateData>>() {
        }.getType());
    }

    public void removeVideoBitrateList() {
        sp.edit().remove(KEY_VIDEO_BITRATE_LIST).apply();
    }

    public QQAccount getQQAccount() {
        // Account and auth objects of the three social services are kept as JSON, and
        // clearCache(false) removes all six.
        return readJson(KEY_Q_Q_ACCOUNT, new TypeToken<QQAccount>() {
        }.getType());
    }

    public void setQQAccount(QQAccount value) {
        writeJson(KEY_Q_Q_ACCOUNT, value);
    }

    public QQAuthInfo getQQAuthInfo() {
        // null when absent or unreadable; writing null removes it.
        return readJson(KEY_Q_Q_AUTH_INFO, new TypeToken<QQAuthInfo>() {
        }.getType());
    }

    public void setQQAuthInfo(QQAuthInfo value) {
        writeJson(KEY_Q_Q_AUTH_INFO, value);
    }

    public SinaAccount getSinaAccount() {
        return readJson(KEY_SINA_ACCOUNT, new TypeToken<SinaAccount>() {
        }.getType());
    }

    public void setSinaAccount(SinaAccount value) {
        writeJson(KEY_SINA_ACCOUNT, value);
    }

    public SinaAuthInfo getSinaAuthInfo() {
        return readJson(KEY_SINA_AUTH_INFO, new TypeToken<SinaAuthInfo>() {
        }.getType());
    }

    public void setSinaAuthInfo(SinaAuthInfo value) {
        writeJson(KEY_SINA_AUTH_INFO, value);
    }

    public WeiXinAccount getWechatAccount() {
        return readJson(KEY_WECHAT_ACCOUNT, new TypeToken<WeiXinAccount>() {
        }.getType());
    }

    public void setWechatAccount(WeiXinAccount value) {
        writeJson(KEY_WECHAT_ACCOUNT, value);
    }

    public WeiXinAuthInfo getWeiXinAuthInfo() {
        return readJson(KEY_WEI_XIN_AUTH_INFO, new TypeToken<WeiXinAuthInfo>() {
        }.getType());
    }

    public void setWeiXinAuthInfo(WeiXinAuthInfo value) {
        writeJson(KEY_WEI_XIN_AUTH_INFO, value);
    }

    public List<String> getRepeatedBabysNot2Merge() {
        // A JSON list of strings; null when absent, and writing null removes it.
        return readJson(KEY_REPEATED_BABYS_NOT2_MERGE, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setRepeatedBabysNot2Merge(List<String> value) {
        writeJson(KEY_REPEATED_BABYS_NOT2_MERGE, value);
    }

    public SNSUserDetail getSNSUserInfo() {
        // null when absent or unreadable; writing null removes it.
        return readJson(KEY_S_N_S_USER_INFO, new TypeToken<SNSUserDetail>() {
        }.getType());
    }

    public void setSNSUserInfo(SNSUserDetail value) {
        writeJson(KEY_S_N_S_USER_INFO, value);
    }

    public UpdateVersionItem getUpdateVersionItem() {
        // null when absent; updateCacheAfterLangChange also removes this key.
        return readJson(KEY_UPDATE_VERSION_ITEM, new TypeToken<UpdateVersionItem>() {
        }.getType());
    }

    public void setUpdateVersionItem(UpdateVersionItem value) {
        writeJson(KEY_UPDATE_VERSION_ITEM, value);
    }

    public void removeUpdateVersionItem() {
        sp.edit().remove(KEY_UPDATE_VERSION_ITEM).apply();
    }

    public ArrayList<FarmData> getOldFarmDataList() {
        // Read for the move out of this store; null when absent or unreadable.
        return readJson(KEY_FARM_DATA_LIST, new TypeToken<ArrayList<FarmData>>() {
        }.getType());
    }

    public void setFarmDataList(ArrayList<FarmData> value) {
        writeJson(KEY_FARM_DATA_LIST, value);
    }

    public void clearFarmDb() {
        // Removes only the stored JSON list under this key.
        sp.edit().remove(KEY_FARM_DATA_LIST).apply();
    }

    public ArrayList<FileType> getFileTypeList() {
        // The list that getFileTypeByExt searches before asking FarmMgr; null when absent.
        return readJson(KEY_FILE_TYPE_LIST, new TypeToken<ArrayList<FileType>>() {
        }.getType());
    }

    public void removeVaccineList() {
        // Only removal is done here; nothing in this class reads or writes this key.
        sp.edit().remove(KEY_VACCINE_LIST).apply();
    }
}
