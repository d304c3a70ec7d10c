package com.dw.btime.lib_monitor.monitor.flow;

/**
 * Receives the result of FlowMonitor.dumpFlowInfo, on the monitor's worker thread.
 */
public interface FlowCallback {
    void callback(FlowInfo wifiFlow, FlowInfo mobileFlow);
}
