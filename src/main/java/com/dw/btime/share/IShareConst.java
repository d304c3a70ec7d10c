/*
 * Integer codes for the share panel: style and layout values, share target codes, action codes,
 * and arrays that group them into sets of choices. Share targets and actions use separate ranges,
 * so both can travel in one int array or one click callback. BaseShareHelper.getShareType maps the
 * share targets to labels.
 */
package com.dw.btime.share;

public class IShareConst {
    public static final String TAG = "SHARE_UI";
    /**
     * Style codes and the layout codes below both use 0 and 1, so a value alone does not show
     * which setting it belongs to.
     */
    public static final int S_STYLE_LIGHT = 0;
    public static final int S_STYLE_DARK = 1;
    /**
     * 竖直居中布局
     */
    public static final int S_SHARE_LAYOUT_FLEX_CENTER = 0;
    /**
     * 竖直居上布局
     */
    public static final int S_SHARE_LAYOUT_FLEX_START = 1;


    /**
     * Share target codes are not contiguous (0, 1, 6, 9, 10 and 11); a new target also needs its
     * own case in BaseShareHelper.getShareType to get a label.
     */
    public static final int S_SHARE_TYPE_WECHAT = 0;//微信

    public static final int S_SHARE_TYPE_MOMENT = 1;

    public static final int S_SHARE_TYPE_COMMUNITY = 9;

    public static final int S_SHARE_TYPE_CHAT = 10;

    public static final int S_SHARE_TYPE_TIMELINE = 11;

    public static final int S_SHARE_TYPE_SMS = 6;

    /**
     * Action codes start at 101, above every share target code, so the two kinds never clash in
     * one array.
     */
    public static final int S_SHARE_ACTION_TYPE_BASE = 100;
    public static final int S_SHARE_ACTION_TYPE_COLLECT = S_SHARE_ACTION_TYPE_BASE + 1;
    public static final int S_SHARE_ACTION_TYPE_DOWNLOAD = S_SHARE_ACTION_TYPE_BASE + 2;
    public static final int S_SHARE_ACTION_TYPE_DELETE = S_SHARE_ACTION_TYPE_BASE + 3;
    public static final int S_SHARE_ACTION_TYPE_EDIT_IMAGE = S_SHARE_ACTION_TYPE_BASE + 4;
    public static final int S_SHARE_ACTION_TYPE_ORIGIN_PICTURE = S_SHARE_ACTION_TYPE_BASE + 5;
    public static final int S_SHARE_ACTION_TYPE_ORIGIN_VIDEO = S_SHARE_ACTION_TYPE_BASE + 6;
    public static final int S_SHARE_ACTION_TYPE_EDIT_CONTENT = S_SHARE_ACTION_TYPE_BASE + 7;
    public static final int S_SHARE_ACTION_TYPE_REPORT = S_SHARE_ACTION_TYPE_BASE + 8;
    public static final int S_SHARE_ACTION_TYPE_FOLLOW = S_SHARE_ACTION_TYPE_BASE + 9;

    /**
     * Each group starts with WECHAT and MOMENT; the other groups add SMS, CHAT, TIMELINE or
     * COMMUNITY after them.
     */
    public static final int[] S_SHARE_TYPE_GROUP_NORMAL = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT};
    public static final int[] S_SHARE_TYPE_GROUP_RECOMMEND = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_SMS};
    public static final int[] S_SHARE_TYPE_GROUP_IM = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT};
    public static final int[] S_SHARE_TYPE_GROUP_TIMELINE = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_TIMELINE, S_SHARE_TYPE_CHAT};
    public static final int[] S_ACTION_TYPE_GROUP_TIMELINE = {S_SHARE_ACTION_TYPE_COLLECT, S_SHARE_ACTION_TYPE_DOWNLOAD, S_SHARE_ACTION_TYPE_DELETE, S_SHARE_ACTION_TYPE_EDIT_CONTENT};// 时间轴图片、视频内容
    public static final int[] S_SHARE_TYPE_GROUP_COMMUNITY = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_COMMUNITY};
    public static final int[] S_SHARE_TYPE_GROUP_LITNEWS = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY};
    /**
     * LITNEWS, IM_COMMUNITY, MALL and WEB hold the same four codes in the same order.
     */
    public static final int[] S_SHARE_TYPE_GROUP_IM_COMMUNITY = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY};
    public static final int[] S_SHARE_TYPE_GROUP_TAG = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT};
    public static final int[] S_SHARE_TYPE_GROUP_LARGE = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_TIMELINE};
    public static final int[] S_SHARE_TYPE_GROUP_MALL = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY};
    public static final int[] S_SHARE_TYPE_GROUP_MALL_2 = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT}; //不含分享到社区
    public static final int[] S_SHARE_TYPE_WEB = {S_SHARE_TYPE_WECHAT, S_SHARE_TYPE_MOMENT, S_SHARE_TYPE_CHAT, S_SHARE_TYPE_COMMUNITY};//外链支持分享到社区


    /**
     * Holds action codes only: collect, delete, follow and report.
     */
    public static final int[] S_SHARE_TYPE_COMMUNITY_GROUP = {S_SHARE_ACTION_TYPE_COLLECT, S_SHARE_ACTION_TYPE_DELETE, S_SHARE_ACTION_TYPE_FOLLOW,
            S_SHARE_ACTION_TYPE_REPORT};
    /**
     * The six action codes from 101 to 106; edit content, report and follow (107 to 109) are not
     * in it.
     */
    public static final int[] S_SHARE_ACTION_TYPE_GROUP_ALL = {S_SHARE_ACTION_TYPE_COLLECT, S_SHARE_ACTION_TYPE_DOWNLOAD, S_SHARE_ACTION_TYPE_DELETE,
            S_SHARE_ACTION_TYPE_EDIT_IMAGE, S_SHARE_ACTION_TYPE_ORIGIN_PICTURE, S_SHARE_ACTION_TYPE_ORIGIN_VIDEO};

}
