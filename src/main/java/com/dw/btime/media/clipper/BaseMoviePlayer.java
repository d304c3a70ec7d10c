package com.dw.btime.media.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * A video player of the clip editor, driven by its activity's life cycle and by the controller
 * overlay. It pauses when headphones are unplugged.
 */
public abstract class BaseMoviePlayer {

    protected Context mContext;
    protected Handler mHandler;
    protected MovieControllerOverlay mController;
    protected AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    /**
     * True while an overlay (a guide) covers the player: it doesn't start by itself.
     */
    protected boolean isOverlayShow;

    public abstract int getLeftTrimBarLeft();

    public abstract int getRightTrimBarLeft();

    public abstract int getThumbnailScrollX();

    public abstract int getClipBeginTime();

    public abstract int getClipEndTime();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle icicle);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    protected abstract void handlePlay();

    protected abstract void handlePause();

    protected abstract void handlePlayAndPause();

    /**
     * Audio is about to come out of the speaker (headphones unplugged).
     */
    protected abstract void handleNoisy();

    /**
     * Tells the player when audio output becomes noisy.
     */
    protected class AudioBecomingNoisyReceiver extends BroadcastReceiver {

        public void register() {
            mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleNoisy();
        }
    }
}
