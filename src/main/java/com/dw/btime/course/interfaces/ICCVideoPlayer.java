/*
 * Declares what a video player offers callers: setup from a URL, state and click hooks, playback
 * control, position and buffering queries, seeking, volume, and the view it draws in.
 */
package com.dw.btime.course.interfaces;

import android.view.View;

public interface ICCVideoPlayer {
    void initPlayer(String url);

    void setCallback(ICCVideoCallback callback);

    void setClickListener(View.OnClickListener listener);

    void playCC();

    void playCC(String url);

    void pauseCC();

    void resumeCC();

    void stopCC();

    void releaseCC();

    long getCCVideoCurrentPosition();

    long getCCVideoDuration();

    int getCCBufferPercentage();

    void seekCCTo(long time);

    void setVolume(int volume);

    boolean isCCVideoPlaying();

    View playerView();
}
