/*
 * Requests and releases transient audio focus on the music stream through static methods that
 * share one lazily created listener, which only logs focus changes. Any exception in either call,
 * for example one caused by a null context, is printed and then swallowed.
 */
package com.dranoria.bbstory.manager;

import android.content.Context;
import android.media.AudioManager;

import com.dw.btime.base_library.utils.BTLog;

public class AudioFocusManager {

    private static AudioManager.OnAudioFocusChangeListener focusListener;

    private static AudioManager.OnAudioFocusChangeListener getFocusListener() {
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    BTLog.d("AudioFocusHelper", "onAudioFocusChange: " + focusChange);
                }
            };
        }
        return focusListener;
    }

    public static void requestFocus(Context context){
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(getFocusListener(),
                    AudioManager.STREAM_MUSIC /* Music playback */,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void abandonFocus(Context context){
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Android matches this release to the earlier request by its listener, so this must be
            // the same instance requestFocus used; clearing the field afterwards makes the next
            // request build a fresh listener.
            audioManager.abandonAudioFocus(getFocusListener());
            focusListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
