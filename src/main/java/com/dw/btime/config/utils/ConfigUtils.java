/*
 * Static helpers for the config module that decorate web URLs, format ages, counts, prices and
 * measurements for display, look up relationship codes, download a font, and fire app-wide
 * notifications. isQbbScheme gates three of the URL helpers (source, version code and env). Every
 * URL helper first cuts the fragment off at the first '#', appends one query parameter with '?' or
 * '&', then puts the fragment back. The relationship helpers read the list cached in ConfigSp and
 * ask ConfigMgr to refresh the client config when that list is absent. The static field
 * font_file_namev2 caches the font path that getFontPath and the download callback in
 * checkDownloadFont share.
 */
package com.dw.btime.config.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.dw.ad.utils.AdUtils;
import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.data.LanguageManager;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.ZipUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DEBUG and URLContainParameter are used unqualified below with no import for them, so they are
 * inherited from DWUtils.
 */
public class ConfigUtils extends DWUtils {
    /**
     * The ACTIVITY_CLASS values are bit flags: ALL is 7 = 1|2|4 (PHOTO|VIDEO|AUDIO), and DIARY
     * uses the separate bit 8, so it is not inside ALL.
     */
    public static final int    ACTIVITY_CLASS_PHOTO = 1;
    public static final int    ACTIVITY_CLASS_VIDEO = 2;
    public static final int    ACTIVITY_CLASS_AUDIO = 4;
    public static final int    ACTIVITY_CLASS_ALL   = 7;
    public static final int    ACTIVITY_CLASS_DIARY = 8;
    public static final  String EXTRA_POSTION        = "position";
    public static final String KEY_IDS = "ids";
    public static final String KEY_STORAGE_PERMISSION_CALLBACK = "key_storage_permission_callback";
    public static final String KEY_LOCATION_PERMISSION_CALLBACK = "key_location_permission_callback";
    public static final String KEY_SHOW_DELETE = "key_show_delete";
    public static final String KEY_REFRESH = "refresh";
    public static final String KEY_IS_DETAIL = "isdetail";
    public static final String KEY_AID = "key_aid";
    public static final String KEY_CID = "key_cid";
    public static final String KEY_ORDER = "order";

    public static final String KEY_QUID = "key_quid";
    public static final String KEY_QID = "key_qid";
    public static final String KEY_COURSE_PAY_RESULT = "key_course_pay_result";
    public static final String KEY_COURSE_PAY_SUCCESS = "key_course_pay_success_ret";
    public static final String KEY_FOLLOW = "key_follow";
    public static final String KEY_ACTI_ID = "actid";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_LIKE_STATUS = "key_like_status";
    public static final String KEY_IM_CHECK_CHATING_MSG = "im_check_chating_msg";
    public final static String KEY_PHOTO_DATA_LIST = "key_photo_data_list";
    public final static String KEY_MUSIC_NOT_EXIST = "key_music_not_exist";
    public final static String KEY_UPDATE_INVITE_BAR = "update_invite_bar";
    public final static String ACTION_WIFI_CHANGE_4G = "wifi_change_4g";
    public final static String ACTION_4G_CHANGE_WIFI = "4g_change_wifi";
    public final static String ACTION_PAUSE_MUSIC_SERVICE = "pause_music_service";
    public static final String KEY_COMMUNITY_POST_LIKE = "community_post_like";
    public static final String KEY_COMMUNITY_POST_ID   = "community_post_id";
    public static final String KEY_COMMUNITY_REPLY_ID = "community_reply_id";
    public static final String KEY_REPLY_NUM = "reply_num";
    public static final String KEY_COMMUNITY_FOLLOW_SHIP = "community_follow_ship";
    public static final String KEY_IDEA_ANSWER_ID = "idea_answer_id";
    public static final String KEY_IDEA_ANSWER_QID = "idea_answer_qid";
    public static final String KEY_COMMUNITY_COMMENT_LIKE = "community_comment_like";
    public static final String KEY_COMMUNITY_COMMENT_ID  = "community_comment_id";
    public static final String KEY_IDEA_LOCAL_ANSWER_ID = "idea_local_answer_id";
    public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";
    //分享信息
    public static final String KEY_SHARE_URL = "share_url";

    public static final String BABYINFO_GENDER_WEIZHI = "n";
    public static final String BABYINFO_GENDER_FEMALE = "f";
    public static final String BABYINFO_GENDER_MALE = "m";
    public static final int MAX_IMAGE_WIDTH = 4000;
    public static final long MAX_IMAGE_SIZE = 3 * 1000 * 1000L;
    public static final long MIN_FILE_SIZE = 1024L;
    public static final long MIN_AUDIO_FILE_SIZE = 1024L;
    public static final long MIN_VIDEO_FILE_SIZE = 1024L;
    public static final int MAX_MAMIYIN_PHOTO_SIZE = 1280;
    public static final int MIN_MAMIYIN_PHOTO_SIZE = 960;
    public static final int MAX_EVENT_IMG_WIDTH = 1280;
    public static final int MAX_EVENT_IMG_HEIGHT = 1280;
    public static final int MAX_FORUM_IMG_WIDTH = 1280;
    public static final int MAX_FORUM_IMG_HEIGHT = 1280;
    public static final int FUNDAMENTAL_QUALITY = 83;
    public static final int AVATAR_JPG_QUALITY = 85;
    public static final int ACTIVYTY_JPG_QUALITY = 85;
    public static final int COVER_JPG_QUALITY = 85;
    public static final int MAX_VIDEO_DURATION = 180000;
    public static final int MAX_VIDEO_RECODE_BITRATE = 2560000;
    public static final int DEFAULT_VIDEO_CRF = 26;
    public static final int permGranted = 0;
    public static final int permDined = 1;

    /**
     * These four take the values 0 to 3, the same range that closeRelative and isOlder accept for
     * a relationship code.
     */
    public static final int _MOM = 0;
    public static final int _DAD = 1;
    public static final int _GRANDMA = 2;
    public static final int _GRANDPA = 3;
    public static final int _OTHER = 1000;

    public static final String DIVIDER = "##";
    public static final String QBB_URL_SOURCE = "source=qbb";
    public static final String QBB_URL_VERSION = "versioncode=";
    public static final String BABY_DATA_UPDATE = "BABY_DATA_UPDATE";
    public static final String NEED_REFRESH = "need_refresh";
    public static final String EXTRA_FLURRY_TYPE = "flurry_type";

    //分享相关
    public static final String EXTRA_IM_SHARE_TITLE = "im_share_title";
    public static final String EXTRA_IM_SHARE_DES = "im_share_des";
    public static final String EXTRA_IM_SHARE_PIC = "im_share_picture";
    public static final String EXTRA_IM_SHARE_QBB6URL = "im_share_qbb6url";
    //媒体内容
    public static final String EXTRA_IM_SHARE_TYPE = "im_share_type";
    public static final String EXTRA_IM_SHARE_MEDIA_TYPE = "im_share_media_type";
    public static final String KEY_SHARE_FROM = "share_from";
    public static final String KEY_SHARE_TO = "share_to";

    /**
     * The first four factors multiply as int to 2,592,000, and the long literal 1000l promotes the
     * last step, so the 2,592,000,000 ms result does not overflow int.
     */
    public static final long ONE_MONTH_TIME = 30 * 24 * 60 * 60 * 1000l;  //一个月

    //不能播放视频的设备
    public static final String[] DO_NOY_PLAY_VIDEO_DEVICES =
            {"L50t", "C6902", "LT29i", "C6603", "GT-I8552", "vivo Y13L", "GT-S7572",
                    "SCH-I739", "L36h", "SM-G3502C", "GT-S7508", "SCH-I699I", "L35h",
             "GT-I8262D", "SM-G3509I", "SCH-I829", "SM-G3139D", "M35h",
             "HUAWEI G750-T01", "SCH-I869", "XM50t", "SCH-I679", "C6802",
             "SM-G3502I", "1107", "S7562","SM-G3508J", "SCH-I879", "SM-G3819D"};
    public static boolean isAllowPlayVideoIn4G = false;
    /**
     * Caches the found .ttf path. getFontPath reads and writes it on the caller's thread, and the
     * download callback writes it on the executor thread.
     */
    public static String font_file_namev2 = null;
    public static boolean disallowNetPrompt = false;

    /**
     * Reuses the ACTIVITY_CLASS bits, so MODE_MEDIA is 1|2 = 3 and a test such as (mode &
     * MODE_VIDEO) != 0 is true for both VIDEO and MEDIA.
     */
    public static class SELECT_MODE{
        public static final int MODE_PHOTO = ACTIVITY_CLASS_PHOTO;
        public static final int MODE_VIDEO = ACTIVITY_CLASS_VIDEO;
        public static final int MODE_MEDIA = ACTIVITY_CLASS_PHOTO | ACTIVITY_CLASS_VIDEO;
    }

    /**
     * Both conditions must hold: the inherited DEBUG flag and the operator switch stored in
     * ConfigSp.
     */
    public static boolean isOperator() {
        return DEBUG && ConfigSp.getInstance().isOperator();
    }

    /**
     * Matches these domains anywhere in the string, case-insensitively, not just in the host, and
     * the app's own server as the host setting names it (HostConfig). A null url throws.
     */
    public static boolean isQbbScheme(String url) {
        // The domain tests lowercase the whole URL, but the HostConfig prefixes are compared
        // case-sensitively and must be followed by '/'.
        return url.toLowerCase().contains("qbb6.com") ||
            url.toLowerCase().contains("qinbaobao.com") ||
            url.toLowerCase().contains("qbb9.com") ||
            url.toLowerCase().contains("mamiyin.cn") ||
            url.startsWith(HostConfig.HOST_NAME + "/") || url.startsWith(HostConfig.HOST_NAME_HTTPS + "/");
    }

    /**
     * Unlike the other add methods, this one is not limited to isQbbScheme URLs. It returns an
     * empty or null input unchanged rather than "". It also leaves the URL unchanged when
     * UserDataMgr has no trackinfo or the URL already contains "trackinfo=" in any case.
     */
    public static String addTrackInfoToURL(String url) {
        if (TextUtils.isEmpty(url) || url.toLowerCase(Locale.ROOT).contains("trackinfo=")) return url;
        String trackinfo = UserDataMgr.getInstance().getTrackinfo();
        if (!TextUtils.isEmpty(trackinfo)) {
            String trackurl = "trackinfo=" + trackinfo;
            String posTag = "";
            // The fragment is set aside so the parameter lands in the query. For example,
            // "p?x=1#top" becomes "p?x=1&trackinfo=T#top", not a URL with the parameter inside the
            // fragment.
            int i = url.indexOf("#");
            if (i >= 0) {
                posTag = url.substring(i, url.length());
                url = url.substring(0, i);
            }

            // URLContainParameter decides whether a query already exists: '&' extends it, '?'
            // starts one.
            if (URLContainParameter(url)) {
                url += "&" + trackurl;
            } else {
                url += "?" + trackurl;
            }
            url += posTag;
        }
        return url;
    }

    /**
     * Returns "" for empty input and skips URLs outside isQbbScheme. The substring check below
     * keeps repeated calls from adding "source=qbb" twice.
     */
    public static String addSource2Url(String url) {
        if(TextUtils.isEmpty(url))
            return "";
        if(!isQbbScheme(url))
            return url;
        if(url.toLowerCase().contains("source=qbb"))
            return url;
        String posTag = "";
        int i = url.indexOf("#");
        if (i >= 0) {
            posTag = url.substring(i, url.length());
            url = url.substring(0, i);
        }
        if(URLContainParameter(url)){
            url += "&" + QBB_URL_SOURCE;
        }else{
            url += "?" + QBB_URL_SOURCE;
        }

        url += posTag;
        return url;
    }

    /**
     * Same flow as addSource2Url. The value is the version code held in the launch settings from
     * ConfigProvider, and any existing "versioncode=" leaves the URL untouched.
     */
    public static String addVersionCode2Url(String url) {
        if(TextUtils.isEmpty(url))
            return "";
        if(!isQbbScheme(url))
            return url;
        if(url.toLowerCase().contains("versioncode="))
            return url;
        String posTag = "";
        int i = url.indexOf("#");
        if (i >= 0) {
            posTag = url.substring(i, url.length());
            url = url.substring(0, i);
        }
        if(URLContainParameter(url)){
            url += "&" + QBB_URL_VERSION +ConfigProvider.getInstance().getLaunchSp().getVersionCode();
        }else{
            url += "?" + QBB_URL_VERSION +ConfigProvider.getInstance().getLaunchSp().getVersionCode();
        }

        url += posTag;
        return url;
    }

    /**
     * Same flow again. It appends env= with the string from ConfigCommonUtils.getEnvStr, and skips
     * any URL that already contains "env=" anywhere, even inside another parameter's name or
     * value.
     */
    public static String addEnv2Url(String url) {
        if(TextUtils.isEmpty(url))
            return "";
        if(!isQbbScheme(url))
            return url;
        if(url.toLowerCase().contains("env="))
            return url;
        String posTag = "";
        int i = url.indexOf("#");
        if (i >= 0) {
            posTag = url.substring(i, url.length());
            url = url.substring(0, i);
        }
        if(URLContainParameter(url)){
            url += "&env=" + ConfigCommonUtils.getEnvStr();
        }else{
            url += "?env=" + ConfigCommonUtils.getEnvStr();
        }

        url += posTag;
        return url;
    }

    /**
     * Returns "" when either date is null. Otherwise it returns a localized age string picked by
     * how many whole years, months and days lie between the two dates.
     */
    public static String getBabyAge(Context context, Date birthday, Date now, int style){
        String ageTip = null;
        if(birthday != null && now != null){
            // style 1, or a birthday later than now, takes the due-date text instead of an age.
            if (style == 1 || birthday.getTime() > now.getTime()) {
                ageTip = ConfigDateUtils.getDueDateString(context, birthday, now, false, false);
            }else{
                // Both dates are moved to the start of their day, so the hour of birth or of the
                // current time cannot change the day difference.
                long bt = TimeUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(bt);

                long nt = TimeUtils.getCustomTimeInMillis(now, 0, 0, 0, 0);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(nt);

                // Each field is subtracted on its own, and negative parts are then borrowed from
                // the next larger unit below.
                int day = cal2.get(Calendar.DATE) - cal1.get(Calendar.DATE);
                int month = cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
                int year = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);

                // Borrow a month when the day goes negative. Example: born on day 20, now day 5
                // two months later. day is -15 and month is 2, which becomes month 1. cal2 steps
                // back to the previous month; if that month has 30 days, day = 30 - 20 + 5 = 15.
                if(day < 0) {
                    month -= 1;
                    cal2.add(Calendar.MONTH, -1);

                    // If the previous month is no longer than the birth day (say born on day 31,
                    // previous month of 30 days), day is just advanced by the birth day instead.
                    if(cal2.getActualMaximum(Calendar.DAY_OF_MONTH) > cal1.get(Calendar.DATE)){
                        day = cal2.getActualMaximum(Calendar.DAY_OF_MONTH) - cal1.get(Calendar.DATE) + cal2.get(Calendar.DATE);
                    }else{
                        day += cal1.get(Calendar.DATE);
                    }
                }
                // Borrow a year. Example: born in month index 11, now month index 1 of the next
                // year. month = -10 becomes 2, and year 1 becomes 0.
                if(month < 0) {
                    month = (month + 12)%12;
                    year--;
                }

                // Past one year, only whole years are shown, and two strings are chosen by whether
                // 6 or more months remain. At exactly one year, the month count is shown as well
                // when it is non-zero.
                if (year > 1) {
                    if (month >= 6) {
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, year);
                    } else {
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
                    }
                } else if (year > 0) {
                    if (month > 0) {
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_month, year, month);
                    } else {
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
                    }
                } else {
                    if (month > 0) {
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, month);
                    }else{
                        // Under one month, day + 1 is shown, so the count is 1-based: the birth
                        // day itself shows as 1.
                        ageTip = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, day + 1);
                    }
                }

            }
        }else{
            ageTip = "";
        }

        return ageTip;
    }

    /**
     * 最小裁剪文件
     * @param size
     * @return
     */
    public static float calculateMinWidth(int[] size){
        // Returns 0 for a null array. size[0] and size[1] are the two sides in pixels.
        if(size == null){
            return 0;
        }
        float widthPx;
        // A side under 10 px is treated as unreliable, and the default 1280 is used.
        if(size[0]<10 || size[1]<10){
            widthPx = MAX_FORUM_IMG_WIDTH;
            return widthPx;
        }
        float target_size = 3 * 1024 * 1024;
        // ratio is long side over short side, so it is at least 1 whatever the orientation.
        float ratio = (float)Math.max(size[0], size[1])/(float)Math.min(size[0], size[1]);
        // For very elongated images, the width is the long side of a box with the same ratio and
        // about 3 MiB (3,145,728) pixels: ratio * sqrt(target / ratio). Example 2000x6000: ratio
        // 3, coff 1024, 3072, so min(6000, 3072) = 3072. The value is also capped at the real long
        // side and at 16000.
        if(ratio >= 2.5) {
            double coff = Math.sqrt(target_size/ratio);
            widthPx = (float) Math.min(Math.max(size[0], size[1]), Math.min(ratio * coff, 16000f));
        }else{
            widthPx = MAX_FORUM_IMG_WIDTH;
        }
        return widthPx;
    }

    /**
     * Returns the largest value DWBitmapUtils.getRadio gives over the non-empty paths, and 0 for a
     * null or empty list.
     */
    public static float getMaxRadio(ArrayList<String> filePaths){
        float ratio = 0;
        if(filePaths != null && !filePaths.isEmpty()){
            for (String path : filePaths) {
                if(!TextUtils.isEmpty(path)){
                    int[] fileSize = FileDataUtils.getFileSize(path);
                    float mRatio = DWBitmapUtils.getRadio(fileSize);
                    if(mRatio > ratio){
                        ratio = mRatio;
                    }
                }
            }
        }

        return ratio;
    }

    /**
     * True when there is no current user, or the screen name is null or only whitespace.
     */
    public static boolean isEmptyUserName() {
        boolean result = true;
        UserData userData = UserDataMgr.getInstance().getUser();
        if (userData != null) {
            String name = userData.getScreenName();
            if (name != null && !TextUtils.isEmpty(name.trim())) {
                result = false;
            }
        }
        return result;
    }



    /**
     * Returns "" for a null context, and also for a negative num, since no branch covers it in
     * either language.
     */
    public static String getCommunityFormatNum(Context context, long num){
        if(context==null)
            return  "";
        String str = "";
        // English form. Below 1000 the number is printed as is. Above that it is scaled to K, M or
        // B using APP_DEFAULT_LOCALE when it is set, otherwise the device locale.
        if(LanguageManager.isAppEnglish()){//英文
            if(num>=0 && num < 1000){
                str = num + "";
            }else if(num>=1000 && num<1000 * 1000 ){
                String format;
                // Exact multiples drop the decimal: 2000 gives "2K", 1500 gives "1.5K".
                if (num % 1000 == 0) {
                    format = "%.0fK";
                } else {
                    format = "%.1fK";
                }
                String result;
                if(LanguageConfig.APP_DEFAULT_LOCALE!=null){
                    result = String.format(LanguageConfig.APP_DEFAULT_LOCALE, format, (1.0f * num) / 1000.0f);
                }else{
                    result = String.format(Locale.getDefault(), format, (1.0f * num) / 1000.0f);
                }
                str = result;
            }else if(num>=1000 * 1000 && num < 1000 * 1000 * 1000){
                String format;
                if (num % (1000 * 1000) == 0) {
                    format = "%.0fM";
                } else {
                    format = "%.1fM";
                }
                String result;
                if(LanguageConfig.APP_DEFAULT_LOCALE!=null){
                    result = String.format(LanguageConfig.APP_DEFAULT_LOCALE, format, (1.0f * num) / (1000.0f * 1000f));
                }else{
                    result = String.format(Locale.getDefault(), format, (1.0f * num) / (1000.0f * 1000f));
                }
                str = result;
            }else if( num >= 1000 * 1000 * 1000){
                String format;
                if (num % (1000 * 1000 * 1000) == 0) {
                    format = "%.0fB";
                } else {
                    format = "%.1fB";
                }
                String result;
                if(LanguageConfig.APP_DEFAULT_LOCALE!=null){
                    result = String.format(LanguageConfig.APP_DEFAULT_LOCALE, format, (1.0f * num) / (1000 * 1000 * 1000 * 1.0f));
                }else{
                    result = String.format(Locale.getDefault(), format, (1.0f * num) / (1000 * 1000 * 1000 * 1.0f));
                }
                str = result;
            }
        }else {//中文
            // Chinese form, based on units of 10,000 and 100,000,000. Integer division truncates
            // instead of rounding, and Locale.US keeps '.' as the decimal point.
            if (num >= 0 && num <= 9999) {
                str = num + "";
            } else if (num > 9999 && num <= 99999) {
                // 10,000 to 99,999 keeps one decimal: 12345 / 1000 = 12, then / 10f = 1.2, giving
                // "1.2" in the wan string.
                float result = num / 1000 / 10f;
                String s = String.format(Locale.US, "%.1f", result);
                str = context.getResources().getString(R.string.str_community_wan, s);
            } else if (num > 99999 && num <= 99999999) {
                // 100,000 and up shows whole wan only: 123456 gives "12".
                String result = String.valueOf(num / 10000);
                str = context.getResources().getString(R.string.str_community_wan, result);
            } else if (num > 99999999 && num <= 999999999) {
                // 123456789 / 10^7 = 12, then / 10f = 1.2, shown in the yi string.
                float result = num / 10000000 / 10f;
                String s = String.format(Locale.US, "%.1f", result);
                str = context.getResources().getString(R.string.str_community_yi, s);
            } else if (num > 999999999) {

                // From 1,000,000,000 up, whole yi only: 1,234,567,890 gives "12".
                String result = String.valueOf(num / 100000000);
                str = context.getResources().getString(R.string.str_community_yi, result);
            }
        }
        return str;
    }

    public static void showLowSDStorePrompt(Context context){
        DWDialog.showCommonDialog(context, R.string.str_prompt,
                R.string.str_timeline_sdcard_no_space, R.layout.bt_custom_hdialog,
                true, R.string.growth_input_tip2_nid, 0, null);
    }

    public static void setMaxCommunityVideoDuration(int duration){
        ConfigSp.getInstance().setMaxCommunityVideoDuration(duration);
    }

    /**
     * price is in hundredths. The number of decimals comes from getDecimalCount, so trailing zeros
     * are dropped.
     */
    public static String getAdaptivePrice(Context context,long price){
        String str = "";
        int precision = getDecimalCount(price);
        str = getAdaptivePrice(context,price,precision);
        return str;
    }

    /**
     * 用于商城单位价格显示,精度调整规则 5.00--> 5 ,5.10-->5.1,5.12-->5.12
     * @param context
     * @param price
     * @param precision
     * @return
     */
    public static String getAdaptivePrice(Context context,long price,int precision){
        // All three branches pass price / 100.0f; only the format resource differs in how many
        // decimals it prints.
        if(context == null)
            return "";
        String str = "";
        if(precision == 0){//小数点后面没有数字
            str = context.getString(R.string.str_mall_price_precision_zero,price/100.0f);
        }else if(precision == 1){//小数点后只有一位
            str = context.getString(R.string.str_mall_price_precision_one,price/100.0f);
        }else{//正常
            str = context.getString(R.string.str_mall_price_precision_two,price/100.0f);
        }
        return str;
    }

    /**
     * @param price 价钱
     * @return 小数点位数
     */
    public static int getDecimalCount(long price){
        // Example: 500 gives 0 (prints 5), 510 gives 1 (5.1), 512 gives 2 (5.12). Zero and
        // negative prices always get 2.
        int decimalCount = 2;
        if(price > 0){
            if(price%100 > 0){
                if(price%10 > 0){
                    decimalCount = 2;
                }else{
                    decimalCount = 1;

                }
            }else{
                decimalCount = 0;
            }
        }else{
            decimalCount = 2;
        }
        return decimalCount;
    }


    public static void sendCleanNewsMsgCount(){
        // Sent through DWBroadcastMgr's local broadcast, so it only reaches receivers registered
        // there, unlike pauseMusicService, which uses the application's own sendBroadcast.
        Intent intent = new Intent("com.dw.btime.action_news_count_clean");
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * id and secret are joined into the query as given, with no encoding. The same applies to the
     * article and food builders below.
     */
    public static String generateRecpieQbb6Url(long id, String secret){
        return "qbb6url://module?module=recipe&recipeid="+id + "&secret=" + secret;
    }

    public static String generateArticleQbb6Url(long id,String secret){
        return "qbb6url://module?module=news&articleid="+id + "&secret=" + secret;
    }

    public static String generateFoodQbb6Url(long id,String secret){
        return "qbb6url://module?module=food&foodid="+id + "&secret=" + secret;
    }

    /**
     * matches() must cover the whole string, so this is true only for a single character that is
     * not an ASCII letter or digit and not in U+4E00 to U+9FA5. "," gives true, ",," gives false.
     */
    public static boolean isPunctuation(String s) {
        if(s != null && !s.equals("")) {
            return s.matches("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]");
        }
        return false;
    }


    /**
     * Returns the code of the first entry whose id equals relationship. It returns -1 when nothing
     * matches, or when the cached list is null, in which case it also starts a client config
     * refresh, so a later call may succeed.
     */
    public static int getRelaCode(int relationship){
        List<RelationshipCode> relationshipCodes = ConfigSp.getInstance().getRelationshipList();
        if(relationshipCodes != null){
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode reCode = relationshipCodes.get(i);
                if(reCode != null && reCode.getId() != null && relationship == reCode.getId() && reCode.getCode() != null){
                    return reCode.getCode();
                }
            }
        }else{
            ConfigMgr.getInstance().refreshGetClientConfig();
        }

        return -1;
    }

    public static class ErrorTpye{
        public final static int ERROR_CRASH = 20010;
        public final static int ERROR_LOG = 301;
        public final static int ERROR_VIDEO_LOG = 302;
        public final static int ERROR_UPLOAD_LOG = 20002;
        public final static int ERROR_MD5 = 20098;
        public final static int ERROR_NETWORK_PING_LOG = 20099;
        public final static int ERROR_NETWORK_TRACERT_LOG = 20100;

    }


    /**
     * A code from 0 to 3 counts as close. The -1 returned for unknown or not-yet-loaded
     * relationships is excluded.
     */
    public static boolean closeRelative(int relationshipId){
        int code = getRelaCode(relationshipId);
        return code >=0 && code<=3;
    }

    /**
     * Returns null when no entry matches or the list is not loaded yet; the second case also
     * starts a refresh like getRelaCode.
     */
    public static String getTitleByRelationship(int relationship){
        String reTitle = null;
        List<RelationshipCode> relationshipCodes = ConfigSp.getInstance().getRelationshipList();
        if(relationshipCodes != null){
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode reCode = relationshipCodes.get(i);
                if(reCode != null && reCode.getId() != null && relationship == reCode.getId()){
                    return reCode.getTitle();
                }
            }
        }else{
            ConfigMgr.getInstance().refreshGetClientConfig();
        }

        return reTitle;
    }

    /**
     * True only when key appears in the user's list of switched-off remind items. A missing config
     * or list counts as not closed.
     */
    public static boolean isNotifyClosed(String key){
        boolean result = false;
        UserRemindConfig userRemindConfig = ConfigSp.getInstance().getUserRemindConfig();
        if(userRemindConfig == null || userRemindConfig.getOffItems() == null){
            return result;
        }

        ArrayList<String> offItems = userRemindConfig.getOffItems();
        for (int i = 0; i < offItems.size(); i++) {
            if(key.equals(offItems.get(i))){
                return true;
            }
        }
        return result;
    }

    /**
     * The match is exact and case-sensitive, including the leading dot. Any other extension is
     * returned unchanged.
     */
    public static String transferExtForFFmpeg(String ext){
        if(".3gpp2".equals(ext)){
            return ".3g2";
        }else if(".3gpp".equals(ext)){
            return ".3gp";
        }else if(".m4v".equals(ext)){
            return ".mp4";
        }else
            return ext;
    }

    /**
     * hei is in tenths, so 1005 gives "100.5". The 0.01 nudge pushes a float just below a .x5
     * boundary over it before rounding to one decimal.
     */
    public static String height2String(float hei){
        return String.format(Locale.US, "%.1f", (hei/10f + 0.01f));
    }

    /**
     * weight is in thousandths, and only the digits that matter are printed: 3255 gives "3.255",
     * 3250 gives "3.25", 3200 gives "3.2".
     */
    public static String weight2String(float weight){
        if(weight % 10 > 0){
            return String.format(Locale.US, "%.3f", (weight/1000f + 0.0001f));
        }else if(weight % 100 > 0){
            return String.format(Locale.US, "%.2f", (weight/1000f + 0.0001f));
        }else{
            return String.format(Locale.US, "%.1f", (weight/1000f + 0.0001f));
        }
    }

    /**
     * A user with baby right 1 always counts as close. Otherwise the relationship code must be 0
     * to 3, and a null relationship gives false.
     */
    public static boolean closeRelative(BabyData event) {
        if(event == null){
            return false;
        }else{
            boolean isAdmin = BabyDataUtils.getBabyRight(event) == 1;
            if(isAdmin){
                return true;
            }else{
                if(event.getRelationship() != null){
                    int code = getRelaCode(event.getRelationship());
                    return code >=0 && code<=3;
                }
            }
        }
        return false;
    }

    /**
     * Reuses the cached path only while that file still exists on disk. Otherwise it scans again,
     * and may cache null.
     */
    public static String getFontPath(){
        if(!TextUtils.isEmpty(font_file_namev2) && new File(font_file_namev2).exists()){
            return font_file_namev2;
        }

        font_file_namev2 = findFontFile();
        return font_file_namev2;
    }

    /**
     * Returns the first regular .ttf file that listFiles yields in the unzip folder "fontZip". It
     * returns null when the folder is missing, nothing matches, or any exception is thrown.
     */
    private static String findFontFile(){
        try{
            File file = new File(FileConfig.getFontPath(), "fontZip");
            if(!file.exists()){
                return null;
            }
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        String path = child.getAbsolutePath();
                        if(!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".ttf")){
                            return path;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on BTExecutorService. It exits early when a font is already present, so repeated calls
     * do not download again once a font exists.
     */
    public static void checkDownloadFont(){
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String path = getFontPath();
                if(!TextUtils.isEmpty(path)){
                    return;
                }
                String url = "https://static.fontcdn.example/cnt0/font/FZYYS.zip";
                MD5FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
                // The zip is named after the generator's digest of the URL, falling back to
                // "fontZip.zip" when the generator returns empty.
                String s = fileNameGenerator.generator(url);
                String name = "fontZip.zip";
                if(!TextUtils.isEmpty(s)){
                    name = s + ".zip";
                }

                File fontZip = new File(FileConfig.getFontPath(), name);
                String fontZipPath = fontZip.getAbsolutePath();
                // The unzip target must be the same "fontZip" folder that findFontFile scans, or
                // the new font would not be found.
                File file = new File(FileConfig.getFontPath(), "fontZip");
                if(!file.exists()){
                    file.mkdirs();
                }
                String unzipPath = file.getAbsolutePath();
                DownloadItem item = new DownloadItem(url,fontZip.getAbsolutePath(), false, new OnDownloadListener() {
                    @Override
                    public void onProgress(String url, int pro, int secondPro) {

                    }

                    @Override
                    public void onError(String url, String error) {

                    }

                    @Override
                    public void onDownload(int errorCode, boolean isChanged, Bitmap bitmap, String path) {
                        // Only error code 0 is handled. The callback's own path argument is
                        // ignored in favour of the captured fontZipPath.
                        if(errorCode == 0){//下载成功
                            //解压zip文件
                            File zipFile = new File(fontZipPath);
                            int  unzipResult = 0;
                            try {

                                ZipUtils.unZipFolder(zipFile, unzipPath);
                                // Updates the shared cache right after unzipping, so the next
                                // getFontPath call sees the font without rescanning.
                                font_file_namev2 = findFontFile();
                            } catch (IOException e) {
                                unzipResult = -1;
                                e.printStackTrace();
                            }
                            // The zip is deleted only after a successful unzip. After a failure it
                            // stays on disk.
                            if(unzipResult == 0){
                                //删除zip文件
                                FileUtils.deleteFileOrFolder(fontZipPath);
                            }
                        }
                    }
                });
                // downloadSync blocks the executor thread until the download and this callback
                // finish.
                DownloadUtils.downloadSync(item);

            }
        });
    }

    /**
     * Accepts the same codes 0 to 3 as closeRelative(int).
     */
    public static boolean isOlder(int relation){
        int code = getRelaCode(relation);
        return code == 3 || code == 2 || code == 1|| code == 0;
    }

    /**
     * Follows Location headers by hand for at most 5 hops and returns the last URL reached. It
     * returns null only for empty input.
     */
    public static String getRedirectUrl(String url) {
        String redirectUrl = null;
        if(TextUtils.isEmpty(url)){
            return redirectUrl;
        }
        int retry = 5;// 尝试5次

        for(int i=0;i<retry;i++) {
            String mTempUrl = getRedirect(TextUtils.isEmpty(redirectUrl) ? url : redirectUrl);
            // On the first hop, no Location means the URL does not redirect, so the original url
            // is returned.
            if(TextUtils.isEmpty(redirectUrl)){
                if(TextUtils.isEmpty(mTempUrl)){
                    redirectUrl = url;
                    break;
                }else{
                    redirectUrl = mTempUrl;
                }
            }else{
                // Later hops stop when there is no further Location or when it repeats the
                // previous one. Otherwise the walk goes on until the 5-hop limit, returning the
                // fifth Location.
                if(TextUtils.isEmpty(mTempUrl)){
                    break;
                }else{
                    //如果两次相同，就退出,表明找到了网页。
                    if(redirectUrl.equals(mTempUrl)){
                        break;
                    }else{

                        redirectUrl = mTempUrl;
                    }

                }
            }
        }

        return redirectUrl;
    }

    /**
     * Returns the raw Location header of one GET, or null when there is none or any exception
     * occurs. The connection is always closed in finally.
     */
    public static String getRedirect(String path) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url
                    .openConnection();
            // 设置为 false, 手动获取 301/302
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            // Only the connect phase is limited to 3 seconds here.
            conn.setConnectTimeout(3000);
            conn.connect();
            // try to get it from 301/302 directly
            return conn.getHeaderField("location");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * duration is in milliseconds and is cut to whole seconds. Hours appear only when non-zero:
     * 3,725,000 gives "01:02:05", 65,000 gives "01:05".
     */
    public static String getDurationString(long duration) {
        duration/=1000;
        long hour = duration / 3600;
        long min = (duration % 3600) / 60;
        long second = duration % 60;
        if(hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, second);
        }
        return String.format("%02d:%02d", min, second);
    }

    //判断时间是否超过一个月
    public static boolean isTimeExceedOneMonth(long time) {
        // Uses a fixed 30-day span. A time in the future gives a negative difference and so false.
        long curTime = System.currentTimeMillis();
        if(curTime - time >= ONE_MONTH_TIME) {
            return true;
        }
        return false;
    }

    /**
     * The comparison is exact, so only lowercase "m" matches. isFemale below does the same with
     * "f".
     */
    public static boolean isMan(String gender) {
        if(TextUtils.isEmpty(gender)){
            return false;
        }
        return gender.equals(BABYINFO_GENDER_MALE);
    }

    public static boolean isFemale(String gender) {
        if(TextUtils.isEmpty(gender)){
            return false;
        }
        return gender.equals(BABYINFO_GENDER_FEMALE);
    }

    /**
     * Goes through the application's global sendBroadcast, not DWBroadcastMgr, so receivers must
     * be registered with the system for this action.
     */
    public static void pauseMusicService(){
        Intent intent = new Intent(ACTION_PAUSE_MUSIC_SERVICE);
        LifeApplication.instance.sendBroadcast(intent);
    }

    /**
     * Message-loop events are addressed by string name. show and hide use separate names, so
     * listeners must handle both.
     */
    public static void showMusicBarLoading(){
        DWMessageLoopMgr.getMessageLooper().sendMessage("chapter_show_loading", Message.obtain());
    }

    public static void hideMusicBarLoading(){
        DWMessageLoopMgr.getMessageLooper().sendMessage("chapter_hide_loading", Message.obtain());
    }

    /**
     * state travels in arg1. The message name is KEY_STORAGE_PERMISSION_CALLBACK here and
     * KEY_LOCATION_PERMISSION_CALLBACK in the location variant.
     */
    public static void sendPermissionAction(int state){
        Message message = Message.obtain();
        message.arg1 = state;
        DWMessageLoopMgr.getMessageLooper().sendMessage(KEY_STORAGE_PERMISSION_CALLBACK, message);
    }

    public static void sendLocationPermissionAction(int state){
        Message message = Message.obtain();
        message.arg1 = state;
        DWMessageLoopMgr.getMessageLooper().sendMessage(KEY_LOCATION_PERMISSION_CALLBACK, message);
    }

    //true: 不能解码播放的设备
    public static boolean isCantPlayVideo(String SystemModel) {
        if(TextUtils.isEmpty(SystemModel)){
            return false;
        }
        // Exact, case-sensitive match against the model list above. Any model not listed can play
        // video.
        for (int i = 0; i < DO_NOY_PLAY_VIDEO_DEVICES.length; i++) {
            if(SystemModel.equals(DO_NOY_PLAY_VIDEO_DEVICES[i])){
                return true;
            }
        }
        return false;
    }

    public static void sendCleanEventMsgCount(){
        Intent intent = new Intent("com.dw.btime.action_event_msg_count_clean");
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * Builds a unique, not yet existing file path in diskCacheDir, creating the directory first.
     * It does not create the file itself.
     */
    public static String getUploadTempPath(String srcPath, String diskCacheDir){
        File f = new File(diskCacheDir);
        if(!f.exists()){
            f.mkdirs();
        }

        String fileExt = FileUtils.getFileType(srcPath);
        String key = null;
        try {
            MD5Digest digest = new MD5Digest();
            key = digest.md5crypt(srcPath);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If hashing fails, the source file's name is used as the key instead.
        if (key == null) {
            key = FileUtils.getTitleByFilename(FileUtils.getFileNameByPath(srcPath));
        }
        // Returns null without a file type or a key. The type is appended just as returned,
        // directly after the numeric suffix.
        if(TextUtils.isEmpty(fileExt)){
            return null;
        }

        if(TextUtils.isEmpty(key)) {
            return null;
        }
        // The key is cut to 10 characters and stamped with the current millis, for example
        // "abcdef1234_<millis>_0" plus the extension.
        int keyLen = key.length();
        if (keyLen > 10) {
            key = key.substring(0, 10) + "_" + System.currentTimeMillis();
        }else{
            key = key + "_" + System.currentTimeMillis();
        }
        int suffix = 0;
        String file = diskCacheDir + File.separator + key + "_" + suffix + fileExt;
        File tempFile = new File(file);
        // If that name is taken, the trailing counter goes up (_1, _2, ...) until a free name is
        // found.
        while (tempFile.exists()){
            suffix += 1;
            file = diskCacheDir + File.separator + key + "_" + suffix + fileExt;
            tempFile = new File(file);
        }
        return file;
    }

    /**
     * Calls the provider's addMonitorLog by method name through QbbRouter, passing the arguments
     * in this order and expecting no return value.
     */
    public static void addMonitorLog(Context context, List<AdTrackApi> trackApis, int event){
        QbbRouter.with()
                .build("qbb6url://app/provider/bt")
                .forProvider()
                .callMethod(null,"addMonitorLog",Void.class, context, trackApis, event);
    }

    /**
     * Asks LaunchSp whether the stored host, read with the false flag, is a test server.
     */
    public static boolean isTestServer() {
        return LaunchSp.isTestServer(ConfigProvider.getInstance().getLaunchSp().getHost(false));
    }
    /**
     * Returns "" for empty input. Otherwise it keeps the text before the limit position (trimmed
     * from its end) plus everything after limit, so that the result has keep characters.
     */
    public static CharSequence afterBeyondMaxCharSequence(int limit, int keep, CharSequence value) {
        if(TextUtils.isEmpty(value))
            return "";
        CharSequence dest;
        CharSequence remain;
        // len is negative when value is longer than limit. Example: limit 10, keep 8, length 12:
        // len -2, begin 6, result = chars 0 to 6 plus chars 10 to 12 = 8 characters.
        int len = limit - value.length();
        int begin = keep + len;
        // When even the overflow past limit is longer than keep, nothing before limit is kept.
        // Example: limit 10, keep 8, length 20: begin -2, so dest is empty and remain is chars 10
        // to 18.
        if(begin < 0) {
            len = begin;
            begin = 0;
        } else {
            len = 0;
        }
        try {
            dest = value.subSequence(0, begin);
        } catch (Exception e) {
            e.printStackTrace();
            dest = "";
        }
        try {
            remain = value.subSequence(limit, value.length() + len);
        } catch (Exception e) {
            remain = "";
            e.printStackTrace();
        }
        SpannableStringBuilder span = new SpannableStringBuilder(dest);
        span.append(remain);
        // With length equal to limit, remain is empty but dest holds the first keep characters.
        // The plain substring fallback runs only when both parts come out empty.
        if(span.length() == 0){
            return value.subSequence(0, keep).toString();
        }
        return span;
    }

    /**
     * Below API 23 the MIME-type intent is tried first, and the smsto: URI intent is used from API
     * 23 on.
     */
    public static void sendSms(Context context, String content) {
        if(Build.VERSION.SDK_INT < 23){//android6.0以下版本使用type方式，android6.0-通过uri方式
            sendSmsByType(context,content);
        }else{
            sendSmsByUri(context,content);
        }
    }

    /**
     * Blank content, or content that is blank after decoding, sends nothing.
     */
    private static void sendSmsByType(Context context, String content) {
        if (content != null && !TextUtils.isEmpty(content.trim())) {
            try {
                String contentStr = CloudCommandUtils.paramURIDecode(content);
                if (contentStr != null && !TextUtils.isEmpty(contentStr.trim())) {
                    // The ad-launch flag and the gesture setting are changed before leaving the
                    // app for the SMS screen.
                    AdUtils.setNeedAdScreenLaunch(true);
                    ConfigSp.getInstance().setNeedShowGesture(false);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    smsIntent.putExtra("sms_body", contentStr);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    context.startActivity(smsIntent);
                }
            } catch (ActivityNotFoundException e) {//当type无法启动的时候，使用uri重新启动
                sendSmsByUri(context,content);
            }
        }

    }

    private static void sendSmsByUri(Context context, String content) {
        if (content != null && !TextUtils.isEmpty(content.trim())) {
            try {
                String contentStr = CloudCommandUtils.paramURIDecode(content);
                if (contentStr != null && !TextUtils.isEmpty(contentStr.trim())) {
                    AdUtils.setNeedAdScreenLaunch(true);
                    ConfigSp.getInstance().setNeedShowGesture(false);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    smsIntent.putExtra("sms_body", contentStr);
                    // "smsto:" has no recipient, so the user picks one in the SMS app.
                    smsIntent.setData(Uri.parse("smsto:"));
                    context.startActivity(smsIntent);
                }
            } catch (ActivityNotFoundException e) {
                ConfigCommonUtils.showTipInfo(context, R.string.err_can_not_launcher_sms);
            }
        }
    }

    /**
     * 判断视图的可见部分是否超过自身高度的一半
     * @param view
     * @return
     */
    public static boolean isOverHafHeight(View view){
        // Uses the simpler rule: more than half of the height is visible.
        return isOverHafHeight(view, true);
    }

    public static boolean isOverHafHeight(View view, boolean isVisible){
        boolean isProhibit = false;
        if(view != null){
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false when no part is on screen, and the result then
            // stays false.
            boolean visibleRect = view.getGlobalVisibleRect(rect);
            if(visibleRect){
                int height = view.getHeight();
                int showHeight = rect.bottom-rect.top;
                // The half rule applies when isVisible is true or the visible part starts below
                // the screen's top edge. Otherwise the view is cut off at the top and needs more
                // than two thirds.
                if(isVisible || rect.top > 0){
                    if(showHeight > height/2){
                        isProhibit = true;
                    }
                }else{
                    // 顶部被遮挡时要求可见部分超过2/3
                    if(showHeight > (height/3)*2){
                        isProhibit = true;
                    }
                }
            }
        }
        return isProhibit;
    }

    public static class SnsState {
        public static final int UNBIND = 1;
        public static final int BINDED = 2;
        public static final int OVER   = 3;
    }

}
