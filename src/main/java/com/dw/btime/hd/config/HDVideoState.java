/*
 * Integer video playback states from 0 to 8; source retention drops the annotation after
 * compiling, while its implicitly static final constants stay usable.
 */
package com.dw.btime.hd.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HDVideoState {

    public int STATE_PLAY = 2;

    public int STATE_PAUSE = 1;

    public int STATE_END = 3;

    public int STATE_READY = 0;

    public int STATE_STOP = 4;

    public int STATE_ERROR = 5;

    public int STATE_SEEKED = 6;

    public int STATE_BUFFERING = 7;

    public int STATE_RENDER_FIRST_FRAME = 8;
}
