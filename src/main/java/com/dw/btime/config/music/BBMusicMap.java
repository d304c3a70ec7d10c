/*
 * Keys for BBMusicItem's extra string map, plus the True and False values stored there.
 * toPlayingActivity compares liked state against VALUE_TRUE with case-sensitive matching.
 */
package com.dw.btime.config.music;

public class BBMusicMap {
    public static final String KEY_MUSIC_ITEM_LIKED = "key_music_item_liked";
    public static final String KEY_MUSIC_LRC = "key_music_lrc";
    public static final String KEY_MUSIC_SOURCE_CODE = "key_music_source_code";
    public static final String VALUE_TRUE = "True";
    public static final String VALUE_FALSE = "False";
    public static final String KEY_LOG_TRACK_INFO = "key_log_track_info";
    public static final String KEY_TRACK_API_LIST = "key_track_api_list";
}
