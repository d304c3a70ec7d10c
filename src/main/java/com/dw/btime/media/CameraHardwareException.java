/*
 * Checked exception that wraps a lower-level Throwable as its cause.
 */
package com.dw.btime.media;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
