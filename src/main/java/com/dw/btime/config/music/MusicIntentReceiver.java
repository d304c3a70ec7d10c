/*
 * Turns system audio broadcasts and this app's control actions into startService calls.
 * BBMusicService then handles them in onStartCommand. Audio becoming noisy, such as headphones
 * being unplugged, maps to PAUSE. Media button key-down events map to toggle, play, pause, stop,
 * next or previous. Control actions from notification PendingIntents are passed through unchanged.
 * Each service intent is limited to this app's package, and any exception from startService is
 * ignored, so a failed start drops that command.
 */
package com.dw.btime.config.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.PAUSE");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            // A media button broadcast without extras carries no key event, so it is ignored.
            if (intent.getExtras() == null) {
                return;
            }
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down is handled, so a single press, which sends down and then up, acts
            // once.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            Intent serviceIntent;
            switch (keyEvent.getKeyCode()) {
                // The headset hook and the play/pause key both toggle, so a one-button headset can
                // pause and resume.
                case KeyEvent.KEYCODE_HEADSETHOOK://中间键,切换播放、暂停
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.TOGGLE_PLAYBACK");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY://播放
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.PLAY");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE://暂停
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.PAUSE");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP://停止播放
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.STOP");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT://下一首
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.NEXT");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS://上一首
                    serviceIntent = new Intent("com.dw.btime.musicplayer.action.PREV");
                    serviceIntent.setPackage(ctx.getPackageName());
                    try {
                        ctx.startService(serviceIntent);
                    } catch (Exception e) {
                    }
                    break;
            }
        } else if ("com.dw.btime.musicplayer.action.NEXT".equals(intent.getAction())) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.NEXT");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if ("com.dw.btime.musicplayer.action.PAUSE".equals(intent.getAction())) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.PAUSE");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if ("com.dw.btime.musicplayer.action.PLAY".equals(intent.getAction())) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.PLAY");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if ("com.dw.btime.musicplayer.action.PREV".equals(intent.getAction())) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.PREV");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        } else if ("com.dw.btime.musicplayer.action.STOP".equals(intent.getAction())) {
            Intent serviceIntent = new Intent("com.dw.btime.musicplayer.action.STOP");
            serviceIntent.setPackage(ctx.getPackageName());
            try {
                ctx.startService(serviceIntent);
            } catch (Exception e) {
            }
        }
    }
}
