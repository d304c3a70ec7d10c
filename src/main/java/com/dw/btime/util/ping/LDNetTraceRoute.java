// @@SKELETON
package com.dw.btime.util.ping;

public class LDNetTraceRoute {
    public interface OnNetTraceUpdatedListener {
    }
}
