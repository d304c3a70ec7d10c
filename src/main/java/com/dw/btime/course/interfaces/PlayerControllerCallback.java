/*
 * Receives events from a player controller: progress, play logging, retry and state changes,
 * requests to go to the next item or to full screen, and whether a next-item tip may show for a
 * course.
 */
package com.dw.btime.course.interfaces;

public interface PlayerControllerCallback {

    void onPlayerProgress(long currentTime, long totalTime, int duration);

    /**
     * 记录播放日志
     */
    void addPlayerLog(long wasTime, long watchId);

    void requestAgain();

    void onVideoStateChanged(@CCVideoState int state);

    void playNext();

    boolean canNextTipShow(long courseId);

    void fullScreen(boolean isFullScreen);

    void playCurrentVideoOrAudio(long chapterId);
}
