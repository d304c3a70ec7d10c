/*
 * Media kind flags with one distinct bit each, so one int can carry any mix.
 */
package com.dranoria.bbstory.constant;

/**
 *  多媒体（图片、音频、视频）类型IMediaType
 */
public interface IMediaType {
    //有些页面只选择其中的几了个，则组合的时候使用|运算
    public static final int ACTIVITY_CLASS_PHOTO = 0x01;
    public static final int ACTIVITY_CLASS_VIDEO = 0x02;
    public static final int ACTIVITY_CLASS_AUDIO = 0x04;
    public static final int ACTIVITY_CLASS_DIARY = 0x08;
    /**
     * ALL equals 0x07 (photo, video, audio); the diary bit 0x08 is not included.
     */
    public static final int ACTIVITY_CLASS_ALL = ACTIVITY_CLASS_PHOTO | ACTIVITY_CLASS_VIDEO | ACTIVITY_CLASS_AUDIO;

}
