/*
 * Callback contract for receiving LogInfo records; MobileTrack.setLogDataReceiver installs an
 * implementation.
 */
package com.dw.datatrack;

import com.dw.datatrack.obj.LogInfo;

public interface ILogDataReceiver {
    void onReceive(LogInfo logInfo);
}
