/*
 * Sends a local broadcast with the ACTION_FORCE_FEEDS_VIDEO_RESUME action through the shared
 * DWBroadcastMgr instance, so any local receiver registered for that action reacts to it.
 */
package com.dw.btime.community.mgr;

import android.content.Intent;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;

public class CommunityBroadcastMgr {
    public static void sendForceFeedsVideoResume() {
        Intent intent = new Intent("ACTION_FORCE_FEEDS_VIDEO_RESUME");
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }
}
