/*
 * Int codes for media kinds, numbered 0 for UNKNOWN up to 4.
 */
package com.dw.btime.base_library.config;

public class MediaType {
    public static final int UNKNOWN = 0;
    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;
    public static final int MEDIA = 4;
}
