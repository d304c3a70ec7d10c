/*
 * Contract for a playback controller overlay. The player pushes state into it (playing, paused,
 * ended, loading, times, errors, volume) and shows or hides its View. The overlay reports user
 * input back through Listener for playback and seeking, and through OnActionListener for back,
 * rotate, more and delete actions. Times and file progress come in int and long forms, with
 * setTimes/setLollipopTimes and setFile/setLollipopFile as matching pairs.
 */
package com.dw.btime.media;

import android.view.View;

public interface ControllerOverlay {
    public interface Listener {
        void onPlayPause();
        void onReplay();
        void onSeekStart();
        void onSeekMove(int time);
        void onSeekEnd(int time);
        void onShown();
        void onHidden();
        boolean isPointerInEdit(int x, int y);
        /**
         * Long-valued counterparts of onSeekMove and onSeekEnd, which pair with setLollipopTimes
         * and setLollipopFile below.
         */
        void onLollipopSeekMove(long time);
        void onLollipopSeekEnd(long time);
    }

    public interface OnActionListener {
        void onBack();
        void onRotate();
        void onMore();
        void onDelete();
    }

    public void setActionListener(OnActionListener listener);

    public void setListener(Listener listener);

    public void setCanReplay(boolean canReplay);

    public void setLoadWhilePlaying(boolean show);

    public View getView();

    public void show();

    public void hide();

    public void showPlaying();

    public void showPaused();

    public void showEnded();

    public void showLoading();

    public void setTimes(int currentTime, int totalTime);

    public void showErrorMessage(String message);

    public void setFile(long current, long total);

    public void onVolume(int value);

    public void showTimeBar();

    public void resetTime();

    public void setLollipopTimes(long currentTime, long totalTime);

    public void setLollipopFile(long current, long total);

    public void autoRotation(boolean auto);
}
