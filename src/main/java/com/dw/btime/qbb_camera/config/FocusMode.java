/*
 * Focus settings for setFocusMode, as listed by getSupportFocusMode.
 */
package com.dw.btime.qbb_camera.config;

public enum FocusMode {
    AUTO,
    MACRO,
    CONTINUES_PICTURE,
    CONTINUES_VIDEO
}
