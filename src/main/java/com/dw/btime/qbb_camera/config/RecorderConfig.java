package com.dw.btime.qbb_camera.config;

import android.media.CamcorderProfile;

/**
 * Settings for a video recording. Null fields are left to the camera's defaults.
 */
public class RecorderConfig {
    public CamcorderProfile baseProfile;
    public Float latitude;
    public Float longitude;
    public Integer video_orientation;
}
