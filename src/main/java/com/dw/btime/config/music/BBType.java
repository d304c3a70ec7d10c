/*
 * Integer codes for audio, chapter and HD ring item types.
 */
package com.dw.btime.config.music;

public class BBType {
    public static final int BBTYPE_AUDIO = 1;
    public static final int BBTYPE_CHAPTER = 2;
    public static final int BBTYPE_HD_RING = 3;
}
