/*
 * Plain holder pairing a long id with a date-taken timestamp.
 */
package com.dw.btime.mediapicker;

/**
 * 标识上次选中的媒体文件
 */
public class LastSelectedMedia {
    public long id;
    public long dateTaken;
}
