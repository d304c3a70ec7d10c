/*
 * Implemented by the client of BBMusicService, whose notify methods call it for state, logic,
 * control and seek events.
 */
package com.dw.btime.config.music;

public interface OnBBMusicPlayerCallBack {
    void onStateChanged(BBState state);
    void onLogicAction(BBLogicAction action);
    void onControlAction(String action);
    void onSeekCompleted();
    void onSeekToLast();
}
