package com.dw.btime.lib_monitor.monitor.flow;

/**
 * This app's traffic on one network kind, in bytes: today, yesterday and this month.
 */
public class FlowInfo {
    public boolean isWifi;
    public long dailyBytes;
    public long yesterdayBytes;
    public long monthlyBytes;

    public FlowInfo() {
    }

    @Override
    public String toString() {
        return (isWifi ? "wifi" : "mobile") + ": today=" + dailyBytes + ", yesterday=" + yesterdayBytes
                + ", month=" + monthlyBytes;
    }
}
