/*
 * String keys shared by content provider calls and screen routing: two provider addresses, the
 * command names sent to them, and two router addresses for screens. All but the last two share one
 * qbb6url provider or activity prefix pattern.
 */
package com.dranoria.bbstory.constant;

/**
 * 各种ContentProvider的配置以及常量文件
 */
public class BBStoryProviderConfig {
    public static final String NAME_PROVIDER_BBSTORY = "qbb6url://app/provider/bbstroy2";
    public static final String NAME_PROVIDER_BBSTORY_USED = "qbb6url://app/provider/bbstroy";


    public static final String GET_BABY_DATA = "getBabyData";
    public static final String PAUSE_BBMUSIC = "pause_bbmusic";
    public static final String CREATE_ACTIVITY_DIRECT = "newActivityDirect";
    public static final String SELECT_PHOTO_FROM_CLOUD_ALBUM = "select_photo_from_cloud_album";

    public static final String JUMP_TO_TIMELINE = "jumpToTimeline";


    public static final String JUMP_TO_ALBUM = "jumpToAlbum";

    public static final String SEND_VIDEOEDIT_DONE= "sendVideoEditDone";



    public static final String ROUTER_ALBUM = "qbb6url://activity/album";

    public static final String ROUTER_ADD_BABY_RECORD = "qbb6url://activity/baby/add/record";
}
