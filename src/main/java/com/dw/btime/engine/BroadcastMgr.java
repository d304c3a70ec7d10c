/*
 * Sends app-wide notifications as Intents. Each method builds an Intent with a fixed action string
 * and extras, then hands it to the inherited sendLocalBroadcast. The one exception is the
 * music-service stop, which goes through the inherited mContext as a regular broadcast. Receivers
 * must match these action strings and extra keys exactly.
 */
package com.dw.btime.engine;

import android.content.Intent;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;

public class BroadcastMgr extends DWBroadcastMgr {
    public static final String ACTION_FORCE_FEEDS_VIDEO_RESUME = "ACTION_FORCE_FEEDS_VIDEO_RESUME";
    public static final String DELETE_SELECT_PHOTO_FROM_STICKER_LARGE_VIEW = "delete_select_file_from_sticker_large_view";

    /**
     * Uses mContext.sendBroadcast rather than sendLocalBroadcast, so this Intent does not go
     * through the local broadcast path and can reach receivers registered with the system.
     */
    public void sendStopMusicService() {
        Intent intent = new Intent("stop_music_service");
        mContext.sendBroadcast(intent);
    }

    /**
     * Only 1 and 0 pick an action; any other value still broadcasts an Intent with no action set.
     */
    public void sendCleanInterMsgAction(int type) {
        Intent intent = new Intent();
        if (type == 1) {
            intent.setAction("com.dw.btime.action_community_msg_follow_clean");
        } else if (type == 0) {
            intent.setAction("com.dw.btime.action_community_msg_like_clean");
        }
        sendLocalBroadcast(intent);
    }

    public void sendNeedResetGesturePwd(boolean need) {
        Intent intent = new Intent("action_need_reset_gesture_pwd");
        intent.putExtra("need_reset_gesture_pwd", need);
        sendLocalBroadcast(intent);
    }

    /**
     * replyCount travels under the extra key "type". The two clean methods below use the same "id"
     * and "type" keys with their own actions.
     */
    public void sendCleanBabyDynamicMsg(long bid, int replyCount) {
        Intent intent = new Intent();
        intent.putExtra("id", bid);
        intent.putExtra("type", replyCount);
        intent.setAction("com.dw.btime.action_baby_dynamic_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanSubscriptionMsg(long bid, int replyCount) {
        Intent intent = new Intent();
        intent.putExtra("id", bid);
        intent.putExtra("type", replyCount);
        intent.setAction("com.dw.btime.action_subscription_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanInteractionMsg(long bid, int replyCount) {
        Intent intent = new Intent();
        intent.putExtra("id", bid);
        intent.putExtra("type", replyCount);
        intent.setAction("com.dw.btime.action_interaction_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendChangeActivityTimeMode() {
        Intent intent = new Intent("action_is_act_time_change");
        sendLocalBroadcast(intent);
    }

    public void sendForceFeedsVideoResume() {
        Intent intent = new Intent(ACTION_FORCE_FEEDS_VIDEO_RESUME);
        sendLocalBroadcast(intent);
    }
}
