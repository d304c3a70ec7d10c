/*
 * Integer states of a file block: waiting, done or failed.
 */
package com.dw.btime.engine;

public interface FileBlockState {
    public static final int STATE_WAITING               = 0;
    public static final int STATE_DONE                  = 1;
    public static final int STATE_FAILED                = 2;
}
