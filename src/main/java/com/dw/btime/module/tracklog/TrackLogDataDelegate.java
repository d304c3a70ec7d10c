/*
 * Supplies TrackLog with the token, channel, app version and the switch for sending logs.
 */
package com.dw.btime.module.tracklog;

import android.content.Context;

public interface TrackLogDataDelegate {
    String getToken();
    String getChannel(Context context);
    String getVersionName(Context context);
    int getVersionCode(Context context);
    boolean isLogHubOpen();
}
