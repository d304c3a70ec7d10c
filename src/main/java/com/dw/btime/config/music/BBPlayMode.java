package com.dw.btime.config.music;

/**
 * Playlist order. The comments name sequential, single-track repeat and shuffle.
 */
public enum BBPlayMode {
    order,//顺序播放
    singleCycle,//单曲循环
    random,//随机播放
}
