/*
 * Constants for shared device endpoints: a health check, an app-update check, version history and
 * default story text, plus TextType codes 1 to 4 for text kinds: story opening, mode-switch
 * prompt, app download and healthy habits.
 */
package com.dw.btime.dto.hardware.common;

public interface IHDCommon {
    public static final String APIPATH_COMMON_HEALTH_CHECK = "/btime.webser/commons/health/check/get";
    public static final String APIPATH_COMMON_CHECK_APPUPDATE = "/hd/common/check/app/update";
    public static final String APIPATH_COMMON_VERSION_HISTORY_GET = "/hd/common/version/history/get";
    public static final String APIPATH_COMMON_SROTY_DEFAULT_TEXT_GET = "/hd/common/story/default/text/get";

    public static class TextType {
        //初始化故事引导语
        public static final int STORY_START = 1;
        //切换模式引导
        public static final int CHANGE_MODE = 2;
        //APP下载
        public static final int APP = 3;
        //健康习惯
        public static final int HABIT = 4;
    }
}
