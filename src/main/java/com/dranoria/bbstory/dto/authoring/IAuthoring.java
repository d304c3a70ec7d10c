/*
 * Holds constants only: relative API path strings for the authoring list endpoints, and integer
 * codes in nested final classes. The codes cover statuses, types, positions and categories of
 * filters, stickers and recommended stickers. Nothing here is instantiated or computed. Callers
 * compare stored or received ints against these codes and build request routes from the paths.
 * Several groups reuse the same small numbers, so a code only has meaning together with the nested
 * class it is read from.
 */
package com.dranoria.bbstory.dto.authoring;

public class IAuthoring {

    /**
     * Each path is a relative route with a leading slash and no host or query part. Static final
     * String constants are inlined at compile time, so changing one requires recompiling every
     * class that uses it.
     */
    public static final String APIPATH_AUTHORING_FILTER_LIST_GET = "/authoring/filter/list/get";
    public static final String APIPATH_AUTHORING_STICKER_LIST_GET = "/authoring/sticker/list/get";
    public static final String APIPATH_AUTHORING_MUSIC_LIST_GET = "/authoring/music/list/get";
    public static final String APIPATH_AUTHORING_WATERMARK_LIST_GET = "/authoring/watermark/list/get";
    public static final String APIPATH_AUTHORING_STICKER_CATEGORY_LIST_GET = "/authoring/sticker/category/list/get";
    public static final String APIPATH_AUTHORING_RECOMMEND_STICKER_CATEGORY_LIST_GET = "/authoring/recommend/sticker/category/list/get";
    public static final String APIPATH_AUTHORING_RECOMMEND_STICKER_LIST_GET_BY_CATEGORY = "/authoring/recommend/sticker/list/get/by/category";
    public static final String APIPATH_AUTHORING_STICKER_SERIES_LIST_GET_BY_CATEGORY = "/authoring/sticker/series/list/get/by/category";

    /**
     * Filter status runs from 0 to 2. DRAFT exists here but not in the sticker category or sticker
     * series status groups, which stop at DELETE 1.
     */
    public static final class FilterStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;
        /**
         * 草稿
         */
        public static final int DRAFT = 2;
    }

    public static final class FilterPropertyStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
    }

    /**
     * ALL is a single sentinel value of 10000, outside the 0 to 9 range used by every other code
     * in this file.
     */
    public static final class StickerCategoty {

        /**
         * 所有
         */
        public static final int ALL = 10000;
    }

    public static final class StickerCategoryStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;
    }

    public static final class StickerSeriesStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;
    }

    public static final class StickerStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;
        /**
         * 草稿
         */
        public static final int DRAFT = 2;
    }

    /**
     * StickerType and StickerWordType both use 0 and 1 with different meanings. A text sticker has
     * StickerType.WORD, which is 1, while StickerWordType.WORD is 0.
     */
    public static final class StickerType {

        /**
         * 普通
         */
        public static final int GENERAL = 0;
        /**
         * 文字
         */
        public static final int WORD = 1;
    }

    public static final class StickerWordType {

        /**
         * 普通
         */
        public static final int WORD = 0;
        /**
         * 时间
         */
        public static final int DATE = 1;
    }

    /**
     * Positions run 1 to 9 in row order over a 3 by 3 grid, so row is (p - 1) / 3 and column is (p
     * - 1) % 3. For example, MIDDLE 5 gives row 1, column 1, and BOTTOM_RIGHT 9 gives row 2,
     * column 2. No position uses 0.
     */
    public static final class StickerPosition {

        /**
         * 左上
         */
        public static final int UP_LEFT = 1;
        /**
         * 上
         */
        public static final int UP = 2;
        /**
         * 右上
         */
        public static final int UP_RIGHT = 3;
        /**
         * 左
         */
        public static final int LEFT = 4;
        /**
         * 中间
         */
        public static final int MIDDLE = 5;
        /**
         * 右
         */
        public static final int RIGHT = 6;
        /**
         * 左下
         */
        public static final int BOTTOM_LEFT = 7;
        /**
         * 下
         */
        public static final int BOTTOM = 8;
        /**
         * 右下
         */
        public static final int BOTTOM_RIGHT = 9;
    }

    public static final class RecommendStickerCategoryStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;
    }

    /**
     * Same 0 to 2 scheme as StickerStatus, so DRAFT 2 is valid for recommended stickers.
     * Recommended categories stop at DELETE 1.
     */
    public static final class RecommendStickerStatus {

        /**
         * 常规
         */
        public static final int NORMAL = 0;
        /**
         * 删除
         */
        public static final int DELETE = 1;

        /**
         * 草稿
         */
        public static final int DRAFT = 2;
    }

    /**
     * Unlike the status groups, 0 and 1 here distinguish kinds of baby, not lifecycle states.
     */
    public static final class RecommendStickerBabyType {

        /**
         * 已出生
         */
        public static final int BORN = 0;
        /**
         * 孕期
         */
        public static final int PREGNANT = 1;
    }
}
