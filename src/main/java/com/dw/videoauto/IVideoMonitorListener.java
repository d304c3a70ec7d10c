/*
 * Host hooks for auto-play: entry-change notice, whether to auto-play, whether frames may be
 * cached.
 */
package com.dw.videoauto;

import android.content.Context;

import androidx.annotation.NonNull;

public interface IVideoMonitorListener {

    /**
     * 自动播放入口变化回调
     */
    void onAutoPlayEnter(String pageType);

    /**
     * 是否自动播放
     */
    boolean getAutoPlay(@NonNull Context context);

    /**
     * 是否可以缓存视频帧
     */
    boolean canCacheFrame();
}
