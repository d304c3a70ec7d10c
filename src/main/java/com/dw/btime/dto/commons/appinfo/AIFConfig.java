/*
 * Holds only string constants, and nothing in the class reads or combines them. Each value is a
 * key that other code looks up by its exact text. Several values differ from their constant names,
 * so a search by one can miss the other.
 */
package com.dw.btime.dto.commons.appinfo;

public class AIFConfig {
    /**
     * The value carries an _android suffix that the constant name lacks.
     */
    public static final String BACK_MONITOR_TIMER_SWITCH = "back_monitor_timer_switch_android";

    public static final String REAL_OVERLAY_WAIT_TIME = "real_overlay_wait_time";

    public static final String ANDROID_SIMULATOR_SWITCH = "android_simulator_switch";

    public static final String OLD_USER_NEW_FD_SWITCH = "old_user_new_fd_switch";

    public static final String PRIVACYPOLICY_DIALOG_VERSION = "privacypolicy_dialog_version";

    /**
     * The mod_ prefix of the name is not in the value, unlike MOD_HTTP_DOWNLOAD_BLOCK_DNS_SWITCH
     * just below, whose value keeps it.
     */
    public static final String MOD_HTTP_DNS_SWITCH = "http_dns_switch";

    public static final String MOD_HTTP_DOWNLOAD_BLOCK_DNS_SWITCH = "mod_http_download_block_dns_switch";

    public static final String HTTP_OKHTTP_8_12 = "android_use_okhttp_8_12";

    /**
     * The value is litclass_switch, with no mod_ prefix and a switch suffix the name lacks.
     */
    public static final String MOD_LITCLASS = "litclass_switch";

    public static final String FLUTTER_SWITCH = "flutter_switch";

    public static final String FLUTTER_SWITCH_BABY_FOOD = "flutter_switch_baby_food";

    public static final String FLUTTER_SWITCH_MALL_MIX_BUY = "flutter_switch_mall_mix_buy";

    public static final String MALL_HOME_NAVIGATION_TYPE = "mall_home_navigation_type";

    public static final String ANDROID_HOT_FIX_SUPPORT = "android_hot_fix_support";

    /**
     * The value drops the mod_ prefix that the name carries.
     */
    public static final String MOD_USER_AVATAR_HAT_TIGER = "user_avatar_hat_tiger";

    public static final String ANDROID_CAMERA2_API_SUPPORT = "android_camera2_api_support";

    public static final String CLIENT_CLOUD_ALBUM_PRINT_URL = "client_cloud_album_print_url";

    public static final String WIDE_COLOR_SWITCH = "wide_color_switch";

    public static final String LAUNCH_WAIT_ADSCREEN_TIME = "launch_wait_adscreen_time";

    public static final String OLD_BABY_FD_SWITCH = "old_baby_fd_switch";

    public static final String PT_EVALUATION_VIDEO_PIC_SWITCH = "pt_evaluation_video_pic_switch";

    public static final String ANDROID_FD_PERMISSION_SWITCH = "android_fd_permission_switch";

    public static final String FD_SWITCH = "fd_switch";

    public static final String FD_ENTER_SWITCH = "fd_enter_switch";

    public static final String BROWSER_IN_ALL_ACTIVITY_SWITCH = "browser_in_all_activity_switch";

    public static final String INVITE_QRCODE_OPEN_SWITCH = "invite_qrcode_open_switch";

    public static final String TIMELINE_INVITE_WX_MINI_PRO_SWITCH = "timeline_invite_wx_mini_pro_switch";

    public static final String VIDEO_PLAY_AUTO_SOFT_DOWNGRADE = "video_play_auto_soft_downgrade";

    public static final String ANDROID_HEIF_SWITCH = "android_heif_switch";

    /**
     * Unlike its neighbours, the name and value are camelCase and identical, so a lookup must
     * match that exact case.
     */
    public static final String video8KFilterSwitch = "video8KFilterSwitch";

    /**
     * The value ends in V2, which the constant name does not show.
     */
    public static final String ANDROID_MULTIPART_UPLOAD_SWITCH = "android_multipart_upload_switchV2";

    public static final String MALL_HOME_PAGE_GOODS_SHOW_TYPE_SWITCH_20201111 = "mall_home_page_goods_show_type_switch_20201111";

}
