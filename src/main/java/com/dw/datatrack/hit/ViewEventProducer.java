/*
 * Forwards each LogInfo to the static logDataReceiver; until some code assigns one, produce drops
 * the event without error.
 */
package com.dw.datatrack.hit;

import com.dw.datatrack.ILogDataReceiver;
import com.dw.datatrack.obj.LogInfo;

public class ViewEventProducer {
    public static ILogDataReceiver logDataReceiver;

    public static void produce(LogInfo logInfo) {
        if (logDataReceiver == null) {
            return;
        }

        logDataReceiver.onReceive(logInfo);
    }
}
