/*
 * Sends and receives two in-app local broadcasts for the video editor: "save done", carrying the
 * output path, duration, position and the static videoFrom marker, and "close music", which has no
 * extras. The static send helpers build the Intent and post it through LocalBroadcastManager,
 * printing and swallowing any exception. An instance registered for these actions passes each
 * received action to its matching listener when one is set.
 */
package com.dranoria.videoedit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@SuppressWarnings("all")
public class VideoEditReceiver extends BroadcastReceiver {

    public static final String VIDEO_EDIT_SAVE_DONE = "video_edit_save_done";
    public static final String VIDEO_EDIT_DURATION = "video_edit_duration";
    public static final String VIDEO_EDIT_VIDEO_PATH = "video_edit_videoPath";
    public static final String VIDEO_EDIT_FROM = "video_edit_from";

    /**
     * Values callers can store in videoFrom to mark where the edit started.
     */
    public static final int FROM_POST_TAG = 1;
    public static final int FROM_PARENT_COMMENT = 2;
    /**
     * Static and shared, and copied into every save-done broadcast; it is 0 until someone assigns
     * it.
     */
    public static int videoFrom;

    public static final String VIDEO_EDIT_VIDEO_POS = "video_edit_videoPos";

    public static void sendVideoEditDone(Context context, String videoPath, int duration) {
        // Same broadcast with position 0.
        sendVideoEditDone(context, videoPath, duration, 0);
    }

    public static void sendVideoEditDone(Context context, String videoPath, int duration, int pos) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(VIDEO_EDIT_SAVE_DONE);
            intent.putExtra(VIDEO_EDIT_DURATION, duration);
            intent.putExtra(VIDEO_EDIT_VIDEO_PATH, videoPath);
            // The value is read when the broadcast is sent, so videoFrom must be set before this
            // call.
            intent.putExtra(VIDEO_EDIT_FROM, videoFrom);
            intent.putExtra(VIDEO_EDIT_VIDEO_POS, pos);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String CLOSE_MUSIC_ACTION = "close_music_action";

    public static void sendCloseMusicAction(Context context) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(CLOSE_MUSIC_ACTION);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, an unknown action or a missing listener means the broadcast is dropped
        // silently.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(VIDEO_EDIT_SAVE_DONE, action)) {
                if (doneListener != null) {
                    doneListener.onVideoEditDone(intent);
                }
            } else if (TextUtils.equals(CLOSE_MUSIC_ACTION, action)) {
                if (closeMusicListener != null) {
                    closeMusicListener.onCloseMusic();
                }
            }
        }
    }

    public void setOnCloseMusicListener(OnCloseMusicListener closeMusicListener) {
        this.closeMusicListener = closeMusicListener;
    }

    private OnCloseMusicListener closeMusicListener;

    private OnVideoEditDoneListener doneListener;

    public void setListener(OnVideoEditDoneListener doneListener) {
        this.doneListener = doneListener;
    }
}
