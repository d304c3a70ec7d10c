package com.dw.btime.media.clipper;

import android.view.View;

/**
 * The controls drawn over the clip editor's video: play state, times, trim bars.
 */
public interface ControllerOverlay {

    interface Listener {
        void onPlayPause();

        void onReplay();

        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();

        /**
         * The clip is confirmed: playback stops.
         */
        void onStop();

        /**
         * The thumbnail strip was scrolled to durationPicked (ms).
         */
        void onScroll(int durationPicked, boolean isPlaying);
    }

    void setListener(Listener listener);

    void setCanReplay(boolean canReplay);

    View getView();

    void showPlaying();

    void showPaused();

    void showEnded();

    void showLoading();

    void showErrorMessage(String message);

    void setTimes(int currentTime, int totalTime, boolean trickPlay);

    void onVolume(int value);
}
