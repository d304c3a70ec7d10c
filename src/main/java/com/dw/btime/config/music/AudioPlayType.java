/*
 * Integer play-mode codes; toPlayingActivity writes literals 0, 1 and 2 that equal these values.
 */
package com.dw.btime.config.music;

public class AudioPlayType {
    //播放模式，默认-1，列表循环，随机播放，单曲循环
    public static final int PLAY_DEFAULT = -1;
    public static final int PLAY_ORDER = 0;
    public static final int PLAY_RANDOM = 1;
    public static final int PLAY_SINGLE = 2;
}
