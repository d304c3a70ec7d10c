/*
 * Shared constants and a few mutable global flags: request and upload limits, list item view
 * types, notification channel ids, nested groups of server-side enum values, and API paths.
 */
package com.dw.btime.config;

public class IConfig {

    /**
     * A mutable static that starts at -1; any code may overwrite it at runtime.
     */
    public static int mWebViewZoomSize = -1;

    public static final int MAX_UPLOAD_TRY_COUNT = 20;
    public static final int MAX_REQUEST_COUNT = 20;
    public static final long DEF_STARTID = -1000L;
    public static final int MAX_ACTI_NOTI_COUNT = 20;


    /**
     * The small values 0–4 are view types for one list. TYPE_ACTI_COMMON (4096) stays far from
     * them so it does not collide.
     */
    public static final int TYPE_USER_INFO = 0;
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_DIV = 2;
    public static final int TYPE_MIDDLE_LINE = 3;
    public static final int TYPE_BOTTOM_LINE = 4;
    public static final int TYPE_ACTI_COMMON = 4096;

    /**
     * Android identifies a notification channel by its id string. Changing one of these values
     * registers a different channel, and user settings made on the old id do not carry over.
     */
    public static final String UPLOAD_NOTIFICATION_CHANNEL = "upload_notification";
    public static final String NORMAL_NOTIFICATION_CHANNEL = "normal_notification";
    public static final String MUSIC_NOTIFICATION_CHANNEL = "music_notification";

    //文件最大请求数
    public static final int REQUEST_POST_COUNT = 20;

    /**
     * The category values run consecutively from 0 to 7.
     */
    public static final class UserInfoCategoryType {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int HOME = 3;
        public static final int EVENT = 4;
        public static final int ARTICLE = 5;
        public static final int H5 = 6;
        public static final int RELATED_POST = 7;
    }

    public static final String APIPATH_COMMUNITY_USER_FOLLOW = "/community/user/follow";

    /**
     * Group kinds numbered 1 to 6, stored as ints.
     */
    public static class GroupType {
        public static final int IM = 1;
        public static final int Enterprise = 2;
        public static final int Activity = 3;
        public static final int Interaction = 4;
        public static final int Subscription = 5;
        public static final int LitClass = 6;
    }

    /**
     * These values are longs and are not in ascending order: Subscription is 1001 while Activity
     * is 10000. A name shared with GroupType does not mean the same number; Activity is 3 there
     * and 10000 here.
     */
    public static class ReservedMsgGroup {
        public static final long IM           = 1;
        public static final long Interaction      = 2;
        public static final long Maimai      = 3;
        public static final long QBB               = 4;
        public static final long ParentAssistant    = 3000;
        public static final long EVENT    = 3001;
        public static final long NEWS    = 3002;
        public static final long ACTIVE_MOTHER    = 3003;
        public static final long BB_HD = 4000;//宝宝说高清版
        public static final long Activity   = 10000;
        public static final long Subscription = 1001;
    }

    public static class MsgGroupMenuStyle {
        public static final int NORMAL = 0;
        public static final int ICON_FILL = 1;
    }

    public static final class GrowthMessage {
        public static final String MSG_GROWTH_ADD = "msg_growth_add";
        public static final String MSG_GROWTH_UPDATE = "msg_growth_update";
        public static final String MSG_GROWTH_DELETE = "msg_growth_delete";
    }

    public static final class NotificationType {
        public static final int NOTI_ACT_FAIL = 1000;
        public static final int NOTI_GROW_ACT = 1001;
    }

    public static final String WEIXIN_BROADCAST_ACTION = "weixin_broadcast_action";
    public static final String WEIXIN_BROADCAST_RESULT = "weixin_broadcast_result";

    /**
     * The values jump from 6 to 10, so nothing in this class uses 7, 8 or 9.
     */
    public static class Status {
        public static final int NORMAL = 0;
        public static final int AUDIT_WAIT = 1;
        public static final int AUDIT_REJECT = 2;
        public static final int USER_DELETED = 3;
        public static final int AUDIT_DELETED = 4;
        public static final int HOST_DELETED = 5;
        public static final int SENSITIVE = 6;
        public static final int CONTENT_TS = 10;
        public static final int WAITING_SYSTEM_AUDIT = 11;
    }

    public static class OverlayStatisType {
        public static final int View = 1;
        public static final int Click = 2;
        public static final int Skip = 3;
    }

    /**
     * ConfigMgr.refreshGetClientConfig sends these strings as its sender query parameter,
     * depending on the detected device maker.
     */
    public static class Sender {
        public static final String XIAOMI = "XIAOMI";
        public static final String HUAWEI = "HUAWEI";
        public static final String OTHERS = "OTHERS";
    }

    /**
     * A mutable global flag, false until some code sets it.
     */
    public static boolean shouldShowCommunityOverlay = false;

    public static final String FARM_COMMUNITY = "forum";
}
