/*
 * Reports the start and result of a setFocusArea call.
 */
package com.dw.btime.qbb_camera;

public interface IFocusCallback {
    void onStartFocus();

    void onFocusSuccess();

    void onFocusFail();
}
