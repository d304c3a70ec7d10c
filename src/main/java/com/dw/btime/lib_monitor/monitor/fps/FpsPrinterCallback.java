package com.dw.btime.lib_monitor.monitor.fps;

/**
 * Told when the main looper starts and finishes dispatching a message.
 */
public interface FpsPrinterCallback {
    void onPrinterStart();

    void onPrinterEnd();
}
