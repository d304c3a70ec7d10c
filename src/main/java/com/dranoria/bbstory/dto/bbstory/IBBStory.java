/*
 * Groups the integer and long codes used across the story feature into nested constant classes,
 * together with the request paths for fetching tips, a single story and template lists. Nothing
 * here holds state or logic: callers compare stored or received numbers against these fields.
 * Nested classes in an interface are implicitly public and static, and interface fields are
 * implicitly public static final.
 */
package com.dranoria.bbstory.dto.bbstory;

public interface IBBStory {

    class LocalMade {
        public static final int YES  = 0;
    }

    /**
     * Unlike most groups here these are boxed Integer values, so they can be assigned to Integer
     * fields directly; compare them with equals rather than ==.
     */
    class BBStoryDataStatus {
        // normal
        public static final Integer Normal = 0;
        // 已推送服务器
        public static final Integer Pushed = 1;
    }

    /**
     * Only two sources, 0 and 1, exist; any other value matches neither.
     */
    class TmpTextInfoSourse {
        public static final int CLIENT = 0;
        public static final int ZIP = 1;
    }

    /**
     * Four distinct modes numbered 0 to 3; a value outside that run matches none of them.
     */
    class TmpTextInfoType {
        public static final int ONE_BY_ONE = 0;

        public static final int SKIP_DURATION = 1;

        public static final int CORESS_DURATION = 2;

        public static final int FIRSTTIME_DURATION = 3;
    }

    /**
     * All three markers are negative, so none of them can equal a zero-based index.
     */
    class TmpTextInfoPhotoIndex {
        // 片头文字
        public static final int HEAD = -1;
        // 片尾文字
        public static final int TAIL = -2;
        // 无照片的片头文字
        public static final int HEAD_NO_PHOTO = -3;
    }

    class TmpFileCustomType {

        public static final int BABY_AVATAR = 1;
        // 文件位置
        public static final int FILE_LOCATION = 2;
    }

    class TmpFileClipSortType {
        public static final int ASC = 0;
        public static final int DESC = 1;
        public static final int MAX_AND_ASC = 2;
    }

    /**
     * AD is 100, well outside the consecutive 0 to 6 run of the other types, so a range check on 0
     * to 6 excludes it.
     */
    class StoryType {
        public static final int NORMAL = 0;

        public static final int FIRSTTIME = 1;
        public static final int NEWYEAR = 2;
        public static final int BEST_MEMORY = 3;
        public static final int TRAVEL = 4;
        public static final int BBSTORY_TYPE_BIRTHDAY = 5;
        public static final int BBSTORY_TYPE_2018NEWYEAR = 6;

        public static final int AD = 100;
    }

    // 文本分片类型
    class TextClipType {
        // 无片尾片头
        public static final int NORMAL = 0;
        // 片头
        public static final int HEAD = 1;
        // 片尾
        public static final int TAIL = 2;
    }

    class Status {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    class Encode {
        // 硬编
        public static final int HARDWARE = 0;
        // 软编
        public static final int SOFTWARE = 1;
    }

    class TempalteGetFrom {
        // 数据来源自 timeline
        public static final int TIMELINE = 0;
        // 事件
        public static final int EVENT = 1;
        // 帖子标签
        public static final int POST_TAG = 2;
    }

    class TempalteDisplayType {
        // 不显示
        public static final int NONE = 0;
        // 列表显示
        public static final int LIST = 1;
    }

    // 模板风格
    class TemplateStyle {
        public static final int NORMAL = 0;
        public static final int CUSTOM = 1;
    }

    /**
     * Long codes fall into two bands that do not overlap: tag timings run from 100 to 105, and age
     * milestones use the even values 2 to 10.
     */
    class Timing {
        public static final long NORMAL = 100;
        // 首次标签
        public static final long FIRSTTIME = 101;
        // 新年标签
        public static final long NEWYEAR = 102;
        // 最美记忆标签
        public static final long BEST_MEMORY = 103;
        // 旅游标签
        public static final long TRAVEL = 104;
        public static final long FRISO = 105;
        // 满月日
        public static final long MONTH = 2;
        // 宝宝百天日
        public static final long HUNDRED = 4;
        // 一岁生日
        public static final long ONEYEAR = 6;
        // 两岁生日
        public static final long TWOYEAR = 8;
        // 三岁生日
        public static final long THREEYEAR = 10;
    }

    class ExpiredDate {
        // 过期的天数
        public static final int EXPIRED_DAY = 30;
        // 不提示天数
        public static final int NO_TIP_DAY = 7;
        // 特殊日子提前天数
        public static final int SPECIAL_DAY = 3;
    }

    /**
     * HUNDRED is 99, not 100, so day arithmetic must use this constant rather than a literal 100.
     */
    class SpecialTimingDay {
        // 生日
        public static final int BIRTHDAY = 0;
        // 满月日
        public static final int MONTH = 30;
        // 宝宝百天日
        public static final int HUNDRED = 99;
    }

    class Error {
        public static final int BBS_NOT_EXIST = 24000;
        public static final int BBS_EXPIRED = 24001;
    }

    /**
     * Relative paths that begin with a slash; no host is included in them.
     */
    String APIPATH_BBSTORY_TIP_GET_BY_BID = "/bbstory/tip/get/by/bid";
    String APIPATH_BBSTORY_GET_BY_ID = "/bbstory/get/by/id";
    String APIPATH_BBSTORY_TEMPLATE_LIST_GET = "/bbstory/template/list/get";

    String APIPATH_BBSTORY_TEMPLATE_PREVIEW_LIST_GET = "/bbstory/template/preview/list/get";
}
