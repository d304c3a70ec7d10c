/*
 * Groups the timeline tip constants into nested holder classes: tip source types, menu types,
 * priorities, display styles, close flags, status codes and duration types. It also holds three
 * relative API path strings. There is no instance state.
 */
package com.dw.btime.dto.timelinetip;

/**
 * All values are static final primitives or strings, which makes them compile-time constants. Java
 * inlines them into the code that uses them, so changing one here needs those callers to be
 * recompiled.
 */
public class ITimeline {

    // Tip来源类型
    public class TIP_SOURCE_TYPE {
        public static final int CONSOLE_TIP = 1;        // 来自运营平台的提示数据
        public static final int PHOTO_POSTER_TIP = 2;   // 来自照片&年龄定制MP4的提示数据
        public static final int AUTHORING_VLOG_TIP = 3; // 来自vlog创作Tip
        public static final int BBSTORY_TIP = 4;        // 来自宝宝故事的Tip
    }
    // 成长时光机菜单类型
    public class TimelineMenuType {
        public static final int PHOTO_VIDEO = 1; // 拍摄照片视频
        public static final int SHOOTING = 2;  // 写真拍照
        public static final int RECORDING = 3; // 孕期记录
        public static final int DIARY = 4;  //育儿日记
        public static final int MEMORABILIA = 5; // 纪念品
        public static final int HEIGHT_WEIGHT = 6; // 身高体重
        public static final int GROW_MV = 7; // 高清视频
    }

    /**
     * The priority values are not declared in numeric order. They run from 40
     * (TIMELINE_TIP_INVITE_RELATION) up to 10000 (TIMELINE_TIP_ANDROID_UPLOAD_FAIL), and no two
     * are equal. A new entry should keep them distinct if they are compared or used as keys.
     */
    public static class TimelineTipPriority {
        public static final int TIMELINE_PREGNANCY_TIP = 102; //待产包提醒
        public static final int TIMELINE_TIP_HUNDRED_GROW_MV = 75; //百日静态MV
        public static final int TIMELINE_GO_UPLOAD = 81;   //去上传 (提醒补上传记录操作)
        public static final int TIMELINE_TIP_PHOTO_POSTER_LAST_YEAR_TODAY = 88;//去年今始日
        /**
         * This shares its comment text with TIMELINE_TIP_PHOTO_POSTER_LAST_YEAR_TODAY but has a
         * separate value: 401 against 88.
         */
        public static final int TIMELINE_TIP_PHOTO_POSTER_LAST_YEAR_TODAY_SHARE = 401;//去年今始日
        public static final int TIMELINE_TIP_INVITE_USEE_GIFT = 76; //邀请长辈领取奖励
        public static final int TIMELINE_TIP_VACCINATION_REMIND_NOT_TODAY = 70; //接种提醒(非当天)
        public static final int TIMELINE_TIP_VACCINATION_REMIND_TODAY = 80; //接种提醒(当天)
        public static final int TIMELINE_TIP_CUSTOM_MV = 9999;  //成长mv定制
        public static final int TIMELINE_TIP_SPECIAL_DAY_REMIND_NOT_TODAY = 60; // 特殊日子提醒(非当天)
        public static final int TIMELINE_TIP_SPECIAL_DAY_REMIND_TODAY = 90; // 特殊日子提醒(当天)
        public static final int TIMELINE_TIP_ANDROID_UPLOAD = 400; // 安卓上传反馈提示
        public static final int TIMELINE_TIP_ANDROID_UPLOAD_FAIL = 10000; // 安卓上传失败反馈提示
        public static final int TIMELINE_TIP_PREGNANT_TO_BABY = 100; // 怀孕转状态提示
        public static final int TIMELINE_TIP_OLD_BABY = 101; // 老宝贝状态提示
        public static final int TIMELINE_TIP_INVITE_RELATION = 40; // 邀请关联账号
        public static final int TIMELINE_TIP_WHOLE_STATION_RECOMMEND = 45; // 亲情系统手动全站推荐
        public static final int TIMELINE_TIP_QUICK = 50;    // 快速返回的提示，优先级处在关联账号之后
        public static final int TIMELINE_TIP_SPECIAL_GROW_MV = 85; // 特殊场景的高清成长视频移动疫苗下面 
    }

    public class TimelineTipStyle {
        public static final int TIMELINE_TIP_STYLE_A = 1; // 样式A（通用样式）
        /**
         * C1 and C2 differ only in C2's gradient background. Both change their shape by day count,
         * per the comments beside them.
         */
        public static final int TIMELINE_TIP_STYLE_C1 = 10; // 样式C1（最近连续记录样式，会根据天数改变shape等UI属性）
        public static final int TIMELINE_TIP_STYLE_C2 = 11; // 样式C2（最近连续记录样式，背景为渐变色，会根据天数改变shape等UI属性）
        public static final int TIMELINE_TIP_STYLE_C3_WEBP = 12; // C3_WEBP样式
    }

    public class TimelineTipAllowClose {
        public static final int TIMELINE_TIP_NOT_ALLOW_CLOSE = 0; // 不可关闭
        public static final int TIMELINE_TIP_ALLOW_CLOSE = 1; // 可以关闭
    }

    public class TimelineTipStatus {
        /**
         * Zero is the Normal status, so an int field left at its default reads as Normal, not
         * Deleted.
         */
        public static final int Normal = 0; // 正常
        public static final int Deleted = 1; // 删除
    }

    public class TimelineTipDurationType {
        public static final int TYPE_NORMAL = 1; // 天数
        public static final int TYPE_NATURAL = 2; // 周、月
    }

    /**
     * These paths are relative, starting with "/". The host or base URL has to be joined on by
     * whatever sends the request.
     */
    public static final String APIPATH_TIMELINE_TIP_INFO_AND_OVERLAY_GET_V2 = "/timeline/tip/info/and/overlay/get/v2"; // 获取tip信息以及首页弹出图
    public static final String APIPATH_TIMELINE_OVERLAY_REPORT = "/timeline/overlay/report"; // 成长MV焦点图点击上报
    public static final String APIPATH_TIMELINE_MENU_INFO_LIST_GET = "/timeline/menu/info/list/get"; // 时光机上方菜单角标获取
}
