package com.dw.btime.qbb_camera.config;

/**
 * What the open camera session is set up for.
 */
public enum CAMERA_MODE {
    MODE_NONE,
    MODE_CAPTURE,
    MODE_RECORDER
}
