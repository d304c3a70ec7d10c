/*
 * Receives one video player state change, given as a CCVideoState integer.
 */
package com.dw.btime.course.interfaces;

public interface ICCVideoCallback {
    void callback(@CCVideoState int state);
}
