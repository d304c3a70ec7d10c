/*
 * Shared constants for the hardware home API. It defines request paths for the home page (plain
 * and v2), the daily-listen list and quick entries. It also defines int codes for card kinds,
 * function kinds and sleep-item kinds.
 */
package com.dw.btime.dto.hardware.home;

public interface IHDHome {
    String APIPATH_HD_HOME_PAGE_GET = "/hd/home/page/get";
    String APIPATH_HD_HOME_PAGE_GET_V2 = "/hd/home/page/get/v2";
    String APIPATH_HD_HOME_DAILY_LISTEN_LIST_GET = "/hd/home/daily/listen/list/get";
    String APIPATH_HD_HOME_QUICK_ENTRY_LIST_GET = "/hd/home/quick/entry/list/get";

    /**
     * The codes run from 0 to 10 with no repeats, so a new kind needs an unused number.
     */
    class HomeCardType {
        public static final int NAVIGATION = 0;
        public static final int FESTIVAL = 1;
        public static final int DAILY_LISTEN = 2;
        public static final int SLEEP = 3;
        public static final int HABIT = 4;
        public static final int TOOLS = 5;
        public static final int STATIS = 6;
        public static final int PRE_KNOWLEDGE = 7;
        public static final int NAVIGATION_V2 = 8;
        public static final int FUNCTION = 9;
        public static final int TYPE_CARD = 10;
    }

    /**
     * Numbering starts at 1 here, and BEDTIME_STORY is 3, while SleepItemType uses 1 for the same
     * name. Compare codes only within their own nested class.
     */
    class HomeFunctionType {
        public static final int DAILY_LISTEN = 1;
        public static final int SLEEP = 2;
        public static final int BEDTIME_STORY = 3;
    }

    class SleepItemType {
        public static final int TO_SLEEP = 0;
        public static final int BEDTIME_STORY = 1;
    }
}
