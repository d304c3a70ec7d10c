/*
 * Flash settings passed to ICamera.setFlashMode.
 */
package com.dw.btime.qbb_camera.config;

public enum FlashMode {
    FLASH_MODE_AUTO,
    FLASH_MODE_OFF,
    FLASH_MODE_ON,
    FLASH_MODE_RED_EYE,
    FLASH_MODE_TORCH
}
