package com.dw.btime.config.music;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the headset and lock screen media buttons.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        if (audioManager == null || receiver == null) {
            return;
        }
        try {
            audioManager.registerMediaButtonEventReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
