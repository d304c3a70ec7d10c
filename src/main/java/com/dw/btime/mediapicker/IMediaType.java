/*
 * Bit flags for media classes. ACTIVITY_CLASS_ALL combines photo, video and audio into 0x07 and
 * leaves diary (0x08) out.
 */
package com.dw.btime.mediapicker;

public interface IMediaType {
    int ACTIVITY_CLASS_PHOTO = 0x01;
    int ACTIVITY_CLASS_VIDEO = 0x02;
    int ACTIVITY_CLASS_AUDIO = 0x04;
    int ACTIVITY_CLASS_ALL = ACTIVITY_CLASS_AUDIO | ACTIVITY_CLASS_PHOTO | ACTIVITY_CLASS_VIDEO;
    int ACTIVITY_CLASS_DIARY = 0x08;
}
