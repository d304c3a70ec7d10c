/*
 * Callbacks through which a video player controller reports user actions, playback progress and
 * state changes to its host, and hands it play-time figures for logging.
 */
package com.dw.btime.parent.interfaces;

public interface OnPlayerControllerCallback {
    void fullScreen(boolean full);

    void addPlayerLog(long time, long uploadTime);

    void play(boolean play);

    void replay();

    void playNext();

    void onPlayerProgress(long duration, long position, int percent);

    void onVideoStateChanged(int playbackState);
}
