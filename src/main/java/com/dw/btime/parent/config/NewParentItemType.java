/*
 * Integer view-type codes for the parenting list. Values are not in declaration order, and 7, 9,
 * 15 and 16 are not used. Every code is distinct, and deprecated types still hold their numbers,
 * so a new type should take an unused value.
 */
package com.dw.btime.parent.config;

public class NewParentItemType {
    /**
     * Deprecated codes keep their values; reusing 1, 3, 6, 10, 14, 19 or 28 for a new type would
     * clash with these constants.
     */
    @Deprecated
    public static final int TYPE_SEARCH = 1;
    public static final int    TYPE_HEAD         = 2;
    @Deprecated
    public static final int    TYPE_TIP          = 3;
    public static final int    TYPE_TOOL         = 4;
    public static final int TYPE_PARENT_KEY_POINT     = 5;
    /**
     * 12 sits between codes 5 and 8 here; the order of declaration does not follow the numbers.
     */
    public static final int    TYPE_TITLE        = 12;
    public static final int    TYPE_IDEA        = 8;
    public static final int    TYPE_IDEA_MORE        = 29;
    @Deprecated
    public static final int    TYPE_EVENT        = 14;
    @Deprecated
    public static final int TYPE_EVALUATION     = 6;
    public static final int    TYPE_DIV          = 13;
    public static final int TYPE_AD_BANNER     = 11;
    @Deprecated
    public static final int    TYPE_COURSE       = 10;
    public static final int    TYPE_BOTTOM       = 17;
    public static final int TYPE_TASK_DES     = 18;
    @Deprecated
    public static final int TYPE_TASK_VIDEO = 19;
    public static final int    TYPE_TASK_CALENDAR= 20;
    public static final int    TYPE_TASK_PLAN     = 21;
    public static final int    TYPE_TASK_EMPTY   = 22;
    public static final int    TYPE_RECORD       = 23;
    public static final int    TYPE_TOPIC_AD_VIDEO       = 24;
    public static final int    TYPE_TOPIC_AD_SINGLE_PIC       = 25;
    public static final int    TYPE_MORE       = 26;
    public static final int    TYPE_ALBUM       = 27;
    @Deprecated
    public static final int TYPE_TASK_PLAN_PIC  = 28;

    /**
     * Codes continue from 30 after the idea "more" type takes 29.
     */
    public static final int TYPE_AGGREGATE_DES  = 30;
    public static final int TYPE_AGGREGATE  = 31;
    public static final int TYPE_AGGREGATE_MORE  = 32;

    public static final int TYPE_NOTE  = 33;
    public static final int   TYPE_GROWTH   = 34;
    public static final int TYPE_FEED  = 35;
    public static final int   TYPE_FEED_MORE   = 36;

    /**
     * 37 to 39 are the highest codes; the next free value above them is 40.
     */
    public static final int TYPE_MALL_NECESSARY = 37;
    public static final int TYPE_VACCINE       = 38;
    public static final int TYPE_SUPPLEMENTARY_FOOD = 39;
}
