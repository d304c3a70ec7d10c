/*
 * Shared constants for the hardware audio API. It holds request paths for the like list, lyrics,
 * daily listen, theme, story, child song and edify endpoints, including the opt paths that add,
 * edit, check, get and delete themes and stories. It also holds nested groups of int codes and
 * display labels for audio status and source, tool status and type, card type, theme status and
 * type, theme text type and daily listen type. Interface fields are implicitly public, static and
 * final, and the nested classes are implicitly public and static, so callers write
 * IHDAudio.AudioSource.XIMALAYA without an instance.
 */
package com.dw.btime.dto.hardware.audio;

public interface IHDAudio {
    public static final String APIPATH_HD_AUDIO_LIKE_LIST =
            "/hd/audio/like/list";
    public static final String APIPATH_HD_AUDIO_OPT_STORY_ADD =
            "/hd/audio/opt/story/add";
    public static final String APIPATH_LIB_AUDIO_LRC_GET_BY_ID =
            "/hd/audio/lrc/get/by/id";

    public static final String APIPATH_HD_AUDIO_DAILY_LISTEN_GET =
            "/hd/audio/daily/listen/get";
    public static final String APIPATH_HD_AUDIO_THEME_GET =
            "/hd/audio/theme/get";
    public static final String APIPATH_HD_AUDIO_DO_LIKE =
            "/hd/audio/do/like";
    public static final String APIPATH_HD_AUDIO_DO_UNLIKE =
            "/hd/audio/do/unlike";
    public static final String APIPATH_HD_AUDIO_GET_BY_ID =
            "/hd/audio/get/by/id";
    public static final String APIPATH_HD_AUDIO_GET_BY_IDS =
            "/hd/audio/get/by/ids";
    public static final String APIPATH_HD_AUDIO_EDIFY_THEME_UPDATE =
            "/hd/audio/edify/theme/update";
    public static final String APIPATH_HD_AUDIO_GET_BY_THEME =
            "/hd/audio/album/get/by/theme";
    public static final String APIPATH_HD_AUDIO_CHILD_SONG_FULL_GET =
            "/hd/audio/child/song/full/get";
    public static final String APIPATH_HD_AUDIO_DAILY_LISTEN_FULL_GET =
            "/hd/audio/daily/listen/full/get";
    public static final String APIPATH_HD_AUDIO_STORY_FULL_GET =
            "/hd/audio/story/full/get";
    public static final String APIPATH_HD_AUDIO_EDIFY_SINOLOGY_FULL_GET =
            "/hd/audio/edify/sinology/full/get";
    public static final String APIPATH_HD_AUDIO_EDIFY_ENGLISH_FULL_GET =
            "/hd/audio/edify/english/full/get";
    public static final String APIPATH_HD_AUDIO_CHILD_SONG_GET =
            "/hd/audio/child/song/get";
    public static final String APIPATH_HD_AUDIO_STORY_GET =
            "/hd/audio/story/get";
    public static final String APIPATH_HD_AUDIO_EDIFY_SINOLOGY_GET =
            "/hd/audio/edify/sinology/get";
    public static final String APIPATH_HD_AUDIO_EDIFY_ENGLISH_GET =
            "/hd/audio/edify/english/get";
    public static final String APIPATH_HD_AUDIO_OPT_AUDIO_GET =
            "/hd/audio/opt/audio/get";
    public static final String APIPATH_HD_AUDIO_OPT_THEME_CHECK =
            "/hd/audio/opt/theme/check";
    public static final String APIPATH_HD_AUDIO_OPT_THEME_DEL =
            "/hd/audio/opt/theme/del";
    public static final String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_ADD =
            "/hd/audio/opt/daily/listen/theme/add";
    public static final String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_GET_BY_ID =
            "/hd/audio/opt/daily/listen/theme/get/by/id";
    public static final String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_THEME_EDIT =
            "/hd/audio/opt/daily/listen/theme/edit";
    public static final String APIPATH_HD_AUDIO_OPT_DAILY_LISTEN_GET =
            "/hd/audio/opt/daily/listen/get";
    public static final String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_GET_BY_ID =
            "/hd/audio/opt/edify/theme/get/by/id";
    public static final String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_EDIT =
            "/hd/audio/opt/edify/theme/edit";
    public static final String APIPATH_HD_AUDIO_OPT_EDIFY_THEME_ADD =
            "/hd/audio/opt/edify/theme/add";
    public static final String APIPATH_HD_AUDIO_OPT_EDIFY_GET =
            "/hd/audio/opt/edify/get";
    public static final String APIPATH_HD_AUDIO_OPT_STORY_CHECK =
            "/hd/audio/opt/story/check";
    public static final String APIPATH_HD_AUDIO_OPT_STORY_DEL =
            "/hd/audio/opt/story/del";
    public static final String APIPATH_HD_AUDIO_OPT_STORY_GET =
            "/hd/audio/opt/story/get";
    public static final String APIPATH_HD_AUDIO_OPT_THEME_AUDIO_DEL =
            "/hd/audio/opt/theme/audio/del";

    /**
     * Codes here and in the groups below are plain ints rather than an enum, so any int compiles
     * where one is expected; compare against these constants instead of literals.
     */
    public class AudioStatus {
        public final static int NORMAL = 0;
        public final static int SOLD_OUT = 1;
    }

    public class AudioSource {
        public final static int QBB = 0;
        public final static int QINGTING = 1;
        public final static int XIMALAYA = 2;
    }

    /**
     * Field names match those in AudioSource, so a code and its label pair by name, for example
     * AudioSource.QINGTING, which is 1, with AudioSourceStr.QINGTING.
     */
    public class AudioSourceStr {
        public final static String QBB = "示例应用";
        public final static String QINGTING = "蜻蜓FM";
        public final static String XIMALAYA = "喜马拉雅";
    }

    /**
     * ToolStatus and ThemeStatus use the same values, 0 and 1, and ThemeStatusStr gives the labels
     * for the ThemeStatus pair.
     */
    public class ToolStatus {
        public final static int NORMAL = 0;
        public final static int DELETED = 1;
    }

    public class ToolType {
        public final static int NAV = 0;
        public final static int CARD = 1;
    }

    /**
     * Four distinct codes from 0 to 3, so a switch over them needs four cases plus a default for
     * any other value.
     */
    public class DailyListenCardType {
        public final static int NAV = 0;
        public final static int DAILY_LISTEN = 1;
        public final static int TOOLS = 2;
        public final static int STATICS = 3;
    }

    public class ThemeStatus {
        public final static int NORMAL = 0;
        public final static int DELETED = 1;
    }

    public class ThemeStatusStr {
        public final static String NORMAL = "正常";
        public final static String DELETED = "删除";
    }

    /**
     * Six theme codes from 0 to 5; ThemeTypeStr has labels only for the first four, 0 to 3.
     */
    public class ThemeType {
        public final static int CHILD_SONG = 0;
        public final static int STORY = 1;
        public final static int ENGLISH = 2;
        public final static int SINOLOGY = 3;
        public final static int DAILY_LISTEN = 4;
        public final static int HABIT = 5;
    }

    public class ThemeTypeStr {
        public final static String CHILD_SONG = "儿歌";
        public final static String STORY = "故事";
        public final static String ENGLISH = "英语熏听";
        public final static String SINOLOGY = "国学熏听";
    }

    /**
     * HABIT_WORDS is 4, the same number as ThemeType.DAILY_LISTEN, so a bare 4 does not tell which
     * group it came from.
     */
    public class ThemeTextType {
        public final static int HABIT_WORDS = 4;
    }

    /**
     * The two codes are 2 and 12, not consecutive, so they cannot serve as array indexes or be
     * checked by range.
     */
    public class DailyListenType {
        public final static int DAILY_LISTEN = 2;
        public final static int DAILY_RECOMMEND = 12;
    }
}
