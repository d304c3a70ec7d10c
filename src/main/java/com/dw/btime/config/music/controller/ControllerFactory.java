/*
 * Interface for playback support work that a music player hands off: sending API requests, logging
 * when a song starts and stops, storing and reading the last play position as progress is
 * reported, updating play counts, and reporting missing files. unInit is meant to be called on
 * exit, after the other calls are done.
 */
package com.dw.btime.config.music.controller;

import com.dw.btime.config.music.BBApiRequest;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;

public interface ControllerFactory {
    void request(BBApiRequest request);
    /**
     * 播放一首歌曲的时候的日志上报
     * @param id 歌曲id
     * @param lrcId 歌词id
     * @param source 歌曲分类
     */
    void startPlayLog(long id,long lrcId,BBSource source);
    /**
     * Pairs with startPlayLog: it takes the same song id, lyric id and source, plus a duration for
     * the play being logged.
     */
    void onStop(long id,long lrcId,long duration,BBSource source);

    /**
     * 获取记录的上次歌曲播放位置
     * @param musicItem 传入的proxy不能为null
     */
    int getLastPlayTime(BBMusicItem musicItem);

    /**
     * 退出的时候需要反注册内置的注册器
     */
    void unInit();

    /**
     * 播放进度更新，内置记录播放的位置
     */
    void onProgressUpdate(BBMusicItem musicItem, int position);

    /**
     * 去在线的一个或者两个本地的一个需要更新播放次数。
     */
    void updatePlayNumOnline(BBMusicItem musicItem, int namespaceId, int msgId, BBState bbState);

    /**
     * Receives the item whose file could not be found.
     */
    void reportFileNotExistToServer(BBMusicItem musicItem);
}
