/*
 * Callbacks a player reports through: readiness, loading, play, pause, stop and completion,
 * errors, playback and buffer progress, seek completion, the first rendered frame, and video size
 * changes.
 */
package com.dw.player;

public interface OnPlayStatusCallback {

    void onFirstFrameRender();

    void onReady();

    void onLoading();

    void onPlay();

    void onPause();

    void onComplete(boolean playrepeat);

    void onError(Exception e);

    void onProgress(long position, long duration);

    void onSeekDone();

    void onBufferProgress(long position, long duration, int percent);

    void onStop();

    /**
     * 视频宽高发现变化的时候，App有必要调整 和控件控件容器的关系
     */
    boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio);
}
