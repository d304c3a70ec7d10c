/*
 * Lists the integer states a video player reports, numbered zero to eight, and tags ints with
 * them; the annotation exists only in source and is dropped at compile time.
 */
package com.dw.btime.course.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CCVideoState {
    int STATE_READY = 0;
    int STATE_PAUSE = 1;
    int STATE_PLAY = 2;
    int STATE_END = 3;
    int STATE_STOP = 4;
    int STATE_ERROR = 5;
    int STATE_SEEKED = 6;
    int STATE_BUFFERING = 7;
    int STATE_RENDER_FIRST_FRAME = 8;
}
