/*
 * Mutable record of one playable entry, compared by reference in MyPlayer. It holds the URLs, list
 * position, page type, error flag, and a weak reference to the row view whose tags hold the cover,
 * texture view and play button.
 */
package com.dw.videoauto;

import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 视频播放的数据集
 */
public class PlayItem {
    //该item的标识
    public String id;
    //id的描述，唯一特征用来供找下标及播放
    public String key;
    //该item所在的列表下标
    public int index;

    /**
     * Passed with videoUrl to the player's setVideoUrl.
     */
    public String videoPath;

    public String videoUrl;

    //超出屏幕的高度比例
    public float overHeight = 0.5f;

    public long activeCount;

    //该item播放时是否发生过错误
    public boolean error;

    //弱引用，里面包含封面ImageView和播放器TextureView，以及播放按钮
    public WeakReference<View> weakV;

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id : ").append(id)
                .append(", key : ").append(key)
                .append(", index : ").append(index)
                .append(", videoPath : ").append(videoPath)
                .append(", videoUrl : ").append(videoUrl)
                .append(", overHeight : ").append(overHeight);
        // The view path is added only while the view has not been collected.
        if (weakV != null && weakV.get() != null) {
            View view = weakV.get();
            sb.append(", view : ").append(VideoFinder.findViewPath(view));
        }
        return sb.toString();
    }

    //该item的播放页面类型，分为列表播放和详情播放，区分的用处在于列表切换到详情的时候，会无缝切换，不用断流
    public int pageType;
}
