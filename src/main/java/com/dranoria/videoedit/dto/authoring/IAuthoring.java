/*
 * Collects the request paths VEMgr uses to fetch the music, filter and sticker lists, plus integer
 * codes for sticker word kinds and sticker placements.
 */
package com.dranoria.videoedit.dto.authoring;

public class IAuthoring {
    public static final String APIPATH_AUTHORING_MUSIC_LIST_GET = "/authoring/music/list/get";
    public static final String APIPATH_AUTHORING_FILTER_LIST_GET = "/authoring/filter/list/get";
    public static final String APIPATH_AUTHORING_STICKER_LIST_GET = "/authoring/sticker/list/get";


    public static final class StickerWordType {
        public static final int WORD = 0;
        public static final int DATE = 1;
    }

    /**
     * The position codes form a three-by-three grid numbered 1 to 9 row by row. UP_LEFT is 1,
     * MIDDLE is 5 and BOTTOM_RIGHT is 9.
     */
    public static final class StickerPosition {
        public static final int UP = 2;
        public static final int UP_RIGHT = 3;
        public static final int UP_LEFT = 1;
        public static final int LEFT = 4;
        public static final int RIGHT = 6;
        public static final int MIDDLE = 5;
        public static final int BOTTOM = 8;
        public static final int BOTTOM_LEFT = 7;
        public static final int BOTTOM_RIGHT = 9;
    }

}
