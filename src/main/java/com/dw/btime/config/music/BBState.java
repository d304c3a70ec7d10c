/*
 * Playback states that BBMusicService reports through onStateChanged.
 */
package com.dw.btime.config.music;

public enum BBState {
    Stopped,
    Preparing,
    Playing,
    Paused,
    Completed,
}
