/*
 * API path constants for sleep content: getting and setting the audio album, getting sleep audio,
 * and getting an album's audio.
 */
package com.dw.btime.dto.hardware.sleep;

public interface IHDSleep {
    /**
     * 音频歌单
     */
    public static final String APIPATH_HD_SLEEP_ALBUM_GET = "/hd/sleep/album/get";

    /**
     * 设置音频专辑
     */
    public static final String APIPATH_HD_SLEEP_ALBUM_SET = "/hd/sleep/album/set";

    public static final String APIPATH_HD_SLEEP_AUDIO_GET = "/hd/sleep/audio/get";
    public static final String APIPATH_HD_SLEEP_ALBUM_AUDIO_GET = "/hd/sleep/album/audio/get";
}
