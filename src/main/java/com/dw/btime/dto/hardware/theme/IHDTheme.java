/*
 * Defines integer codes for theme categories and API path strings for theme detail, likes, type
 * home pages, albums and selected lists by type, and recommendation updates.
 */
package com.dw.btime.dto.hardware.theme;

public interface IHDTheme {
    /**
     * Codes are not contiguous: no constant here has the value 4, OTHER is 90, and SELECT and
     * FAVORITE are 98 and 99.
     */
    public static class ThemeType {
        public final static int CHILD_SONG = 0;     //儿歌
        public final static int STORY = 1;          //故事
        public final static int ENGLISH = 2;        //英语
        public final static int SINOLOGY = 3;       //国学
        public final static int HABIT = 5;          //习惯养成
        public final static int SLEEP = 6;          //睡前故事
        public final static int BEDTIME_STORY = 7;  //睡前故事2(电台)
        public final static int FESTIVAL = 8;       //节日专辑
        public final static int PREGNANCY = 9;      //备孕孕期
        public final static int PRE_KNOWLEDGE = 10; //0-3岁早教
        /**
         * SLEEP_CARD is 11, directly after PRE_KNOWLEDGE.
         */
        public final static int SLEEP_CARD = 11;
        public final static int SELECT = 98;         //精选
        public final static int FAVORITE = 99;       //猜你喜欢
        public final static int OTHER = 90;          //其他
    }


    public static final String APIPATH_HD_THEME_DETAIL_GET = "/hd/theme/detail/get";
    public static final String APIPATH_HD_THEME_LIKE = "/hd/theme/like";
    public static final String APIPATH_HD_THEME_LIKE_LIST_GET = "/hd/theme/like/list/get";
    public static final String APIPATH_HD_THEME_TYPE_HOME_GET = "/hd/theme/type/home/get";
    /**
     * Differs from the type home path only by the trailing /v2 segment, and both stay defined.
     */
    public static final String APIPATH_HD_THEME_TYPE_HOME_GET_V2 = "/hd/theme/type/home/get/v2";
    public static final String APIPATH_HD_THEME_TYPE_DETAIL_GET = "/hd/theme/type/detail/get";
    public static final String APIPATH_HD_AUDIO_LIKE_STATUS_GET = "/hd/audio/like/status/get";

    /**
     * Albums by type and the selected list by type use separate paths.
     */
    public static final String APIPATH_HD_THEME_ALBUM_LIST_GET_BY_TYPE = "/hd/theme/album/list/get/by/type";
    //后台获取精选的数据
    public static final String APIPATH_HD_THEME_SELECT_LIST_GET_BY_TYPE = "/hd/theme/select/list/get/by/type";

    /**
     * Path for updating recommendations from the selected items.
     */
    public static final String APIPATH_HD_THEME_UPDATE_RECOMMEND_BY_SELECTED = "/hd/theme/update/recommend/by/selected";
}
