package com.dw.btime.config.music;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for the music service (which is told when focus comes and goes), plus static helpers
 * for the screens that only take and give back focus while they play.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final MusicFocusable focusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    /** true when focus was granted. */
    public boolean requestFocus() {
        return audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** true when focus was given back. */
    public boolean abandonFocus() {
        return audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusable == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusable.onLostAudioFocus(true);
                break;
            default:
                break;
        }
    }

    /** Takes focus for a screen's own playback; durationHint is an AudioManager.AUDIOFOCUS_GAIN* value. */
    public static boolean requestFocus(Context context, int durationHint) {
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, durationHint);
    }

    public static boolean abandonFocus(Context context) {
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.abandonAudioFocus(null);
    }
}
