/*
 * Static helpers shared across the app that parse location and date values, read social-account,
 * notification and photo-quality settings, build share links and description text for activities
 * and growth records, and convert between visibility range ids and lists of user ids. Many methods
 * read from the BTEngine singleton, ConfigSp, SpMgr or BabyDataMgr on every call instead of
 * caching, so each result reflects whatever those stores hold at that moment. The visibility
 * helpers work in pairs: getActViewRangeId turns a user-id list into a range id, using -1000,
 * -1001 and -1002 as sentinels, and getActVisibleByRangeId and getActVisibleStringListByRangeId
 * turn a range id back into a list. The only mutable static state is avatarUploadThread, which
 * keeps uploadAvatarAsyn to one upload at a time. Several string constants name the messages that
 * the send methods post through the engine's message looper.
 */
package com.dw.btime.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.dw.ad.utils.AdUtils;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.TimeUtils;
import com.dw.encrypt.jni.Policy;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.uc.dto.SimpleUserInfo;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.image.fundamental;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inherits from ConfigUtils; that parent's static helpers, such as weight2String, height2String,
 * isMan and getRelaCode, are also called here by qualified name.
 */
public class Utils extends ConfigUtils{

    public final static String FEEDBACK_SEPARATOR = "%";

    public static final String KEY_OWNER_ID = "owner_id";
    public static final String KEY_REFRESH_RELATIVE_LIST = "refresh_relative_list";

    public static final String KEY_NEED_RESET_GESTUREPWD = "need_reset_gesture_pwd";

    /**
     * Thirty minutes in milliseconds: 30 * 60 = 1800 as an int, then times 1000l as a long, giving
     * 1,800,000.
     */
    public static final long VISITE_NUM_TIME = 30 * 60 * 1000l;



    public static final int MAX_COVER_WIDTH = 1280;
    public static final int MAX_COVER_HEIGHT = 1280;
    public static final int MAX_AVATAR_WIDTH = 640;
    public static final int MAX_AVATAR_HEIGHT = 640;

    public static final int USER_HEAD_RADIUS = 7;

    public static final int GUIDE_PAGE_VERSION = 4;
    public static final String DEFAULT_PWD = "12345";

    public static final int CHANNEL_LIANTONG = 1009;

    public static final int VERTIFY_ACTIVITY_GESTURE_VERTIFY = 1;
    public static final int VERTIFY_ACTIVITY_REGISTER_NEW = 2;
    public static final int VERTIFY_ACTIVITY_RESET_PWD = 3;
    public static final int VERTIFY_ACTIVITY_LOGIN_EMAIL = 4;
    public static final String KEY_VERTIFY_ACTIVITY_TYPE = "key_vertify_activity_type";

    /**
     * Share-link prefixes used by getActiUrl and getLitActiUrl, which pick the test prefix
     * whenever the config handler reports a test server and then append an optional secret and the
     * encoded activity id.
     */
    public static final String SHARE_ACT_URL_OFFICAL = "http://www.post-share.example/post/";
    public static final String SHARE_ACT_URL_TEST = "http://test.post-share.example/post/";
    public static final int MAX_BABY_DYNAMIC_PHOTO_COUNT = 9;

    public static final String KEY_GROWTH_ID = "gid";
	public static final String KEY_LOCAL_ACTI_ID = "lactid";
	public static final String KEY_LOCAL_COMMENT_ID = "lcommentid";
    public static final String FINISH_ACTION = "finish_action";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_NAME = "name";
    public static final String KEY_YEAR = "year";
    public static final String KEY_MONTH = "month";
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_COMMENT_TYPE = "comment_type";
    public static final String KEY_FAVOR_ITEM_ID = "itemid";
    public static final String KEY_HOME_WORK_ID = "key_home_work_id";
    public static final String KEY_HOME_WORK_LOCAL_ID = "key_home_work_local_id";
    public static final String KEY_LIT_CLASS_ID = "cid";
    public static final String KEY_LIT_STUDENT_ID = "sid";
    public static final String KEY_DIRECT = "direct";
    public static final String KEY_DO_REFRESH = "do_refresh";
    public static final String KEY_SECRET = "secret";
    public final static String KEY_DYNAMIC_MSG = "key_dynamic_msg";
    public final static String KEY_CLASS_DYNAMIC_MSG = "key_class_dynamic_msg";
    public final static String REFRESH_FT_LIST_AFTER_NEW_ACT = "refresh_ft_activity_list";
    public final static String REFRESH_WORK_LIST_AFTER_NEW_ACT = "refresh_work_activity_list";
    public final static String REFRESH_TIMELINE_CELL_LIST_AFTER_EDIT_ACT = "refresh_timeline_cell_list_edit";
    public final static String REFRESH_WORK_LIST_AFTER_EDIT_ACT = "refresh_work_activity_list_edit";
    public final static String REFRESH_LIT_ZONE = "refresh_litclass_activity";
    public final static String REFRESH_TIMELINE = "refresh_timeline_activity";
    public final static String REFRESH_WORKS_LIST = "refresh_work_activity";
    public final static String KEY_UPDATE_ACTIVITY_AFTER_BCAMERA = "update_activity_after_bcamera";
    public static final String KEY_MSG_IS_REFRESH = "baby_msg_is_refresh";
    public static final String KEY_FROM_BABY_DYNAMIC = "from_baby_dynamic";
    public static final String KEY_HAS_PHOTO = "hasPhoto";
    public static final String KEY_HAS_VIDEO = "hasVideo";
    public static final String KEY_HAS_AUDIO = "hasAudio";
    public static final String KEY_USE_REMOTE_ID = "im_use_remote_id";
    public static final String KEY_IM_LOCAL_ID = "im_local_id";
    public static final String KEY_IM_REMOTE_ID = "im_remote_id";
    public static final String KEY_IM_USER_AVATAR = "im_user_avatar";
    public static final String KEY_IM_MESSAGE_STATUS = "im_message_status";
    public static final String KEY_IM_MESSAGE_NOT_IN_CONTACT = "im_message_not_in_contact";
    public static final String KEY_IM_SERVICE_MSG_SEARCH = "im_service_msg_search";
    public static final String KEY_IM_SERVICE_MSG_GET_ASC = "im_service_msg_get_asc";
    public static final String KEY_IM_SERVICE_MSG_GET = "im_service_msg_get";
    public static final String KEY_IM_USER_MSG_SEARCH = "im_user_msg_search";
    public static final String KEY_IM_USER_MSG_GET_ASC = "im_user_msg_get_asc";
    public static final String KEY_IM_USER_MSG_GET = "im_user_msg_get";
    public static final String KEY_IM_ROOM_MSG_SEARCH = "im_room_msg_search";
    public static final String KEY_IM_ROOM_MSG_GET_ASC = "im_room_msg_get_asc";
    public static final String KEY_IM_ROOM_MSG_GET = "im_room_msg_get";
    public static final String KEY_IM_UPDATE_USER_MSG = "im_update_user_msg";
    public static final String KEY_REFRESH_GROWTH_LIST = "refresh_growth_list";
    public static final String KEY_REFRESH_VACC_LIST = "refresh_vacc_list";
    public static final String KEY_REFRESH_MSG_GROUP_LIST = "refresh_msg_group_list";
    public static final String KEY_VACC_CALLBACK = "vacc_call_back";
    public static final String KEY_IM_SHOW_FILED_ICON = "im_show_field_icon";

    public static final String RESET_AUDIO_PLAY_PROGRESS = "key_audio_play_progress";
    public static final String REFRESH_BY_BBSTORY = "refresh_by_bbstory";
    public static final String KEY_INVITE_ID = "invite_id";
    public static final String KEY_INVITE_IS_NEW_BABY = "invite_is_new_baby";
    //前后台切换
    public static final String KEY_FROM_BACKGROUND = "from_background";

    public final static String KEY_UPDATE_OWN_INFO = "key_update_own_info";
    public static final String KEY_UPDATE_BABYINFO_TYPE = "update_babyinfo_type";

    public final static String KEY_SNS_TYPE = "sns_type";
	public final static String KEY_SCOPE = "scope";

    public final static String KEY_SLIDE_OUT_FROM_VIDEO = "key_slide_out_from_video";

    public static final String KEY_RELATIVE_UID = "relative_uid";
    /**
     * Holds the upload thread while it runs; uploadAvatarAsyn starts a new upload only when this
     * is null, and the thread sets it back to null when it finishes.
     */
    private static Thread avatarUploadThread;

    public static final String IM_NETWORK_STATUS_CHANGED = "im_network_status_changed";
    public static final String IM_CONNECT_STATUS_CHANGED = "im_connect_status_changed";
    public static final String IM_UNREAD_MSG_LIST_ARRIVED = "im_unread_msg_list_arrived";
    public static final String IM_MSG_ARRIVED = "im_message_arrived";
    public static final String IM_MSG_CLEAR = "im_msg_clear";
    public static final String IM_MSG_REVOKE = "im_message_revoke";
    public static final String IM_RECORD_UPDATE = "im_record_update";
    public static final String IM_RED_COUNT_UPDATE = "im_red_count_update";

    public static final String IM_JOIN_ROOM_ID_LIST = "im_join_room_id_list";
    public static final String IM_CHAT_RED_COUNT_CLEAR = "im_chat_red_count_clear";
    public static final String IM_ROOM_USER_UPDATE = "im_room_user_update";
    public static final String IM_LEAVE_ROOM = "im_leave_room";
    public static final String KEY_IM_USER_P2P = "im_user_p2p";
    public static final String IM_ROOM_INFO_UPDATE = "im_room_info_update";
    public static final String IM_OWN_UPDATE = "im_own_user_update";

	public static final int BABYINFO_DELIVERY_WAY_EUTOCIA = 0;
	public static final int BABYINFO_DELIVERY_WAY_CESAREAN = 1;

    /**
     * Converts a degrees/minutes/seconds string of three "numerator/denominator" parts into signed
     * decimal degrees, for example "40/1,26/1,4632/100" with ref "N" gives 40 + 26/60 + 46.32/3600
     * ≈ 40.4462. A bad number, missing part or missing slash ends in IllegalArgumentException, and
     * ref must not be null.
     */
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        try {
            // Parts are split on commas, and only the first three are read; any extra parts are
            // ignored.
            String [] parts = rationalString.split(",");

            String [] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            // Minutes count as sixtieths of a degree and seconds as 3600ths.
            double result = degrees + (minutes / 60) + (seconds / 3600);
            // South and west references make the value negative, so the sign carries the
            // hemisphere.
            if ((ref.equals("S") || ref.equals("W"))) {
                return (float) -result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
        } catch (ArrayIndexOutOfBoundsException e) { }

        // Reached only after a parse or index failure was swallowed above, so both kinds of
        // failure surface to the caller as one exception type.
        throw new IllegalArgumentException();
    }

    /**
     * Reports whether an image can be read as BMP, GIF, JPEG, PNG or HEIF. The file path is probed
     * first; the Uri is probed only when the path is empty, missing on disk or not recognised, and
     * any exception from a probe simply leaves the type unknown.
     */
    public static boolean isSupportedImageFormat(String path, Uri imageUri) {
        int type = fundamental.T_UNKNOWN;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                type = fundamental.getimagefomat(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback for images that exist only behind a Uri; it probes through the application
        // context supplied by SimpleImageLoader.
        if (type == fundamental.T_UNKNOWN && null != imageUri) {
            try {
                type = fundamental.getimagefomat(SimpleImageLoader.getApplicationContext(), imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return type == fundamental.T_BMP || type == fundamental.T_GIF
                || type == fundamental.T_JPEG || type == fundamental.T_PNG || type == fundamental.T_HEIF;
    }

    /**
     * Pass-through to ImageLoaderUtil so callers in this package need not reach into the image
     * loader module.
     */
    public static TMediaInfo getMediaInfo(String originalPath) {
        return ImageLoaderUtil.getMediaInfo(originalPath);
    }

    //此方法获取的帧数从0开始
    public static int getKeyFrame(String videoPath, int curFrame, int totalFrame, boolean backward) {
        // Finds a key frame near curFrame. Backward searches start one frame ahead, clamped to
        // totalFrame, and any result after curFrame is pulled back to curFrame; forward searches
        // start one frame behind, never below 0, and any result before curFrame is raised to
        // curFrame. The returned frame is therefore never on the wrong side of the current one.
        int frame;
        if (backward) {
            // Starting one frame ahead lets a key frame sitting exactly on curFrame be found by
            // the backward search.
            int target = curFrame + 1;
            if (target > totalFrame)
                target = totalFrame;
            frame = TMediaInfo.getKeyFramePos(videoPath, target, backward);
            if (frame > curFrame) {//当帧数超过上限后得到的是当前帧
                frame = curFrame;
            }
        } else {
            // Math.max keeps the start index at 0 when curFrame is 0, so the native call never
            // gets -1.
            frame = TMediaInfo.getKeyFramePos(videoPath, Math.max(0, curFrame -1), backward);
            if (frame < curFrame) {//当帧数超过上限后得到的是当前帧
                frame = curFrame;
            }
        }
        return frame;
    }

	/**
	 * Looks up a relationship id by its exact display title in the cached relationship list; null
	 * or empty titles, entries without an id, and titles that do not match all give -1.
	 */
	@Deprecated
    public static int getRelationshipByTitle(String title) {
        if(title == null
                || title.equals("")){
            return -1;
        }
        // The list comes from client configuration stored in ConfigSp, so results depend on that
        // config having been fetched.
        List<RelationshipCode> relationshipCodes =
                ConfigSp.getInstance().getRelationshipList();
        if(relationshipCodes != null) {
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode relationshipCode = relationshipCodes.get(i);
                if(relationshipCode == null ||
                        relationshipCode.getId() == null){
                    continue;
                }
                if(title.equals(relationshipCode.getTitle())){
                    return relationshipCode.getId();
                }
            }
        } else {
            // With no cached list yet, a client config refresh is started and -1 is still
            // returned, so a later call may succeed.
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        }
        return -1;
    }

    /**
     * Splits a packed date integer into {year, month, day}. Values under 10000 are a year alone;
     * six-digit values are year then month; eight-digit values are year, month and day. The month
     * comes back one lower than written (a written 07 becomes 6), and a part that is absent is
     * returned as 0.
     */
    public static int[] getDateSegment(int date) {
        int[] ret = new int[3];
        if (date < 10000) {
            ret[0] = date;
            ret[1] = 0;
            ret[2] = 0;
        } else if (date < 1000000) {
            // date / 100 drops the two month digits, and subtracting that year times 100 leaves
            // the month, which is then reduced by one.
            ret[0] = date / 100;
            ret[1] = date - ret[0] * 100 - 1;
            ret[2] = 0;
        } else {
            // For eight digits the year is date / 10000, the month is the middle two digits minus
            // one, and the day is date minus date / 100 * 100, i.e. date % 100.
            ret[0] = date / 10000;
            ret[1] = (date - ret[0] * 10000) / 100 - 1;
            ret[2] = date - date / 100 * 100;
        }
        return ret;
    }

    /**
     * Returns str with all whitespace removed, and an empty string for null or empty input rather
     * than null.
     */
    public static String replaceBlank(String str) {
        String dest = "";
		if (!TextUtils.isEmpty(str)) {
			// \s already covers tab, carriage return and newline, so the other alternatives add
			// nothing; because \s* can match empty text, replaceAll removes whitespace runs while
			// leaving every other character.
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(str);
			dest = matcher.replaceAll("");
		}
        return dest;
    }

    /**
     * Returns 1 when no auth info or token is stored, 2 while the token is unexpired, and 3 once
     * it has expired. The stored expiry is a count of seconds measured from getAuthTime.
     */
    public static int getTencentState() {
        QQAuthInfo authInfo = BTEngine.singleton().getConfig().getQQAuthInfo();
        int ret = 1;
        if (authInfo == null ||
                TextUtils.isEmpty(authInfo.getToken())) {
            ret = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(authInfo.getExpires())) {
                try {
                    // Example: an auth time T and expires "7200" give T + 7,200,000 ms. An
                    // unparseable value leaves expires at 0, which then reads as expired (3).
                    expires = authInfo.getAuthTime() + Long.parseLong(authInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long t = System.currentTimeMillis();
            // The comparison is strict, so a token that expires at this exact millisecond already
            // counts as expired.
            if (expires > t) {
                ret = 2;
            } else {
                ret = 3;
            }
        }
        return ret;
    }

    /**
     * Same 1/2/3 scheme and seconds-after-auth-time expiry as getTencentState, applied to the auth
     * info from getWeiXinAuthInfo.
     */
    public static int getWeiXinState() {
        WeiXinAuthInfo authInfo = BTEngine.singleton().getConfig().getWeiXinAuthInfo();
        int ret = 1;
        if (authInfo == null ||
                TextUtils.isEmpty(authInfo.getToken())) {
            ret = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(authInfo.getExpires())) {
                try {
                    expires = authInfo.getAuthTime() + Long.parseLong(authInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long t = System.currentTimeMillis();
            if (expires > t) {
                ret = 2;
            } else {
                ret = 3;
            }
        }
        return ret;
    }

    /**
     * Counts as bound only when the stored account exists and has a non-empty union id; the token
     * and its expiry are not checked here.
     */
    public static boolean isSinaBinded() {
        SinaAccount sinaAccount = BTEngine.singleton().getConfig().getSinaAccount();
        return (sinaAccount != null && !TextUtils.isEmpty(sinaAccount.getUnionId()));
    }

    /**
     * Bound means the stored account has a non-empty open id; token state is reported separately
     * by getTencentState.
     */
    public static boolean isTencentBinded() {
        QQAccount qqAccount = BTEngine.singleton().getConfig().getQQAccount();
        return (qqAccount != null && !TextUtils.isEmpty(qqAccount.getOpenId()));
    }

    /**
     * Bound means the stored account has a non-empty union id, as read by getUnionid.
     */
    public static boolean isWeiXinBinded() {
        WeiXinAccount weiXinAccount = BTEngine.singleton().getConfig().getWechatAccount();
        return (weiXinAccount != null && !TextUtils.isEmpty(weiXinAccount.getUnionid()));
    }

    /**
     * Uses the same 1/2/3 result as the other state methods, but an empty expires string also
     * gives 1, and the value is read as an absolute time in epoch milliseconds rather than as
     * seconds after the auth time.
     */
    public static int getSinaState() {
        SinaAuthInfo authInfo = BTEngine.singleton().getConfig().getSinaAuthInfo();
        int ret = 1;
        if (authInfo == null ||
                TextUtils.isEmpty(authInfo.getToken()) ||
                TextUtils.isEmpty(authInfo.getExpires())) {
            ret = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(authInfo.getExpires())) {
                try {
                    // No auth time is added here, unlike getTencentState and getWeiXinState.
                    expires = Long.parseLong(authInfo.getExpires());
                } catch (NumberFormatException e) {
                }
            }
            long t = System.currentTimeMillis();
            if (expires > t) {
                ret = 2;
            } else {
                ret = 3;
            }
        }
        return ret;
    }

    /**
     * Resolves a display URL for the baby's avatar at the requested size. The avatar string is
     * parsed into FileData, ImageUrlUtil builds a fit-in URL array, and the second entry is
     * returned; a null baby, empty avatar, unparseable data or an array shorter than two all give
     * null.
     */
    public static String getAvatarPath(BabyData babyData, int targetWidth, int targetHeight) {
        if (babyData == null) {
            return null;
        }
        String avatar = babyData.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, targetWidth, targetHeight, true, true);
        // Index 1 is used, so a one-element array is treated the same as no URL.
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * Same resolution as the BabyData overload, applied to the avatar of a class.
     */
    public static String getAvatarPath(LitClass litClass, int targetWidth, int targetHeight) {
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, targetWidth, targetHeight, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * Loads the class by localId from the class manager first, then resolves its avatar like the
     * LitClass overload; an unknown id gives null.
     */
    public static String getAvatarPath(long localId, int targetWidth, int targetHeight) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(localId);
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, targetWidth, targetHeight, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * Returns the first item of type 3 in the activity, parsed from JSON into GrowthData, or null
     * if none exists. A Gson parse failure is not caught here and reaches the caller.
     */
    public static GrowthData getGrowthData(Activity act) {
        if (act == null) {
            return null;
        }
        List<com.dw.btime.dto.activity.ActivityItem> actiItems = act.getItemList();
        if (actiItems == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < actiItems.size(); i++) {
            com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
            // Only the first matching item is used, and any later items of the same type are
            // ignored.
            if (actiItem != null && actiItem.getType() == 3) {
                return gson.fromJson(actiItem.getData(), GrowthData.class);
            }
        }
        return null;
    }

    /**
     * Same search as getGrowthData but for the first item of type 8, parsed as PregnantWeight;
     * parse failures also propagate.
     */
    public static PregnantWeight getPregWeight(Activity act) {
        if (act == null) {
            return null;
        }
        List<com.dw.btime.dto.activity.ActivityItem> actiItems = act.getItemList();
        if (actiItems == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < actiItems.size(); i++) {
            com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
            if (actiItem != null && actiItem.getType() == 8) {
                return gson.fromJson(actiItem.getData(), PregnantWeight.class);
            }
        }
        return null;
    }

    /**
     * Returns the relative's stored right, falling back to 2 when the relative or its right is
     * null.
     */
    public static int getRelativeRight(Relative r) {
        if (r == null) {
            return 2;
        }
        if (r.getRight() != null) {
            return r.getRight();
        }
        return 2;
    }

    /**
     * Counts the items whose non-null type equals type; null items and items without a type are
     * skipped, and a null list counts as 0.
     */
    public static int getActiItemCount(List<com.dw.btime.dto.activity.ActivityItem> actiItems, int type) {
        int result = 0;
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getType() != null && actiItem.getType() == type) {
                    result++;
                }
            }
        }
        return result;
    }


    /**
     * Same count as getActiItemCount, for the class activity item type, which is a separate class
     * with the same shape.
     */
    public static int getlitActiItemCount(List<com.dw.btime.dto.litclass.ActivityItem> actiItems, int type) {
        int result = 0;
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getType() != null && actiItem.getType() == type) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Sharing is allowed only when the class is found locally and has a relationship to the
     * current user set; an unknown class gives false.
     */
    public static boolean allowShare(long cid) {
        boolean allow = false;
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        if (litClass != null) {
            if (litClass.getRelShipWithClass() != null) {
                allow = true;
            } else {
                allow = false;
            }
        }
        return allow;
    }

    /**
     * Builds the praise line for a class activity: the data of its type-3 item is parsed as
     * PraiseData, that object's group JSON is parsed as a list of PraiseGroup, and the non-empty
     * group names are joined and prefixed with the localized title. Null is returned when any step
     * yields nothing, including when every group name is empty.
     */
    public static String getLitPraiseContent(Context context, com.dw.btime.dto.litclass.Activity activity) {
        if (activity != null) {
            // Lookup goes through LitClassUtils because class activity items are a different class
            // from those handled by getActiItem.
            com.dw.btime.dto.litclass.ActivityItem actiItem = LitClassUtils.getLitActiItem(activity.getItemList(), 3);
            if (actiItem != null) {
                String data = actiItem.getData();
                if (data != null) {
                    PraiseData praiseData = null;
                    try {
                        praiseData = GsonUtil.createGson().fromJson(data, PraiseData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<PraiseGroup> list = null;
                    if (praiseData != null) {
                        String groupString = praiseData.getGroupJson();
                        if (!TextUtils.isEmpty(groupString)) {
                            // A TypeToken is needed so Gson keeps the List element type, which is
                            // erased at run time.
                            Type type = new TypeToken<List<PraiseGroup>>(){}.getType();
                            try {
                                list = GsonUtil.createGson().fromJson(groupString, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (list != null) {
                        StringBuilder praiseGroup = new StringBuilder();
                        for(PraiseGroup group : list){
                            if(group == null || TextUtils.isEmpty(group.getName())){
                                continue;
                            }
                            if(praiseGroup.length() > 0){
                                // U+3001 is the ideographic comma; it is added only before the
                                // second and later names, so there is no leading separator.
                                praiseGroup.append("\u3001");
                            }
                            praiseGroup.append(group.getName());
                        }
                        // An empty builder here means no group had a usable name, and the method
                        // falls through to return null.
                        if(!TextUtils.isEmpty(praiseGroup)){
                            return context.getResources().getString(R.string.str_lit_class_praise_baby_title)
                                    + praiseGroup.toString();
                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * Removes only the first item of the given type; the break stops the loop, so later duplicates
     * stay, and stopping also avoids skipping an element after the indices shift.
     */
    public static void removeActiItem(List<com.dw.btime.dto.activity.ActivityItem> actiItems, int type) {
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getType() != null && actiItem.getType() == type) {
                    actiItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first item whose type matches; items with a null type never match, and the
     * result is null when nothing matches.
     */
    public static com.dw.btime.dto.activity.ActivityItem getActiItem(List<com.dw.btime.dto.activity.ActivityItem> actiItems, int type) {
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getType() != null && actiItem.getType() == type) {
                    return actiItem;
                }
            }
        }
        return null;
    }

    /**
     * Overloaded on long: matching is by item id, so a call must pass a long literal or variable
     * to reach this version instead of the type lookup.
     */
    public static com.dw.btime.dto.activity.ActivityItem getActiItem(List<com.dw.btime.dto.activity.ActivityItem> actiItems, long itemid) {
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getItemid() != null && actiItem.getItemid() == itemid) {
                    return actiItem;
                }
            }
        }
        return null;
    }

    /**
     * Collects every item of the given type in list order. The result is null, not an empty list,
     * when the input is null or nothing matches, so callers must check for null.
     */
    public static List<com.dw.btime.dto.activity.ActivityItem> getActiItems(List<com.dw.btime.dto.activity.ActivityItem> actiItems, int type) {
        List<com.dw.btime.dto.activity.ActivityItem> result = null;
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem != null && actiItem.getType() != null) {
                    if (actiItem.getType() == type) {
                        if (result == null) {
                            result = new ArrayList<com.dw.btime.dto.activity.ActivityItem>();
                        }
                        result.add(actiItem);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Decides whether to prompt for a growth record. It returns 0 when the prompt should not show,
     * -1 when the baby was registered today, 1 when no birth weight or height is known, or the
     * number of whole days since the latest growth record once that exceeds 30 days. Only babies
     * with right 1 that are past their due date are considered.
     */
    public static int hasGrowthTask(BabyData babyData) {
        if (babyData == null || BabyDataUtils.getBabyRight(babyData) != 1) {
            return 0;
        }
        // The check is skipped while BTDateUtils.isDueDate reports the birthday as a due date,
        // i.e. before birth.
        if (BTDateUtils.isDueDate(babyData.getBirthday())) {
            return 0;
        }
        long growthTime = BTEngine.singleton().getConfig().getGrowthTimeByBID(babyData.getBID());
        // The 30-day window is measured from the per-baby time stored in config, and any call
        // within it returns 0.
        long t = System.currentTimeMillis() - growthTime;
        //30d:1000 * 60 * 60 * 24 * 30 = 2592000000
        if (t < 2592000000L) {
            return 0;
        }
        // Registration on the same calendar day gives -1 before any data check; the >= guard
        // ignores registration times in the future.
        if (null != babyData.getRegTime() && System.currentTimeMillis() >= babyData.getRegTime().getTime()
                && TimeUtils.isTheSameDay(babyData.getRegTime().getTime(), System.currentTimeMillis())) {
            return -1;
        }
        // A missing or zero value for both birth weight and height means there is no baseline
        // measurement, so 1 is returned.
        if ((babyData.getWeight() == null || babyData.getWeight() == 0)
                && (babyData.getHeight() == null || babyData.getHeight() == 0)) {
            return 1;
        }
        // The first element of the growth list is taken as the latest record; an empty or null
        // list gives 0.
        List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyData.getBID(), false);
        if (growthDatas != null && !growthDatas.isEmpty()) {
            GrowthData growthData = growthDatas.get(0);
            if (growthData.getRecordTime() == null) {
                return 0;
            }
            // Both times are truncated to midnight, so the difference is a whole number of days in
            // milliseconds.
            long timestamp = DateUtils.getCustomTimeInMillis(growthData.getRecordTime(), 0, 0, 0, 0);
            long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            long delta = today - timestamp;
            // Example: a record from 45 midnights ago gives 45 * 86,400,000 ms, which is over
            // 2,592,000,000, so 45 is returned; exactly 30 days gives 0.
            if (delta > 2592000000L) {
                return (int) (delta / 1000 / 60 / 60 / 24);
            }
        }
        return 0;
    }

    /**
     * Returns the server-supplied share URL when present; otherwise it builds prefix + optional
     * secret + Policy.long2_62(actid), using the test prefix on a test server.
     */
    public static String getActiUrl(Activity act) {
        if (act == null) {
            return null;
        }
        // A server-provided URL always wins, so the built form is only a fallback.
        if (!TextUtils.isEmpty(act.getShareUrl())) {
            return act.getShareUrl();
        }
        String url = null;
        // Without a secret the link is just the prefix and the encoded id; with one, the secret
        // goes directly before the id with no separator.
        if (TextUtils.isEmpty(act.getSecret())) {
            if (BTEngine.singleton().getConfigHandler().isTestServer()) {
                url = SHARE_ACT_URL_TEST + Policy.long2_62(act.getActid());
            } else {
                url = SHARE_ACT_URL_OFFICAL + Policy.long2_62(act.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfigHandler().isTestServer()) {
                url = SHARE_ACT_URL_TEST + act.getSecret() + Policy.long2_62(act.getActid());
            } else {
                url = SHARE_ACT_URL_OFFICAL + act.getSecret() + Policy.long2_62(act.getActid());
            }
        }
        return url;
    }


    /**
     * Same URL rules as getActiUrl, for the class activity type.
     */
    public static String getLitActiUrl(com.dw.btime.dto.litclass.Activity act) {
        if (act == null) {
            return null;
        }
        if (!TextUtils.isEmpty(act.getShareUrl())) {
            return act.getShareUrl();
        }
        String url = null;
        if (TextUtils.isEmpty(act.getSecret())) {
            if (BTEngine.singleton().getConfigHandler().isTestServer()) {
                url = SHARE_ACT_URL_TEST + Policy.long2_62(act.getActid());
            } else {
                url = SHARE_ACT_URL_OFFICAL + Policy.long2_62(act.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfigHandler().isTestServer()) {
                url = SHARE_ACT_URL_TEST + act.getSecret() + Policy.long2_62(act.getActid());
            } else {
                url = SHARE_ACT_URL_OFFICAL + act.getSecret() + Policy.long2_62(act.getActid());
            }
        }
        return url;
    }

    /**
     * Parses a JSON array of names; empty input gives null, and a malformed array throws from
     * Gson.
     */
    public static List<String> getReplyNameList(String nameJson) {
        if (TextUtils.isEmpty(nameJson)) {
            return null;
        }
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        return GsonUtil.createGson().fromJson(nameJson, type);
    }

    /**
     * Parses a JSON array of user ids; empty input gives null, and a malformed array throws from
     * Gson.
     */
    public static List<Long> getReplyToList(String idJson) {
        if (TextUtils.isEmpty(idJson)) {
            return null;
        }
        Type type = new TypeToken<ArrayList<Long>>(){}.getType();
        return GsonUtil.createGson().fromJson(idJson, type);
    }

    /**
     * Joins reply targets into one comma-separated string, writing the localized "me" for the
     * current user and the name at the same index for others. Example: ids [5, uid, 0, 7] with
     * names ["A", "B", "C", ""] give "A,me": id 0 is skipped and the empty fourth name is dropped.
     * Null comes back when either list is missing or empty or no entry qualifies.
     */
    public static String getReplyNameString(Context context, String nameJson, String idJson) {
        String result = null;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<String> nameList = getReplyNameList(nameJson);
        List<Long> idList = getReplyToList(idJson);
        if (nameList == null || nameList.isEmpty() || idList == null || idList.isEmpty()) {
            return result;
        }
        // The id list drives the loop, and names are matched to ids by position; an id with no
        // name at its index is skipped.
        for (int i = 0; i < idList.size(); i++) {
            long id = idList.get(i);
            if (id > 0) {
                if (id == uid) {
                    if (TextUtils.isEmpty(result)) {
                        result = context.getResources().getString(R.string.me) + ",";
                    } else {
                        result = result + context.getResources().getString(R.string.me) + ",";
                    }
                } else {
                    if (i < nameList.size()) {
                        String name = nameList.get(i);
                        if (!TextUtils.isEmpty(name)) {
                            if (TextUtils.isEmpty(result)) {
                                result = name + ",";
                            } else {
                                result = result + name + ",";
                            }
                        }
                    }
                }
            }
        }
        // Every appended piece ends in a comma, so only the final trailing comma has to be
        // removed.
        if (!TextUtils.isEmpty(result) && result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    //share
    public static String getPregTimeString(Context context, long birthdayLong, Date date) {
        // Formats the pregnancy stage as weeks and days from the day count returned by
        // ParentDateUtils.calculateDay. Example: 45 days gives week 6 and day 3 (format5), 14 days
        // gives week 2 (format6), and 5 days gives day 5 (format9). When BTDateUtils.in42Weeks
        // rejects the count, the due-time string is used instead.
        String result = null;
        int totalDay = ParentDateUtils.calculateDay(birthdayLong, date);
        if (BTDateUtils.in42Weeks(totalDay)) {
            // Integer division and remainder split the total days into whole weeks plus leftover
            // days.
            int week = totalDay / 7;
            int day = totalDay % 7;
            if (week == 0) {
                result = context.getResources().getString(R.string.str_share_pgnt_format9, day);
            } else if (day == 0) {
                result = context.getResources().getString(R.string.str_share_pgnt_format6, week);
            } else {
                result = context.getResources().getString(R.string.str_share_pgnt_format5, week, day);
            }
        } else {
            result = context.getString(R.string.str_share_baby_due_time);
        }
        return result;
    }
    /**
     * Builds the share text for a pregnancy weight record: the wording depends on momHasBaby, and
     * the formatted record date is appended when present. A null record gives an empty string.
     */
    public static String getPreGrowthDes(Context context, PregnantWeight pregWeight, boolean momHasBaby) {
        String result = "";

        if (pregWeight != null) {
            // A missing weight is formatted as 0 rather than being left out.
            int weight = pregWeight.getWeight() != null ? pregWeight.getWeight() : 0;
            String weightString = ConfigUtils.weight2String(weight);
            if(momHasBaby){
               result = context.getResources().getString(R.string.str_share_preg_weight_of_mom_new,weightString);
            }else{
               result = context.getResources().getString(R.string.str_share_preg_weight_new,weightString);
            }

            // The date pattern comes from ConfigCommonUtils for this context and the locale is the
            // device default, so the output follows the user's settings.
            SimpleDateFormat formatter = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(context),
                    Locale.getDefault());
            String dateString = null;
            if (pregWeight.getRecordTime() != null) {
                dateString = formatter.format(pregWeight.getRecordTime());
            }
            if (!TextUtils.isEmpty(dateString)) {
                result = result + context.getResources().getString(R.string.growth_description_str_date, dateString);
            }
        }
        return result;
    }

    /**
     * Builds the share text for a growth record: a title, with the baby's nickname when one is
     * known, followed by height, weight and head size, each preceded by the localized comma and
     * added only when above 0, then the formatted date. A null record gives an empty string.
     */
    public static String getGrowthDes(Context context, GrowthData growthData) {
        String result = "";
        if (growthData != null) {
            int height = 0;
            if (growthData.getHeight() != null) {
                height = growthData.getHeight();
            }
            int weight = 0;
            if (growthData.getWeight() != null) {
                weight = growthData.getWeight();
            }

            int headpiece = 0;
            if (growthData.getHead() != null) {
                headpiece = growthData.getHead();
            }

            BabyData bdata = null;
            if (growthData.getBid() != null) {
                bdata = BabyDataMgr.getInstance().getBaby(growthData.getBid());
            }
            StringBuilder growthContent = new StringBuilder();
            // The baby is looked up by the record's bid, and the plain title is used when the bid,
            // the baby or its nickname is missing.
            if (bdata != null
                    && !TextUtils.isEmpty(bdata.getNickName())) {
                growthContent.append(context.getResources().getString(R.string.growth_description_str_title_with_name, bdata.getNickName()));
            } else {
                growthContent.append(context.getResources().getString(R.string.growth_description_str_title));
            }
            // Zero or missing measurements are left out entirely instead of being printed as 0.
            if (height > 0) {
                growthContent.append(context.getResources().getString(R.string.growth_comma));
                growthContent.append(context.getResources().getString(R.string.growth_description_str_h, ConfigUtils.height2String(height)));
            }
            if (weight > 0) {
                growthContent.append(context.getResources().getString(R.string.growth_comma));
                growthContent.append(context.getResources().getString(R.string.growth_description_str_w, ConfigUtils.weight2String(weight)));
            }
            if (headpiece > 0) {
                growthContent.append(context.getResources().getString(R.string.growth_comma));
                growthContent.append(context.getResources().getString(R.string.growth_description_str_hw, ConfigUtils.height2String(headpiece)));
            }
            // A new formatter is built on every call, so this method keeps no shared formatter
            // state between threads.
            SimpleDateFormat formatter = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(context),
                    Locale.getDefault());
            String dateString = null;
            if (growthData.getRecordTime() != null) {
                dateString = formatter.format(growthData.getRecordTime());
            }

            if (!TextUtils.isEmpty(dateString)) {
                growthContent.append(context.getResources().getString(R.string.growth_description_str_date, dateString));
            }

            return growthContent.toString();
        }
        return result;
    }

    /**
     * True only when the stored update item advertises a version code strictly above the running
     * version code; with no stored item there is no update.
     */
    public static boolean hasNewVersion(Context context) {
        UpdateVersionItem item = BTEngine.singleton().getConfig().getUpdateVersionItem();
        if (item == null) {
            return false;
        }
        int currentVersionCode = BTEngine.singleton().getConfigHandler().getVersionCode();
        if (item.getLastVersionCode() > currentVersionCode)  {
            return true;
        }
        return false;
    }

    /**
     * Reports new event content when the cloud time is later than the local time; both must be
     * positive, so a never-set local time of 0 reads as not updated.
     */
    public static boolean isEventUpdated() {
        Config c = BTEngine.singleton().getConfig();
        long cloudTime = c.getEventCloudTime();
        if (cloudTime > 0) {
            long localTime = c.getEventLocalTime();
            if (localTime > 0 && cloudTime > localTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isEventUpdated, a local time of 0 is accepted, so a positive cloud time with no local
     * record counts as updated.
     */
    public static boolean isBabyListUpdated() {
        Config c = BTEngine.singleton().getConfig();
        long cloudTime = c.getBabyUpdateCloudTime();
        if (cloudTime > 0) {
            long localTime = c.getBabyUpdateLocalTime();
            if (localTime >= 0 && cloudTime > localTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isEventUpdated: both times must be positive and the cloud time strictly later.
     */
    public static boolean isSaleUpdated() {
        Config c = BTEngine.singleton().getConfig();
        long cloudTime = c.getSaleCloudTime();
        if (cloudTime > 0) {
            long localTime = c.getSaleLocalTime();
            if (localTime > 0 && cloudTime > localTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same positive-times rule, read from SpMgr rather than Config.
     */
    public static boolean isYouPinUpdated() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        long cloudTime = sp.getYouPinCloudTime();
        if (cloudTime > 0) {
            long localTime = sp.getYouPinLocalTime();
            if (localTime > 0 && cloudTime > localTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the cloud time must be positive; any lower local time, including 0 or negative, counts
     * as updated.
     */
    public static boolean isMineRecommGiftUpdated() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        long localTime = sp.getMineRecommGiftLocaleTime();
        long cloudTime = sp.getMineRecommGiftCloudTime();
        if (cloudTime > 0) {
            if (cloudTime > localTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * A negative local time means the item was never seen, and then it counts as updated unless
     * isTimeExceedOneMonth reports the cloud time as older than a month; otherwise a later cloud
     * time counts as updated.
     */
    public static boolean isHDBindShareUpdated() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        long localTime = sp.getHDBindShareLocalTime();
        long cloudTime = sp.getHDBindShareCloudTime();
        if (cloudTime > 0) {
            // The never-seen case returns right away, so the local-time comparison below applies
            // only when the local time is 0 or more.
            if (localTime < 0) {
                return !isTimeExceedOneMonth(cloudTime);
            } else if (cloudTime > localTime){
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the relative's relationship code in the cached list and returns true only when the
     * matching entry's gender is male according to ConfigUtils.isMan. A missing relative,
     * relationship, match or list gives false.
     */
    public static boolean isMan(Relative relative) {
        if (relative == null) {
            return false;
        }
        if (relative.getRelationship() == null) {
            return false;
        }
        int relationship = relative.getRelationship();
        // The same cached list as getRelationshipByTitle, with the same refresh-on-missing
        // behaviour below.
        List<RelationshipCode> relationshipCodes =
                ConfigSp.getInstance().getRelationshipList();
        if(relationshipCodes != null) {
            RelationshipCode relationshipCode;
            for (int i = 0; i < relationshipCodes.size(); i++) {
                relationshipCode = relationshipCodes.get(i);
                if(relationshipCode != null &&
                        relationshipCode.getId() != null &&
                        relationshipCode.getId() == relationship &&
                        ConfigUtils.isMan(relationshipCode.getGender())){
                    return true;
                }
            }
        } else {
            // The refresh is only requested here; this call still returns false.
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        }
        return false;
    }

    /**
     * Collects the first fit-in URL of each item of type 0 or 1 whose data parses into FileData,
     * in item order; the result is null when the activity is null or no URL is produced.
     */
    public static ArrayList<String> getActPhotoUrl(Activity act) {
        if (act == null) {
            return null;
        }
        ArrayList<String> urls = null;
        List<com.dw.btime.dto.activity.ActivityItem> actiItems = act.getItemList();
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem actiItem = actiItems.get(i);
                if (actiItem.getType() != null) {
                    int type = actiItem.getType();
                    // Items of other types are skipped, so only types 0 and 1 contribute URLs.
                    if (type == 0 || type == 1) {
                        String data = actiItem.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData fileData = FileDataUtils.createFileData(data);
                            if (fileData != null) {
                                // Width and height of 0 are passed to the fit-in builder, and only
                                // element 0 of the returned array is used.
                                String[] fitinUrl = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                                if (fitinUrl != null) {
                                    String url = fitinUrl[0];
                                    if (!TextUtils.isEmpty(url)) {
                                        if (urls == null) {
                                            urls = new ArrayList<>();
                                        }
                                        urls.add(url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return urls;
    }


    /**
     * Same collection as getActPhotoUrl, for class activities.
     */
    public static ArrayList<String> getLitActPhotoUrl(com.dw.btime.dto.litclass.Activity act) {
        if (act == null) {
            return null;
        }
        ArrayList<String> urls = null;
        List<com.dw.btime.dto.litclass.ActivityItem> actiItems = act.getItemList();
        if (actiItems != null) {
            for (int i = 0; i < actiItems.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem actiItem = actiItems.get(i);
                if (actiItem.getType() != null) {
                    int type = actiItem.getType();
                    if (type == 0 || type == 1) {
                        String data = actiItem.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData fileData = FileDataUtils.createFileData(data);
                            if (fileData != null) {
                                String[] fitinUrl = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                                if (fitinUrl != null) {
                                    String url = fitinUrl[0];
                                    if (!TextUtils.isEmpty(url)) {
                                        if (urls == null) {
                                            urls = new ArrayList<>();
                                        }
                                        urls.add(url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Maps a chosen list of visible user ids to a visibility range id: -1000 for an empty or null
     * list, -1001 when the only entry is the current user, the id of a stored range holding
     * exactly the same set of ids, or -1002 when no range matches. getActVisibleByRangeId performs
     * the reverse mapping.
     */
    public static long getActViewRangeId(ArrayList<Long> uidList, long id) {
        // An empty list is the sentinel -1000; getActVisibleByRangeId turns it back into an empty
        // JSON array.
        if (uidList == null || uidList.isEmpty()) {
            return -1000L;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // A single entry equal to the current user is the self-only sentinel -1001.
        if (uidList.size() == 1 && uidList.get(0) != null) {
            if (uidList.get(0) == uid) {
                return -1001L;
            }
        }
        // Ranges are looked up for this user and the given id, and the first range with the same
        // id set wins.
        List<ActivityViewRange> ranges = BTEngine.singleton().getActivityMgr().getActivityViewRanges(uid, id);
        if (ranges != null && !ranges.isEmpty()) {
            for (ActivityViewRange range : ranges) {
                if (range != null && range.getId() != null) {
                    ArrayList<Long> inRangeUidLis = (ArrayList<Long>) range.getUidList();
                    // Comparing sizes first skips the sort for ranges that cannot match.
                    if (inRangeUidLis != null && !inRangeUidLis.isEmpty()
                            && uidList.size() == inRangeUidLis.size()) {
                        // Both lists are sorted in place before equals, so order does not matter;
                        // this reorders the caller's uidList and the range's list as a side
                        // effect.
                        Collections.sort(uidList);
                        Collections.sort(inRangeUidLis);
                        if (uidList.equals(inRangeUidLis)) {
                            return range.getId();
                        }
                    }
                }
            }
        }
        return -1002L;
    }

    /**
     * Parses the JSON id list and delegates to the list overload; an empty string gives -1000, and
     * a string that fails to parse also yields -1000 through the null check there.
     */
    public static long getActViewRangeId(String uidlist, long activityId) {
        long result = -1000L;
        if (!TextUtils.isEmpty(uidlist)) {
            ArrayList<Long> uidList = fromJson(uidlist);
            result = getActViewRangeId(uidList, activityId);
        }
        return result;
    }

    /**
     * Turns a range id back into a JSON array of user ids: -1000 gives "[]", -1001 gives the
     * current user's id alone, and any other id gives that stored range's ids plus extraUid when
     * it is positive and not already listed. Null comes back when the range or its list is
     * missing.
     */
    public static String getActVisibleByRangeId(long sec, long activityId, long extraUid) {
        String visibleby = null;
        // The sentinel values must stay in step with those returned by getActViewRangeId.
        if (sec == -1000L) {
            ArrayList<Long> uidList = new ArrayList<Long>(0);
            visibleby = toJson(uidList);
        } else if (sec == -1001L) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            ArrayList<Long> uidList = new ArrayList<Long>(1);
            uidList.add(uid);
            visibleby = toJson(uidList);
        } else {
            // The range is fetched by user, activity and range id, and the ids are copied so the
            // stored list is not modified.
            long uid = BTEngine.singleton().getUserMgr().getUID();
            ActivityViewRange range = BTEngine.singleton().getActivityMgr().getActivityViewRange(uid, activityId, sec);
            if (range != null) {
                ArrayList<Long> uidList = (ArrayList<Long>) range.getUidList();
                if (uidList != null) {
                    ArrayList<Long> finalUidList = new ArrayList<>();
                    boolean hasExtra = false;
                    for(Long uidItem : uidList){
                        if(uidItem == null){
                            continue;
                        }
                        // The comparison unboxes uidItem, so values are compared, not object
                        // identity; a non-positive extraUid never counts.
                        if(uidItem == extraUid && extraUid > 0){
                            hasExtra = true;
                        }
                        finalUidList.add(uidItem);
                    }
                    // Appending after the loop places a missing extraUid at the end and prevents
                    // it from appearing twice.
                    if(!hasExtra && extraUid > 0){
                        finalUidList.add(extraUid);
                    }
                    visibleby = toJson(finalUidList);
                }
            }
        }
        return visibleby;
    }

    /**
     * Same mapping as getActVisibleByRangeId but returns ids as strings in a list. Here -1000
     * gives null instead of an empty list, and the list is created only when something is added.
     */
    public static ArrayList<String> getActVisibleStringListByRangeId(long sec, long activityId, long extraUid){
        ArrayList<String> uidList = null;
        // The caller must treat null as the "empty" sentinel result.
        if (sec == -1000L) {
            return uidList;
        } else if (sec == -1001L) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            uidList = new ArrayList<>(1);
            uidList.add(String.valueOf(uid));
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            ActivityViewRange range = BTEngine.singleton().getActivityMgr().getActivityViewRange(uid, activityId, sec);
            if (range != null) {
                ArrayList<Long> list = (ArrayList<Long>) range.getUidList();
                if (list != null) {
                    boolean hasExtra = false;
                    for(Long uidItem : list){
                        if(uidItem == null){
                            continue;
                        }
                        if(uidItem == extraUid && extraUid > 0){
                            hasExtra = true;
                        }
                        if(uidList == null){
                            uidList = new ArrayList<>();
                        }
                        uidList.add(String.valueOf(uidItem));
                    }
                    if(!hasExtra && extraUid > 0){
                        if(uidList == null){
                            uidList = new ArrayList<>();
                        }
                        uidList.add(String.valueOf(extraUid));
                    }
                }
            }
        }
        return uidList;
    }

    /**
     * Parses a JSON array of longs; malformed input is logged and yields null instead of throwing.
     */
    public static ArrayList<Long> fromJson(String uidlist) {
        Gson gson = GsonUtil.createGson();
        Type listType = new TypeToken<ArrayList<Long>>(){}.getType();
        ArrayList<Long> uidList = null;
        try {
            uidList = gson.fromJson(uidlist, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uidList;
    }

    /**
     * Serializes the ids to a JSON array, returning null for a null list or if Gson throws.
     */
    public static String toJson(List<Long> uidList) {
        String visibleby = null;
        try {
            if (uidList != null) {
                visibleby = GsonUtil.createGson().toJson(uidList);
            }
        } catch (Exception e) {
        }

        return visibleby;
    }

    /**
     * Decides whether the current user may edit a class activity. A local activity, with a
     * positive local flag, is always editable. Once it has praise (type 3) or read (type 4) items
     * only its creator may edit. Otherwise class right 1 or 2, or being the creator, allows
     * editing when no audio item exists and, for type 1, the SDK level is at least 10. An activity
     * that cannot be found gives false.
     */
    public static boolean isLitActiEditable(long cid, long activityId) {
        boolean editable = false;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        com.dw.btime.dto.litclass.Activity act = mgr.findActivity(cid, activityId);
        if (act != null) {
            boolean temp = false;
            // A positive local value marks an activity that exists only on the device, so the
            // permission checks below are skipped.
            if (act.getLocal() != null && act.getLocal() > 0) {
                temp = true;
            }
            if (temp) {
                editable = true;
            } else {
                int type = -1;
                boolean hasAudio = false;
                List<com.dw.btime.dto.litclass.ActivityItem> items = act.getItemList();
                if (items != null) {
                    // type ends up holding the last item's type, with a null type read as 0, while
                    // hasAudio records whether any item had type 5.
                    for (int i = 0; i < items.size(); i++) {
                        com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                        if (item != null) {
                            if (item.getType() != null) {
                                type = item.getType();
                            } else {
                                type = 0;
                            }
                            if (type == 5) {
                                type = 5;
                                hasAudio = true;
                            } else if (type == 0) {
                                type = 0;
                            } else if (type == 1) {
                                type = 1;
                            }
                        }
                    }
                }
                // Praise and read records both lock the activity to its creator.
                boolean praised = false;
                if (getlitActiItemCount(items, 3) > 0) {
                    praised = true;
                }
                boolean readed = false;
                if (getlitActiItemCount(items, 4) > 0) {
                    readed = true;
                }

                // The class right comes from LitClassUtils, so a class that cannot be found still
                // yields whatever default right that helper returns.
                LitClass lClass = mgr.getLitClass(cid);
                int right = LitClassUtils.getLitClassRight(lClass);
                boolean creator = false;
                if (act.getOwner() != null && act.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                    creator = true;
                }
                // When praise or read items exist, class rights play no part and only the creator
                // flag decides.
                if (praised || readed) {
                    editable = creator;
                } else {
                    // Any audio item blocks editing; type 1 as the last item is allowed only on
                    // SDK 10 or later.
                    if ((right == 1 || right == 2 || creator)
                            && !hasAudio
                            && (Build.VERSION.SDK_INT >= 10 || type != 1)) {
                        editable = true;
                    } else {
                        editable = false;
                    }
                }
            }
        }
        return editable;
    }

    /**
     * Global maximum photo size from ConfigSp; getMaxPhotoSize(int) falls back to this when a
     * quality type has no size.
     */
    public static long getMaxPhotoSize() {
        ConfigSp configSp = ConfigSp.getInstance();
        return configSp.getMaxPhotoSize();
    }

    /**
     * Global maximum photo width from Config; getMaxPhotoWidth(int) falls back to this.
     */
    public static int getMaxPhotoWidth() {
        return BTEngine.singleton().getConfig().getMaxPhotoWidth();
    }

    /**
     * Persists the flag in ConfigSp, so it remains after the app restarts.
     */
    public static void setNeedShowGesture(boolean needShowGesture) {
        ConfigSp configSp = ConfigSp.getInstance();
        configSp.setNeedShowGesture(needShowGesture);
    }

    /**
     * Delegates to AdUtils, which owns the launch-ad flag.
     */
    public static void setNeedAdScreenLaunch(boolean isSetAdScreen) {
        AdUtils.setNeedAdScreenLaunch(isSetAdScreen);
    }

    /**
     * Bound means the simple user record exists and carries a non-empty phone number.
     */
    public static boolean isPhoneBinded() {
        boolean result = false;
        SimpleUserInfo newUserData = UserDataMgr.getInstance().getSimpleUser();
        if (newUserData != null) {
            String phone = newUserData.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                result = true;
            }
        }
        return result;
    }

	/**
	 * True only when the activity has an owner equal to the current user's id; the Long owner is
	 * unboxed for the comparison.
	 */
	public static boolean isActivityCreator(Activity activity) {
		long uid = BTEngine.singleton().getUserMgr().getUID();
		return activity != null && activity.getOwner() != null && activity.getOwner() == uid;
	}

    /**
     * A notice counts as open only when it appears in the config's on-list; with no config or no
     * on-list, nothing is open. noticeFeedback must not be null because equals is called on it.
     */
    public static boolean isNotifyOpen(final String noticeFeedback){
        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();
        if(config != null && config.getOnItems() != null){
            for(String item : config.getOnItems()){
                if(noticeFeedback.equals(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when both babies exist, share the same non-null relationship, both have right 1, and
     * the current user created at least one of them.
     */
    public static boolean hasBothAllRightAndCreator(long bid1, long bid2) {
        boolean result = false;
        BTEngine.singleton().getBabyMgr();
        BabyData babyData1 = BabyDataMgr.getInstance().getBaby(bid1);
        BabyData babyData2 = BabyDataMgr.getInstance().getBaby(bid2);
        if (babyData1 != null && babyData2!= null) {
            int relationship1 = -1;
            if (babyData1.getRelationship() != null) {
                relationship1 = babyData1.getRelationship();
            }
            int relationship2 = -1;
            if (babyData2.getRelationship() != null) {
                relationship2 = babyData2.getRelationship();
            }
            // -1 stands for a missing relationship, so two babies without a relationship never
            // count as matching.
            if (relationship1 != -1 && relationship2 != -1 && relationship1 == relationship2) {
                int babyRight1 = BabyDataUtils.getBabyRight(babyData1);
                int babyRight2 = BabyDataUtils.getBabyRight(babyData2);
                if (babyRight1 == 1 && babyRight2 == 1) {
                    if (isBabyCreator(bid1) || isBabyCreator(bid2)) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Works as a block-list: a notice is on unless it appears in the config's off-list, so a
     * missing config or off-list means everything is on. This is the reverse default of
     * isNotifyOpen.
     */
    public static boolean isItemOn(final String noticeFeedback) {
        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();
        if(config == null || config.getOffItems() == null){
            return true;
        }

        ArrayList<String> offItems = config.getOffItems();
        for(int i = 0; i < offItems.size(); i++){
            if(noticeFeedback.equals(offItems.get(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the baby up by id and checks that its creator equals the current user; an unknown baby
     * gives false.
     */
    public static boolean isBabyCreator(long bid) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        if (babyData != null && babyData.getCreator() != null && babyData.getCreator() == uid) {
            return true;
        }
        return false;
    }

    /**
     * Same creator check on a BabyData already in hand, without a lookup.
     */
    public static boolean isBabyCreator(BabyData babyData) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (babyData != null && babyData.getCreator() != null && babyData.getCreator() == uid) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether at least n whole days have passed between the birthday and today, with both
     * truncated to midnight. Example: a birthday three midnights ago gives (3 * 86,400,000 + 1) /
     * 86,400,000 = 3, so n = 3 passes and n = 4 fails.
     */
    public static boolean isBabyNdaysOld(int n, BabyData babyData) {
        if (babyData == null || babyData.getBirthday() == null) {
            return false;
        }
        long birthdayInMills = BTDateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
        long nowInMills = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int nDayoldInMills = 1000 * 60 * 60 * 24;
        // The extra millisecond does not change whole-day results, and the one-day constant of
        // 86,400,000 fits in an int.
        if (((nowInMills - birthdayInMills) + 1) / nDayoldInMills >= n)  {
            return true;
        }
        return false;
    }

    /**
     *
     * @return 0:ma 1:pa
     */
    public static int getParentCode(long bid) {
        // The baby's relationship is converted to a parent code by ConfigUtils.getRelaCode; a baby
        // that cannot be found still goes through BabyDataUtils.getRelativeship.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        int relative = BabyDataUtils.getRelativeship(babyData);
        return ConfigUtils.getRelaCode(relative);

    }

    /**
     * Checks the parent code returned by getParentCode for the value 1.
     */
    public static boolean isDaddy(long bid) {
        return getParentCode(bid) == 1;
    }

    /**
     * Checks the parent code returned by getParentCode for the value 0.
     */
    public static boolean isMommy(long bid) {
        return getParentCode(bid) == 0;
    }

    /**
     * Same check as isMommy(long) on a BabyData already in hand.
     */
    public static boolean isMommy(BabyData babyData) {
        int relative = BabyDataUtils.getRelativeship(babyData);
        return ConfigUtils.getRelaCode(relative) == 0;
    }

    /**
     * Reports whether the current time falls inside the do-not-disturb window, comparing only
     * minutes since midnight. With no stored times the window runs from 22:00 (1320) to 08:00
     * (480). When the feature is off, or start and end are equal, the result is false.
     */
    public static boolean isDuringNoDisturbPeriod() {
        Config c = BTEngine.singleton().getConfig();
        boolean noDisturbOn = c.isNotifyNoDisturbOn();
        Calendar start = Calendar.getInstance();
        long startTime = c.getNotifyStartTime();
        // A stored time of 0 or less means none was set; only the hour and minute of whatever time
        // ends up here are used.
        if (startTime <= 0) {
            start.setTimeInMillis(System.currentTimeMillis());
            start.set(Calendar.HOUR_OF_DAY, 22);
            start.set(Calendar.MINUTE, 0);
        } else {
            start.setTimeInMillis(startTime);
        }
        int startDisPre = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowDis = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        long endTime = c.getNotifyEndTime();
        Calendar end = Calendar.getInstance();
        // The default end is placed on the next day, but since only hour and minute are read
        // later, the date part has no effect.
        if (endTime <= 0) {
            end.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
            end.set(Calendar.HOUR_OF_DAY, 8);
            end.set(Calendar.MINUTE, 0);
        } else {
            end.setTimeInMillis(endTime);
        }
        int endDis = end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE);
        // The on/off flag is checked only after both times are computed, so turning the feature
        // off always gives false.
        if (noDisturbOn) {
            // A same-day window such as 13:00 (780) to 15:00 (900) includes both ends, so 15:00
            // itself is inside.
            if (endDis > startDisPre) {
                if (startDisPre <= nowDis && endDis >= nowDis) {
                    return true;
                }
            } else if (endDis < startDisPre) {
                // For a window that crosses midnight, the inside is everything outside [end,
                // start]. Example: with 22:00 to 08:00, 23:30 (1410) returns true and 12:00 (720)
                // returns false; both boundaries count as outside.
                if (nowDis >= endDis && nowDis <= startDisPre) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A class counts as a YunEdu class only when its belong value is 2.
     */
    public static boolean isYunEduClass(LitClass litClass) {
        if (litClass != null && litClass.getBelong() != null
                && litClass.getBelong() == 2) {
            return true;
        }
        return false;
    }
    /**
     * Loads the class by id first; an unknown id gives false through the null check in the other
     * overload.
     */
    public static boolean isYunEduClass(long cid) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        return isYunEduClass(litClass);
    }
    /**
     * A missing student or flag is treated as not completed.
     */
    public static boolean isCompletedStuInfo(Student stu){
        if(stu != null && stu.getHasComplemented() != null){
            return stu.getHasComplemented();
        }
        return false;
    }
    /**
     * The quality choice is worth showing only when more than one photo config entry exists.
     */
    public static boolean canPhotoQualityShow(){
        List<ClientPhotoConfigData> configDatas = null;
        ConfigSp configSp = ConfigSp.getInstance();
        if(configSp != null){
            configDatas = configSp.getPhotoConfigDatas();
        }
        if(configDatas != null && configDatas.size() > 1){
            return true;
        }
        return false;
    }
    /**
     * Reads the photo configs and returns the type marked as the default choice, or -1 when none
     * is marked.
     */
    public static int getDefaultPhotoQualityType(){
        List<ClientPhotoConfigData> configDatas = null;
        ConfigSp configSp = ConfigSp.getInstance();
        if(configSp != null){
            configDatas = configSp.getPhotoConfigDatas();
        }
        return getDefaultPhotoQualityType(configDatas);
    }
    /**
     * Returns the type of the first entry whose default-choice flag is true; entries with a null
     * type or flag are skipped.
     */
    public static int getDefaultPhotoQualityType(List<ClientPhotoConfigData> configDatas){
        if(configDatas != null && !configDatas.isEmpty()){
            for(ClientPhotoConfigData configData : configDatas){
                if(configData != null && configData.getType() != null
                        && configData.getDefaultChoice() != null && configData.getDefaultChoice()){
                    return configData.getType();
                }
            }
        }
        return -1;
    }

    /**
     * True when any entry has exactly the target type.
     */
    public static boolean hasPhotoQualityType(List<ClientPhotoConfigData> configDatas, int targetType){
        if(configDatas != null && !configDatas.isEmpty()){
            for(ClientPhotoConfigData configData : configDatas){
                if(configData != null && configData.getType() != null
                        && configData.getType() == targetType){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the title for a quality type, falling back to the default type when the requested
     * type is not configured; an empty string comes back when there are no configs or no match,
     * even after the fallback.
     */
    public static String getPhotoQualityTitle(int type){
        List<ClientPhotoConfigData> configDatas = null;
        ConfigSp configSp = ConfigSp.getInstance();
        if(configSp != null){
            configDatas = configSp.getPhotoConfigDatas();
        }
        if(configDatas != null && !configDatas.isEmpty()){
            // The fallback can yield -1 when no entry is the default, which then matches nothing
            // and leads to the empty string.
            if(!hasPhotoQualityType(configDatas, type)){
                type = getDefaultPhotoQualityType(configDatas);
            }
            for(ClientPhotoConfigData configData : configDatas){
                if(configData != null && configData.getType() != null
                        && configData.getType() == type){
                    return configData.getTitle();
                }
            }
        }
        return "";
    }

    /**
     * Size configured for a quality type; 0 means no entry or no size, and getMaxPhotoSize(int)
     * treats 0 as "use the global limit".
     */
    private static long getPhotoSizeByType(int type){
        List<ClientPhotoConfigData> configDatas = null;
        ConfigSp configSp = ConfigSp.getInstance();
        if(configSp != null){
            configDatas = configSp.getPhotoConfigDatas();
        }
        if(configDatas != null && !configDatas.isEmpty()){
            for(ClientPhotoConfigData configData : configDatas){
                if(configData != null && configData.getType() != null
                        && configData.getType() == type){
                    if(configData.getPhotoSize() != null){
                        return configData.getPhotoSize();
                    }
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Width configured for a quality type, with the same use of 0 for "unset" as
     * getPhotoSizeByType.
     */
    private static int getPhotoWidthByType(int type){
        List<ClientPhotoConfigData> configDatas = null;
        ConfigSp configSp = ConfigSp.getInstance();
        if(configSp != null){
            configDatas = configSp.getPhotoConfigDatas();
        }
        if(configDatas != null && !configDatas.isEmpty()){
            for(ClientPhotoConfigData configData : configDatas){
                if(configData != null && configData.getType() != null
                        && configData.getType() == type){
                    if(configData.getPhotoWidth() != null){
                        return configData.getPhotoWidth();
                    }
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * A per-type size wins only when positive; otherwise the global ConfigSp maximum is used.
     */
    public static long getMaxPhotoSize(int type) {
        long size = getPhotoSizeByType(type);
        if(size <= 0) {
            ConfigSp configSp = ConfigSp.getInstance();
            size = configSp.getMaxPhotoSize();
        }
        return size;
    }

    /**
     * A per-type width wins only when positive; otherwise the global Config width is used.
     */
    public static int getMaxPhotoWidth(int type) {
        int width = getPhotoWidthByType(type);
        if(width <= 0) {
            width = BTEngine.singleton().getConfig().getMaxPhotoWidth();
        }
        return width;
    }

    /**
     * True only when the string is non-empty and parses to a null or empty id list, or fails to
     * parse; an empty or null string gives false.
     */
    public static boolean isEmptyList(String visibleBy){
        if(!TextUtils.isEmpty(visibleBy)){
            ArrayList<Long> uidList = null;
            Gson gson = GsonUtil.createGson();
            try {
                uidList = gson.fromJson(visibleBy, new TypeToken<ArrayList<Long>>(){}.getType());
            } catch (Exception e) {}
            if(uidList == null || uidList.isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the items with type 0, in order; the input is never changed, and null
     * or empty input gives an empty list.
     */
    public static List<com.dw.btime.dto.activity.ActivityItem> filterItem(List<com.dw.btime.dto.activity.ActivityItem> itemList){
        List<com.dw.btime.dto.activity.ActivityItem> items = new ArrayList<>();
        if(itemList != null && !itemList.isEmpty()){
            for(int i = 0; i < itemList.size(); i++){
                com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                if(item != null && item.getType() != null
                        && item.getType() == 0){
                    items.add(item);
                }
            }
        }
        return items;
    }
    /**
     * Returns false only when gsonData matches what the file item already holds: its gsonData when
     * that is set, otherwise its url. Every other case gives true, including empty gsonData, a
     * null item, or an item with neither field set.
     */
    public static boolean fileItemUpdate(String gsonData,
                                          FileItem fileItem){
        if(!TextUtils.isEmpty(gsonData) && fileItem != null){
            if(!TextUtils.isEmpty(fileItem.gsonData)){
                if(TextUtils.equals(gsonData, fileItem.gsonData)){
                    return false;
                }
            }else if(!TextUtils.isEmpty(fileItem.url)){
                if(TextUtils.equals(gsonData, fileItem.url)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the name of the current process by matching this process's pid against the running
     * processes; null comes back when the list is unavailable, no entry matches, or the lookup
     * throws.
     */
    public static String getProcessName(Context context)
    {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos == null)
                return null;
            for (ActivityManager.RunningAppProcessInfo info : infos)
            {
                if (info.pid == android.os.Process.myPid())
                {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the image at path as the user's avatar on a background thread and, on success, saves
     * the returned FileData as JSON in the profile. The file at path is deleted after the callback
     * whether or not the upload worked. Empty or missing paths are ignored.
     */
    public static void uploadAvatarAsyn(final String path){
        if(TextUtils.isEmpty(path)){
            return;
        }
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        // While an upload thread is still set, further calls are dropped instead of queued, so
        // only one upload runs at a time.
        if (avatarUploadThread == null) {
            avatarUploadThread = new Thread("uploadAvatarThread") {
                @Override
                public void run() {
                    BTEngine.singleton().getUserMgr().uploadHead(path, new UserMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(int errorCode, int fileIndex, final FileData fileData) {
                            if(ErrorCode.isOK(errorCode) && fileData != null) {
                                Gson gson = GsonUtil.createGson();
                                String strAvatar = gson.toJson(fileData);
                                UserData userData = new UserData();
                                userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                                userData.setAvatar(strAvatar);
                                BTEngine.singleton().getUserMgr().updateProFile(userData, false, 0);
                            }
                            // Deletion sits outside the success check, so a failed upload also
                            // removes the local file.
                            FileUtils.deleteFile(path);
                        }
                    });
                    // Clearing the field after uploadHead returns lets the next call start a new
                    // thread.
                    avatarUploadThread = null;
                }
            };
            avatarUploadThread.start();
        }
    }

    /**
     * Returns the value of one query parameter from the text after the first "?". Example:
     * "p?a=1&ab=2" with name "ab" gives "2". Null comes back for empty arguments, no "?" or
     * nothing after it; an empty string comes back when the parameter is absent.
     */
    public static String getValueByName(String url, String name) {
        if ((TextUtils.isEmpty(url))
                || (TextUtils.isEmpty(name))) {
            return null;
        }

        // Only the first "?" splits path from query; any later "?" stays inside a parameter value.
        String temp = "?";
        int index = url.indexOf(temp);
        if(index<0) return null;
        String params = url.substring(index+1);
        if (TextUtils.isEmpty(params)) return null;
        String[] array = params.split("&");
        if (array.length>0) {
            for (String s : array) {
                // match the whole parameter name, not a part of another one
                if (!TextUtils.isEmpty(s) && s.startsWith(name + "=")) {
                    return s.substring(name.length() + 1);
                }
            }
        }

        // An absent parameter gives "" rather than null, so callers can tell "no query" from "no
        // such key".
        return "";
    }

    /**
     * Persists the operator flag through ConfigSp.
     */
    public static void setOperator(boolean isOperator) {
        ConfigSp.getInstance().setOperator(isOperator);
    }

    /**
     * Sends the user to the home screen with a MAIN/HOME intent; any failure to start it is logged
     * and ignored.
     */
    public static void backHome(Context cx){
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_NEW_TASK is needed when cx is not an Activity context, for example an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            cx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a REFRESH_FT_LIST_AFTER_NEW_ACT message whose obj is the boxed fileKey, for listeners
     * registered on the engine's message looper.
     */
    public static void sendRefreshFtActList(long fileKey){
        Message msg = Message.obtain();
        msg.obj = fileKey;
        BTEngine.singleton().getMessageLooper().sendMessage(REFRESH_FT_LIST_AFTER_NEW_ACT, msg);
    }

    public static void sendRefreshWorkActList(long fileKey) {
        Message msg = Message.obtain();
        msg.obj = fileKey;
        BTEngine.singleton().getMessageLooper().sendMessage(REFRESH_WORK_LIST_AFTER_NEW_ACT, msg);
    }

    public static void sendRefreshWorkActListEdit(long fileKey) {
        Message msg = Message.obtain();
        msg.obj = fileKey;
        BTEngine.singleton().getMessageLooper().sendMessage(REFRESH_WORK_LIST_AFTER_EDIT_ACT, msg);
    }

    public static void sendRefreshTimelineCellListEdit(long fileKey) {
        Message msg = Message.obtain();
        msg.obj = fileKey;
        BTEngine.singleton().getMessageLooper().sendMessage(REFRESH_TIMELINE_CELL_LIST_AFTER_EDIT_ACT, msg);
    }

    /**
     * Network-change messages use inline names rather than class constants, so listeners must
     * match these exact strings.
     */
    public static void sendWifiTo4GAction(){
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("wifi_change_4g", msg);
    }

    public static void send4GToWifiAction(){
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("4g_change_wifi", msg);
    }

    /**
     * Posts FINISH_ACTION with an empty message; what happens next depends on the listeners
     * registered for that name.
     */
    public static void sendFinishAction(){
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage(FINISH_ACTION, msg);
    }

    /**
     * Returns the page name of the top activity only when it is a BaseActivity; any other top
     * activity, or none, gives null.
     */
    public static String getTopActPageName(){
        android.app.Activity topActivity = ActivityStack.getTopActivity();
        if(topActivity instanceof BaseActivity){
            return ((BaseActivity) topActivity).getPageNameWithId();
        }
        return null;
    }

    /**
     * Truncates name by display width, where letters and digits cost one unit and other characters
     * two, and appends "..." when characters were dropped. Example: "abcd" with maxLength 2 gives
     * "ab...". The limit is checked before a character is added, so a two-unit character can carry
     * the total one past maxLength. name must not be null.
     */
    public static String subStr(String name, int maxLength){
        StringBuilder sb = new StringBuilder();
        char[] charArray = name.toCharArray();
        int count = 0;
        for (int i = 0; i < charArray.length; i++) {
            if (count < maxLength) {
                char ch = charArray[i];
                //判断得出来的值是在ascii码中定义的，定义叫大小写英文
                if (ch > 64 && ch < 123) {
                    count++;
                    sb.append(String.valueOf(ch));
                }else if(Character.isDigit(ch)){
                    count++;
                    sb.append(String.valueOf(ch));
                } else {
                    // Everything else, including wide characters, costs two units, so fewer of
                    // them fit.
                    count += 2;
                    sb.append(String.valueOf(ch));
                }
            } else {
                break;
            }
        }
        // The ellipsis is added only when some but not all characters were kept; an empty result
        // never gets one.
        if(sb.length() > 0 && sb.length() < name.length()){
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * A baby counts as unborn at date when no birthday is set or the birthday is after date; null
     * arguments give false.
     */
    public static boolean isPregnancy(BabyData baby, Date date){
        if(baby == null || date == null){
            return false;
        }
        if(baby.getBirthday() == null){
            return true;
        }
        Date dueDate = baby.getBirthday();
        if(dueDate.after(date)){
            return true;
        }
        return false;
    }

    /**
     * Maps an adjust type to the code written to logs: 3 gives "1", 1 gives "3", 2 gives "2", and
     * anything else gives "0".
     */
    public static String getQualityLogType(int adjustType){
        String quality = "0";
        if(adjustType == 3){
            quality = "1";
        }else if(adjustType == 1){
            quality = "3";
        }else if(adjustType == 2){
            quality = "2";
        }
        return quality;
    }

    /**
     * Adjust type 3 is the one that getQualityLogType maps to "1".
     */
    public static boolean isOriQualityType(int adjustType){
        return adjustType == 3;
    }
}
