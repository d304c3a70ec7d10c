package com.dw.btime.lib_monitor.monitor.fps;

import android.util.Printer;

/**
 * The main looper's message logging printer. The looper prints a line starting with ">>>>>"
 * before it dispatches a message and one starting with "<<<<<" after it; these become
 * onPrinterStart and onPrinterEnd.
 */
public class FpsPrinter implements Printer {
    private FpsPrinterCallback callback;

    public FpsPrinter() {
    }

    public void setFpsPrinterCallback(FpsPrinterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void println(String x) {
        if (callback == null || x == null) {
            return;
        }
        if (x.startsWith(">>>>>")) {
            callback.onPrinterStart();
        } else if (x.startsWith("<<<<<")) {
            callback.onPrinterEnd();
        }
    }
}
