/*
 * Playback listener that adds prepare, stop, position, seek and remaining-time events to the base
 * play and pause events.
 */
package com.dw.btime.config.music;

public interface OnBBMusicPlayStateListener extends OnBaseBBMusicPlayStateListener {
    void onPrepare();
    void onPlay(BBMusicItem item);
    void onStopped();
    void onPaused();
    void onPosition(int position);
    void onSeekToLast(int position);
    void onRemain(int type, long remain);
}
