/*
 * API path constants for search: the story audio list, the story theme list, and a combined list
 * of both.
 */
package com.dw.btime.dto.hardware.search;

public interface IHDSearch {

    /**
     * 故事音频 列表
     */
    public static final String APIPATH_HD_SEARCH_AUDIO_LIST = "/hd/search/audio/list";

    /**
     * 故事专辑 列表
     */
    public static final String APIPATH_HD_SEARCH_THEME_LIST = "/hd/search/theme/list";

    /**
     * 故事专辑 和 故事音频 列表
     */
    public static final String APIPATH_HD_SEARCH_THEME_AUDIO_LIST = "/hd/search/theme/audio/list";
}
