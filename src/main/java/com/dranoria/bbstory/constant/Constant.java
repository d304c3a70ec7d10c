/*
 * Shared constants: an action string, a list-item marker value, MMKV store names, and time spans
 * in milliseconds.
 */
package com.dranoria.bbstory.constant;

public class Constant {
    public static final String ACTION_WIFI_CHANGE_4G = "wifi_change_4g";
    public static final int SPACE_ITEM_MV4 = -999987;
    public static final	String	NAME_MMKV_BBSTORY = "bbstory";
    public static final String NAME_MMKV_BBSTORY_BUBBLE = "BBStoryBubble";
    public static final String NAME_MMKV_BBSTORY_OVERLAY = "BBStoryOverlay";
    /**
     * The 30L promotes the product to long; 30 days is 2,592,000,000 ms, which is above
     * Integer.MAX_VALUE.
     */
    public static final long ONE_MONTH = 1000 * 60 * 60 * 24 * 30L;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;
}
