/*
 * Callbacks from a lyric view when it is seeked or tapped.
 */
package com.dw.btime.config.music.lrc;

public interface ILrcViewListener {
    void onLrcSeeked(int newPosition, LrcRow row);
    void onLrcClick();
}
