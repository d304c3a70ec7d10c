/*
 * Habit API constants: user paths to add, delete, list, fully list and set habits,
 * operations-console paths for habit themes, and int codes for habit type, selection and status.
 */
package com.dw.btime.dto.hardware.habit;

public interface IHDHabit {
    public static final String APIPATH_HD_HABIT_ADD = "/hd/habit/add";
    public static final String APIPATH_HD_HABIT_DEL = "/hd/habit/del";
    public static final String APIPATH_HD_HABIT_LIST_GET = "/hd/habit/list/get";
    //设备端我的习惯
    public static final String APIPATH_HD_HABIT_LIST_FULL_GET = "/hd/habit/list/full/get";
    public static final String APIPATH_HD_HABIT_SET = "/hd/habit/set";

    //运营后台
    public static final String APIPATH_HD_HABIT_OPT_THEME_ADD = "/hd/habit/opt/theme/add";
    public static final String APIPATH_HD_HABIT_OPT_THEME_EDIT = "/hd/habit/opt/theme/edit";
    public static final String APIPATH_HD_HABIT_OPT_THEME_GET_BY_ID = "/hd/habit/opt/theme/get/by/id";
    public static final String APIPATH_HD_HABIT_OPT_THEME_LIST_GET = "/hd/habit/opt/theme/list/get";

    public static class HabitType {
        //默认
        public static int DEFAULT = 0;
        //自定义
        public static int CUSTOM = 1;
    }

    /**
     * Here 0 means selected and 1 means not selected, the reverse of a usual one-for-true flag, so
     * compare against these names rather than against literals.
     */
    public static class HabitIsSelect {
        //是
        public static int SELECT = 0;
        //否
        public static int NOT_SELECT = 1;
    }

    public static class HabitStatus {
        //正常
        public static int NORMAL = 0;
        //删除
        public static int DELETEED = 1;
    }
}
