/*
 * Collects request paths and int status codes for pregnancy features: baby pregnancy data, care
 * indexes and items, the childbirth package and pregnancy weight. The paths are relative strings
 * starting with a slash. The nested final classes group the int codes so callers compare against
 * named values instead of literals.
 */
package com.dw.btime.dto.pregnant;

public class IPregnant {
    /**
     * These three paths share the /pregnant/baby/data prefix and differ only in the trailing
     * action.
     */
    public static final String APIPATH_DELETE_BABY_PREGNANTE_DATA = "/pregnant/baby/data/delete";
    public static final String APIPATH_UPDATE_BABY_PREGNANTE_DATA_EXAMDATE = "/pregnant/baby/data/update/examdate";
    public static final String APIPATH_UPDATE_BABY_PREGNANTE_DATA = "/pregnant/baby/data/update";
    public static final String APIPATH_PREGNANTE_CAREINDEXS_GET = "/pregnant/care/indexs/get";
    public static final String APIPATH_PREGNANTE_CAREITEMS_GET = "/pregnant/care/items/get";
    public static final String APIPATH_BABY_PREGNANTE_ITEM_ADD = "/pregnant/baby/item/add";

    /**
     * All childbirth package paths sit under /pregnant/childbirth/package; the add-or-update
     * constant uses the path ending in /add.
     */
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_ADD_OR_UPDATE = "/pregnant/childbirth/package/add";
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_GET = "/pregnant/childbirth/package/list/get";
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_OPERATE = "/pregnant/childbirth/package/list/operate";
    public static final String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_LIST_FOR_BABY_GET = "/pregnant/childbirth/package/list/for/baby/get";

    /**
     * Weight paths share /pregnant/weight, and here add and update each have their own path.
     */
    public static final String APIPATH_PREGNANT_WEIGHT_STATUS_UPDATE = "/pregnant/weight/status/update";
    public static final String APIPATH_PREGNANT_WEIGHT_SUGGEST_RANGE_LIST_GET = "/pregnant/weight/suggest/range/list/get";
    public static final String APIPATH_PREGNANT_WEIGHT_LIST_GET = "/pregnant/weight/list/get";
    public static final String APIPATH_PREGNANT_WEIGHT_ADD = "/pregnant/weight/add";
    public static final String APIPATH_PREGNANT_WEIGHT_UPDATE = "/pregnant/weight/update";

    /**
     * 待产包表格 添加状态
     */
    public static final class ChildbirthPackageListAddStatus {
        /**
         * Only 0 and 1 are named, so any other stored value matches neither constant.
         */
        public static final int NOT_ADD = 0;
        public static final int ADDED = 1;
    }

    /**
     * 待产包表格 选择状态
     */
    public static final class ChildbirthPackageListCheckStatus {
        public static final int UNCHECK = 0;
        public static final int CHECKED = 1;
    }

    /**
     * 待产包模板状态
     */
    public static final class ChildbirthPackageType {
        public static final int NORMAL = 0;
        public static final int CUSTOM = 1;
    }

    /**
     * 待产包状态
     */
    public static final class ChildbirthPackageStatus {
        /**
         * PAUSE and DELETED both differ from NORMAL, so a check for NORMAL alone leaves out paused
         * as well as deleted packages.
         */
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
    }

    /**
     * 孕期体重 体重目标
     */
    public static final class PregnantWightType {
        public static final int NORMAL = 0;
        public static final int BMI = 1;
    }

    /**
     * 孕期体重 状态
     */
    public static final class PregnantWightStatus {
        /**
         * Only two values here, with no paused state as the childbirth package status has.
         */
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * Sits at the top level rather than in a nested class, and shares the value 0 with several
     * unrelated NORMAL codes, so it only means something when compared against report piece types.
     */
    public static final int REPORT_PIECE_TYPE_PHOTO = 0;

    /**
     * 提醒类型
     */
    public static final class PregnantWightRiseRate {
        /**
         * Values run 0 to 2 with NORMAL in the middle, unlike every other NORMAL constant in this
         * class, which is 0.
         */
        public static final int FASTER = 0;//长的快
        public static final int NORMAL = 1;//长的好
        public static final int SLOWER = 2;//长的慢
    }

}
