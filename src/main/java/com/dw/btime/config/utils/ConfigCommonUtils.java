/*
 * Shared static helpers for the config module, built on DWCommonUtils. It holds a large set of
 * intent-extra keys, request and result codes, and broadcast action strings. Its routines format
 * relative times in Chinese or English and map numeric error codes to toast messages. Others build
 * a user's location and age text, detect a text file's charset, and queue downloads through the
 * system DownloadManager. Three week-name arrays and a date-format string are read from resources
 * on first use and kept in static fields; clear() drops only the arrays. The toast helpers use the
 * inherited mHandler and mCustomThemeToast, so a new center toast cancels the one before it.
 */
package com.dw.btime.config.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.R;
import com.dw.btime.config.utils.provinces.ProvinceUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.LaunchSp;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.TimeUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

public class ConfigCommonUtils extends DWCommonUtils {
    /**
     * Request and result codes for activity round trips. Each is compared by value, so two codes
     * handled on the same screen must not share a value.
     */
    public static final int RESULT_VIDEO = 0xeeaa;
    public static final int VIDEO_CLIP = 0xcc;
    public static final int SELECT_VIDEO_FROM_CLOUD_ALBUM = 0xd0;
    public static final int SELECT_MEDIA_FROM_CAPTURE = 0xd4;
    public static final int SELECT_FILES_TO_STICKER_EDITOR = 0xd5;
    public static final int RESULT_FINISH = 0xabc;
    public static final int RESULT_LOCAL_FILE_OK = -1000;
    public static final int EDIT_PHOTO_FROM_BCAMERA = 0xd2;

    public static final int RESULT_STICKER_OK = 0xff;
    /**
     * Plural categories returned by the checkPlurals overloads: PLURALS_ONE only for a count of
     * exactly 1, and PLURALS_OTHER for everything else, including 0.
     */
    public static final int PLURALS_OTHER = 0;
    public static final int PLURALS_ONE = 1;
    /**
     * Intent-extra keys and broadcast actions. The string value, not the constant name, is what
     * sender and receiver must agree on.
     */
    public static final String IM_CONNECTED_ACTION = "im_connected_action";
    public static final String EXTRA_HIDE_BAR = "extra_hide_bar";
    public static final String EXTRA_FROM_NOTIFICATION = "fromnotification";
    public static final String EXTRA_FROM_WORKS_UPLOAD_LIST = "from_works_upload_list";

    public static final String EXTRA_SUCCESS = "success";
    /**
     * The stored key string is "md5", so an extra read with this constant must have been written
     * under the same string.
     */
    public static final String EXTRA_CONTENT = "md5";
    public static final String EXTRA_GSON_LIST = "gson_list";
    public static final String EXTRA_MULTI_SELECT = "multi_sel";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_DATA_UPDATED = "data_updated";
    public static final String EXTRA_RIGHT = "right";
    public static final String EXTRA_NEED_UPDATE_AFTER_STATUS_CHANGED = "need_update_after_status_changed";
    public static final String EXTRA_PULL_REFRESH = "pull_refresh";
    public static final String EXTRA_FORCE_REFRESH = "extra_force_refresh";
    public static final String EXTRA_FROM_DETAIL = "from_treasury_comment_detail";
    public static final String EXTRA_FROM_COMMUNITY = "from_community";

    public static final String EXTRA_FROM_PREGNANT = "from_pregnant";

    public static final String EXTRA_FROM_ACTIVITY_SHARE = "from_activity_share";
    public static final String EXTRA_ACTIVITY_TIME = "activity_time";


    public static final String EXTRA_IS_FROM_QBB6URL = "is_from_qbb6url";

    public static final String EXTRA_IS_FROM_LITNEWS = "is_from_litnews";

    public static final String EXTRA_MIN_PHOTOS = "min_photos";
    public static final String EXTRA_IMAGES_FROM_WEBVIEW = "images_from_webView";
    public static final String EXTRA_IM_FROM_SHARE_NEED_REFRESH = "im_from_share_need_refresh";
    public static final String EXTRA_IM_SHARE_SUCCESS = "im_share_success";

    public static final String EXTRA_IS_FROM_MALL = "is_from_mall";
    public static final String EXTRA_COURSE_OUT_CODE = "course_out_code";


    //发表记录来自哪个界面
    public static final String RECORD_FROM = "source_from";


    public static final String EXTRA_FROM_FORCE_BIRTH = "is_from_force_birth";

    public static final String EXTRA_QUALITY_CHOOICE_SHOW = "quality_chooice_show";
    public static final String EXTRA_SELECTED_QUALITY_TYPE = "selected_quality_type";

    public static final String EXTRA_CAN_CHANGE_TYPE = "can_change_type";

    public static final String EXTRA_TO_VIDEO_EDITOR = "to_video_editor";
    public static final String EXTRA_TO_STICKER_EDITOR = "to_sticker_editor";
    public static final String EXTRA_NEED_RESULT = "extra_need_result";
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_VIDEO_THUMB_POS = "video_thumb_pos";
    public static final String EXTRA_PUSH_CHANNEL = "push_channel";
    public static final String EXTRA_PUSH_LOGTRACKINFO = "push_logtrackinfo";

    public static final String EXTRA_NEED_CANCEL_PROMPT = "extra_need_cancel_prompt";
    public static final String EXTRA_WEB_INFO = "web_info";
    public static final String EXTRA_NOTIFICATION_QBB6URL = "notification_qbb6url";
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_MEDIA_PICKER = "media_picker";
    public static final String ACTION_USER_REMIND_CHANGE = "action_user_remind_change";
    /**
     * CHAPTER_ID and EXTRA_CHAPTER_ID differ only in letter case ("chapter_Id" against
     * "chapter_id"). Bundle keys are case-sensitive, so they name two separate extras; COURSE_ID
     * and EXTRA_COURSE_ID differ in the same way.
     */
    public static final String CHAPTER_ID = "chapter_Id";
    public static final String EXTRA_CHAPTER_ID = "chapter_id";
    public static final String COURSE_ID = "course_Id";
    public static final String CHAPTER_SHOW_LOADING = "chapter_show_loading";
    public static final String CHAPTER_HIDE_LOADING = "chapter_hide_loading";
    public static final String MESSAGE_PAY_RESULT = "messagePayResult";
    public static final String EXTRA_PAY_RESULT = "key_pay_result";


    public static final String EXTRA_FROM_ADSCREEN = "from_adScreen";


    public static final String EXTRA_FROM_NEWS = "from_news";

    public static final String EXTRA_JUMP_MAIN_TAB_QBB = "jump_main_tab_qbb";
    public static final String EXTRA_FROM_URL = "from_url";


    public static final String EXTRA_SHARE_URL = "share_url";

    public static final String EXTRA_LAUNCH_CAMERA = "launch_camera";


    public static final String EXTRA_IS_SKIP = "is_skip";


    public static final String EXTRA_QR_CODE = "extra_qrcode";

    public static final String EXTRA_LIT_CLASS_ID = "lit_class_id";


    public static final String EXTRA_COURSE_ID = "course_id";

    public static final String EXTRA_TV_CODE = "tv_code";

    public static final String EXTRA_IS_MODULE_SKIP = "is_module_skip";
    public static final String EXTRA_IS_NEW_BABY = "is_new_baby";

    public static final String EXTRA_NEED_CHECK_MAX = "need_check_max";
    public static final String EXTRA_MSG_GROUP_ID = "msg_group_id";
    public static final String EXTRA_MSG_GROUP_TYPE = "msg_group_type";
    public static final String EXTRA_FROM_IM = "from_im";
    public static final String EXTRA_FROM_PARENT = "from_parent";

    public static final String EXTRA_FROM_TIMELINE_OR_CLOUDALBUM = "extra_from_timeline_or_cloudalbum";
    public static final String EXTRA_FROM_CREATE_BABY = "from_create_baby";
    public static final String EXTRA_INNER_TITLE = "inner_title";

    public static final String EXTRA_PPT_ACTIVITY_TEXT = "ppt_activity_text";
    public static final String EXTRA_AUTO_IMPORT = "auto_import";

    public static final String EXTRA_FROM_EVENT = "from_event";

    public static final String EXTRA_SINGLE_PREVIEW = "extra_single_preview";

    public static final String EXTRA_PARENT_RANDOM = "random";

    public static final String EXTRA_FROM_TIME_LINE = "from_timeline";
    /**
     * EXTRA_TID and EXTRA_TAG_ID both hold "tid", so a value put under one is read back under the
     * other.
     */
    public static final String EXTRA_TID = "tid";

    public static final String EXTRA_DELETED_ACTI_IDS = "deleted_actIds";
    public static final String EXTRA_UPDATED_ACTI_IDS = "updated_actIds";

    public static final String EXTRA_LOCAL_FILE = "local_file";

    public static final String EXTRA_IS_LOAD_MORE = "is_load_more";

    public static final String EXTRA_CLEAR_COUNT = "clear_count";

    public static final String EXTRA_LOOP_PLAYBACK = "loop_playback";
    public static final String EXTRA_IS_CAN_SAVE = "can_save";
    public static final String EXTRA_MAIN_TAB_INDEX = "main_tab_index";

    public static final String EXTRA_REMOVED_FILE = "removed_file";
    public static final String EXTRA_TO_OWN_AFTER_ADD_POST = "to_own_after_add_post";
    public static final String EXTRA_LIFE_TYPE = "life_tab_type";
    public static final String EXTRA_LIFE_CID = "life_category_id";
    public static final String EXTRA_LEVEL = "level";
    public static final String EXTRA_FILE_FIT_TYPE = "fit_type";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_YUER_TYPE = "yuer_type";
    public static final String EXTRA_POSITION = "position";
    public static final String STICKER_DOWNLOAD_FINISH = "sticker_download_finish";
    public static final String EXTRA_STYLE = "style";
    public static final String EXTRA_RADIO = "radio";
    public static final String EXTRA_IS_CAPTURE = "is_capture";
    public static final String EXTRA_IS_PREVIEW = "extra_is_preview";
    public static final String EXTRA_BABYINFO_EDIT_TYPE = "babyinfo_edit_type";
    public static final String EXTRA_BABY_FILTER_RIGHT = "extra_baby_filter_right";
    public static final String EXTRA_CHAPTER_RIGHT_PLAY = "chapter_right_play";

    public static final String EXTRA_MAX_PHOTOS = "max_photos";
    public static final String EXTRA_ACTI_ID = "actId";

    public static final String EXTRA_LIFE_FORCE_JUMP = "life_tab_force_jump";
    public static final String EXTRA_HAS_SINGLE_EDIT = "has_single_edit";
    public static final String EXTRA_TREASURY_SRC = "src";
    public static final String EXTRA_TREASURY_DNINFO = "dnInfo";
    public static final String EXTRA_TREASURY_CONTENT_TYPE = "treasury_content_type";
    public static final String EXTRA_TREASURY_ITEM_ID = "treasury_item_id";
    public static final String EXTRA_TREASURY_ITEM_TITLE = "treasury_item_title";
    public static final String EXTRA_TREASURY_ITEM_PICTURE = "treasury_item_picture";
    public static final String EXTRA_TREASURY_ITEM_DES = "treasury_item_des";
    public static final String EXTRA_TREASURY_ITEM_SHARE_URL = "treasury_item_share_url";
    public static final String EXTRA_TREASURY_ITEM_LIKED = "treasury_item_liked";
    public static final String EXTRA_TREASURY_ITEM_SECRET = "treasury_item_secret";
    public static final String EXTRA_TREASURY_ITEM_COMMENT_NUM = "treasury_item_comment_num";
    public static final String EXTRA_TREASURY_SEARCH_KEY = "treasury_search_key";

    public static final String EXTRA_PGNT_FROM_CARE = "pgnt_from_care";

    public static final String EXTRA_PGNT_SHOW_COVER = "pgnt_show_cover";
    public static final String EXTRA_PGNT_FROM_TIMELINE = "pgnt_from_timeline";
    public static final String EXTRA_CAN_INVITE = "add_baby_can_invite";


    public static final String EXTRA_FILE_DATE = "filedate";

    public static final String EXTRA_IS_EXCLUSION = "is_exclusion";

    public static final String EXTRA_FILE_NAME = "file_name";

    public static final String EXTRA_IS_INVITE_MOM = "is_invite_mom";
    public static final String EXTRA_IS_INVITE_DAD = "is_invite_dad";


    /**
     * 配置KEY 圈子发帖time
     */
    public static final String KEY_COMMUNITY_SHOWTIME = "community_post_showtime";

    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_VIDEO_4G_PROMPT = "show_video_4g_prompt";
    public static final String EXTRA_UPLOAD_FLAG = "upload_flag";
    public static final String EXTRA_UPLOAD_FROM_CAMERA = "extra_upload_from_camera";
    public static final String EXTRA_VIEW_LOCAL_FILE = "view_local_file";
    public static final String EXTRA_VIEW_ORI_VIDEO = "view_ori_video";
    public static final String EXTRA_VIEW_VIDEO_ONLY = "view_video_only";
    public static final String EXTRA_EDIT_PERSON_INFO_TYPE = "edit_person_info_type";
    /**
     * 返回最后一次编辑的个人信息
     */
    public static final String EXTRA_LAST_EDIT_PERSON_INFO = "last_edit_person_info";
    /**
     * 编辑名字和签名
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_SIGN = 1;

    public static final int REQUEST_CODE_ADD_BABY = 25;

    public static final int REQUEST_CODE_TO_BABY_INFO_EDIT = 0x40;


    public static final int REQUEST_CODE_TO_CHANGE_MODEL = 0xe0;
    /**
     * 专家所有视频为201
     */
    public static final long EXPERT_BRAND = 201;
    public static final String EXTRA_ALLOW_DELETE = "allow_delete";

    public static final int MAX_VIDEO_NUM = 9;
    public static final String EXTRA_ASSOCIATION_URL = "association_url";
    public static final String EXTRA_FROM_EDIT = "from_edit";

    public static final int REQUEST_CODE_TO_TREASURY_WEB = 0x4c;
    public static final int REQUEST_CODE_TO_COMMUNITY_SHARE_RESULT = 0xc8;
    public static final int REQUEST_CODE_TO_IM_SHARE_RESULT = 0xa5;
    public static final String EXTRA_CATEGORY_ID = "category_id";


    public static final int REQUEST_CODE_TO_PGNT_INFO = 0x81;
    public static final String EXTRA_PGNT_WEIGHT_DELETE = "pgnt_weight_delete";
    public static final String EXTRA_PGNT_WEIGHT_ADD = "pgnt_weight_add";
    public static final String EXTRA_PGNT_WEIGHT_UPDATE = "pgnt_weight_update";
    public static final String EXTRA_PGNT_WEIGHT_CHECK_TO_ADD = "pgnt_weight_check_to_add";
    public static final String EXTRA_PGNT_WEIGHT_DATA = "pgnt_weight_data_body";


    public static final int REQUEST_CODE_TO_VIDEO_PLAY = 0x87;
    public static final String EXTRA_EDIT_SHOW = "edit_show";

    public static final int REQUEST_CODE_TO_FILE_CHOOSE = 0x8d;


    /**
     * Request code that showFixNameErrorDlg uses when it opens the person-info editor, so the
     * calling activity's onActivityResult can tell that return apart from others.
     */
    public static final int REQUEST_CODE_TO_NAME_FIXED = 0x95;
    public static final String EXTRA_COMMUNITY_FIX_ACTION = "from_community_fix_action";
    public static final String EXTRA_COMMUNITY_FIX_NAME = "from_community_fix_name";
    public static final String EXTRA_COMMUNITY_FROM_PGNT = "community_from_pgnt";
    public static final String EXTRA_COMMUNITY_FROM_COMMENT = "community_from_comment";
    public static final String EXTRA_COMMUNITY_CATE_ID = "community_category_id";


    public static final String EXTRA_IS_EDITED = "is_edited";

    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_ROUTER = "extra_router";
    public static final String EXTRA_TAG_ID = "tid";
    public static final String EXTRA_ACTION_TYPE = "action_type";

    public static final String EXTRA_COMMUNITY_REPLY_TIP = "community_reply_tip";

    public static final String EXTRA_COMMUNITY_REPLY_ID = "community_reply_id";

    public static final String EXTRA_SELECTED_FILE = "selected_file";

    public static final String EXTRA_SHOW_REMIND_DIALOG = "extra_show_remind_dialog";

    public static final String EXTRA_COUNT = "count";

    public static final String EXTRA_BORN_FLAG = "born_flag";


    public static final int ROUTER_TO_EVENT_BBSTORY = 1;
    public static final int ROUTER_TO_EVENT_BBBOOK = 2;
    public static final int ROUTER_TO_POSTTAG_BBSTORY = 3;//去标签列表
    public static final String EXTRA_NEED_THUMB_BAR = "need_thumb_bar";


    public static final int KEYBOARD_HEIGHT = 100;

    public static final int MAX_PHOTOS_PER_ACTIVITY = 20;

    public static final String EXTRA_SELECT_LOCATION = "select_location";

    /**
     * Right levels 0 to 3, kept as plain ints and compared by value.
     */
    public static final int RIGHT_ALL_OR_OLDER = 0;
    public static final int RIGHT_HAS_RELATIONSHIP = 1;
    public static final int RIGHT_ALL_OR_WRITE = 2;

    public static final int RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP = 3;

    public static final String EXTRA_SELECT_MODE = "select_mode";

    public static final String EXTRA_CHOOSE_AVATAR_OR_COVER = "choose_avatar_or_cover";

    public static final String UPDATE_ORDER = "UPDATE_ORDER";


    public static final String EXTRA_FORCE_HIDE_SELECT = "force_hide_select_overlay";

    public static final String EXTRA_NEED_ALPHA_OUT = "need_alpha_out";

    /**
     * Week-name arrays read from resources on the first call of toLocalWeek, toLocalWeekTask and
     * taskSelectWeek, then reused. clear() sets them back to null so the next call reads the
     * resources again.
     */
    private static String[] weekNames;
    private static String[] taskWeekNames;
    private static String[] taskSelectWeekNames;

    /**
     * Cached result of getDataFormat. clear() does not reset it, so it is read from resources once
     * for as long as the class stays loaded.
     */
    private static String dataFormat;

    /**
     * Drops the three cached week-name arrays so the next lookup reloads them from the current
     * resources; dataFormat is left as it is.
     */
    public static void clear() {
        weekNames = null;
        taskWeekNames = null;
        taskSelectWeekNames = null;
    }

    /**
     * Formats how long ago date was, in English. Under a minute gives the localized "now" string;
     * after that come minutes, hours, "yesterday", whole days up to seven, and an absolute date
     * beyond that. A null date gives an empty string, and if anything throws, the text built so
     * far (empty) is returned.
     */
    public static CharSequence getEnglishTimeSpan(Context context, Date date) {
        String d = "";
        if (date == null) {
            return "";
        }
        try {
            long t = date.getTime();
            // l is the current time and t the event time; every branch below works on their
            // difference in milliseconds.
            long l = System.currentTimeMillis();
            // A future timestamp is clamped to now, so a time ahead of the device clock shows as
            // "now" instead of a negative span.
            if (t > l) {
                t = l;
            }
            //显示一分钟内的更新为现在
            if (t + 60000L > l) {
                return context.getString(com.dw.btime.base_library.R.string.str_timeline_time_now);
            }
            long delT = l - t;
            // The calendar-day check runs first. Anything on yesterday's calendar day reads
            // "yesterday" even if less than an hour has passed: 23:50 seen at 00:20 gives
            // "yesterday", not "30 minutes ago".
            if (TimeUtils.isTheSameDay(t, l - 86400000L)) {
                d = "yesterday";
            } else {
                if (delT < 3600000L) {
                    // Whole minutes, truncated. 150000 ms gives 2 and "2 minutes ago"; 90000 ms
                    // gives 1 and the singular "1 minute ago".
                    long min = delT / 60000L;
                    if (min > 1) {
                        d = min + " minutes ago";
                    } else {
                        d = min + " minute ago";
                    }
                } else if (delT < 86400000L) {
                    // Whole hours, truncated: 5400000 ms (1.5 hours) gives "1 hour ago".
                    long hour = delT / 3600000L;
                    if (hour > 1) {
                        d = hour + " hours ago";
                    } else {
                        d = hour + " hour ago";
                    }
                } else if (delT < 86400000L * 2) {
                    d = "yesterday";
                } else {
                    // Up to exactly seven days shows truncated days, so 3.5 days gives "3 days
                    // ago". Anything longer falls through to the absolute date.
                    if (delT <= 86400000L * 7) {
                        d = delT / 86400000L + " days ago";
                    } else {
                        // The pattern gives an abbreviated English month, a dot, a two-digit day,
                        // a comma and a four-digit year. A new formatter is made on each call, so
                        // no SimpleDateFormat instance is shared between threads.
                        SimpleDateFormat sono_dateFormat = new SimpleDateFormat("MMM.dd,yyyy", Locale.ENGLISH);
                        d = sono_dateFormat.format(date);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Chooses by language. Chinese applies the same "now" and future-clamp rules as the English
     * version, then uses the platform's relative span; any other language goes to
     * getEnglishTimeSpan.
     */
    public static CharSequence getTimeSpan(Context context, Date date) {
        if (LanguageConfig.isChinese()) {
            CharSequence d = "";
            if (date == null) {
                return "";
            }
            try {
                long t = date.getTime();
                long l = System.currentTimeMillis();
                if (t > l) {
                    t = l;
                }
                //显示一分钟内的更新为现在
                if (t + 60000L > l) {
                    return context.getString(R.string.str_timeline_time_now);
                }
                // A 60000 ms minimum resolution makes DateUtils report at least whole minutes, in
                // the platform's localized wording.
                d = DateUtils.getRelativeTimeSpanString(t, l, 60000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        } else {
            return getEnglishTimeSpan(context, date);
        }
    }

    /**
     * Shows a prompt that the user's name is empty. The positive button opens the person-info
     * screen in name-edit mode, prefilled with the current screen name, and carries action and id
     * along under EXTRA_COMMUNITY_FIX_ACTION and "id". It waits for a result under
     * REQUEST_CODE_TO_NAME_FIXED; the negative button only closes the dialog.
     */
    public static void showFixNameErrorDlg(final Context context, final int action, final long id) {
        DWDialog.showCommonDialog(context, R.string.str_prompt,
                R.string.str_community_your_name_empty,
                R.layout.bt_custom_hdialog, true, R.string.str_community_go_fix, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Stays empty when UserDataMgr has no user, so the editor then opens with a blank
                // name.
                String name = "";
                UserData userData = UserDataMgr.getInstance().getUser();
                if (userData != null)
                    name = userData.getScreenName();
                try {
                    // context must be an Activity, because the result is requested from it. If the
                    // cast or the routing throws, the catch below swallows it and the tap does
                    // nothing.
                    Intent intent = QbbRouter.with(context).build("qbb6url://app/person/info")
                            .forIntent();
                    intent.putExtra(EXTRA_EDIT_PERSON_INFO_TYPE, EDIT_NAME);
                    intent.putExtra(EXTRA_LAST_EDIT_PERSON_INFO, name);
                    intent.putExtra(ConfigCommonUtils.EXTRA_COMMUNITY_FIX_ACTION, action);
                    intent.putExtra("id", id);
                    intent.putExtra(ConfigCommonUtils.EXTRA_COMMUNITY_FIX_NAME, true);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TO_NAME_FIXED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }


    /**
     * Chinese counterpart of getEnglishTimeSpan with the same thresholds in the same order: now,
     * yesterday's calendar day, minutes, hours, under 48 hours, up to seven days, then a full
     * date. It writes Chinese suffixes with no singular or plural forms; other languages get
     * getEnglishTimeSpan.
     */
    public static CharSequence getTimeSpanForCommentDetail(Context context, Date date) {
        if (LanguageConfig.isChinese()) {
            String d = "";
            if (date == null) {
                return "";
            }
            try {
                long t = date.getTime();
                long l = System.currentTimeMillis();
                if (t > l) {
                    t = l;
                }
                //显示一分钟内的更新为现在
                if (t + 60000L > l) {
                    return context.getString(R.string.str_timeline_time_now);
                }
                long delT = l - t;
                if (TimeUtils.isTheSameDay(t, l - 86400000L)) {
                    d = "昨天";
                } else {
                    if (delT < 3600000L) {
                        // For example, 150000 ms gives "2分钟前"; the count is truncated the same way
                        // as in the English version.
                        d = delT / 60000L + "分钟前";
                    } else if (delT < 86400000L) {
                        d = delT / 3600000L + "小时前";
                    } else if (delT < 86400000L * 2) {
                        d = "昨天";
                    } else {
                        if (delT <= 86400000L * 7) {
                            d = delT / 86400000L + "天前";
                        } else {
                            // Beyond seven days the absolute date shows year, month and day
                            // numbers without zero padding.
                            SimpleDateFormat sono_dateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINESE);
                            d = sono_dateFormat.format(date);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If an exception occurred, the empty string set at the start is returned.
            return d;
        } else {
            return getEnglishTimeSpan(context, date);
        }
    }

    /**
     * Guesses a file's charset by feeding it in 4096-byte chunks to juniversalchardet's
     * UniversalDetector. Reading stops at end of file or as soon as the detector reports it is
     * done. The result is UTF-8 when the file cannot be opened or read, and also when the detector
     * reports no charset.
     */
    public static String getEncodingFormat(String path) {
        String encoding = null;
        FileInputStream fis = null;
        byte[] buf = new byte[4096];
        try {
            fis = new FileInputStream(path);
            UniversalDetector detector = new UniversalDetector(null);
            int nread;
            // read runs before isDone is checked. Once the detector is done, the chunk just read
            // is not fed to it and the loop ends.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            // dataEnd lets the detector settle on its best guess from the data seen before
            // getDetectedCharset is asked; reset clears its state afterwards.
            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            detector.reset();
        } catch (Exception e) {
            encoding = Constants.CHARSET_UTF_8;
            e.printStackTrace();
        } finally {
            // The stream is closed on every path; a failure to close is only logged.
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (encoding == null) {
            encoding = Constants.CHARSET_UTF_8;
        }
        return encoding;
    }


    /**
     * Action codes 0 to 4 as plain ints. showFixNameErrorDlg takes such an int as its action
     * argument and passes it on unchanged in the intent.
     */
    public static class EmptyNameAction {
        public static final int ACTION_NEW_TOPIC = 0;
        public static final int ACTION_COMMENT = 1;
        public static final int ACTION_REPLY = 2;
        public static final int ACTION_JOIN = 3;
        public static final int ACTION_TICKET = 4;
    }

    /**
     * Broadcast action strings; senders and receivers match on the exact string value.
     */
    public static class BroadcastAction {

        public static final String ACTION_NEWS_COUNT_CLEAN = "com.dw.btime.action_news_count_clean";
        public static final String ACTION_FORUM_MSG_COUNT_CLEAN = "com.dw.btime.action_forum_msg_count_clean";
        public static final String ACTION_SUBSCRIPTION_MSG_CLEAN = "com.dw.btime.action_subscription_msg_clean";
        public static final String ACTION_INTERACTION_MSG_CLEAN = "com.dw.btime.action_interaction_msg_clean";
        public static final String ACTION_BABY_DYNAMIC_MSG_CLEAN = "com.dw.btime.action_baby_dynamic_msg_clean";
        public static final String ACTION_EVENT_MSG_COUNT_CLEAN = "com.dw.btime.action_event_msg_count_clean";
        public static final String ACTION_COMMUNITY_MSG_COUNT_CLEAN = "com.dw.btime.action_community_msg_count_clean";
        public static final String ACTION_COMMUNITY_MSG_LIKE_CLEAN = "com.dw.btime.action_community_msg_like_clean";
        public static final String ACTION_COMMUNITY_MSG_FOLLOW_CLEAN = "com.dw.btime.action_community_msg_follow_clean";

        public static final String ACTION_EVENT_UI_CHANGE = "com.dw.btime.event_ui_change";

    }

    /**
     * Shows the message for err as a long toast, using the three-argument overload.
     */
    public static void showError(Context context, int err) {
        showError(context, err, Toast.LENGTH_LONG);

    }

    /**
     * Maps a numeric error code to a string resource and shows it with the given toast length
     * through the inherited showMessage. A code with no case here leaves errMsg null and shows
     * nothing, so each new code needs its own case and string.
     */
    public static void showError(Context context, int err, int len) {
        String errMsg = null;
        switch (err) {
            case 103:
                errMsg = context.getResources().getString(R.string.err_audio_file_no_exist);
                break;
            case 108:
                errMsg = context.getResources().getString(R.string.err_activity_creating);
                break;
            // Codes 200, 201, 202 and 1004 all show the same network error text.
            case 200:
            case 201:
                errMsg = context.getResources().getString(R.string.err_network);
                break;
            case 202:
                errMsg = context.getResources().getString(R.string.err_network);
                break;
            case 1004:
                errMsg = context.getResources().getString(R.string.err_network);
                break;
            case ConfigErrorCode.ERR_INVALID_USERNAME:
                errMsg = context.getResources().getString(R.string.err_user_invalid_username);
                break;
            case ConfigErrorCode.ERR_INVALID_PASSWORD:
                errMsg = context.getResources().getString(R.string.err_user_invalid_password);
                break;
            case ConfigErrorCode.ERR_USER_EXISTED:
                errMsg = context.getResources().getString(R.string.err_user_user_existed);
                break;
            case ConfigErrorCode.ERR_INVALID_EMAIL:
                errMsg = context.getResources().getString(R.string.err_user_invalid_email);
                break;
            case ConfigErrorCode.ERR_INVALID_PHONENUMBER:
                errMsg = context.getResources().getString(R.string.err_user_invalid_phonenumber);
                break;
            // An invalid account and a wrong password show the same combined message.
            case ConfigErrorCode.ERR_INVALID_ACCOUNT:
            case ConfigErrorCode.ERR_PASSWORD_INCORRECT:
                errMsg = context.getResources().getString(R.string.err_user_invalid_account_pwd);
                break;
            case ConfigErrorCode.ERR_USERNAME_EXISTED:
                errMsg = context.getResources().getString(R.string.err_user_username_existed);
                break;
            case ConfigErrorCode.ERR_USERNAME_ILLICIT:
                errMsg = context.getResources().getString(R.string.err_user_username_illicit);
                break;
            case ConfigErrorCode.ERR_EMAIL_EXISTED:
                errMsg = context.getResources().getString(R.string.err_user_email_existed);
                break;
            case ConfigErrorCode.ERR_PHONENUMBER_EXISTED:
                errMsg = context.getResources().getString(R.string.err_user_phonenumber_existed);
                break;
            case ConfigErrorCode.ERR_SNS_HASBIND:
                errMsg = context.getResources().getString(R.string.err_user_bind_exist);
                break;
            case ConfigErrorCode.ERR_USER_HASBIND_SNS:
                errMsg = context.getResources().getString(R.string.err_user_hasbinded_exist);
                break;
            case ConfigErrorCode.ERR_TRY_UNBIND_UNIGUE_ACCOUNT:
                errMsg = context.getResources().getString(R.string.err_user_has_onlyone_account);
                break;
            case ConfigErrorCode.ERR_NOT_CURRENT_USER:
                errMsg = context.getResources().getString(R.string.err_user_not_current_user);
                break;
            case ConfigErrorCode.ERR_MUST_OPERATED_BY_OWNER:
                errMsg = context.getResources().getString(R.string.err_activity_operation_by_owner);
                break;
            case ConfigErrorCode.ERR_INVALID_ACTID:
                errMsg = context.getResources().getString(R.string.err_activity_invalid_actid);
                break;
            case ConfigErrorCode.ERR_RELATIONSHIP_EXISTED:
                errMsg = context.getResources().getString(R.string.err_baby_relative_existed);
                break;
            case ConfigErrorCode.ERR_RELATIONSHIP_NOT_EXISTED:
                errMsg = context.getResources().getString(R.string.err_baby_relative_not_existed);
                break;
            case ConfigErrorCode.ERR_RELATIONSHIP_BINDED:
                errMsg = context.getResources().getString(R.string.err_baby_relative_binded);
                break;
            case ConfigErrorCode.ERR_SECRET_INVALID:
                errMsg = context.getResources().getString(R.string.err_baby_invalid_secret);
                break;
            case ConfigErrorCode.ERR_INVITATION_INVALID:
                errMsg = context.getResources().getString(R.string.err_invite_code_invalid);
                break;
            case ConfigErrorCode.ERR_REPLY_IS_NOT_EMPTY:
                errMsg = context.getResources().getString(R.string.str_forum_topic_tip);
                break;
            case ConfigErrorCode.ERR_ALREADY_IS_FAVORITE:
                errMsg = context.getResources().getString(R.string.err_already_faved);
                break;
            case ConfigErrorCode.ERR_USER_IS_BLACKED:
                errMsg = context.getResources().getString(R.string.str_forum_user_blacked);
                break;
            case ConfigErrorCode.ERR_TOPIC_IS_SELECTED:
                errMsg = context.getResources().getString(R.string.str_forum_is_selected);
                break;
            case ConfigErrorCode.ERR_USER_IS_SILENCED:
                errMsg = context.getResources().getString(R.string.str_forum_user_silenced);
                break;
            // 14007 and 14020 share one message. The 14xxx cases are matched as literal numbers,
            // not as ConfigErrorCode constants.
            case 14007:
            case 14020:
                errMsg = context.getResources().getString(R.string.error_mall_coupon_has_used);
                break;
            case 14011:
                errMsg = context.getResources().getString(R.string.str_mall_address_list_is_full);
                break;
            case 14022:
                errMsg = context.getResources().getString(R.string.error_mall_coupon_has_added);
                break;
            case 14023:
                errMsg = context.getResources().getString(R.string.error_mall_coupon_added_error);
                break;
            case 14024:
                errMsg = context.getResources().getString(R.string.error_mall_coupon_is_lack);
                break;
            case 14025:
                errMsg = context.getResources().getString(R.string.error_mall_coupon_not_exist);
                break;
            case 14026:
                errMsg = context.getResources().getString(R.string.str_mall_coupon_has_overdue);
                break;
            case 14050:
                errMsg = context.getResources().getString(R.string.error_mall_logistice_not_exist);
                break;
            case ConfigErrorCode.ERR_POST_CANNOT_DELETE:
                errMsg = context.getResources().getString(R.string.str_event_post_can_not_delete_tip);
                break;
            case ConfigErrorCode.ERR_TOPIC_IS_CLOSE:
                errMsg = context.getResources().getString(R.string.str_event_topic_is_closed_tip);
                break;
        }
        // An unmapped code leaves errMsg null, and an empty resource string is skipped too, so no
        // blank toast appears.
        if (!TextUtils.isEmpty(errMsg)) {
            showMessage(context, errMsg, len);
        }

    }

    /**
     * Classifies the configured host. Test and dev hosts both report "test", a host that
     * LaunchSp.isPrerServer accepts reports "prer", and anything else, including an unrecognised
     * host, reports "prod".
     */
    public static String getEnvStr() {
        String host = ConfigProvider.getInstance().getLaunchSp().getHost(false);
        String env = "prod";
        if (LaunchSp.isTestServer(host) || LaunchSp.isDevServer(host)) {
            env = "test";
        } else if (LaunchSp.isPrerServer(host)) {
            env = "prer";
        }
        return env;
    }

    /**
     * Posts the work to the inherited mHandler, so the toast is built and shown on that handler's
     * thread. The previous toast in mCustomThemeToast is cancelled first, so repeated calls
     * replace the message instead of queuing. The toast uses the center_toast layout, centred on
     * screen, for a short duration; any exception, such as a missing resource, is swallowed.
     */
    public static void showCenterToast(Context context, int str_id) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try{
                    if (mCustomThemeToast != null) {
                        mCustomThemeToast.cancel();
                    }
                    String text = context.getResources().getString(str_id);
                    // The toast and its inflater use the application context; only the string
                    // lookup goes through the context passed in.
                    mCustomThemeToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                    LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View toastView = mInflater.inflate(R.layout.center_toast, null);
                    TextView tv = (TextView) toastView.findViewById(R.id.message);

                    if (!TextUtils.isEmpty(text)) {
                        tv.setText(text);
                    }

                    mCustomThemeToast.setView(toastView);

                    mCustomThemeToast.setGravity(Gravity.CENTER, 0, 0);

                    mCustomThemeToast.show();
                }
                catch (Exception e){}
            }

        });
    }

    /**
     * Returns the entry at index from the week array, loading and caching the array on the first
     * call. An index outside 0 to length-1 gives the literal "err" instead of throwing.
     */
    public static String toLocalWeek(Context context, int index) {
        if (weekNames == null) {
            Resources res = context.getResources();
            weekNames = res.getStringArray(R.array.week);
        }
        if (index >= 0 && index < weekNames.length) {
            return weekNames[index];
        }
        return "err";
    }

    /**
     * Same lazy load and "err" fallback as toLocalWeek, over the taskWeek array.
     */
    public static String toLocalWeekTask(Context context, int index) {
        if (taskWeekNames == null) {
            Resources res = context.getResources();
            taskWeekNames = res.getStringArray(R.array.taskWeek);
        }
        if (index >= 0 && index < taskWeekNames.length) {
            return taskWeekNames[index];
        }
        return "err";
    }

    /**
     * Same lazy load and "err" fallback as toLocalWeek, over the taskSelectWeek array.
     */
    public static String taskSelectWeek(Context context, int index) {
        if (taskSelectWeekNames == null) {
            Resources res = context.getResources();
            taskSelectWeekNames = res.getStringArray(R.array.taskSelectWeek);
        }
        if (index >= 0 && index < taskSelectWeekNames.length) {
            return taskSelectWeekNames[index];
        }
        return "err";
    }

    /**
     * Picks the error source from the message. When DWNetWorkUtils treats arg1 as a network error,
     * that code itself is shown; otherwise whatever the inherited getErrorInfo takes from msg goes
     * to the matching showError overload.
     */
    public static void showError(Context context, Message msg) {
        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
            ConfigCommonUtils.showError(context, msg.arg1);
        } else {
            ConfigCommonUtils.showError(context, getErrorInfo(msg));
        }
    }

    /**
     * Reads data_format_1 once and reuses it; later calls return the first value even if the
     * resources change.
     */
    public static String getDataFormat(Context context) {
        if (dataFormat == null) {
            dataFormat = context.getString(R.string.data_format_1);
        }
        return dataFormat;
    }

    /**
     * Builds a display location for a user. A non-empty free-text location wins and goes through
     * ConfigLocationUtils.transLocation. Otherwise numeric province and city ids are looked up in
     * the provinces.xml asset through ProvinceUtils, which gives up to two names, and the ids
     * decide which names to show. A null user, no ids, a null lookup result or an IOException
     * gives an empty string.
     */
    public static String getLocation(Context context, UserData userData) {
        String location = "";
        if (userData == null) {
            return location;
        }
        if (!TextUtils.isEmpty(userData.getLocation())) {
            location = ConfigLocationUtils.transLocation(userData.getLocation(), context);
        } else {
            // -1 marks an absent id. When set, both strings must be decimal numbers:
            // Integer.valueOf throws NumberFormatException for anything else, and this method only
            // catches IOException.
            int province = -1, city = -1;
            if (!TextUtils.isEmpty(userData.getProvince())) {
                province = Integer.valueOf(userData.getProvince());
            }
            if (!TextUtils.isEmpty(userData.getCity())) {
                city = Integer.valueOf(userData.getCity());
            }

            // The lookup runs when at least one id is present, so a province without a city, or a
            // city without a province, is still looked up.
            if (province >= 0 || city >= 0) {
                try {
                    AssetManager assManager = context.getResources().getAssets();
                    InputStream is = assManager.open("provinces.xml");
                    String[] locations = ProvinceUtils.getProvinceStringById(is, province, city);
                    is.close();
                    if (locations != null) {
                        // For these four province ids only the first name is shown; province 12
                        // with any city gives locations[0] alone.
                        if ((province == 11 || province == 12 || province == 31 || province == 50) && locations.length > 0) {
                            location = locations[0];
                        }

                        // For province 400, cities 16 and 1000 use the first name and every other
                        // city uses the second; province 400 with city 5 gives locations[1]. If
                        // the chosen entry is empty, location stays empty for the fallback below.
                        if (TextUtils.isEmpty(location) && province == 400) {
                            if(city==16||city==1000){
                                if (locations.length > 0 && !TextUtils.isEmpty(locations[0])) {
                                    location = locations[0];
                                }
                            }else {
                                if (locations.length > 1 && !TextUtils.isEmpty(locations[1])) {
                                    location = locations[1];
                                }
                            }

                        }
                        // Fallback for all other ids, or when the rules above found nothing. City
                        // 1000 takes the first name; otherwise both names are joined with a space,
                        // or whichever one is non-empty is used. With fewer than two entries and a
                        // city other than 1000, location stays empty.
                        if (TextUtils.isEmpty(location)) {
                            if(city==1000){
                                if (locations.length > 0 && !TextUtils.isEmpty(locations[0])) {
                                    location = locations[0];
                                }
                            }else {
                                if (locations.length > 1) {
                                    if (!TextUtils.isEmpty(locations[0]) && !TextUtils.isEmpty(locations[1])) {
                                        location = locations[0] + " " + locations[1];
                                    } else if (!TextUtils.isEmpty(locations[0])) {
                                        location = locations[0];
                                    } else if (!TextUtils.isEmpty(locations[1])) {
                                        location = locations[1];
                                    }
                                }
                            }

                        }
                        if (!TextUtils.isEmpty(location)) {
                            // Removes every occurrence of the localized str_other text; replaceAll
                            // treats that text as a regular expression pattern.
                            location = location.replaceAll(context.getResources().getString(R.string.str_other), "");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return location;
    }

    /**
     * Combines the baby age from ConfigDateUtils.getBabyAge with the user's location when
     * showResidence is true. If both are present the result is age, the str_event_space separator,
     * then location; if only one is present, that one stands alone. A null user gives an empty
     * string, and a missing baby type counts as 0.
     */
    public static String getBirthAndLoc(Context context, UserData userData, boolean showResidence) {
        if (userData == null) {
            return "";
        }
        int babyType = 0;
        if (userData.getBabyType() != null) {
            babyType = userData.getBabyType();
        }
        String age = ConfigDateUtils.getBabyAge(context, userData.getBabyBirthday(), babyType);
        if (showResidence) {
            String res = ConfigCommonUtils.getLocation(context, userData);
            if (TextUtils.isEmpty(age)) {
                if (!TextUtils.isEmpty(res)) {
                    age = res;
                }
            } else {
                if (!TextUtils.isEmpty(res)) {
                    age += context.getResources().getString(R.string.str_event_space) + res;
                }
            }
        }
        return age;
    }

    /**
     * Joins age and location the same way as the other overload. Here the age comes from
     * ConfigUtils.getBabyAge with the explicit birthday, birthdayNext and babyType. userData is
     * used only for the location, and a null userData just gives no location.
     */
    public static String getBirthAndLoc(Context context, UserData userData, Date birthday,
                                        int babyType, Date birthdayNext, boolean showResidence) {
        String age = ConfigUtils.getBabyAge(context, birthday, birthdayNext, babyType);
        if (showResidence) {
            String res = ConfigCommonUtils.getLocation(context, userData);
            if (TextUtils.isEmpty(age)) {
                if (!TextUtils.isEmpty(res)) {
                    age = res;
                }
            } else {
                if (!TextUtils.isEmpty(res)) {
                    age += context.getResources().getString(R.string.str_event_space) + res;
                }
            }
        }
        return age;
    }

    /**
     * Queues url with the system DownloadManager into the public Downloads directory and returns
     * the download id. It returns -1 when the url is null or empty, when external storage is not
     * usable (a tip is shown), or when queuing fails. The download may run over mobile or Wi-Fi
     * but not while roaming, with a visible notification and an entry in the downloads UI.
     */
    public static long downloadFile(Context context, String url, String title) {
        if (url == null || url.equals("")) {
            return -1;
        }

        if (!StorageUtils.isSDCardValid()) {
            showTipInfo(context, R.string.str_sdcard_not_use);
            return -1;
        }

        long id = -1;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
            // An empty title falls back to the file name taken from the url.
            if (TextUtils.isEmpty(title)) {
                title = FileUtils.getFileNameByPath(url);
            }
            down.setTitle(title);
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            down.setAllowedOverRoaming(false);
            down.setShowRunningNotification(true);
            down.setVisibleInDownloadsUi(true);

            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            // Creates the Downloads directory if it is missing, so the destination path exists
            // before the download is queued.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The saved name always ends in ".apk": a url ending in "app" is saved as "app.apk",
            // while "app.apk" is kept as is. An empty name is left unchanged.
            String name = FileUtils.getFileNameByPath(url);
            if (!TextUtils.isEmpty(name) && !name.endsWith(".apk")) {
                name += ".apk";
            }
            File file = new File(dir, name);
            // Any earlier file with the same name in Downloads is deleted before the new download
            // is queued.
            if (file.exists()) {
                file.delete();
            }
            down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

            // enqueue returns the id that DownloadManager uses for this download. If it or any
            // earlier step throws, the catches below leave id at -1, and only a SecurityException
            // is logged.
            id = downloadManager.enqueue(down);
        } catch (IllegalArgumentException | NoClassDefFoundError e) {
        } catch (SecurityException e) {
            Log.e("btime", "unauthorized destination code");
        } catch (Exception e) {
        }

        return id;
    }

    /**
     * True only when requestId is non-zero and the message's data holds a "requestId" equal to it.
     * A missing key reads as 0 and never matches: requestId 7 matches a bundle holding 7, but
     * requestId 0 matches nothing.
     */
    public static boolean isRequestIdOk(int requestId, Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return false;
        }
        int msgRequestId = data.getInt("requestId", 0);
        return requestId != 0 && msgRequestId == requestId;
    }

    /**
     * Narrows num to int before comparing, so only the low 32 bits count. 1 gives PLURALS_ONE, and
     * so does 4294967297, whose low 32 bits are 1; every other value, including 0 and negatives,
     * gives PLURALS_OTHER.
     */
    public static int checkPlurals(long num) {
        int checkNum = (int) num;
        if (checkNum == 1) {
            return PLURALS_ONE;
        } else {
            return PLURALS_OTHER;
        }
    }

    /**
     * Same rule for an int: exactly 1 gives PLURALS_ONE, and anything else gives PLURALS_OTHER.
     */
    public static int checkPlurals(int num) {
        if (num == 1) {
            return PLURALS_ONE;
        } else {
            return PLURALS_OTHER;
        }
    }
}
