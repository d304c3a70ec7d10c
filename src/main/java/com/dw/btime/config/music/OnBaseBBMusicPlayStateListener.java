/*
 * Minimal playback listener with only play and pause events.
 */
package com.dw.btime.config.music;

public interface OnBaseBBMusicPlayStateListener {
    void onPlay(BBMusicItem item);
    void onPaused();
}
