/*
 * Receives errors from a recording started with startRecord.
 */
package com.dw.btime.qbb_camera;

public interface IRecordCallback {
    void onError(Throwable e);
}
